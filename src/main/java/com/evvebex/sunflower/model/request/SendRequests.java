package com.evvebex.sunflower.model.request;

/**
 * Body of POST /users/me/requests. type is "contacts", "parent" or "class"; from is the sender's
 * user id (the class id for "class"); to is the target user id.
 */
public class SendRequests {
    private String type; // 请求类型
    private String from; // 发送方id
    private String to; // 接收方id
    private String text; // 附言

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
