package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LOCATION".
*/
public class LocationDao extends AbstractDao<Location, Void> {

    public static final String TABLENAME = "LOCATION";

    /**
     * Properties of entity Location.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * No property is the primary key, so the key type is Void. Rows are found and removed
         * through queries on StudentId.
         */
        public final static Property Lat = new Property(0, String.class, "lat", false, "LAT");
        public final static Property Lng = new Property(1, String.class, "lng", false, "LNG");
        public final static Property Addr = new Property(2, String.class, "addr", false, "ADDR");
        public final static Property Update_at = new Property(3, String.class, "update_at", false, "UPDATE_AT");
        public final static Property Stay = new Property(4, Integer.class, "stay", false, "STAY");
        public final static Property Position = new Property(5, String.class, "position", false, "POSITION");
        public final static Property StudentId = new Property(6, String.class, "studentId", false, "STUDENT_ID");
    };


    public LocationDao(DaoConfig config) {
        super(config);
    }
    
    public LocationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'LOCATION' (" + //
                "'LAT' TEXT," + // 0: lat
                "'LNG' TEXT," + // 1: lng
                "'ADDR' TEXT," + // 2: addr
                "'UPDATE_AT' TEXT," + // 3: update_at
                "'STAY' INTEGER," + // 4: stay
                "'POSITION' TEXT," + // 5: position
                "'STUDENT_ID' TEXT);"); // 6: studentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'LOCATION'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Location entity) {
        // The statement is reused: clearing makes each skipped null field bind as NULL.
        stmt.clearBindings();
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(1, lat);
        }
 
        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(2, lng);
        }
 
        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(3, addr);
        }
 
        String update_at = entity.getUpdate_at();
        if (update_at != null) {
            stmt.bindString(4, update_at);
        }
 
        Integer stay = entity.getStay();
        if (stay != null) {
            stmt.bindLong(5, stay);
        }
 
        String position = entity.getPosition();
        if (position != null) {
            stmt.bindString(6, position);
        }
 
        String studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindString(7, studentId);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Location readEntity(Cursor cursor, int offset) {
        Location entity = new Location( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // lat
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // lng
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // addr
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // update_at
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // stay
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // position
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6) // studentId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Location entity, int offset) {
        entity.setLat(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setLng(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddr(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setUpdate_at(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setStay(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setPosition(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStudentId(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Location entity, long rowId) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Location entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
