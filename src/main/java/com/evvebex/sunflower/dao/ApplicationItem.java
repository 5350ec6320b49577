/*
 * Holds one app entry: its ids, display name, enabled flag, icon string and the id of the
 * supervision time it belongs to. It is Serializable so a whole entry can be passed along, and it
 * is filled either from all six values or from an app reported by CurrentAppReceiver.
 */
package com.evvebex.sunflower.dao;

import com.google.gson.annotations.Expose;
import com.evvebex.sunflower.broadcastreceiver.CurrentAppReceiver;

import java.io.Serializable;

public class ApplicationItem implements Serializable {
    private String id;
    private String app_id;
    private String app_name;
    @Expose
    private boolean enable;
    @Expose
    private String icon;//app图标对应的base64url
    private String supervision_id;//时间id
    public String getApp_name() {
        return app_name;
    }
    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }
    /**
     * enable is a boxed Boolean unboxed into the primitive field, so passing null throws
     * NullPointerException.
     */
    public ApplicationItem(String id, String app_id, String app_name, Boolean enable, String icon, String supervision_id) {
        this.id = id;
        this.app_id = app_id;
        this.app_name = app_name;
        this.enable = enable;
        this.icon = icon;
        this.supervision_id = supervision_id;
    }
    /**
     * Copies only id, app_name and app_id; enable stays false, and icon and supervision_id stay
     * null until set.
     */
    public ApplicationItem(CurrentAppReceiver.CurrentApp app){
        this.id = app.id;
        this.app_name= app.app_name;
        this.app_id = app.app_id;
    }
    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public boolean getEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSupervision_id() {
        return supervision_id;
    }

    public void setSupervision_id(String supervision_id) {
        this.supervision_id = supervision_id;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
