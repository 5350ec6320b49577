package com.evvebex.sunflower.model.request;

/**
 * Body of POST /bind/do. eid is what the user entered or scanned: a watch IMEI (15 characters), a
 * phone number or a user id.
 */
public class Bind {
    private String eid; // 要绑定的设备IMEI、手机号或用户id

    public Bind() {
    }

    public Bind(String eid) {
        this.eid = eid;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }
}
