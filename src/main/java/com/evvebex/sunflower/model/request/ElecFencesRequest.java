package com.evvebex.sunflower.model.request;

/**
 * Body for adding or updating an electronic fence. The fence id goes in the path, not here.
 */
public class ElecFencesRequest {
    private String addr; // 地址
    private String lat; // 纬度
    private String lng; // 经度
    private String notify; // 提醒方式 all/in/out
    private String radius; // 半径(米)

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

    public String getNotify() {
        return notify;
    }

    public void setNotify(String notify) {
        this.notify = notify;
    }

    public String getRadius() {
        return radius;
    }

    public void setRadius(String radius) {
        this.radius = radius;
    }
}
