package com.evvebex.sunflower.retrofit;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Base class of the app's Retrofit callbacks. Subclasses do their own handling after calling
 * super.success / super.failure; the base methods accept null arguments, because
 * ClientHttpService.updateImg* report an upload with success(response, null) and failure(null).
 * cancel() only marks the handler; handlers that forward to a listener decide what that means.
 * Every field is transient: entities such as dao/Supervision, dao/Classes and LoginInfo extend this
 * class and are written to or read from JSON by Gson, so nothing of the handler may appear there.
 */
public class NetworkHandler<T> implements NetworkCallback<T> {

    private transient String tag;
    private transient volatile boolean canceled;

    public NetworkHandler() {
    }

    @Override
    public void success(T t, Response response) {
    }

    @Override
    public void failure(RetrofitError error) {
    }

    @Override
    public String getTag() {
        return tag;
    }

    /**
     * Returns the tag now set.
     */
    @Override
    public String setTag(String tag) {
        this.tag = tag;
        return this.tag;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public void cancel() {
        canceled = true;
    }
}
