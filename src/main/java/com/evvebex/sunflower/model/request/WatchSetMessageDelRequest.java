package com.evvebex.sunflower.model.request;

import java.util.List;

/**
 * Body of PUT /msg/set that deletes messages (is_del 1).
 */
public class WatchSetMessageDelRequest {
    private String receiver; // 接收者(当前用户)id
    private List<String> ids; // 消息id
    private int is_del; // 1 删除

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

    public int getIs_del() {
        return is_del;
    }

    public void setIs_del(int is_del) {
        this.is_del = is_del;
    }
}
