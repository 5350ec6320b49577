/*
 * Response wrapper carrying one supervision entity in a package-private field.
 */
package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.Supervision;

public class SupervisionResponse {

   Supervision supervision ;

    public Supervision getSupervision() {
        return supervision;
    }

    public void setSupervision(Supervision supervision) {
        this.supervision = supervision;
    }
}
