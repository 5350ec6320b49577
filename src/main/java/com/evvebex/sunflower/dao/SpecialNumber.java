package com.evvebex.sunflower.dao;

import java.io.Serializable;

/**
 * A special number of a child's device: type is "white_list" or "black_list", group is "family"
 * or "emergency". sp_id is the server's id; studentId is filled in locally with the child's id.
 */
public class SpecialNumber implements Serializable {

    private String sp_id;
    private String studentId;
    private String name;
    private String phone;
    private String type;
    private String group;

    public SpecialNumber() {
    }

    public SpecialNumber(String sp_id, String studentId, String name, String phone, String type, String group) {
        this.sp_id = sp_id;
        this.studentId = studentId;
        this.name = name;
        this.phone = phone;
        this.type = type;
        this.group = group;
    }

    public String getSp_id() {
        return sp_id;
    }

    public void setSp_id(String sp_id) {
        this.sp_id = sp_id;
    }

    public String getStudentId() {
        return studentId;
    }

    public void setStudentId(String studentId) {
        this.studentId = studentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }
}
