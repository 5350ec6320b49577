/*
 * Retrofit callback for a supervision list request. It runs the NetworkHandler handling first and
 * then forwards the outcome to an optional listener. A view given at construction is passed back
 * unchanged with the data on success.
 */
package com.evvebex.sunflower.model.response;

import android.view.View;

import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ClassSupervisionsCallback extends NetworkHandler<SupervisionListResponse> {

    View manageStatusView = null;
    /**
     * Optional. With none set, only the superclass handling runs for either outcome.
     */
    private OnNetworkFinishListener mListener;

    public interface OnNetworkFinishListener {
        void onSucess(View mRoot, SupervisionListResponse data, Response response);
        void onFailure(RetrofitError error);
    }

    /**
     * With no view, the listener receives null as its mRoot argument.
     */
    public ClassSupervisionsCallback() {
        manageStatusView = null;
    }

    public ClassSupervisionsCallback(View mView) {
        manageStatusView = mView;
    }

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        if (mListener != null) {
            mListener.onFailure(error);
        }
    }

    public void setOnNetworkFinishListener(OnNetworkFinishListener lisener) {
        this.mListener = lisener;
    }

    @Override
    public void success(SupervisionListResponse mapResponse, Response response) {

        super.success(mapResponse, response);
        if (mListener != null) {
            mListener.onSucess(manageStatusView, mapResponse, response);
        }
    }
}
