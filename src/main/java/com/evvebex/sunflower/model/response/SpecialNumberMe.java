package com.evvebex.sunflower.model.response;

/**
 * One special number in SpecialNumberMeResponse, with the same keys as dao SpecialNumber.
 */
public class SpecialNumberMe {
    private String sp_id;
    private String name;
    private String phone;
    private String type; // white_list/black_list
    private String group; // family/emergency

    public String getSp_id() {
        return sp_id;
    }

    public void setSp_id(String sp_id) {
        this.sp_id = sp_id;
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
