package com.evvebex.sunflower.model.request;

public class WatchDropSwitchRequest {
    private String eid ; //	String	否	电话设备
    /**
     * Sent as the strings "true" or "false", not as a boolean.
     */
    private String ison ;//	String		否	true: 启用 false: 禁用

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getIson() {
        return ison;
    }

    public void setIson(String ison) {
        this.ison = ison;
    }
}
