package com.evvebex.sunflower.dao;

import java.io.Serializable;

/**
 * A position of a child. lat and lng are decimal strings, stay is the time spent there, position
 * is "1" for a precise (GPS) fix. studentId is filled in locally with the child's id.
 */
public class Location implements Serializable {

    private String lat;
    private String lng;
    private String addr;
    private String update_at;
    private Integer stay;
    private String position;
    private String studentId;

    public Location() {
    }

    public Location(String lat, String lng, String addr, String update_at, Integer stay, String position,
                    String studentId) {
        this.lat = lat;
        this.lng = lng;
        this.addr = addr;
        this.update_at = update_at;
        this.stay = stay;
        this.position = position;
        this.studentId = studentId;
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

    public String getAddr() {
        return addr;
    }

    public void setAddr(String addr) {
        this.addr = addr;
    }

    public String getUpdate_at() {
        return update_at;
    }

    public void setUpdate_at(String update_at) {
        this.update_at = update_at;
    }

    public Integer getStay() {
        return stay;
    }

    public void setStay(Integer stay) {
        this.stay = stay;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }
}
