/*
 * Supervision is both a supervision rule record and the callback for its own network update. It
 * holds title, type, priority, period, five OneKeyEnable switches and time segments, with Gson
 * names mapping the JSON keys. updateSupervision passes the instance to ClientHttpService, and the
 * replies arrive in success and failure. success copies the returned values into this object and
 * then notifies an optional NetworkFeedCallback. The switches are converted to and from a OneKey
 * whose fpk equals this id. getOneKey, getTimesList, delete, update and refresh need the
 * DaoSession set by __setDaoSession and throw DaoException without it.
 */
package com.evvebex.sunflower.dao;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.model.response.SupervisionResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This is the database relevant entity class.
 */
public class Supervision extends NetworkHandler<SupervisionResponse> implements Serializable, Cloneable {

    private String id;
    private String type;
    private String title;
    private Boolean enable;
    @Expose
    private Integer priority;
    private String ownID;
    private String create_at;
    private Integer period;
    /**
     * These SerializedName annotations map the JSON keys call, sms, screen_lock, network and
     * application onto the capitalised switch fields.
     */
    @SerializedName("call")
    private OneKeyEnable Call;
    @SerializedName("sms")
    private OneKeyEnable Sms;
    @SerializedName("screen_lock")
    private OneKeyEnable ScreenLock;
    @SerializedName("network")
    private OneKeyEnable Network;
    @SerializedName("application")
    private OneKeyEnable AppControl;
    @SerializedName("time_segments")
    private List<Times> timesList;

    /**
     * Used to resolve relations
     */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SupervisionDao myDao;

    /**
     * Cached OneKey, built by installOneKey or loaded by getOneKey, which parseOneKey reads back
     * into the five switches.
     */
    private OneKey oneKey;
    /**
     * The id for which oneKey was last loaded or set; getOneKey reloads when this does not match
     * the current id.
     */
    private String oneKey__resolvedKey;
    private String applicationControl__resolvedKey;

    /**
     * Because the field is transient, a deserialized copy has no listener, and success and failure
     * then only do their own work.
     */
    private transient NetworkFeedCallback<SupervisionResponse> mCallbackListener;

    public Supervision() {
    }

    public Supervision(String id) {
        this.id = id;
    }

    /**
     * period is taken as an int and boxed, so an instance built here never has a null period.
     */
    public Supervision(String id, String type, String title, Boolean enable, Integer priority, String ownID, String create_at, int period) {
        this.id = id;
        this.type = type;
        this.title = title;
        this.enable = enable;
        this.priority = priority;
        this.ownID = ownID;
        this.create_at = create_at;
        this.period = period;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so delete, update and refresh throw until a session is
        // set again.
        myDao = daoSession != null ? daoSession.getSupervisionDao() : null;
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

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Boolean getEnable() {
        return enable;
    }

    public void setEnable(Boolean enable) {
        this.enable = enable;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public String getOwnID() {
        return ownID;
    }

    public void setOwnID(String ownID) {
        this.ownID = ownID;
    }

    public int getPeriod() {
        // A period that was never set (null, for example when absent from the JSON) reads as 0.
        return period == null ? 0 : period;
    }

    public void setPeriod(int period) {
        this.period = period;
    }

    public OneKeyEnable getCall() {
        return Call;
    }

    public void setCall(OneKeyEnable call) {
        Call = call;
    }

    public OneKeyEnable getSms() {
        return Sms;
    }

    public void setSms(OneKeyEnable sms) {
        Sms = sms;
    }

    public OneKeyEnable getScreenLock() {
        return ScreenLock;
    }

    public void setScreenLock(OneKeyEnable screenLock) {
        ScreenLock = screenLock;
    }

    public OneKeyEnable getNetwork() {
        return Network;
    }

    public void setNetwork(OneKeyEnable network) {
        Network = network;
    }

    public OneKeyEnable getAppControl() {
        return AppControl;
    }

    public void setAppControl(OneKeyEnable appControl) {
        AppControl = appControl;
    }

    public String getCreate_at() {
        return create_at;
    }

    public void setCreate_at(String create_at) {
        this.create_at = create_at;
    }

    public OneKey installOneKey() {
        // All five switches must be non-null, or this throws NullPointerException. The OneKey's
        // fpk is this id, the same key getOneKey loads by. oneKey__resolvedKey is not updated
        // here, so a later getOneKey call replaces this object with the stored row.
        oneKey = new OneKey(Call.isEnable(), Sms.isEnable(), ScreenLock.isEnable(), Network.isEnable(), AppControl.isEnable(), id);
        return oneKey;
    }

    public void parseOneKey() {
        // Each switch is replaced by a new OneKeyEnable, so references taken earlier from getCall
        // and the other getters stop reflecting this entity. oneKey must be non-null, for example
        // after installOneKey or getOneKey.
        Call = new OneKeyEnable();
        Call.setEnable(oneKey.getCall());
        Sms = new OneKeyEnable();
        Sms.setEnable(oneKey.getSms());
        ScreenLock = new OneKeyEnable();
        ScreenLock.setEnable(oneKey.getScreenlock());
        Network = new OneKeyEnable();
        Network.setEnable(oneKey.getNetwork());
        AppControl = new OneKeyEnable();
        AppControl.setEnable(oneKey.getAppControl());
    }

    /** To-one relationship, resolved on first access. */
    public OneKey getOneKey() {
        String __key = this.id;
        // Loads from OneKeyDao only when the resolved key does not match id. A missing row yields
        // null, which is cached like any other result.
        if (oneKey__resolvedKey == null || oneKey__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            OneKeyDao targetDao = daoSession.getOneKeyDao();
            OneKey oneKeyNew = targetDao.load(__key);
            // The database load runs outside the lock. Only the paired assignment is guarded, so
            // oneKey and its resolved key change together.
            synchronized (this) {
                oneKey = oneKeyNew;
                oneKey__resolvedKey = __key;
            }
        }
        return oneKey;
    }

    public void setOneKey(OneKey oneKey) {
        synchronized (this) {
            this.oneKey = oneKey;
            // Setting a OneKey also changes this supervision's id to its fpk, so both share one
            // key; passing null clears id.
            id = oneKey == null ? null : oneKey.getFpk();
            oneKey__resolvedKey = id;
        }
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<Times> getTimesList() {
        // Loads lazily by this id. The second null check inside the lock keeps a list another
        // thread stored in the meantime instead of overwriting it.
        if (timesList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TimesDao targetDao = daoSession.getTimesDao();
            List<Times> timesListNew = targetDao._querySupervision_TimesList(id);
            synchronized (this) {
                if(timesList == null) {
                    timesList = timesListNew;
                }
            }
        }
        return timesList;
    }

    public void setTimesList(List<Times> timesList){
         // A list set here, or received in success, is returned by getTimesList without a query.
         this.timesList = timesList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetTimesList() {
        // After a reset, the next getTimesList call queries TimesDao again and needs an attached
        // session.
        timesList = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao comes only from __setDaoSession. A deserialized or newly constructed instance has
        // none until it is attached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    public void updateSupervision(String studentId) {
        // This instance is passed for both of the last two arguments. Its success and failure
        // overrides below then receive the outcome.
        ClientHttpService.getChildControlService().updateStudentSupervisions(studentId, id, this, this);
    }

    public void setNetworkCallback(NetworkFeedCallback<SupervisionResponse> callback) {
        this.mCallbackListener = callback;
    }

    @Override
    public void failure(RetrofitError error) {
        // The base handler runs first, then the optional listener is told about the failure.
        super.failure(error);
        if(mCallbackListener != null) {
            mCallbackListener.failure(error);
        }
    }

    @Override
    public void success(SupervisionResponse supervisionResponse, Response response) {
        // super.success runs before any field is copied, so the base handler sees this instance as
        // it was before the reply.
        super.success(supervisionResponse, response);
        // Fields are copied into this instance in place, so existing references see the update.
        // Call, Sms, ScreenLock, Network and AppControl must already be non-null, because their flags are set
        // rather than replaced.
        Supervision tSupervision = supervisionResponse.getSupervision();
        // ownID and create_at are not copied and keep their local values.
        // supervisionResponse.getSupervision() must return non-null for this to run.
        this.id = tSupervision.id;
        this.type = tSupervision.type;
        this.title = tSupervision.title;
        this.enable = tSupervision.enable;
        // The list is replaced by reference, so getTimesList then returns the server's list
        // without querying the database.
        this.timesList = tSupervision.timesList;
        this.Call.setEnable(tSupervision.getCall().isEnable());
        this.Sms.setEnable(tSupervision.getSms().isEnable());
        this.ScreenLock.setEnable(tSupervision.getScreenLock().isEnable());
        this.Network.setEnable(tSupervision.getNetwork().isEnable());
        this.AppControl.setEnable(tSupervision.getAppControl().isEnable());
        this.priority = tSupervision.priority;
        this.period = tSupervision.period;
        // The listener is notified last, after every field has been updated.
        if(mCallbackListener != null) {
            mCallbackListener.success(supervisionResponse, response);
        }
    }

    @Override
    public Supervision clone() {
        Supervision o = null;
        try {
            // No field is deep-copied in this method. If cloning fails, the exception is printed
            // and null is returned, so callers must handle a null result.
            o = (Supervision) super.clone();
        } catch (CloneNotSupportedException e) {
            System.out.println(e.toString());
        }
        return o;
    }

}
