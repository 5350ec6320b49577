/*
 * Serializable value holder for five nullable Boolean switches, named call, sms, screenlock,
 * network and appControl, together with an fpk string. It has no logic beyond its constructors and
 * accessors.
 */
package com.evvebex.sunflower.dao;

import java.io.Serializable;

public class OneKey implements Serializable {

    /**
     * Each flag is a boxed Boolean, so null is a third state distinct from false, and callers must
     * check for it before unboxing.
     */
    private Boolean call;
    private Boolean sms;
    private Boolean screenlock;
    private Boolean network;
    private Boolean appControl;
    private String fpk;

    public OneKey() {
    }

    /**
     * Sets only fpk; all five switches stay null, not false, until set.
     */
    public OneKey(String fpk) {
        this.fpk = fpk;
    }

    /**
     * Arguments follow the field order, with fpk last.
     */
    public OneKey(Boolean call, Boolean sms, Boolean screenlock, Boolean network,
                  Boolean appControl, String fpk) {
        this.call = call;
        this.sms = sms;
        this.screenlock = screenlock;
        this.network = network;
        this.appControl = appControl;
        this.fpk = fpk;
    }

    public Boolean getCall() {
        return call;
    }

    public void setCall(Boolean call) {
        this.call = call;
    }

    public Boolean getSms() {
        return sms;
    }

    public void setSms(Boolean sms) {
        this.sms = sms;
    }

    public Boolean getScreenlock() {
        return screenlock;
    }

    public void setScreenlock(Boolean screenlock) {
        this.screenlock = screenlock;
    }

    public Boolean getNetwork() {
        return network;
    }

    public void setNetwork(Boolean network) {
        this.network = network;
    }

    public Boolean getAppControl() {
        return appControl;
    }

    public void setAppControl(Boolean appControl) {
        this.appControl = appControl;
    }

    public String getFpk() {
        return fpk;
    }

    public void setFpk(String fpk) {
        this.fpk = fpk;
    }
}
