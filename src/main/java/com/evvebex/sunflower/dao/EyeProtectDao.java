/*
 * Maps EyeProtect objects to the SQLite table EYE_PROTECT through greenDAO's AbstractDao, with the
 * Long id as key. Column positions are shared by the Properties ordinals, the CREATE TABLE order
 * and the cursor offsets in readKey and readEntity, and they must agree; id is the last column, at
 * offset 4. Statement bind indexes are those positions plus one. bindValues writes an entity for
 * insert or update, and updateKeyAfterInsert copies the new row id back into it.
 */
package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

public class EyeProtectDao extends AbstractDao<EyeProtect, Long> {

    public static final String TABLENAME = "EYE_PROTECT";

    public static class Properties {
        /**
         * The first argument is the column position used by the cursor reads, and the fourth marks
         * the primary key, which only Id sets.
         */
        public final static Property Enable = new Property(0, Boolean.class, "enable", false, "ENABLE");
        public final static Property Use_time = new Property(1, Integer.class, "use_time", false, "USE_TIME");
        public final static Property Rest_time = new Property(2, Integer.class, "rest_time", false, "REST_TIME");
        public final static Property Owner_id = new Property(3, String.class, "owner_id", false, "OWNER_ID");
        public final static Property Id = new Property(4, Long.class, "id", true, "_id");
    };


    public EyeProtectDao(DaoConfig config) {
        super(config);
    }
    
    public EyeProtectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ENABLE holds 0 or 1. Because _id is declared INTEGER PRIMARY KEY it aliases SQLite's
        // rowid, so a row inserted with no id gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "'EYE_PROTECT' (" +
                "'ENABLE' INTEGER," + // 0: enable
                "'USE_TIME' INTEGER," + // 1: use_time
                "'REST_TIME' INTEGER," + // 2: rest_time
                "'OWNER_ID' TEXT NOT NULL ," + // 3: owner_id
                "'_id' INTEGER PRIMARY KEY );"); // 4: id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'EYE_PROTECT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EyeProtect entity) {
        // Clearing first means a null field, which skips its bind below, goes in as SQL NULL
        // rather than a value left from an earlier bind.
        stmt.clearBindings();
 
        Boolean enable = entity.getEnable();
        if (enable != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(1, enable ? 1l: 0l);
        }
 
        Integer use_time = entity.getUse_time();
        if (use_time != null) {
            stmt.bindLong(2, use_time);
        }
 
        Integer rest_time = entity.getRest_time();
        if (rest_time != null) {
            stmt.bindLong(3, rest_time);
        }
        // Bound without a null check, matching the NOT NULL column, so owner_id has to be set
        // before insert or update.
        stmt.bindString(4, entity.getOwner_id());
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(5, id);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // id is the fifth column here, so with offset 0 the key is read from index 4, and a NULL
        // there gives a null key.
        return cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4);
    }    

    /** @inheritdoc */
    @Override
    public EyeProtect readEntity(Cursor cursor, int offset) {
        // Any nonzero stored ENABLE reads back as true, so 1 gives true and 0 gives false. Each
        // NULL column stays null, except owner_id, which is read directly.
        EyeProtect entity = new EyeProtect(
            cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0, // enable
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // use_time
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // rest_time
            cursor.getString(offset + 3), // owner_id
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EyeProtect entity, int offset) {
        // Same decoding as the constructing readEntity, but it fills an existing object in place
        // instead of allocating one.
        entity.setEnable(cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0);
        entity.setUse_time(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setRest_time(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOwner_id(cursor.getString(offset + 3));
        entity.setId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EyeProtect entity, long rowId) {
        // The rowid SQLite returns is the _id value, so storing it lets later updates and deletes
        // find this row by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EyeProtect entity) {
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
