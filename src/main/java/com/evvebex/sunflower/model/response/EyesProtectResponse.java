/*
 * Response wrapper carrying the eye-protection settings as one EyeProtect entity under
 * eyes_protect.
 */
package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.EyeProtect;

public class EyesProtectResponse {

    private EyeProtect eyes_protect ;

    public EyeProtect getEyes_protect() {
        return eyes_protect;
    }

    public void setEyes_protect(EyeProtect eyes_protect) {
        this.eyes_protect = eyes_protect;
    }
}
