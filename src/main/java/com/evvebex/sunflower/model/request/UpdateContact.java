/*
 * Request body carrying only a contact group name.
 */
package com.evvebex.sunflower.model.request;

public class UpdateContact {

    String group ;

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
