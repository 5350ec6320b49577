package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "TIMES".
*/
public class TimesDao extends AbstractDao<Times, Long> {

    public static final String TABLENAME = "TIMES";

    /**
     * Properties of entity Times.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Tm_id is the id of the Supervision the time segment belongs to.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Start_at = new Property(1, Integer.class, "start_at", false, "START_AT");
        public final static Property End_at = new Property(2, Integer.class, "end_at", false, "END_AT");
        public final static Property Tm_id = new Property(3, String.class, "tm_id", false, "TM_ID");
    };

    private DaoSession daoSession;

    private Query<Times> supervision_TimesListQuery;


    public TimesDao(DaoConfig config) {
        super(config);
    }
    
    public TimesDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'TIMES' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'START_AT' INTEGER," + // 1: start_at
                "'END_AT' INTEGER," + // 2: end_at
                "'TM_ID' TEXT NOT NULL );"); // 3: tm_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'TIMES'";
        db.execSQL(sql);
    }

    /** Hands the session to each entity the DAO loads or saves, so its relations resolve. */
    @Override
    protected void attachEntity(Times entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** Internal query to resolve the "timesList" to-many relationship of Supervision. */
    public List<Times> _querySupervision_TimesList(String tm_id) {
        synchronized (this) {
            if (supervision_TimesListQuery == null) {
                QueryBuilder<Times> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.Tm_id.eq(null));
                supervision_TimesListQuery = queryBuilder.build();
            }
        }
        Query<Times> query = supervision_TimesListQuery.forCurrentThread();
        query.setParameter(0, tm_id);
        return query.list();
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Times entity) {
        // The statement is reused: clearing makes each skipped null field bind as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Integer start_at = entity.getStart_at();
        if (start_at != null) {
            stmt.bindLong(2, start_at);
        }
 
        Integer end_at = entity.getEnd_at();
        if (end_at != null) {
            stmt.bindLong(3, end_at);
        }
        stmt.bindString(4, entity.getTm_id());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Times readEntity(Cursor cursor, int offset) {
        Times entity = new Times( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1), // start_at
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // end_at
            cursor.getString(offset + 3) // tm_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Times entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStart_at(cursor.isNull(offset + 1) ? null : cursor.getInt(offset + 1));
        entity.setEnd_at(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTm_id(cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Times entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Times entity) {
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
