package com.evvebex.sunflower.dao;

import java.io.Serializable;

/**
 * An application on a child's device that is on the white or black list: type is "white_list"
 * or "black_list". owner_id is filled in locally with the child's id.
 */
public class SpecialApps implements Serializable {

    private String app_id;
    private String app_name;
    private String type;
    private String owner_id;

    /** Selection state in the app lists; not stored. */
    private boolean enable;

    public SpecialApps() {
    }

    public SpecialApps(String app_id, String app_name, String type, String owner_id) {
        this.app_id = app_id;
        this.app_name = app_name;
        this.type = type;
        this.owner_id = owner_id;
    }

    public String getApp_id() {
        return app_id;
    }

    public void setApp_id(String app_id) {
        this.app_id = app_id;
    }

    public String getApp_name() {
        return app_name;
    }

    public void setApp_name(String app_name) {
        this.app_name = app_name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOwner_id() {
        return owner_id;
    }

    public void setOwner_id(String owner_id) {
        this.owner_id = owner_id;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    /** The app as sent to the server: the owner is part of the request path. */
    public PureSpecialApp getSpecialAppsData() {
        return new PureSpecialApp(app_id, app_name, type);
    }

    /** Request body element of the special-apps update. */
    public class PureSpecialApp {
        String app_id;
        String app_name;
        String type;

        public PureSpecialApp(String app_id, String app_name, String type) {
            this.app_id = app_id;
            this.app_name = app_name;
            this.type = type;
        }
    }
}
