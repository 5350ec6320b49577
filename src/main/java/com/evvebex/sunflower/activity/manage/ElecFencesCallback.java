/*
 * Forwards the result of an electronic fence query to a listener supplied by the caller. Each
 * result then goes on to NetworkHandler's default handling.
 */
package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.model.response.ElecFencesResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 查询电子围栏通用类
 */
public class ElecFencesCallback extends NetworkHandler<ElecFencesResponse> {

    private ElecFencesListener mListener;

    @Override
    public void failure(RetrofitError error) {
        mListener.failure(error);
        super.failure(error);
    }

    @Override
    public void success(ElecFencesResponse elecFencesResponse, Response response) {
        mListener.success(elecFencesResponse, response);
        super.success(elecFencesResponse, response);
    }

    /**
     * Must be called before the request completes; with no listener set, failure and success throw
     * NullPointerException.
     */
    public void setListener(ElecFencesListener listener) {
        this.mListener = listener;
    }

    public interface ElecFencesListener {
        void failure(RetrofitError error);
        void success(ElecFencesResponse elecFencesResponse, Response response);
    }
}
