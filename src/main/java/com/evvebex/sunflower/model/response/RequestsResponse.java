package com.evvebex.sunflower.model.response;

import com.evvebex.sunflower.dao.Request;

/**
 * Wraps the single request returned when a request is sent or its state changes.
 */
public class RequestsResponse {
    private Request request;

    public Request getRequest() {
        return request;
    }

    public void setRequest(Request request) {
        this.request = request;
    }
}
