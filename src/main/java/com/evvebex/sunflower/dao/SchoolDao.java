/*
 * Persists School entities in the SCHOOL table through greenDAO. SCHOOL_ID and SCHOOL_NAME are
 * nullable text, and USER_KEY is a text primary key that must be non-null. bindValues writes an
 * entity into a statement in column order, and readEntity and readKey read it back from a cursor
 * at a given offset. getKey and updateKeyAfterInsert both report userKey as the row's identity.
 * Properties ordinals must keep matching the CREATE TABLE column order.
 */
package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SCHOOL".
*/
public class SchoolDao extends AbstractDao<School, String> {

    public static final String TABLENAME = "SCHOOL";

    /**
     * Properties of entity School.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property SchoolId = new Property(0, String.class, "schoolId", false, "SCHOOL_ID");
        public final static Property School_name = new Property(1, String.class, "school_name", false, "SCHOOL_NAME");
        /**
         * userKey, not schoolId, is the key, so two School objects with the same userKey map to
         * the same row.
         */
        public final static Property UserKey = new Property(2, String.class, "userKey", true, "USER_KEY");
    };


    public SchoolDao(DaoConfig config) {
        super(config);
    }
    
    public SchoolDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SCHOOL' (" + //
                "'SCHOOL_ID' TEXT," + // 0: schoolId
                "'SCHOOL_NAME' TEXT," + // 1: school_name
                "'USER_KEY' TEXT PRIMARY KEY NOT NULL );"); // 2: userKey
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SCHOOL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, School entity) {
        // Reset so that a null schoolId or school_name is stored as NULL, not as a value left over
        // from the previous bind.
        stmt.clearBindings();
 
        String schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindString(1, schoolId);
        }
 
        String school_name = entity.getSchool_name();
        if (school_name != null) {
            stmt.bindString(2, school_name);
        }
        // Bound without a null check: a null userKey makes bindString throw
        // IllegalArgumentException, so it must be set before saving.
        stmt.bindString(3, entity.getUserKey());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // Read without an isNull check because the column is declared NOT NULL.
        return cursor.getString(offset + 2);
    }    

    /** @inheritdoc */
    @Override
    public School readEntity(Cursor cursor, int offset) {
        // Nullable columns go through isNull first; userKey at offset + 2 is read directly,
        // matching its NOT NULL declaration.
        School entity = new School( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // schoolId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // school_name
            cursor.getString(offset + 2) // userKey
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, School entity, int offset) {
        entity.setSchoolId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSchool_name(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setUserKey(cursor.getString(offset + 2));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(School entity, long rowId) {
        // The key comes from the entity itself; rowId is not used because the key is text.
        return entity.getUserKey();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(School entity) {
        // A null entity returns a null key.
        if(entity != null) {
            return entity.getUserKey();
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
