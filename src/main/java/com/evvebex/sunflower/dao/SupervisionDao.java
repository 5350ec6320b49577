package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SUPERVISION".
*/
public class SupervisionDao extends AbstractDao<Supervision, String> {

    public static final String TABLENAME = "SUPERVISION";

    /**
     * Properties of entity Supervision.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow Supervision's 8-argument constructor. Period is a primitive int, so its
         * column is NOT NULL. The OneKeyEnable switches are not columns: they are stored as OneKey
         * rows keyed by the supervision id.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Type = new Property(1, String.class, "type", false, "TYPE");
        public final static Property Title = new Property(2, String.class, "title", false, "TITLE");
        public final static Property Enable = new Property(3, Boolean.class, "enable", false, "ENABLE");
        public final static Property Priority = new Property(4, Integer.class, "priority", false, "PRIORITY");
        public final static Property OwnID = new Property(5, String.class, "ownID", false, "OWN_ID");
        public final static Property Create_at = new Property(6, String.class, "create_at", false, "CREATE_AT");
        public final static Property Period = new Property(7, int.class, "period", false, "PERIOD");
    };

    private DaoSession daoSession;


    public SupervisionDao(DaoConfig config) {
        super(config);
    }
    
    public SupervisionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SUPERVISION' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'TYPE' TEXT," + // 1: type
                "'TITLE' TEXT," + // 2: title
                "'ENABLE' INTEGER," + // 3: enable
                "'PRIORITY' INTEGER," + // 4: priority
                "'OWN_ID' TEXT," + // 5: ownID
                "'CREATE_AT' TEXT," + // 6: create_at
                "'PERIOD' INTEGER NOT NULL );"); // 7: period
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUPERVISION'";
        db.execSQL(sql);
    }

    /** Hands the session to each entity the DAO loads or saves, so its relations resolve. */
    @Override
    protected void attachEntity(Supervision entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Supervision entity) {
        // The statement is reused: clearing makes each skipped null field bind as NULL.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
 
        String type = entity.getType();
        if (type != null) {
            stmt.bindString(2, type);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }
 
        Boolean enable = entity.getEnable();
        if (enable != null) {
            stmt.bindLong(4, enable ? 1l: 0l);
        }
 
        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(5, priority);
        }
 
        String ownID = entity.getOwnID();
        if (ownID != null) {
            stmt.bindString(6, ownID);
        }
 
        String create_at = entity.getCreate_at();
        if (create_at != null) {
            stmt.bindString(7, create_at);
        }
        stmt.bindLong(8, entity.getPeriod());
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Supervision readEntity(Cursor cursor, int offset) {
        Supervision entity = new Supervision( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // type
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // title
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // enable
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // priority
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // ownID
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // create_at
            cursor.getInt(offset + 7) // period
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Supervision entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setType(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setEnable(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setPriority(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setOwnID(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreate_at(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setPeriod(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Supervision entity, long rowId) {
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Supervision entity) {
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
