/*
 * Passes NetworkHandler's Retrofit callbacks for a supervision request on to a listener. Each
 * result first goes through the base class handling. It then reaches the listener, if one is set,
 * along with the view given at construction or through setUpdateView.
 */
package com.evvebex.sunflower.activity.manage;

import android.view.View;

import com.evvebex.sunflower.model.response.SupervisionResponse;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class UpdateClassSupervision extends NetworkHandler<SupervisionResponse> {

    private View mLayoutView;
    private UpdateSupervisionListener mListener;
    /**
     * Unlike setUpdateView, this constructor accepts a null view and hands it to the listener as
     * given.
     */
    public UpdateClassSupervision(View updateView) {
        this.mLayoutView = updateView;
    }

    public UpdateClassSupervision() {

    }

    @Override
    public void failure(RetrofitError error) {
        // Base handling runs first; without a listener nothing else happens.
        super.failure(error);
        if (mListener != null) {
            mListener.failure(error);
        }
    }

    @Override
    public void success(SupervisionResponse supervisionResponse, Response response) {
        super.success(supervisionResponse, response);
        if (mListener != null) {
            mListener.success(mLayoutView, supervisionResponse, response);
        }
    }

    public void setUpdateListener(UpdateSupervisionListener l) {
        mListener = l;
    }

    public void setUpdateView(View updateView) {
        // Rejects null, so a view set this way is never null.
        if (updateView == null) {
            throw new IllegalArgumentException("view should not be null");
        }
        mLayoutView = updateView;
    }

    public interface UpdateSupervisionListener {
        void success(View updateView, SupervisionResponse supervisionResponse, Response response);
        void failure(RetrofitError error);
    }
}
