/*
 * Caches and stores application items through greenDAO. The singleton loads every row into a list
 * when it is built. findAppItems and addOrUpdateAppItems work on that list and on the database.
 * The methods scoped by supervision id read and write the database directly, under the instance
 * lock. clearDataCache drops the singleton, DAO and list, so the next getInstance rebuilds them
 * from the database.
 */
package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.ApplicationItem;
import com.evvebex.sunflower.dao.ApplicationItemDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ApplicationItemsOpt {
	public String TAG = "ApplicationItems";
	private static ApplicationItemsOpt mApplicationItemsOpt = null;
	private ApplicationItemDao mAppItemsDao = null;
	/**
	 * A copy of all rows taken at construction. Only addOrUpdateAppItems and removeAppItem(String)
	 * keep it in step; the supervision-scoped writes never touch it.
	 */
	private List<ApplicationItem> mListApplicationsItems = null;

	public static ApplicationItemsOpt getInstance() {
		if (mApplicationItemsOpt == null) {
			mApplicationItemsOpt = new ApplicationItemsOpt();
		}
		return mApplicationItemsOpt;
	}

	private ApplicationItemsOpt() {
		mAppItemsDao = SunflowerApplication.getInstance().getAppDBHelper()
				.getDaoSession().getApplicationItemDao();

		getAllApplication();
	}

	/**
	 * Loads only while the list is null, so it runs once per instance. The rows are wrapped in an
	 * ArrayList so the cache can be changed.
	 */
	private void getAllApplication() {
		if (mListApplicationsItems == null) {
			mListApplicationsItems = new ArrayList<ApplicationItem>(mAppItemsDao.loadAll());
		}
	}

	/**
	 * Hits the database on each call rather than the cache, so it also sees items written by the
	 * supervision-scoped methods.
	 */
	public List<ApplicationItem> getLocalAppItemsBySupervisionId(
			String supervisionid) {
		assert (null != supervisionid);
		synchronized (this) {
			QueryBuilder<ApplicationItem> qb = mAppItemsDao.queryBuilder()
					.where(ApplicationItemDao.Properties.Supervision_id
							.eq(supervisionid));
			List<ApplicationItem> applist = qb.list();
			return applist;
		}

	}

	/**
	 * Replaces by id: a cached entry with the same id is removed from the list and the database,
	 * then the new item is appended and insert-or-replaced. item and its id must not be null,
	 * since the id is compared with equals.
	 */
	public void addOrUpdateAppItems(ApplicationItem item) {
		ApplicationItem foundItem = findAppItems(item.getId());
		if (foundItem != null) {
			// found
			removeAppItem(item.getId());
		}
		mListApplicationsItems.add(item);
		mAppItemsDao.insertOrReplace(item);
	}

	/**
	 * Only the first cached match is removed. The database row is deleted only when the cached
	 * list actually held that id.
	 */
	private void removeAppItem(String id) {
		Iterator<ApplicationItem> iterator = mListApplicationsItems.iterator();
		while (iterator.hasNext()) {
			ApplicationItem tempItem = iterator.next();
			if (id.equals(tempItem.getId())) {

				iterator.remove();

				// remove items
				QueryBuilder<ApplicationItem> qb = mAppItemsDao.queryBuilder();
				DeleteQuery<ApplicationItem> bd = qb.where(
						ApplicationItemDao.Properties.Id.eq(id)).buildDelete();
				bd.executeDeleteWithoutDetachingEntities();
				break;
			}
		}
	}

	/**
	 * The argument is compared with each cached item's id. The first match is returned, or null if
	 * none matches.
	 */
	public ApplicationItem findAppItems(String userId) {
		Iterator<ApplicationItem> iterator = mListApplicationsItems.iterator();
		while (iterator.hasNext()) {
			ApplicationItem tempItem = iterator.next();
			if (userId.equals(tempItem.getId())) {
				return tempItem;
			}
		}
		return null;
	}

	/**
	 * Stamps every item with the supervision id and writes them all in one transaction, replacing
	 * rows with the same keys. The cache is left as it was.
	 */
	public void persistentAppItems(String supervision_id,
			List<ApplicationItem> appList) {
		assert (null != supervision_id);
		if (appList == null) {
			return;
		}

		synchronized (this) {
			for (ApplicationItem item : appList) {
				item.setSupervision_id(supervision_id);
			}
			mAppItemsDao.insertOrReplaceInTx(appList);
		}
	}

	/**
	 * appList must not be null: it is iterated here before persistentAppItems makes its own null
	 * check.
	 */
	public void addAppItems(String supervision_id, List<ApplicationItem> appList) {
		assert (null != supervision_id);
		for (ApplicationItem item : appList) {
			item.setSupervision_id(supervision_id);
		}
		persistentAppItems(supervision_id, appList);
	}

	public void addAppItem(String supervision_id, ApplicationItem appItem) {
		assert (null != supervision_id);
		if (appItem == null) {
			return;
		}

		synchronized (this) {
			appItem.setSupervision_id(supervision_id);
			mAppItemsDao.insertOrReplace(appItem);
		}
	}

	public void removeAppItem(String supervision_id, ApplicationItem removeItem) {

	}

	/**
	 * Matches the incoming list against the stored rows by id and removes each matched pair from
	 * both lists, mutating the caller's list. For example, stored {A,B} and new {B,C} leave
	 * appList as {C} and appItemList as {A}. The lock is reentrant, so the nested synchronized
	 * query does not block.
	 */
	public void updateLocalAppItemList(String supervision_id,
			List<ApplicationItem> appList) {
		assert (null != supervision_id);

		synchronized (this) {

			List<ApplicationItem> appItemList = getLocalAppItemsBySupervisionId(supervision_id);

			for (Iterator<ApplicationItem> tempIterator = appList.iterator(); tempIterator
					.hasNext();) {

				ApplicationItem tempItem = tempIterator.next();

				for (Iterator<ApplicationItem> appItemsIterator = appItemList
						.iterator(); appItemsIterator.hasNext();) {

					ApplicationItem appItem = appItemsIterator.next();

					if (appItem.getId().equals(tempItem.getId())) {
						tempIterator.remove();
						appItemsIterator.remove();
						break;
					}
				}
			}

			// Only the stored items whose id is absent from the new list are passed to deleteInTx.
			mAppItemsDao.deleteInTx(appItemList);

		}
	}

	public void removeAppItemsBySupervision(String supervision_id) {
		assert (null != supervision_id);

		synchronized (this) {
			QueryBuilder<ApplicationItem> qb = mAppItemsDao.queryBuilder()
					.where(ApplicationItemDao.Properties.Supervision_id
							.eq(supervision_id));
			DeleteQuery<ApplicationItem> bd = qb.buildDelete();
			bd.executeDeleteWithoutDetachingEntities();
		}
	}

	/**
	 * After this call the instance's DAO is null. Callers must fetch a fresh instance through
	 * getInstance.
	 */
	public void clearDataCache() {

		mApplicationItemsOpt = null;
		mAppItemsDao = null;
		mListApplicationsItems = null;

	}

}
