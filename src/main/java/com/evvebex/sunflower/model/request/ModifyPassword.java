package com.evvebex.sunflower.model.request;

/**
 * Body of PUT /users/me/password.
 */
public class ModifyPassword {
    private String old_password; // 旧密码
    private String password; // 新密码

    public String getOld_password() {
        return old_password;
    }

    public void setOld_password(String old_password) {
        this.old_password = old_password;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
