/*
 * Stores one school class (id, class name, grade, user key) and also serves as the Retrofit
 * callback that fetches that class's supervisions. getClassSupervision sends the request with this
 * object as handler. On success the server's list is kept; on failure the list stored locally by
 * SupervisionOpt is used instead. Either way, the listener set by setNetworkCallback is then told.
 * Set the listener before calling getClassSupervision, or the list changes without anyone being
 * told.
 */
package com.evvebex.sunflower.dao;

import com.google.gson.annotations.SerializedName;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.response.SupervisionListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import java.io.Serializable;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class Classes extends NetworkHandler<SupervisionListResponse> implements Serializable
{

    private String id;
    /**
     * The JSON key is "class", which cannot be a Java field name, so it is mapped onto classes.
     */
    @SerializedName("class")
    private String classes;
    private String grade;
    private String userkey;

    private List<Supervision> mSupervision;
    private boolean mFromDataBase = false;
    /**
     * Transient, so a deserialized copy has no listener and the callbacks are skipped until
     * setNetworkCallback is called again.
     */
    private transient NetworkFeedCallback<SupervisionListResponse> mCallbackListener;

    public Classes()
    {
    }

    public Classes(String userkey)
    {
        this.userkey = userkey;
    }

    public Classes(String id, String classes, String grade, String userkey)
    {
        this.id = id;
        this.classes = classes;
        this.grade = grade;
        this.userkey = userkey;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getClasses()
    {
        return classes;
    }

    public void setClasses(String classes)
    {
        this.classes = classes;
    }

    public String getGrade()
    {
        return grade;
    }

    public void setGrade(String grade)
    {
        this.grade = grade;
    }

    public String getUserkey()
    {
        return userkey;
    }

    public void setUserkey(String userkey)
    {
        this.userkey = userkey;
    }

    public void setSupervision(List<Supervision> supervision)
    {
        mSupervision = supervision;
    }

    public List<Supervision> getSupervision()
    {
        return mSupervision;
    }

    public boolean isFromDataBase()
    {
        return mFromDataBase;
    }

    public void setFromDataBase(boolean fromDataBase)
    {
        mFromDataBase = fromDataBase;
    }

    public void setNetworkCallback(NetworkFeedCallback<SupervisionListResponse> callback)
    {
        mCallbackListener = callback;
    }

    public void getClassSupervision()
    {
        // Sends the current id; the result arrives later through success or failure on this same
        // object, not as a return value.
        ClientHttpService.getClassSupervisionsService().getClassSupervisions(this.id, this);
    }

    @Override
    public void failure(RetrofitError error)
    {
        // The base handler runs first, then the local fallback; with a null id nothing else
        // happens and the listener is not called.
        super.failure(error);
        if (this.id != null)
        {
            mSupervision = SupervisionOpt.getInstance().getLocalSupervisions(this.id);
            if (mCallbackListener != null)
            {
                mCallbackListener.failure(error);
            }
        }
    }

    @Override
    public void success(SupervisionListResponse responseList, Response response)
    {
        super.success(responseList, response);
        // Replaces any earlier list, including one that failure loaded from local storage.
        mSupervision = responseList.getSupervisions();
        if (mCallbackListener != null)
        {
            mCallbackListener.success(responseList, response);
        }
    }
}
