package com.evvebex.sunflower.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, String> {

    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals follow the 19-argument constructor of User, which is also the column order in
         * createTable and the cursor offsets in readEntity. ID is the primary key.
         */
        public final static Property Id = new Property(0, String.class, "id", true, "ID");
        public final static Property Visible_id = new Property(1, String.class, "visible_id", false, "VISIBLE_ID");
        public final static Property Role = new Property(2, String.class, "role", false, "ROLE");
        public final static Property Phone = new Property(3, String.class, "phone", false, "PHONE");
        public final static Property Password = new Property(4, String.class, "password", false, "PASSWORD");
        public final static Property Gender = new Property(5, String.class, "gender", false, "GENDER");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Birthday = new Property(7, String.class, "birthday", false, "BIRTHDAY");
        public final static Property Avatar_url = new Property(8, String.class, "avatar_url", false, "AVATAR_URL");
        public final static Property Token = new Property(9, String.class, "token", false, "TOKEN");
        public final static Property Mobile = new Property(10, String.class, "mobile", false, "MOBILE");
        public final static Property Height = new Property(11, String.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(12, String.class, "weight", false, "WEIGHT");
        public final static Property Grade = new Property(13, String.class, "grade", false, "GRADE");
        public final static Property Seid = new Property(14, String.class, "seid", false, "SEID");
        public final static Property Bt_id = new Property(15, String.class, "bt_id", false, "BT_ID");
        public final static Property Device_type = new Property(16, String.class, "device_type", false, "DEVICE_TYPE");
        public final static Property Is_super = new Property(17, String.class, "is_super", false, "IS_SUPER");
        public final static Property Power = new Property(18, String.class, "power", false, "POWER");
    };


    public UserDao(DaoConfig config) {
        super(config);
    }
    
    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'ID' TEXT PRIMARY KEY NOT NULL ," + // 0: id
                "'VISIBLE_ID' TEXT," + // 1: visible_id
                "'ROLE' TEXT," + // 2: role
                "'PHONE' TEXT," + // 3: phone
                "'PASSWORD' TEXT," + // 4: password
                "'GENDER' TEXT," + // 5: gender
                "'NAME' TEXT," + // 6: name
                "'BIRTHDAY' TEXT," + // 7: birthday
                "'AVATAR_URL' TEXT," + // 8: avatar_url
                "'TOKEN' TEXT," + // 9: token
                "'MOBILE' TEXT," + // 10: mobile
                "'HEIGHT' TEXT," + // 11: height
                "'WEIGHT' TEXT," + // 12: weight
                "'GRADE' TEXT," + // 13: grade
                "'SEID' TEXT," + // 14: seid
                "'BT_ID' TEXT," + // 15: bt_id
                "'DEVICE_TYPE' TEXT," + // 16: device_type
                "'IS_SUPER' TEXT," + // 17: is_super
                "'POWER' TEXT);"); // 18: power
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // The statement is reused: clearing makes each skipped null field bind as NULL.
        stmt.clearBindings();
        stmt.bindString(1, entity.getId());
 
        String visible_id = entity.getVisible_id();
        if (visible_id != null) {
            stmt.bindString(2, visible_id);
        }
 
        String role = entity.getRole();
        if (role != null) {
            stmt.bindString(3, role);
        }
 
        String phone = entity.getPhone();
        if (phone != null) {
            stmt.bindString(4, phone);
        }
 
        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(5, password);
        }
 
        String gender = entity.getGender();
        if (gender != null) {
            stmt.bindString(6, gender);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String birthday = entity.getBirthday();
        if (birthday != null) {
            stmt.bindString(8, birthday);
        }
 
        String avatar_url = entity.getAvatar_url();
        if (avatar_url != null) {
            stmt.bindString(9, avatar_url);
        }
 
        String token = entity.getToken();
        if (token != null) {
            stmt.bindString(10, token);
        }
 
        String mobile = entity.getMobile();
        if (mobile != null) {
            stmt.bindString(11, mobile);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(12, height);
        }
 
        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(13, weight);
        }
 
        String grade = entity.getGrade();
        if (grade != null) {
            stmt.bindString(14, grade);
        }
 
        String seid = entity.getSeid();
        if (seid != null) {
            stmt.bindString(15, seid);
        }
 
        String bt_id = entity.getBt_id();
        if (bt_id != null) {
            stmt.bindString(16, bt_id);
        }
 
        String device_type = entity.getDevice_type();
        if (device_type != null) {
            stmt.bindString(17, device_type);
        }
 
        String is_super = entity.getIs_super();
        if (is_super != null) {
            stmt.bindString(18, is_super);
        }
 
        String power = entity.getPower();
        if (power != null) {
            stmt.bindString(19, power);
        }
    }

    /** @inheritdoc */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        User entity = new User( //
            cursor.getString(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // visible_id
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // role
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // phone
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // password
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // gender
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // birthday
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // avatar_url
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // token
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // mobile
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // height
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // weight
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // grade
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // seid
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // bt_id
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // device_type
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // is_super
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18) // power
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        entity.setId(cursor.getString(offset + 0));
        entity.setVisible_id(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setRole(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhone(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setPassword(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGender(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBirthday(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setAvatar_url(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setToken(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setMobile(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHeight(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setWeight(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setGrade(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSeid(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setBt_id(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDevice_type(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setIs_super(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setPower(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected String updateKeyAfterInsert(User entity, long rowId) {
        return entity.getId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(User entity) {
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
