package com.evvebex.sunflower.model.request;

import java.util.List;

/**
 * A teacher's class notification: sent as the body of POST /teachers/outmessage and read back as
 * ClassNotificationResponse.notification.
 */
public class ClassNotification {
    private List<ClassesTo> classes; // 接收通知的班级及角色
    private String content; // 通知内容
    private String to; // 接收班级的显示名

    public List<ClassesTo> getClasses() {
        return classes;
    }

    public void setClasses(List<ClassesTo> classes) {
        this.classes = classes;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }
}
