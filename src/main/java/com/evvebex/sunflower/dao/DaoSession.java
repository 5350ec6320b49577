/*
 * Builds a set of 18 DAOs for one session from the configuration map made by DaoMaster and hands
 * them out through getters. For each DAO the constructor clones its DaoConfig, gives the clone an
 * identity scope of the requested type, creates the DAO on it, and registers it under its entity
 * class. That registration lets the generic entity methods of AbstractDaoSession find the right
 * DAO. Because configs are cloned per session, two sessions keep separate identity scopes, and
 * clear empties only this session's scopes.
 */
package com.evvebex.sunflower.dao;

import android.database.sqlite.SQLiteDatabase;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

/**
 * {@inheritDoc}
 * 
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * One config per DAO, each a clone owned by this session; clear reaches the identity scopes
     * through these fields.
     */
    private final DaoConfig blutoothDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig schoolDaoConfig;
    private final DaoConfig classesDaoConfig;
    private final DaoConfig subGroupDaoConfig;
    private final DaoConfig contactDaoConfig;
    private final DaoConfig locationDaoConfig;
    private final DaoConfig specialNumberDaoConfig;
    private final DaoConfig requestDaoConfig;
    private final DaoConfig iMConversationDaoConfig;
    private final DaoConfig iMMessageDaoConfig;
    private final DaoConfig supervisionDaoConfig;
    private final DaoConfig timesDaoConfig;
    private final DaoConfig applicationItemDaoConfig;
    private final DaoConfig oneKeyDaoConfig;
    private final DaoConfig fenceDaoConfig;
    private final DaoConfig specialAppsDaoConfig;
    private final DaoConfig eyeProtectDaoConfig;

    /**
     * Each is created once in the constructor and shared by all callers of this session's getters.
     */
    private final BlutoothDao blutoothDao;
    private final UserDao userDao;
    private final SchoolDao schoolDao;
    private final ClassesDao classesDao;
    private final SubGroupDao subGroupDao;
    private final ContactDao contactDao;
    private final LocationDao locationDao;
    private final SpecialNumberDao specialNumberDao;
    private final RequestDao requestDao;
    private final IMConversationDao iMConversationDao;
    private final IMMessageDao iMMessageDao;
    private final SupervisionDao supervisionDao;
    private final TimesDao timesDao;
    private final ApplicationItemDao applicationItemDao;
    private final OneKeyDao oneKeyDao;
    private final FenceDao fenceDao;
    private final SpecialAppsDao specialAppsDao;
    private final EyeProtectDao eyeProtectDao;

    /**
     * daoConfigMap must hold a config for each of the 18 DAO classes; DaoMaster.newSession
     * supplies the map built by its registerDaoClass calls.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // The base class receives only the database; all per-DAO state is set up below.
        super(db);

        // Cloning leaves the shared map untouched, so the scope set up here does not leak into
        // other sessions; a DAO class that DaoMaster did not register makes get return null and
        // this line throw NullPointerException.
        blutoothDaoConfig = daoConfigMap.get(BlutoothDao.class).clone();
        // The scope type decides whether loads by key reuse cached objects; with Session, a second
        // load of the same key returns the first object.
        blutoothDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        schoolDaoConfig = daoConfigMap.get(SchoolDao.class).clone();
        schoolDaoConfig.initIdentityScope(type);

        classesDaoConfig = daoConfigMap.get(ClassesDao.class).clone();
        classesDaoConfig.initIdentityScope(type);

        subGroupDaoConfig = daoConfigMap.get(SubGroupDao.class).clone();
        subGroupDaoConfig.initIdentityScope(type);

        contactDaoConfig = daoConfigMap.get(ContactDao.class).clone();
        contactDaoConfig.initIdentityScope(type);

        locationDaoConfig = daoConfigMap.get(LocationDao.class).clone();
        locationDaoConfig.initIdentityScope(type);

        specialNumberDaoConfig = daoConfigMap.get(SpecialNumberDao.class).clone();
        specialNumberDaoConfig.initIdentityScope(type);

        requestDaoConfig = daoConfigMap.get(RequestDao.class).clone();
        requestDaoConfig.initIdentityScope(type);

        iMConversationDaoConfig = daoConfigMap.get(IMConversationDao.class).clone();
        iMConversationDaoConfig.initIdentityScope(type);

        iMMessageDaoConfig = daoConfigMap.get(IMMessageDao.class).clone();
        iMMessageDaoConfig.initIdentityScope(type);

        supervisionDaoConfig = daoConfigMap.get(SupervisionDao.class).clone();
        supervisionDaoConfig.initIdentityScope(type);

        timesDaoConfig = daoConfigMap.get(TimesDao.class).clone();
        timesDaoConfig.initIdentityScope(type);

        applicationItemDaoConfig = daoConfigMap.get(ApplicationItemDao.class).clone();
        applicationItemDaoConfig.initIdentityScope(type);

        oneKeyDaoConfig = daoConfigMap.get(OneKeyDao.class).clone();
        oneKeyDaoConfig.initIdentityScope(type);

        fenceDaoConfig = daoConfigMap.get(FenceDao.class).clone();
        fenceDaoConfig.initIdentityScope(type);

        specialAppsDaoConfig = daoConfigMap.get(SpecialAppsDao.class).clone();
        specialAppsDaoConfig.initIdentityScope(type);

        // Adding a DAO needs its own config field, a clone-and-scope pair like this, a constructor
        // call and a registerDao call below, a clear line and a getter.
        eyeProtectDaoConfig = daoConfigMap.get(EyeProtectDao.class).clone();
        eyeProtectDaoConfig.initIdentityScope(type);

        // Each initIdentityScope call must come before its DAO is built, because the DAO takes its
        // scope from the config at construction; each DAO also receives this session.
        blutoothDao = new BlutoothDao(blutoothDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        schoolDao = new SchoolDao(schoolDaoConfig, this);
        classesDao = new ClassesDao(classesDaoConfig, this);
        subGroupDao = new SubGroupDao(subGroupDaoConfig, this);
        contactDao = new ContactDao(contactDaoConfig, this);
        locationDao = new LocationDao(locationDaoConfig, this);
        specialNumberDao = new SpecialNumberDao(specialNumberDaoConfig, this);
        requestDao = new RequestDao(requestDaoConfig, this);
        iMConversationDao = new IMConversationDao(iMConversationDaoConfig, this);
        iMMessageDao = new IMMessageDao(iMMessageDaoConfig, this);
        supervisionDao = new SupervisionDao(supervisionDaoConfig, this);
        timesDao = new TimesDao(timesDaoConfig, this);
        applicationItemDao = new ApplicationItemDao(applicationItemDaoConfig, this);
        oneKeyDao = new OneKeyDao(oneKeyDaoConfig, this);
        fenceDao = new FenceDao(fenceDaoConfig, this);
        specialAppsDao = new SpecialAppsDao(specialAppsDaoConfig, this);
        eyeProtectDao = new EyeProtectDao(eyeProtectDaoConfig, this);

        // Maps each entity class to its DAO so session calls such as insert(entity) pick the DAO
        // from the object's class; an entity class left out here would be rejected by those calls.
        registerDao(Blutooth.class, blutoothDao);
        registerDao(User.class, userDao);
        registerDao(School.class, schoolDao);
        registerDao(Classes.class, classesDao);
        registerDao(SubGroup.class, subGroupDao);
        registerDao(Contact.class, contactDao);
        registerDao(Location.class, locationDao);
        registerDao(SpecialNumber.class, specialNumberDao);
        registerDao(Request.class, requestDao);
        registerDao(IMConversation.class, iMConversationDao);
        registerDao(IMMessage.class, iMMessageDao);
        registerDao(Supervision.class, supervisionDao);
        registerDao(Times.class, timesDao);
        registerDao(ApplicationItem.class, applicationItemDao);
        registerDao(OneKey.class, oneKeyDao);
        registerDao(Fence.class, fenceDao);
        registerDao(SpecialApps.class, specialAppsDao);
        registerDao(EyeProtect.class, eyeProtectDao);
    }
    
    /**
     * Empties every identity scope of this session, so the next load of any entity reads the
     * database again instead of returning a cached object; objects already handed out are not
     * changed.
     */
    public void clear() {
        blutoothDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        schoolDaoConfig.getIdentityScope().clear();
        classesDaoConfig.getIdentityScope().clear();
        subGroupDaoConfig.getIdentityScope().clear();
        contactDaoConfig.getIdentityScope().clear();
        locationDaoConfig.getIdentityScope().clear();
        specialNumberDaoConfig.getIdentityScope().clear();
        requestDaoConfig.getIdentityScope().clear();
        iMConversationDaoConfig.getIdentityScope().clear();
        iMMessageDaoConfig.getIdentityScope().clear();
        supervisionDaoConfig.getIdentityScope().clear();
        timesDaoConfig.getIdentityScope().clear();
        applicationItemDaoConfig.getIdentityScope().clear();
        oneKeyDaoConfig.getIdentityScope().clear();
        fenceDaoConfig.getIdentityScope().clear();
        specialAppsDaoConfig.getIdentityScope().clear();
        eyeProtectDaoConfig.getIdentityScope().clear();
    }

    /**
     * Every getter returns the instance built in the constructor; objects loaded through it share
     * this session's scope, so clear also drops them from the cache.
     */
    public BlutoothDao getBlutoothDao() {
        return blutoothDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public SchoolDao getSchoolDao() {
        return schoolDao;
    }

    public ClassesDao getClassesDao() {
        return classesDao;
    }

    public SubGroupDao getSubGroupDao() {
        return subGroupDao;
    }

    public ContactDao getContactDao() {
        return contactDao;
    }

    public LocationDao getLocationDao() {
        return locationDao;
    }

    public SpecialNumberDao getSpecialNumberDao() {
        return specialNumberDao;
    }

    public RequestDao getRequestDao() {
        return requestDao;
    }

    public IMConversationDao getIMConversationDao() {
        return iMConversationDao;
    }

    public IMMessageDao getIMMessageDao() {
        return iMMessageDao;
    }

    public SupervisionDao getSupervisionDao() {
        return supervisionDao;
    }

    public TimesDao getTimesDao() {
        return timesDao;
    }

    public ApplicationItemDao getApplicationItemDao() {
        return applicationItemDao;
    }

    public OneKeyDao getOneKeyDao() {
        return oneKeyDao;
    }

    public FenceDao getFenceDao() {
        return fenceDao;
    }

    public SpecialAppsDao getSpecialAppsDao() {
        return specialAppsDao;
    }

    public EyeProtectDao getEyeProtectDao() {
        return eyeProtectDao;
    }

}
