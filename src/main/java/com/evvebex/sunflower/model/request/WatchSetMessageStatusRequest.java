package com.evvebex.sunflower.model.request;

import java.util.List;

/**
 * Body of PUT /msg/set that answers bind messages: status 1 accepted, 2 rejected.
 */
public class WatchSetMessageStatusRequest {
    private String receiver; // 接收者(当前用户)id
    private List<String> ids; // 消息id
    private int status; // 1 接受 2 拒绝

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
