/*
 * Stores SpecialApps entities in the SPECIAL_APPS table through greenDAO's AbstractDao, keyed by
 * Void. The table has four nullable text columns and no declared primary key. bindValues writes
 * the four strings into statement slots 1 to 4, and the readEntity overloads map cursor columns
 * back in the same order. Every key hook returns null, so the entity carries no key value for
 * greenDAO to use; rows are selected through the Properties columns.
 */
package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SPECIAL_APPS".
*/
public class SpecialAppsDao extends AbstractDao<SpecialApps, Void> {

    public static final String TABLENAME = "SPECIAL_APPS";

    /**
     * Properties of entity SpecialApps.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 3 are the cursor offsets used by readEntity and, plus one, the bind slots
         * used in bindValues. None of these properties is flagged as a primary key.
         */
        public final static Property App_id = new Property(0, String.class, "app_id", false, "APP_ID");
        public final static Property App_name = new Property(1, String.class, "app_name", false, "APP_NAME");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property Owner_id = new Property(3, String.class, "owner_id", false, "OWNER_ID");
    };


    public SpecialAppsDao(DaoConfig config) {
        super(config);
    }
    
    public SpecialAppsDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // No PRIMARY KEY or UNIQUE constraint is declared, so identical rows can be inserted more
        // than once.
        db.execSQL("CREATE TABLE " + constraint + "'SPECIAL_APPS' (" + //
                "'APP_ID' TEXT," + // 0: app_id
                "'APP_NAME' TEXT," + // 1: app_name
                "'TYPE' TEXT," + // 2: type
                "'OWNER_ID' TEXT);"); // 3: owner_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SPECIAL_APPS'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SpecialApps entity) {
        // Clearing first means a null field in this entity is stored as NULL, not as the previous
        // entity's value.
        stmt.clearBindings();
 
        String app_id = entity.getApp_id();
        if (app_id != null) {
            stmt.bindString(1, app_id);
        }
 
        String app_name = entity.getApp_name();
        if (app_name != null) {
            stmt.bindString(2, app_name);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }
 
        String owner_id = entity.getOwner_id();
        if (owner_id != null) {
            stmt.bindString(4, owner_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so the offset is ignored.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public SpecialApps readEntity(Cursor cursor, int offset) {
        // Each NULL column becomes a null field, so a row inserted with some fields null reads
        // back the same way.
        SpecialApps entity = new SpecialApps( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // app_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // app_name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // owner_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SpecialApps entity, int offset) {
        entity.setApp_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setApp_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setOwner_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(SpecialApps entity, long rowId) {
        // rowId is dropped; with a Void key there is nothing to record after an insert.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(SpecialApps entity) {
        // Returns null for every entity, including a null one.
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
