package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.model.response.SpecialNumberChildrenListResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Callback for a child's list of special numbers. Runs the base handling first, then passes the
 * result to the listener. setListener must be called before the request finishes, otherwise the
 * listener call fails.
 */
public class SpecialNumberListCallback extends NetworkHandler<SpecialNumberChildrenListResponse> {

    public interface SpecialNumberChildrenListListener {
        void success(SpecialNumberChildrenListResponse specialNumberChildrenListResponse, Response response);

        void failure(RetrofitError error);
    }

    private SpecialNumberChildrenListListener mListener;

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        mListener.failure(error);
    }

    @Override
    public void success(SpecialNumberChildrenListResponse specialNumberChildrenListResponse, Response response) {
        super.success(specialNumberChildrenListResponse, response);
        mListener.success(specialNumberChildrenListResponse, response);
    }

    public void setListener(SpecialNumberChildrenListListener listener) {
        mListener = listener;
    }
}
