/*
 * Keeps the current user's family contacts in a cached list mirrored in the greenDAO contact
 * table, all marked with group "family". The constructor loads them lazily through
 * getLocalFamilyContacts. setLocalFamilyContacts replaces the whole set in both places,
 * updateLocalContact changes one entry through AllContactsOpt, and deleteLocalFamilyContacts
 * removes the rows. clearDataCache nulls the list and the singleton so getInstance reloads from
 * the database.
 */
package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.ContactDao;

import de.greenrobot.dao.query.DeleteQuery;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用内部使用的家庭联系人单例，负责设置以及从本地数据库加载家庭联系人
 */
public class FamilyContactsOpt {
    public final static String conType="family";
    private static FamilyContactsOpt mFamilyContactsOpt=null;

    public List<Contact> familyContacts =null;//当前的家庭联系人缓存

    private FamilyContactsOpt(){
        getLocalFamilyContacts();
    }

    /**
     *  获取家庭联系人单例的获取
     * @return
     */
    public static FamilyContactsOpt getInstance() {
        if (mFamilyContactsOpt == null) {
            mFamilyContactsOpt = new FamilyContactsOpt();
        }
        return mFamilyContactsOpt;
    }


    /**
     * 从本地数据库得到联系人列表，首先会检查是否存在家庭联系人缓存列表
     * @return
     */
    public List<Contact> getLocalFamilyContacts(){

        if (familyContacts == null) {
            synchronized(this) { //防止同步操作，数据覆盖
                ContactDao condao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getContactDao();
                List<Contact> list = condao.queryBuilder().where(ContactDao.Properties.Group.eq(conType),
                        ContactDao.Properties.UserId.eq(SunflowerApplication.getInstance().getmUser().getId())).list();
                AllContactsOpt.setContactListHeader(list);//设置联系人名字索引
                familyContacts = list;
            }
        }

        return familyContacts;
    }

    /**
     * 通过联系人的id来获得一个家庭联系人
     * @param id 家庭联系人的id
     * @return 家庭联系人
     */
    public Contact getLocalFamilyContactById(String id){

        // Searches the cache as it stands; no reload happens here.
        return AllContactsOpt.getInstance().findContactById(id, familyContacts);
    }

    /**
     * 直接设置本地的联系人
     * @param contacts
     */
    public void setLocalFamilyContacts(List<Contact> contacts) {

        if (contacts != null) {
            // Stamps each contact with group "family" and subgroup id "00" before they are stored.
            AllContactsOpt.setContactsCtx(contacts,conType,"00");
        }else {
            // A null argument is treated as an empty list, so the call clears every family row and
            // leaves an empty cache.
            contacts=new ArrayList<Contact>();
        }
        synchronized(this) { //防止同步操作，数据覆盖
            familyContacts = contacts;
            ContactDao condao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getContactDao();

            // Deletes every family row, not only this user's, and then inserts the new list in
            // order.
            DeleteQuery<Contact> bd = condao.queryBuilder().where(ContactDao.Properties.Group.eq(conType)).buildDelete();
            bd.executeDeleteWithoutDetachingEntities();//删除
            for(int i=0;i<familyContacts.size();i++) {
                condao.insert(familyContacts.get(i));
            }

        }
    }


    /**
     * 更新本地的家庭联系人
     * @param ct 已被修改的联系人对象
     */
    public void updateLocalContact(Contact ct){
         assert(ct!=null);
        // Forced to "family" so the update lands in this group whatever group the caller set.
        ct.setGroup(conType);
         synchronized(this) { //防止同步操作，数据覆盖
             if(familyContacts==null){
                 getLocalFamilyContacts();
             }
             AllContactsOpt.updateLocalContact(familyContacts,ct);
         }
    }
    /**
     * 从本地数据库中清除家庭联系人
     */
    public void deleteLocalFamilyContacts(){
        synchronized(this) { //防止同步操作，数据覆盖
            ContactDao condao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getContactDao();
            DeleteQuery<Contact> bd = condao.queryBuilder().where(ContactDao.Properties.Group.eq(conType)).buildDelete();
            bd.executeDeleteWithoutDetachingEntities();//删除
        }
        // Set outside the lock; the next getLocalFamilyContacts call queries the now empty table.
        familyContacts=null;
    }

    /**
     * 清空本地的家庭联系人缓存
     */
    public void clearDataCache(){
        synchronized(this) {

            familyContacts=null;
            mFamilyContactsOpt=null;
        }
    }
}
