package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "FENCE".
*/
public class FenceDao extends AbstractDao<Fence, Void> {

    public static final String TABLENAME = "FENCE";

    /**
     * Properties of entity Fence.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * No property is the primary key, so the key type is Void. Rows are found and removed
         * through queries on Fence_owner and Fence_id.
         */
        public final static Property Fence_id = new Property(0, String.class, "fence_id", false, "FENCE_ID");
        public final static Property Fence_owner = new Property(1, String.class, "fence_owner", false, "FENCE_OWNER");
        public final static Property Addr = new Property(2, String.class, "addr", false, "ADDR");
        public final static Property Lat = new Property(3, String.class, "lat", false, "LAT");
        public final static Property Lng = new Property(4, String.class, "lng", false, "LNG");
        public final static Property Radius = new Property(5, String.class, "radius", false, "RADIUS");
        public final static Property Notify = new Property(6, String.class, "notify", false, "NOTIFY");
        public final static Property State = new Property(7, String.class, "state", false, "STATE");
    };


    public FenceDao(DaoConfig config) {
        super(config);
    }
    
    public FenceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FENCE' (" + //
                "'FENCE_ID' TEXT," + // 0: fence_id
                "'FENCE_OWNER' TEXT," + // 1: fence_owner
                "'ADDR' TEXT," + // 2: addr
                "'LAT' TEXT," + // 3: lat
                "'LNG' TEXT," + // 4: lng
                "'RADIUS' TEXT," + // 5: radius
                "'NOTIFY' TEXT," + // 6: notify
                "'STATE' TEXT);"); // 7: state
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FENCE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Fence entity) {
        // The statement is reused: clearing makes each skipped null field bind as NULL.
        stmt.clearBindings();
 
        String fence_id = entity.getFence_id();
        if (fence_id != null) {
            stmt.bindString(1, fence_id);
        }
 
        String fence_owner = entity.getFence_owner();
        if (fence_owner != null) {
            stmt.bindString(2, fence_owner);
        }
 
        String addr = entity.getAddr();
        if (addr != null) {
            stmt.bindString(3, addr);
        }
 
        String lat = entity.getLat();
        if (lat != null) {
            stmt.bindString(4, lat);
        }
 
        String lng = entity.getLng();
        if (lng != null) {
            stmt.bindString(5, lng);
        }
 
        String radius = entity.getRadius();
        if (radius != null) {
            stmt.bindString(6, radius);
        }
 
        String notify = entity.getNotify();
        if (notify != null) {
            stmt.bindString(7, notify);
        }
 
        String state = entity.getState();
        if (state != null) {
            stmt.bindString(8, state);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Fence readEntity(Cursor cursor, int offset) {
        Fence entity = new Fence( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // fence_id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fence_owner
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // addr
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // lat
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lng
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // radius
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // notify
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // state
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Fence entity, int offset) {
        entity.setFence_id(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFence_owner(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAddr(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLat(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLng(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRadius(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNotify(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setState(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Fence entity, long rowId) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Fence entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
