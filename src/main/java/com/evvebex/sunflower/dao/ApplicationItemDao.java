package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "APPLICATION_ITEM".
*/
public class ApplicationItemDao extends AbstractDao<ApplicationItem, String> {

    public static final String TABLENAME = "APPLICATION_ITEM";

    /**
     * Properties of entity ApplicationItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ID is the primary key. Enable is a primitive boolean, so its column is NOT NULL.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property App_id = new Property(1, String.class, "app_id", false, "APP_ID");
        public final static Property App_name = new Property(2, String.class, "app_name", false, "APP_NAME");
        public final static Property Enable = new Property(3, boolean.class, "enable", false, "ENABLE");
        public final static Property Icon = new Property(4, String.class, "icon", false, "ICON");
        public final static Property Supervision_id = new Property(5, String.class, "supervision_id", false, "SUPERVISION_ID");
    };


    public ApplicationItemDao(DaoConfig config) {
        super(config);
    }
    
    public ApplicationItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'APPLICATION_ITEM' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'APP_ID' TEXT," + // 1: app_id
                "'APP_NAME' TEXT," + // 2: app_name
                "'ENABLE' INTEGER NOT NULL ," + // 3: enable
                "'ICON' TEXT," + // 4: icon
                "'SUPERVISION_ID' TEXT);"); // 5: supervision_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'APPLICATION_ITEM'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ApplicationItem entity) {
        // The statement is reused: clearing makes each skipped null field bind as NULL.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
 
        String app_id = entity.getApp_id();
        if (app_id != null) {
            stmt.bindString(2, app_id);
        }
 
        String app_name = entity.getApp_name();
        if (app_name != null) {
            stmt.bindString(3, app_name);
        }
        stmt.bindLong(4, entity.getEnable() ? 1l: 0l);
 
        String icon = entity.getIcon();
        if (icon != null) {
            stmt.bindString(5, icon);
        }
 
        String supervision_id = entity.getSupervision_id();
        if (supervision_id != null) {
            stmt.bindString(6, supervision_id);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ApplicationItem readEntity(Cursor cursor, int offset) {
        ApplicationItem entity = new ApplicationItem( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // app_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // app_name
            cursor.getShort(offset + 3) != 0, // enable
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // icon
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // supervision_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ApplicationItem entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setApp_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setApp_name(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnable(cursor.getShort(offset + 3) != 0);
        entity.setIcon(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSupervision_id(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(ApplicationItem entity, long rowId) {
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ApplicationItem entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
