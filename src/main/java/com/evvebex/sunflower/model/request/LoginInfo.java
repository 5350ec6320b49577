package com.evvebex.sunflower.model.request;

import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Body of POST /authorizations, and its own callback: login() sends this object and receives the
 * reply, which goes on to the listener set with setNetworkCallback. The listener is transient so
 * that it stays out of the JSON body.
 */
public class LoginInfo extends NetworkHandler<UserResponse> {
    private String phone; // 登录手机号
    private String password; // 密码
    private String device_id; // 设备id
    private String device_type; // 设备类型
    private String device_version; // 设备系统版本
    private String app_version; // 应用版本号
    private String app_role; // 登录角色
    private String push_token; // 推送token

    private transient NetworkFeedCallback<UserResponse> mCallbackListener;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getDevice_version() {
        return device_version;
    }

    public void setDevice_version(String device_version) {
        this.device_version = device_version;
    }

    public String getApp_version() {
        return app_version;
    }

    public void setApp_version(String app_version) {
        this.app_version = app_version;
    }

    public String getApp_role() {
        return app_role;
    }

    public void setApp_role(String app_role) {
        this.app_role = app_role;
    }

    public String getPush_token() {
        return push_token;
    }

    public void setPush_token(String push_token) {
        this.push_token = push_token;
    }

    public void setNetworkCallback(NetworkFeedCallback<UserResponse> callback) {
        mCallbackListener = callback;
    }

    public void login() {
        ClientHttpService.getUserLoginService().login(this, this);
    }

    @Override
    public void success(UserResponse userResponse, Response response) {
        super.success(userResponse, response);
        if (mCallbackListener != null) {
            mCallbackListener.success(userResponse, response);
        }
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        if (mCallbackListener != null) {
            mCallbackListener.failure(error);
        }
    }
}
