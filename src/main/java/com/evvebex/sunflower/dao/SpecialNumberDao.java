package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SPECIAL_NUMBER".
*/
public class SpecialNumberDao extends AbstractDao<SpecialNumber, String> {

    public static final String TABLENAME = "SPECIAL_NUMBER";

    /**
     * Properties of entity SpecialNumber.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * SP_ID, the server's id of the number, is the primary key. StudentId is the child the
         * number belongs to.
         */
        public final static Property Sp_id = new Property(0, String.class, "sp_id", true, "SP_ID");
        public final static Property StudentId = new Property(1, String.class, "studentId", false, "STUDENT_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Type = new Property(4, String.class, "type", false, "TYPE");
        public final static Property Group = new Property(5, String.class, "group", false, "GROUP");
    };


    public SpecialNumberDao(DaoConfig config) {
        super(config);
    }
    
    public SpecialNumberDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SPECIAL_NUMBER' (" + //
                "'SP_ID' TEXT PRIMARY KEY NOT NULL ," + // 0: sp_id
                "'STUDENT_ID' TEXT," + // 1: studentId
                "'NAME' TEXT," + // 2: name
                "'PHONE' TEXT," + // 3: phone
                "'TYPE' TEXT," + // 4: type
                "'GROUP' TEXT);"); // 5: group
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SPECIAL_NUMBER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SpecialNumber entity) {
        // The statement is reused: clearing makes each skipped null field bind as NULL.
        stmt.clearBindings();
 
        String sp_id = entity.getSp_id();
        if (sp_id != null) {
            stmt.bindString(1, sp_id);
        }
 
        String studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindString(2, studentId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(5, type);
        }
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(6, group);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SpecialNumber readEntity(Cursor cursor, int offset) {
        SpecialNumber entity = new SpecialNumber( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // sp_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // studentId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // group
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SpecialNumber entity, int offset) {
        entity.setSp_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setStudentId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGroup(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(SpecialNumber entity, long rowId) {
        return entity.getSp_id();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SpecialNumber entity) {
        if(entity != null) {
            return entity.getSp_id();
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
