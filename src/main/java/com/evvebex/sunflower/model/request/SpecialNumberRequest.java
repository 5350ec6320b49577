package com.evvebex.sunflower.model.request;

/**
 * Body for adding or editing a child's special number. type is "white_list" or "black_list", group
 * is "family" or "emergency".
 */
public class SpecialNumberRequest {
    private String name; // 名称
    private String phone; // 号码
    private String type; // 名单类型
    private String group; // 分组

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
