/*
 * Maps SubGroup objects to the two-column SUB_GROUP table through greenDAO. NAME and SUBGROUP_ID
 * are nullable text, and the table has no primary key. bindValues and the readEntity overloads
 * walk the columns in Properties order, and every key hook returns null because there is no key
 * column.
 */
package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SUB_GROUP".
*/
public class SubGroupDao extends AbstractDao<SubGroup, Void> {

    public static final String TABLENAME = "SUB_GROUP";

    /**
     * Properties of entity SubGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 is name's cursor offset and, plus one, its bind slot. SUBGROUP_ID is not
         * declared unique, so the same id may appear in several rows.
         */
        public final static Property Name = new Property(0, String.class, "name", false, "NAME");
        public final static Property Subgroup_id = new Property(1, String.class, "subgroup_id", false, "SUBGROUP_ID");
    };


    public SubGroupDao(DaoConfig config) {
        super(config);
    }
    
    public SubGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'SUB_GROUP' (" + //
                "'NAME' TEXT," + // 0: name
                "'SUBGROUP_ID' TEXT);"); // 1: subgroup_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'SUB_GROUP'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SubGroup entity) {
        // Reset so that a null name or subgroup_id is stored as NULL, not as a stale value from
        // the previous bind.
        stmt.clearBindings();
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(1, name);
        }
 
        String subgroup_id = entity.getSubgroup_id();
        if (subgroup_id != null) {
            stmt.bindString(2, subgroup_id);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // There is no key column to read, so the offset is ignored and null is returned.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public SubGroup readEntity(Cursor cursor, int offset) {
        // NULL columns map to null fields; for example, a row ("A", NULL) gives name "A" and
        // subgroup_id null.
        SubGroup entity = new SubGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // name
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1) // subgroup_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SubGroup entity, int offset) {
        entity.setName(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSubgroup_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(SubGroup entity, long rowId) {
        // rowId is ignored because a Void key has no value to set.
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(SubGroup entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
