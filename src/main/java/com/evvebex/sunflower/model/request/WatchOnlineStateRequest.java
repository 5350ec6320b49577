package com.evvebex.sunflower.model.request;

/**
 * Body of POST /mbcfg/linestate: passes on a child's online change reported over TCP.
 */
public class WatchOnlineStateRequest {
    private String id; // 孩子id
    private String online; // 1 在线 0 离线

    public WatchOnlineStateRequest() {
    }

    public WatchOnlineStateRequest(String id, String online) {
        this.id = id;
        this.online = online;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }
}
