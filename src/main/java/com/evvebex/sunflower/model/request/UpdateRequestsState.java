package com.evvebex.sunflower.model.request;

/**
 * Body of PUT /users/me/requests/{req_id}/state. state is the request's new state, stored locally
 * as it is sent.
 */
public class UpdateRequestsState {
    private String state; // 请求状态

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}
