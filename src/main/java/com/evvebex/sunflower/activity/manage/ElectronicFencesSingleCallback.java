/*
 * Passes the result of a single-fence network call to one listener, after the base NetworkHandler
 * handles it first on both paths. setListener must be called before the request completes, since
 * both methods call the listener directly.
 */
package com.evvebex.sunflower.activity.manage;

import com.evvebex.sunflower.dao.Fence;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ElectronicFencesSingleCallback extends NetworkHandler<Fence> {
    private ElectronicFencesSingleListener mListener;

    @Override
    public void failure(RetrofitError error) {
        super.failure(error);
        mListener.failure(error);
    }

    @Override
    public void success(Fence elecFences, Response response) {
        super.success(elecFences, response);
        mListener.success(elecFences, response);
    }

    public void setListener(ElectronicFencesSingleListener listener) {
        mListener = listener;
    }

    public interface ElectronicFencesSingleListener {
        void success(Fence elecFences, Response response);

        void failure(RetrofitError error);
    }

}
