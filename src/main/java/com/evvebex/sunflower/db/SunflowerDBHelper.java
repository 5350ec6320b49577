/*
 * Opens a per-user SQLite database through greenDAO's DevOpenHelper, wraps it in a DaoMaster and
 * one DaoSession, and exposes both the session and the raw database. The database is opened when
 * the helper is constructed. After resetDataBase, getDB and getDaoSession return null and
 * getIMMessageDao fails with a NullPointerException.
 */
package com.evvebex.sunflower.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.evvebex.sunflower.dao.DaoMaster;
import com.evvebex.sunflower.dao.DaoSession;
import com.evvebex.sunflower.dao.IMMessageDao;

public class SunflowerDBHelper {
	private static SunflowerDBHelper mDBHelper;
	private DaoSession mDaoSession;
	private SQLiteDatabase mDataBase;
	/**
	 * Prefix of the database name; the user id is appended with no separator, e.g. "sun-db" + "42"
	 * gives "sun-db42", so each user gets a separate file.
	 */
	public static final String CACHE_DIRECTERY = "sun-db";

	public SunflowerDBHelper(Context context, String userId) {
		DaoMaster.DevOpenHelper devOpenHelper = new DaoMaster.DevOpenHelper(context,
				CACHE_DIRECTERY + userId, null);
		// Opens, and creates or upgrades if needed, the database synchronously on the calling
		// thread.
		SQLiteDatabase db = devOpenHelper.getWritableDatabase();
		DaoMaster daoMaster = new DaoMaster(db);
		mDaoSession = daoMaster.newSession();
		mDataBase = db;
	}

	public IMMessageDao getIMMessageDao() {
		return mDaoSession.getIMMessageDao();
	}

	public SQLiteDatabase getDB() {
		return mDataBase;
	}

	public DaoSession getDaoSession() {
		return mDaoSession;
	}

	/**
	 * Closes the database and drops the session, database and static instance references; a new helper must be built
	 * before data can be used again.
	 */
	public void resetDataBase() {
		if (mDaoSession != null) {
			mDaoSession = null;
		}

		if (mDataBase != null) {
			mDataBase.close();
			mDataBase = null;
		}
		
		if (mDBHelper != null){
			mDBHelper = null;
		}
	}
}
