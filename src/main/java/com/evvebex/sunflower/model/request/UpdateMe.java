package com.evvebex.sunflower.model.request;

/**
 * Body of PATCH /users/me. Callers set one field; the others stay null and Gson leaves them out, so
 * only that field changes.
 */
public class UpdateMe {
    private String name; // 昵称
    private String gender; // 性别 male/female
    private String birthday; // 生日 yyyy-MM-ddT00:00:00Z
    private String avatar_url; // 头像(上传后的图片名)

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }
}
