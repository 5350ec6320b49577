package com.evvebex.sunflower.model.request;

/**
 * Body of POST /feedback.
 */
public class FeedBack {
    private String content; // 反馈内容

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
