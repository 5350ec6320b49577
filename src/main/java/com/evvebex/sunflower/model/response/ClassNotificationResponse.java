/*
 * Response wrapper whose only content is one class notification, reusing the request-side
 * ClassNotification type.
 */
package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.model.request.ClassNotification;

/**
 * 通知响应实体
 */
public class ClassNotificationResponse {

    private ClassNotification notification;

    public ClassNotification getNotification() {
        return notification;
    }

    public void setNotification(ClassNotification notification) {
        this.notification = notification;
    }

}
