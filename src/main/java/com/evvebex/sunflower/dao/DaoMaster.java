/*
 * Ties the schema together: it fixes schema version 3, creates or drops all 18 tables through
 * their DAO classes, and registers each DAO class so sessions can be built from the shared
 * configuration. OpenHelper creates the tables when Android opens a new database, DevOpenHelper
 * rebuilds them when the version changes, and newSession hands the database and config map to a
 * DaoSession. The same 18 DAO classes appear in createAllTables, dropAllTables, the constructor
 * and DaoSession; leaving one out of a list means a missing table or a missing config when a
 * session starts.
 */
package com.evvebex.sunflower.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 3): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * SQLiteOpenHelper compares this number with the version stored in the database file; raising
     * it makes the next open call onUpgrade.
     */
    public static final int SCHEMA_VERSION = 3;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists is passed to every table, so true lets this run on a database where some
        // tables already exist.
        BlutoothDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        SchoolDao.createTable(db, ifNotExists);
        ClassesDao.createTable(db, ifNotExists);
        SubGroupDao.createTable(db, ifNotExists);
        ContactDao.createTable(db, ifNotExists);
        LocationDao.createTable(db, ifNotExists);
        SpecialNumberDao.createTable(db, ifNotExists);
        RequestDao.createTable(db, ifNotExists);
        IMConversationDao.createTable(db, ifNotExists);
        IMMessageDao.createTable(db, ifNotExists);
        SupervisionDao.createTable(db, ifNotExists);
        TimesDao.createTable(db, ifNotExists);
        ApplicationItemDao.createTable(db, ifNotExists);
        OneKeyDao.createTable(db, ifNotExists);
        FenceDao.createTable(db, ifNotExists);
        SpecialAppsDao.createTable(db, ifNotExists);
        EyeProtectDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Drops tables in the same order they are created; with ifExists true, an absent table is
        // skipped instead of causing an error.
        BlutoothDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        SchoolDao.dropTable(db, ifExists);
        ClassesDao.dropTable(db, ifExists);
        SubGroupDao.dropTable(db, ifExists);
        ContactDao.dropTable(db, ifExists);
        LocationDao.dropTable(db, ifExists);
        SpecialNumberDao.dropTable(db, ifExists);
        RequestDao.dropTable(db, ifExists);
        IMConversationDao.dropTable(db, ifExists);
        IMMessageDao.dropTable(db, ifExists);
        SupervisionDao.dropTable(db, ifExists);
        TimesDao.dropTable(db, ifExists);
        ApplicationItemDao.dropTable(db, ifExists);
        OneKeyDao.dropTable(db, ifExists);
        FenceDao.dropTable(db, ifExists);
        SpecialAppsDao.dropTable(db, ifExists);
        EyeProtectDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it supplies only onCreate; subclasses must provide onUpgrade.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough here because onCreate runs only for a database that has no schema
            // yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Every table and all its rows are discarded before onCreate rebuilds them; going from
            // version 2 to 3, for example, leaves all 18 tables empty.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Each registration builds one DaoConfig in the base class's daoConfigMap, which
        // newSession later passes on.
        super(db, SCHEMA_VERSION);
        registerDaoClass(BlutoothDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(SchoolDao.class);
        registerDaoClass(ClassesDao.class);
        registerDaoClass(SubGroupDao.class);
        registerDaoClass(ContactDao.class);
        registerDaoClass(LocationDao.class);
        registerDaoClass(SpecialNumberDao.class);
        registerDaoClass(RequestDao.class);
        registerDaoClass(IMConversationDao.class);
        registerDaoClass(IMMessageDao.class);
        registerDaoClass(SupervisionDao.class);
        registerDaoClass(TimesDao.class);
        registerDaoClass(ApplicationItemDao.class);
        registerDaoClass(OneKeyDao.class);
        registerDaoClass(FenceDao.class);
        registerDaoClass(SpecialAppsDao.class);
        registerDaoClass(EyeProtectDao.class);
    }
    
    public DaoSession newSession() {
        // The default session keeps one identity scope per DAO, so loading the same key twice in
        // it yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller choose the identity scope, for example None to get a fresh object on
        // every load.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
