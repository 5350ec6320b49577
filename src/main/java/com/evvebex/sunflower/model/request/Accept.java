package com.evvebex.sunflower.model.request;

/**
 * Body of POST /bind/enter: accepts a parent's request to bind a child. The three values come from
 * the content of the bind message (MessageResponse.BindMessage).
 */
public class Accept {
    private String eid; // 孩子(设备)id
    private String gid; // 绑定请求id
    private String parentid; // 请求绑定的家长id

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getParentid() {
        return parentid;
    }

    public void setParentid(String parentid) {
        this.parentid = parentid;
    }
}
