/*
 * Maps OneKey entities to the ONE_KEY SQLite table through greenDAO's AbstractDao. Each entity is
 * five nullable Boolean flags, stored as INTEGER columns, plus the String primary key FPK.
 * createTable and dropTable manage the schema, and bindValues writes an entity into a prepared
 * statement. The readEntity overloads and readKey turn a cursor row back into objects. Column
 * position, Properties ordinal and bind index must stay aligned: ordinal n is cursor offset n and
 * bind slot n+1.
 */
package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ONE_KEY".
*/
public class OneKeyDao extends AbstractDao<OneKey, String> {

    /**
     * The SQL in createTable and dropTable spells the table name out literally, so renaming the
     * table means changing all three places.
     */
    public static final String TABLENAME = "ONE_KEY";

    /**
     * Properties of entity OneKey.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, which readEntity also uses as the cursor
         * offset. Only Fpk has the primary-key flag (fourth argument) set to true.
         */
        public final static Property Call = new Property(0, Boolean.class, "call", false, "CALL");
        public final static Property Sms = new Property(1, Boolean.class, "sms", false, "SMS");
        public final static Property Screenlock = new Property(2, Boolean.class, "screenlock", false, "SCREENLOCK");
        public final static Property Network = new Property(3, Boolean.class, "network", false, "NETWORK");
        public final static Property AppControl = new Property(4, Boolean.class, "appControl", false, "APP_CONTROL");
        public final static Property Fpk = new Property(5, String.class, "fpk", true, "FPK");
    };


    public OneKeyDao(DaoConfig config) {
        super(config);
    }
    
    public OneKeyDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement does nothing when the table already exists, so it
        // can be run repeatedly without failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'ONE_KEY' (" + //
                "'CALL' INTEGER," + // 0: call
                "'SMS' INTEGER," + // 1: sms
                "'SCREENLOCK' INTEGER," + // 2: screenlock
                "'NETWORK' INTEGER," + // 3: network
                "'APP_CONTROL' INTEGER," + // 4: appControl
                "'FPK' TEXT PRIMARY KEY NOT NULL );"); // 5: fpk
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ONE_KEY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, OneKey entity) {
        // Clearing first matters because the statement is reused. A field that is null now is left
        // unbound and stored as NULL, instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Boolean call = entity.getCall();
        if (call != null) {
            // Booleans are stored as 1 or 0; for example, call == true binds 1 to slot 1 (CALL)
            // and false binds 0.
            stmt.bindLong(1, call ? 1l: 0l);
        }
 
        Boolean sms = entity.getSms();
        if (sms != null) {
            stmt.bindLong(2, sms ? 1l: 0l);
        }
 
        Boolean screenlock = entity.getScreenlock();
        if (screenlock != null) {
            stmt.bindLong(3, screenlock ? 1l: 0l);
        }
 
        Boolean network = entity.getNetwork();
        if (network != null) {
            stmt.bindLong(4, network ? 1l: 0l);
        }
 
        Boolean appControl = entity.getAppControl();
        if (appControl != null) {
            stmt.bindLong(5, appControl ? 1l: 0l);
        }
 
        String fpk = entity.getFpk();
        if (fpk != null) {
            // A null fpk is not bound, so the NOT NULL primary key column makes SQLite reject the
            // row.
            stmt.bindString(6, fpk);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is read from column offset + 5, which matches Fpk's ordinal; a NULL there gives
        // a null key.
        return cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5);
    }    

    /** @inheritdoc */
    @Override
    public OneKey readEntity(Cursor cursor, int offset) {
        // Any non-zero stored value reads as true, a stored 0 as false, and NULL as null. Each
        // flag's three states (true, false, unset) therefore survive a write and a read.
        OneKey entity = new OneKey( //
            cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0, // call
            cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0, // sms
            cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0, // screenlock
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // network
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // appControl
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5) // fpk
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, OneKey entity, int offset) {
        // Fills an existing instance in place, using the same column order as the constructor call
        // above, instead of building a new object.
        entity.setCall(cursor.isNull(offset + 0) ? null : cursor.getShort(offset + 0) != 0);
        entity.setSms(cursor.isNull(offset + 1) ? null : cursor.getShort(offset + 1) != 0);
        entity.setScreenlock(cursor.isNull(offset + 2) ? null : cursor.getShort(offset + 2) != 0);
        entity.setNetwork(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setAppControl(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setFpk(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(OneKey entity, long rowId) {
        // The key is the caller-supplied fpk string, so the SQLite rowId is ignored.
        return entity.getFpk();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(OneKey entity) {
        // A null entity yields a null key instead of throwing.
        if(entity != null) {
            return entity.getFpk();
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
