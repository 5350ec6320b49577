package com.evvebex.sunflower.model.request;

/**
 * Body of POST /bind/turnpower, /bind/remove and /bind/superemove: eid is the child's user id,
 * userid the parent concerned (the new super parent, or the parent leaving).
 */
public class Unbind {
    private String eid; // 孩子id
    private String userid; // 家长id

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }
}
