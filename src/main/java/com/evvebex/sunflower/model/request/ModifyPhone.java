package com.evvebex.sunflower.model.request;

/**
 * Body of PUT /users/me/phone: the new phone number with its SMS code and the account password.
 */
public class ModifyPhone {
    private String phone; // 新手机号
    private String smscode; // 短信验证码
    private String password; // 密码

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getSmscode() {
        return smscode;
    }

    public void setSmscode(String smscode) {
        this.smscode = smscode;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
