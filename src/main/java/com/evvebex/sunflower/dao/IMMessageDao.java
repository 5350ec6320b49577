/*
 * Maps IMMessage objects to the SQLite table IMMESSAGE through greenDAO's AbstractDao, keyed by
 * the Long id in column 0. The thirteen columns keep one order in Properties, in CREATE TABLE and
 * in the cursor offsets of readKey and both readEntity methods. bindValues uses that order plus
 * one as its bind index, so a column added or moved must be changed in all of these together.
 * Dates travel as epoch milliseconds and booleans as 0 or 1, and an insert writes the generated
 * row id back into the entity.
 */
package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "IMMESSAGE".
*/
public class IMMessageDao extends AbstractDao<IMMessage, Long> {

    public static final String TABLENAME = "IMMESSAGE";

    /**
     * Properties of entity IMMessage.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property pairs a field name with its column name. Its first argument is the column
         * position that the cursor reads use as an offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property From = new Property(1, String.class, "from", false, "FROM");
        public final static Property To = new Property(2, String.class, "to", false, "TO");
        public final static Property Convtype = new Property(3, Integer.class, "convtype", false, "CONVTYPE");
        public final static Property Msgtype = new Property(4, Integer.class, "msgtype", false, "MSGTYPE");
        public final static Property Direct = new Property(5, Integer.class, "direct", false, "DIRECT");
        public final static Property MsgContent = new Property(6, String.class, "msgContent", false, "MSG_CONTENT");
        public final static Property Local_path = new Property(7, String.class, "local_path", false, "LOCAL_PATH");
        public final static Property MsgTime = new Property(8, java.util.Date.class, "msgTime", false, "MSG_TIME");
        public final static Property Unread = new Property(9, Boolean.class, "unread", false, "UNREAD");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        public final static Property NotificationType = new Property(11, Integer.class, "notificationType", false, "NOTIFICATION_TYPE");
        /**
         * Declared with long.class, matching the primitive field and the NOT NULL column.
         */
        public final static Property Session_id = new Property(12, long.class, "Session_id", false, "SESSION_ID");
    };


    public IMMessageDao(DaoConfig config) {
        super(config);
    }
    
    public IMMessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every identifier is single-quoted, which lets FROM and TO, both SQL keywords, serve as
        // column names. Because _id is declared INTEGER PRIMARY KEY it aliases SQLite's rowid, so
        // a message inserted with a null id gets the next row id.
        db.execSQL("CREATE TABLE " + constraint + "'IMMESSAGE' (" +
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'FROM' TEXT," + // 1: from
                "'TO' TEXT," + // 2: to
                "'CONVTYPE' INTEGER," + // 3: convtype
                "'MSGTYPE' INTEGER," + // 4: msgtype
                "'DIRECT' INTEGER," + // 5: direct
                "'MSG_CONTENT' TEXT," + // 6: msgContent
                "'LOCAL_PATH' TEXT," + // 7: local_path
                "'MSG_TIME' INTEGER," + // 8: msgTime
                "'UNREAD' INTEGER," + // 9: unread
                "'STATUS' INTEGER," + // 10: status
                "'NOTIFICATION_TYPE' INTEGER," + // 11: notificationType
                "'SESSION_ID' INTEGER NOT NULL );"); // 12: Session_id
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'IMMESSAGE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, IMMessage entity) {
        // Resets every slot first, so each null field that skips its bind below goes in as SQL
        // NULL rather than a value from an earlier bind.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves slot 1 unbound, so SQLite assigns the key on insert.
            stmt.bindLong(1, id);
        }
 
        String from = entity.getFrom();
        if (from != null) {
            stmt.bindString(2, from);
        }
 
        String to = entity.getTo();
        if (to != null) {
            stmt.bindString(3, to);
        }
 
        Integer convtype = entity.getConvtype();
        if (convtype != null) {
            stmt.bindLong(4, convtype);
        }
 
        Integer msgtype = entity.getMsgtype();
        if (msgtype != null) {
            stmt.bindLong(5, msgtype);
        }
 
        Integer direct = entity.getDirect();
        if (direct != null) {
            stmt.bindLong(6, direct);
        }
 
        String msgContent = entity.getMsgContent();
        if (msgContent != null) {
            stmt.bindString(7, msgContent);
        }
 
        String local_path = entity.getLocal_path();
        if (local_path != null) {
            stmt.bindString(8, local_path);
        }
 
        java.util.Date msgTime = entity.getMsgTime();
        if (msgTime != null) {
            // Stored as milliseconds since the epoch; a Date one second after the epoch is written
            // as 1000.
            stmt.bindLong(9, msgTime.getTime());
        }
 
        Boolean unread = entity.getUnread();
        if (unread != null) {
            // true is written as 1 and false as 0.
            stmt.bindLong(10, unread ? 1l: 0l);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Integer notificationType = entity.getNotificationType();
        if (notificationType != null) {
            stmt.bindLong(12, notificationType);
        }
        // Always bound, since the field is a primitive and the column is NOT NULL; a session id
        // that was never set is stored as 0.
        stmt.bindLong(13, entity.getSession_id());
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column 0 relative to offset, giving null when that column is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public IMMessage readEntity(Cursor cursor, int offset) {
        // Builds a new message through the all-fields constructor, turning each NULL column into
        // null except SESSION_ID, which is read directly as a long. For example, MSG_TIME 1000
        // becomes a Date one second after the epoch, and UNREAD 0 becomes false.
        IMMessage entity = new IMMessage(
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // from
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // to
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // convtype
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // msgtype
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // direct
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // msgContent
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // local_path
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // msgTime
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // unread
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // notificationType
            cursor.getLong(offset + 12) // Session_id
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, IMMessage entity, int offset) {
        // Same decoding as the constructing readEntity, but it writes into an existing entity
        // instead of allocating one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setFrom(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTo(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setConvtype(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setMsgtype(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setDirect(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setMsgContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setLocal_path(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setMsgTime(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUnread(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setNotificationType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSession_id(cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(IMMessage entity, long rowId) {
        // Copies the rowid SQLite returned into the entity, so a message inserted without an id
        // can afterwards be updated or deleted by key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(IMMessage entity) {
        // A null entity yields a null key rather than an exception.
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
