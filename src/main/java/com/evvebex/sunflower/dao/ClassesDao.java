package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CLASSES".
*/
public class ClassesDao extends AbstractDao<Classes, String> {

    public static final String TABLENAME = "CLASSES";

    /**
     * Properties of entity Classes.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * ID, the server's class id, is the primary key, so a teacher keeps one row per class.
         * USERKEY is the user the classes were stored for.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Classes = new Property(1, String.class, "classes", false, "CLASSES");
        public final static Property Grade = new Property(2, String.class, "grade", false, "GRADE");
        public final static Property Userkey = new Property(3, String.class, "userkey", false, "USERKEY");
    };


    public ClassesDao(DaoConfig config) {
        super(config);
    }
    
    public ClassesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CLASSES' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'CLASSES' TEXT," + // 1: classes
                "'GRADE' TEXT," + // 2: grade
                "'USERKEY' TEXT);"); // 3: userkey
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CLASSES'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Classes entity) {
        // The statement is reused: clearing makes each skipped null field bind as NULL.
        stmt.clearBindings();
 
        String id = entity.getId();
        if (id != null) {
            stmt.bindString(1, id);
        }
 
        String classes = entity.getClasses();
        if (classes != null) {
            stmt.bindString(2, classes);
        }
 
        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(3, grade);
        }
 
        String userkey = entity.getUserkey();
        if (userkey != null) {
            stmt.bindString(4, userkey);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Classes readEntity(Cursor cursor, int offset) {
        Classes entity = new Classes( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // classes
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // grade
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // userkey
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Classes entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setClasses(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setGrade(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUserkey(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Classes entity, long rowId) {
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Classes entity) {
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
