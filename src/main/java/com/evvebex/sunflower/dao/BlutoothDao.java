/*
 * Maps Blutooth objects to rows of the BLUTOOTH table through greenDAO, with the MAC address as a
 * text primary key. Properties fixes each column's ordinal, and the static create and drop methods
 * issue the DDL. bindValues writes an entity into a prepared statement, and readKey and readEntity
 * read a cursor back starting at a given column offset. All of these use one column order (MAC
 * address, name, distance, switch), so adding or reordering a column means changing each of them
 * together.
 */
package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BLUTOOTH".
*/
public class BlutoothDao extends AbstractDao<Blutooth, String> {

    public static final String TABLENAME = "BLUTOOTH";

    /**
     * Properties of entity Blutooth.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the cursor column counted from the read offset; the true flag marks this
         * column as the primary key.
         */
        public final static Property Mac_address = new Property(0, String.class, "mac_address", true, "MAC_ADDRESS");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property Check_distance = new Property(2, String.class, "check_distance", false, "CHECK_DISTANCE");
        public final static Property Check_switch = new Property(3, String.class, "check_switch", false, "CHECK_SWITCH");
    };


    public BlutoothDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used by DaoSession, which passes itself in so this DAO is tied to that session.
     */
    public BlutoothDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running on a database that already has the table leaves it
        // untouched instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'BLUTOOTH' (" + //
                "'MAC_ADDRESS' TEXT PRIMARY KEY NOT NULL ," + // 0: mac_address
                "'NAME' TEXT," + // 1: name
                "'CHECK_DISTANCE' TEXT," + // 2: check_distance
                "'CHECK_SWITCH' TEXT);"); // 3: check_switch
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BLUTOOTH'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Blutooth entity) {
        // Clearing first matters because null fields are skipped below; a skipped slot then keeps
        // no value from the previous entity and is written as SQL NULL.
        stmt.clearBindings();
 
        // Statement indices are 1-based, one above the Properties ordinals; the key is bound
        // without a null check and Android's bindString rejects null, so the MAC address must be
        // set before saving.
        stmt.bindString(1, entity.getMac_address());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String check_distance = entity.getCheck_distance();
        if (check_distance != null) {
            stmt.bindString(3, check_distance);
        }
 
        String check_switch = entity.getCheck_switch();
        if (check_switch != null) {
            stmt.bindString(4, check_switch);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Blutooth readEntity(Cursor cursor, int offset) {
        Blutooth entity = new Blutooth( //
            cursor.getString(offset + 0), // mac_address
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // check_distance
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3) // check_switch
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Blutooth entity, int offset) {
        entity.setMac_address(cursor.getString(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCheck_distance(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCheck_switch(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(Blutooth entity, long rowId) {
        // The key is the text MAC address, not the SQLite rowId, so the row id from the insert is
        // ignored and the entity's own key is returned.
        return entity.getMac_address();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Blutooth entity) {
        if(entity != null) {
            return entity.getMac_address();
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
