package com.evvebex.sunflower.model.request;

import java.util.List;

/**
 * Body of PUT /msg/set that marks messages read (is_read 1).
 */
public class WatchSetMessageReadRequest {
    private String receiver; // 接收者(当前用户)id
    private List<String> ids; // 消息id
    private int is_read; // 1 已读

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

    public int getIs_read() {
        return is_read;
    }

    public void setIs_read(int is_read) {
        this.is_read = is_read;
    }
}
