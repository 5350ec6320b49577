package com.evvebex.sunflower.dao;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A person in the logged-in user's contact list. The same person is stored once per group
 * ("friend", "family", "class") and subgroup. group, subgroup_id and userId are filled in locally;
 * userId is the id of the logged-in user who owns the list, not the contact's.
 */
public class Contact implements Serializable {

    private String group;
    private String subgroup_id;
    /** The contact's own user id; the server sends it as "id", like a User's. */
    @SerializedName("id")
    private String contactId;
    private String visible_id;
    private String name;
    private String role;
    private String gender;
    private String birthday;
    private String phone;
    private String avatar_url;
    private String userId;

    /**
     * Sort key of the contact list (pinyin initial); recomputed after every load, not stored. A contact
     * without a name keeps "#", the header of any name that is not filed under A-Z.
     */
    private String header = "#";

    public Contact() {
    }

    public Contact(String group, String subgroup_id, String contactId, String visible_id, String name,
                   String role, String gender, String birthday, String phone, String avatar_url,
                   String userId) {
        this.group = group;
        this.subgroup_id = subgroup_id;
        this.contactId = contactId;
        this.visible_id = visible_id;
        this.name = name;
        this.role = role;
        this.gender = gender;
        this.birthday = birthday;
        this.phone = phone;
        this.avatar_url = avatar_url;
        this.userId = userId;
    }

    public String getGroup() {
        return group;
    }

    public void setGroup(String group) {
        this.group = group;
    }

    public String getSubgroup_id() {
        return subgroup_id;
    }

    public void setSubgroup_id(String subgroup_id) {
        this.subgroup_id = subgroup_id;
    }

    public String getContactId() {
        return contactId;
    }

    public void setContactId(String contactId) {
        this.contactId = contactId;
    }

    public String getVisible_id() {
        return visible_id;
    }

    public void setVisible_id(String visible_id) {
        this.visible_id = visible_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
