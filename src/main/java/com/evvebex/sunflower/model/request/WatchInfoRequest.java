package com.evvebex.sunflower.model.request;

/**
 * Body of POST /bind/upinfo: a watch child's profile. avatar_url is the bare name of a newly uploaded
 * image, or "" when the avatar was not changed.
 */
public class WatchInfoRequest {
    private String id; // 孩子id
    private String seid; // 手表IMEI
    private String name; // 名字
    private String mobile; // 手表号码
    private String gender; // 性别
    private String birthday; // 生日 yyyy-MM-ddT00:00:00Z
    private String height; // 身高
    private String weight; // 体重
    private String grade; // 年级
    private String avatar_url; // 头像图片名

    public WatchInfoRequest() {
    }

    public WatchInfoRequest(String id, String seid, String name, String mobile, String gender,
                            String birthday, String height, String weight, String grade,
                            String avatar_url) {
        this.id = id;
        this.seid = seid;
        this.name = name;
        this.mobile = mobile;
        this.gender = gender;
        this.birthday = birthday;
        this.height = height;
        this.weight = weight;
        this.grade = grade;
        this.avatar_url = avatar_url;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSeid() {
        return seid;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
