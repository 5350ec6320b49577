package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CONTACT".
*/
public class ContactDao extends AbstractDao<Contact, Void> {

    public static final String TABLENAME = "CONTACT";

    /**
     * Properties of entity Contact.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * No property is the primary key, which is why the key type is Void: the same contact is
         * stored once per group and subgroup. Ordinals follow the 11-argument constructor of
         * Contact.
         */
        public final static Property Group = new Property(0, String.class, "group", false, "GROUP");
        public final static Property Subgroup_id = new Property(1, String.class, "subgroup_id", false, "SUBGROUP_ID");
        public final static Property ContactId = new Property(2, String.class, "contactId", false, "CONTACT_ID");
        public final static Property Visible_id = new Property(3, String.class, "visible_id", false, "VISIBLE_ID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        public final static Property Role = new Property(5, String.class, "role", false, "ROLE");
        public final static Property Gender = new Property(6, String.class, "gender", false, "GENDER");
        public final static Property Birthday = new Property(7, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Phone = new Property(8, String.class, "phone", false, "PHONE");
        public final static Property Avatar_url = new Property(9, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property UserId = new Property(10, String.class, "userId", false, "USER_ID");
    };


    public ContactDao(DaoConfig config) {
        super(config);
    }
    
    public ContactDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'CONTACT' (" + //
                "'GROUP' TEXT," + // 0: group
                "'SUBGROUP_ID' TEXT," + // 1: subgroup_id
                "'CONTACT_ID' TEXT," + // 2: contactId
                "'VISIBLE_ID' TEXT," + // 3: visible_id
                "'NAME' TEXT," + // 4: name
                "'ROLE' TEXT," + // 5: role
                "'GENDER' TEXT," + // 6: gender
                "'BIRTHDAY' TEXT," + // 7: birthday
                "'PHONE' TEXT," + // 8: phone
                "'AVATAR_URL' TEXT," + // 9: avatar_url
                "'USER_ID' TEXT);"); // 10: userId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'CONTACT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Contact entity) {
        // The statement is reused: clearing makes each skipped null field bind as NULL.
        stmt.clearBindings();
 
        String group = entity.getGroup();
        if (group != null) {
            stmt.bindString(1, group);
        }
 
        String subgroup_id = entity.getSubgroup_id();
        if (subgroup_id != null) {
            stmt.bindString(2, subgroup_id);
        }
 
        String contactId = entity.getContactId();
        if (contactId != null) {
            stmt.bindString(3, contactId);
        }
 
        String visible_id = entity.getVisible_id();
        if (visible_id != null) {
            stmt.bindString(4, visible_id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(6, role);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(7, gender);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(8, birthday);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(9, phone);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(10, avatar_url);
        }
 
        String userId = entity.getUserId();
        if (userId != null) {
            stmt.bindString(11, userId);
        }
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        return null;
    }    

    /** @inheritdoc */
    @Override
    public Contact readEntity(Cursor cursor, int offset) {
        Contact entity = new Contact( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // group
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // subgroup_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // contactId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // visible_id
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // role
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // gender
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // birthday
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // phone
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // avatar_url
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // userId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Contact entity, int offset) {
        entity.setGroup(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSubgroup_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setContactId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setVisible_id(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRole(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setGender(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthday(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setPhone(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setAvatar_url(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUserId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(Contact entity, long rowId) {
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(Contact entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
