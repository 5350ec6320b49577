package com.evvebex.sunflower.dao;

import java.io.Serializable;

/**
 * An electronic fence of a child: a circle of radius metres around lat/lng. notify is "in",
 * "out" or "all". fence_owner is filled in locally with the child's id.
 */
public class Fence implements Serializable {

    private String fence_id;
    private String fence_owner;
    private String addr;
    private String lat;
    private String lng;
    private String radius;
    private String notify;
    private String state;

    public Fence() {
    }

    public Fence(String fence_id, String fence_owner, String addr, String lat, String lng, String radius,
                 String notify, String state) {
        this.fence_id = fence_id;
        this.fence_owner = fence_owner;
        this.addr = addr;
        this.lat = lat;
        this.lng = lng;
        this.radius = radius;
        this.notify = notify;
        this.state = state;
    }

    public String getFence_id() {
        return fence_id;
    }

    public void setFence_id(String fence_id) {
        this.fence_id = fence_id;
    }

    public String getFence_owner() {
        return fence_owner;
    }

    public void setFence_owner(String fence_owner) {
        this.fence_owner = fence_owner;
    }

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
