package com.evvebex.sunflower.dao;

import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.response.SupervisionListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import java.io.Serializable;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A user of the service: the logged-in parent, a child, another parent or a contact's details.
 * Like Classes, the entity is its own Retrofit callback: getUserSupervision hands this object to
 * the service, and the results land in mUserSupervision.
 */
public class User extends NetworkHandler<SupervisionListResponse> implements Serializable {

    public static final String GENDER_MALE = "male";
    public static final String GENDER_FEMALE = "female";

    /** Value of device_type for a child who uses a watch; any other value means a phone. */
    public static final String DEVICE_TYPE_WATCH = "watch";

    /** Values of is_super: "1" marks the super parent of a child. */
    public static final String YES = "1";
    public static final String NO = "0";

    private String id;
    private String visible_id;
    private String role;
    private String phone;
    private String password;
    private String gender;
    private String name;
    private String birthday;
    private String avatar_url;
    private String token;
    private String mobile;
    private String height;
    private String weight;
    private String grade;
    private String seid;
    private String bt_id;
    private String device_type;
    private String is_super;
    /** Battery level in percent, as a number string. */
    private String power;

    /** Not persisted: the columns above are the DB row. */
    private int login_at;
    private boolean online;
    private ApplicationItem current_app;
    private EyeProtect eyeProtect;
    private Classes classes;
    private List<Supervision> mUserSupervision;

    /**
     * Transient, so a deserialized copy has no listener. Both callbacks check for null before
     * using it.
     */
    private transient NetworkFeedCallback<SupervisionListResponse> mCallbackListener;

    public User() {
    }

    public User(String id, String visible_id, String role, String phone, String password, String gender,
                String name, String birthday, String avatar_url, String token, String mobile, String height,
                String weight, String grade, String seid, String bt_id, String device_type, String is_super,
                String power) {
        this.id = id;
        this.visible_id = visible_id;
        this.role = role;
        this.phone = phone;
        this.password = password;
        this.gender = gender;
        this.name = name;
        this.birthday = birthday;
        this.avatar_url = avatar_url;
        this.token = token;
        this.mobile = mobile;
        this.height = height;
        this.weight = weight;
        this.grade = grade;
        this.seid = seid;
        this.bt_id = bt_id;
        this.device_type = device_type;
        this.is_super = is_super;
        this.power = power;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVisible_id() {
        return visible_id;
    }

    public void setVisible_id(String visible_id) {
        this.visible_id = visible_id;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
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

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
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

    public String getSeid() {
        return seid;
    }

    public void setSeid(String seid) {
        this.seid = seid;
    }

    public String getBt_id() {
        return bt_id;
    }

    public void setBt_id(String bt_id) {
        this.bt_id = bt_id;
    }

    public String getDevice_type() {
        return device_type;
    }

    public void setDevice_type(String device_type) {
        this.device_type = device_type;
    }

    public String getIs_super() {
        return is_super;
    }

    public void setIs_super(String is_super) {
        this.is_super = is_super;
    }

    public String getPower() {
        return power;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public int getLogin_at() {
        return login_at;
    }

    public void setLogin_at(int login_at) {
        this.login_at = login_at;
    }

    public boolean getOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    public ApplicationItem getCurrent_app() {
        return current_app;
    }

    public void setCurrent_app(ApplicationItem current_app) {
        this.current_app = current_app;
    }

    public EyeProtect getEyeProtect() {
        return eyeProtect;
    }

    public void setEyeProtect(EyeProtect eyeProtect) {
        this.eyeProtect = eyeProtect;
    }

    public void setClasses(Classes classes) {
        this.classes = classes;
    }

    /** The user's class as kept in memory (it is not a column of USER). */
    public Classes getClassInMemory() {
        return classes;
    }

    public List<Supervision> getmUserSupervision() {
        return mUserSupervision;
    }

    public void setmUserSupervision(List<Supervision> userSupervision) {
        mUserSupervision = userSupervision;
    }

    public void setNetworkCallback(NetworkFeedCallback<SupervisionListResponse> callback) {
        mCallbackListener = callback;
    }

    /** Fetches this child's supervisions; the result lands in mUserSupervision. */
    public void getUserSupervision() {
        ClientHttpService.getChildControlService().getChildSupervisions(this.id, this);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        // Falls back to the supervisions stored locally for this child.
        mUserSupervision = SupervisionOpt.getInstance().getLocalSupervisions(this.id);
        if (mCallbackListener != null) {
            mCallbackListener.failure(error);
        }
    }

    @Override
    public void success(SupervisionListResponse responseList, Response response) {
        super.success(responseList, response);
        mUserSupervision = responseList.getSupervisions();
        if (mCallbackListener != null) {
            mCallbackListener.success(responseList, response);
        }
    }
}
