package com.evvebex.sunflower.model.request;

/**
 * Body of POST /mbcfg/coin/uopt: adds (action "1") or takes away (action "2") content points on the
 * watch eid.
 */
public class WatchCoinsRequest {
    private String action; // 1 增加 2 减少
    private String content; // 积分数
    private String eid; // 手表
    private String type; // 类型
    private String uid; // 操作的家长id

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEid() {
        return eid;
    }

    public void setEid(String eid) {
        this.eid = eid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
