/*
 * Plain entity for one row of a start/end pair of Integer values plus a string key (tm_id) that
 * links it to a Supervision, built on the greenDAO library. __setDaoSession attaches the entity to
 * a session and caches its TimesDao. getSupervision lazily loads the linked Supervision through
 * that session and caches it together with the key it was loaded for. setSupervision writes the
 * link the other way, copying the supervision's id into tm_id. delete, update and refresh forward
 * to the cached DAO, so __setDaoSession must have been given a non-null session before any of
 * these calls, or they throw DaoException.
 */
package com.evvebex.sunflower.dao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class Times implements Serializable {

    private Long id;
    private Integer start_at;
    private Integer end_at;
    /**
     * Foreign key read by getSupervision to load the Supervision; setSupervision overwrites it
     * with the supervision's id.
     */
    private String tm_id;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TimesDao myDao;

    private Supervision supervision;
    /**
     * Key object the cached supervision was loaded for; while it is null the first getSupervision
     * call always goes to the DAO.
     */
    private String supervision__resolvedKey;


    public Times() {
    }

    public Times(Long id) {
        this.id = id;
    }

    public Times(Long id, Integer start_at, Integer end_at, String tm_id) {
        this.id = id;
        this.start_at = start_at;
        this.end_at = end_at;
        this.tm_id = tm_id;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Caches the DAO so delete/update/refresh need no session lookup; passing null detaches
        // the entity, and those calls then throw.
        myDao = daoSession != null ? daoSession.getTimesDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Integer getStart_at() {
        return start_at;
    }

    public void setStart_at(Integer start_at) {
        this.start_at = start_at;
    }

    public Integer getEnd_at() {
        return end_at;
    }

    public void setEnd_at(Integer end_at) {
        this.end_at = end_at;
    }

    public String getTm_id() {
        return tm_id;
    }

    public void setTm_id(String tm_id) {
        this.tm_id = tm_id;
    }

    /** To-one relationship, resolved on first access. */
    public Supervision getSupervision() {
        String __key = this.tm_id;
        // Reloads when nothing is cached yet, or when tm_id is no longer the same key object that
        // was last resolved, for example after setTm_id.
        if (supervision__resolvedKey == null || supervision__resolvedKey != __key) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SupervisionDao targetDao = daoSession.getSupervisionDao();
            // greenDAO's load returns null when no row has this key, so the cached supervision may
            // be null.
            Supervision supervisionNew = targetDao.load(__key);
            // The DAO load runs outside the lock; only the paired assignment is synchronized, so
            // supervision and its resolved key are always replaced together.
            synchronized (this) {
                supervision = supervisionNew;
            	supervision__resolvedKey = __key;
            }
        }
        return supervision;
    }

    public void setSupervision(Supervision supervision) {
        // A null supervision is rejected because tm_id is declared not-null.
        if (supervision == null) {
            throw new DaoException("To-one property 'tm_id' has not-null constraint; cannot set to-one to null");
        }
        
        synchronized (this) {
            this.supervision = supervision;
            // Storing the same reference as tm_id and the resolved key means the next
            // getSupervision finds them matching and skips a reload.
            tm_id = supervision.getId();
            supervision__resolvedKey = tm_id;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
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

}
