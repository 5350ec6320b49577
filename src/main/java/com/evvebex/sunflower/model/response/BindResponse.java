/*
 * Response for a bind call: an id plus a firstbind value, kept as a string exactly as received.
 */
package com.evvebex.sunflower.model.response;

public class BindResponse {

    private String id ;
    private String firstbind ;

    public String getFirstbind() {
        return firstbind;
    }

    public void setFirstbind(String firstbind) {
        this.firstbind = firstbind;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
