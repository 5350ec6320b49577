/*
 * Stores supervision records per owner in greenDAO, each with one OneKey row (linked by fpk) and
 * Times rows (linked by tm_id) keyed on the supervision id, plus application items linked by
 * supervision_id. Writing a supervision first rewrites its OneKey and Times through
 * storeSupervisionReference, then writes the supervision row. Reading queries supervisions by
 * owner and attaches their OneKey and Times again. No in-memory list is kept, so every read goes
 * to the database, and most methods lock the singleton.
 */
package com.evvebex.sunflower.model.opt;

import android.util.Log;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.ApplicationItem;
import com.evvebex.sunflower.dao.ApplicationItemDao;
import com.evvebex.sunflower.dao.DaoSession;
import com.evvebex.sunflower.dao.EyeProtectDao;
import com.evvebex.sunflower.dao.OneKey;
import com.evvebex.sunflower.dao.OneKeyDao;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.SupervisionDao;
import com.evvebex.sunflower.dao.Times;
import com.evvebex.sunflower.dao.TimesDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;

public class SupervisionOpt {

    /**
     * Log tag taken from the runtime class name.
     */
    public String TAG = this.getClass().getSimpleName();

    private static SupervisionOpt mSupervisionOpt = null;
    private SupervisionDao mSuperDao;
    private OneKeyDao mOneKeyDao;
    private TimesDao mTimeDao;
    private EyeProtectDao mEyeProtectDao;
    private ApplicationItemDao mAppItemsDao;

    /**
     * Takes every DAO from one DaoSession, so all tables are reached through the same session.
     */
    private SupervisionOpt() {

        DaoSession daoSession = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession();
        mSuperDao = daoSession.getSupervisionDao();
        mOneKeyDao = daoSession.getOneKeyDao();
        mTimeDao = daoSession.getTimesDao();
        mEyeProtectDao = daoSession.getEyeProtectDao();
        mAppItemsDao = daoSession.getApplicationItemDao();
    }

    public static SupervisionOpt getInstance() {

        if (mSupervisionOpt == null) {
            mSupervisionOpt = new SupervisionOpt();
        }
        return mSupervisionOpt;
    }

    /**
     * Replaces all supervisions of one owner: each non-null supervision is tagged and its
     * references rewritten, then the owner's old rows are deleted and the list inserted in one
     * transaction. Example: owner "p1" has S1 and S2 stored; saving [S2, S3] leaves S2 and S3.
     */
    public synchronized void PersistentSupervisionList(List<Supervision> superList, String ownerId) {
        // store reference objects
        for (Supervision vision : superList) {
            if (null != vision) {
                vision.setOwnID(ownerId);
                storeSupervisionReference(vision);
            }
        }
        // clean up old data
        mSuperDao.queryBuilder().where(SupervisionDao.Properties.OwnID.eq(ownerId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        // insert supervision
        mSuperDao.insertOrReplaceInTx(superList);

        // Logs the row count of the whole supervision table, across all owners.
        Log.d(TAG, String.valueOf(mSuperDao.loadAll().size()));
    }

    /**
     * Same as PersistentSupervisionList but without the delete, so the owner's supervisions
     * missing from the list stay stored.
     */
    public synchronized void UpdateSupervisionList(List<Supervision> superList, String ownerId) {
        // store reference objects
        for (Supervision vision : superList) {
            if (null != vision) {
                vision.setOwnID(ownerId);
                storeSupervisionReference(vision);
            }
        }
        // insert supervision
        mSuperDao.insertOrReplaceInTx(superList);

        Log.d(TAG, String.valueOf(mSuperDao.loadAll().size()));
    }

    /**
     * Not synchronized itself, though storeSupervisionReference is; the row with this id is
     * deleted and then inserted again.
     */
    public void PersistentSupervision(String ownerId, Supervision supervision) {
        supervision.setOwnID(ownerId);
        storeSupervisionReference(supervision);
        // clean up old data
        mSuperDao.queryBuilder().where(SupervisionDao.Properties.Id.eq(supervision.getId())).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        // insert supervision
        mSuperDao.insertOrReplace(supervision);
    }

    /**
     * Removes the OneKey, Times and application item rows before the supervision row, so no child
     * rows keep this supervision id.
     */
    public synchronized void deleteSupervision(String supervisionId) {

        mOneKeyDao.queryBuilder().where(OneKeyDao.Properties.Fpk.eq(supervisionId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        mTimeDao.queryBuilder().where(TimesDao.Properties.Tm_id.eq(supervisionId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        mAppItemsDao.queryBuilder().where(ApplicationItemDao.Properties.Supervision_id.eq(supervisionId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        mSuperDao.queryBuilder().where(SupervisionDao.Properties.Id.eq(supervisionId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();

    }

    public synchronized List<ApplicationItem> getLocalAppItemsBySupervisionId(String supervisionId) {

        QueryBuilder<ApplicationItem> qb = mAppItemsDao.queryBuilder()
                .where(ApplicationItemDao.Properties.Supervision_id.eq(supervisionId));
        List<ApplicationItem> applist = qb.list();
        return applist;
    }

    /**
     * Builds each supervision with its child data: the first OneKey found is attached and
     * parseOneKey is called on it, and Times are attached only when at least one exists.
     */
    public synchronized List<Supervision> getLocalSupervisions(String owner_id) {

        List<Supervision> supervisions = mSuperDao.queryBuilder().where(SupervisionDao.Properties.OwnID.eq(owner_id))
                .list();
        for (int i = 0; i < supervisions.size(); i++) {
            String supervision_id = supervisions.get(i).getId();

            List<OneKey> onKeys = mOneKeyDao.queryBuilder().where(OneKeyDao.Properties.Fpk.eq(supervision_id)).list();
            if (null != onKeys && !onKeys.isEmpty()) {
                supervisions.get(i).setOneKey(onKeys.get(0));
                supervisions.get(i).parseOneKey();
            }

            List<Times> times = mTimeDao.queryBuilder().where(TimesDao.Properties.Tm_id.eq(supervision_id)).list();
            if (null != times && !times.isEmpty())
                supervisions.get(i).setTimesList(times);
        }

        return supervisions;
    }

    /**
     * Debug only: logs the id of every stored supervision.
     */
    public synchronized void queryLocalSupervisions() {
        List<Supervision> supervisions = mSuperDao.loadAll();
        for (Supervision supervision : supervisions) {
            Log.d(TAG, "" + supervision.getId());
        }
    }

    /**
     * Sets the supervision id on each item and writes the whole list with insertOrReplaceInTx,
     * which replaces rows that share a key.
     */
    public synchronized void persistentAppItems(String supervisionId, List<ApplicationItem> appList) {

        for (ApplicationItem item : appList) {
            item.setSupervision_id(supervisionId);
            mAppItemsDao.insertOrReplaceInTx(appList);
        }
    }

    // data operation for app items
    public synchronized void addAppItems(String supervisionId, List<ApplicationItem> appList) {

        // Tags each item before persistentAppItems, which tags them again and writes them.
        for (ApplicationItem item : appList) {
            item.setSupervision_id(supervisionId);
        }
        persistentAppItems(supervisionId, appList);
    }

    /**
     * The item is tagged with the supervision id and written with insertOrReplace, replacing any
     * stored row with the same key.
     */
    public void addAppItem(String supervisionId, ApplicationItem appItem) {

        synchronized (this) {
            synchronized (this) {
                appItem.setSupervision_id(supervisionId);
                mAppItemsDao.insertOrReplace(appItem);
            }
        }
    }

    public void removeAppItem(String supervisionId, ApplicationItem removeItem) {

    }

    /**
     * Items in appList whose id is already stored for this supervision are removed from the
     * caller's list. deleteInTx then runs on the stored items whose id is absent from appList.
     */
    public synchronized void updateLocalAppItemList(String supervisionId, List<ApplicationItem> appList) {

        List<ApplicationItem> appItemList = getLocalAppItemsBySupervisionId(supervisionId);

        Iterator<ApplicationItem> tempIterator = appList.iterator();
        while (tempIterator.hasNext()) {
            ApplicationItem tempItem = tempIterator.next();
            Iterator<ApplicationItem> appItemsIterator = appItemList.iterator();
            while (appItemsIterator.hasNext()) {
                ApplicationItem appItem = appItemsIterator.next();
                // Ids are compared with equals, so an item in appList whose id is "7" cancels a
                // stored item with id "7", and both leave their lists.
                if (appItem.getId().equals(tempItem.getId())) {
                    tempIterator.remove();
                    appItemsIterator.remove();
                    break;
                }
            }
        }
        // Only stored items left unmatched by appList are deleted; matched ones stay as stored and
        // are not rewritten.
        mAppItemsDao.deleteInTx(appItemList);
    }

    /**
     * Deletes every application item row tied to this supervision.
     */
    public void removeAppItemsBySupervision(String supervisionId) {
        synchronized (this) {
            mAppItemsDao.queryBuilder().where(ApplicationItemDao.Properties.Supervision_id.eq(supervisionId))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
        }
    }

    /**
     * Rewrites one supervision's child rows: the OneKey from installOneKey is tagged with the
     * supervision id and replaces the old one, then each Times is tagged and its id cleared so the
     * new rows are not matched by old keys, and the old Times are deleted before inserting.
     */
    private synchronized void storeSupervisionReference(Supervision tempvision) {

        String suId = tempvision.getId();

        OneKey oneKey = tempvision.installOneKey();
        oneKey.setFpk(tempvision.getId());
        // clean up old oneKey
        mOneKeyDao.queryBuilder().where(OneKeyDao.Properties.Fpk.eq(suId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        // insert new oneKey
        mOneKeyDao.insertOrReplace(oneKey);

        List<Times> timesList = tempvision.getTimesList();
        for (Times ts : timesList) {
            ts.setTm_id(tempvision.getId());
            ts.setId(null);
        }
        // clean up old times
        mTimeDao.queryBuilder().where(TimesDao.Properties.Tm_id.eq(suId)).buildDelete()
                .executeDeleteWithoutDetachingEntities();
        // insert new times
        mTimeDao.insertOrReplaceInTx(timesList);
    }

    /**
     * reset data cache of supervision
     */
    public void clearDataCache() {
        // Only the instance is dropped; the next getInstance creates a new one and takes fresh
        // DAOs from the session.
        mSupervisionOpt = null;
    }

}
