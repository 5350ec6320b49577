package com.evvebex.sunflower.dao;

import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * A contact, parent or class request between two users. masterId is filled in locally with the
 * id of the logged-in user the request is stored for. The entity is its own Retrofit callback
 * for the lookup of the other party (getUserOppositeInfo), whose result is kept in userOpposite.
 */
public class Request extends NetworkHandler<UserResponse> {

    /** Values of type. toString() gives the code that is stored and sent. */
    public enum RequestType {
        CONTACTS("contacts"),
        PARENT("parent"),
        CLASS("class");

        private final String code;

        RequestType(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    /** Values of state. toString() gives the code that is stored and sent. */
    public enum RequestState {
        WAIT("wait"),
        ACCEPT("accept"),
        REJECT("reject");

        private final String code;

        RequestState(String code) {
            this.code = code;
        }

        @Override
        public String toString() {
            return code;
        }
    }

    private String id;
    private String type;
    private String from;
    private String to;
    private String text;
    private String state;
    private String create_at;
    private String masterId;

    /** The other party of the request, once getUserOppositeInfo has fetched it; not stored. */
    private User userOpposite;

    private transient NetworkFeedCallback<UserResponse> mCallbackListener;

    public Request() {
    }

    public Request(String id, String type, String from, String to, String text, String state, String create_at,
                   String masterId) {
        this.id = id;
        this.type = type;
        this.from = from;
        this.to = to;
        this.text = text;
        this.state = state;
        this.create_at = create_at;
        this.masterId = masterId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public String getMasterId() {
        return masterId;
    }

    public void setMasterId(String masterId) {
        this.masterId = masterId;
    }

    public User getUserOpposite() {
        return userOpposite;
    }

    public void setNetworkCallback(NetworkFeedCallback<UserResponse> callback) {
        mCallbackListener = callback;
    }

    /** Fetches the user with the given id (the other party); the result lands in userOpposite. */
    public void getUserOppositeInfo(String userId) {
        ClientHttpService.getMeService().getUserInfo(userId, this);
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        if (mCallbackListener != null) {
            mCallbackListener.failure(error);
        }
    }

    @Override
    public void success(UserResponse userResponse, Response response) {
        super.success(userResponse, response);
        userOpposite = userResponse.getUser();
        if (mCallbackListener != null) {
            mCallbackListener.success(userResponse, response);
        }
    }
}
