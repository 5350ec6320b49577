/*
 * Keeps one shared in-memory copy of the current user's class contacts and their subgroups, loaded
 * lazily from the greenDAO database and replaced after each network fetch. getInstance builds the
 * object on first use, and its constructor loads the contacts so the cache is ready.
 * getClassContacts sends the request, and GetCallback writes the answer to the database and the
 * cache through updateDataToDb before passing it on to the caller's handler. updateLocalContact
 * edits cached contacts in place and rewrites their rows, while clearDataCache drops both lists
 * and the singleton so the next getInstance reloads from the database.
 */
package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.ContactDao;
import com.evvebex.sunflower.dao.SubGroup;
import com.evvebex.sunflower.dao.SubGroupDao;
import com.evvebex.sunflower.model.response.ContactGroup;
import com.evvebex.sunflower.model.response.ContactsListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import de.greenrobot.dao.query.DeleteQuery;

import java.util.ArrayList;
import java.util.List;

import retrofit.client.Response;

/**
 * 应用内部使用的班级联系人单例，负责从网络获取以及本地数据库加载班级联系人
 */
public class ClassContactsOpt {
    /**
     * Group value that marks a contact as belonging to the class; it is used both in the database
     * queries and to filter the groups in the network response.
     */
    public final static String conType="class";
    private static ClassContactsOpt mClassContactsOpt=null;

    public List<Contact> classContacts =null;//当前的班级联系人缓存
    public List<SubGroup> subGroups=null;//当前班级联系人群组缓存

    private ClassContactsOpt(){
        getLocalClassContacts();
    }

    /**
     *  获取班级联系人单例的获取
     * @return
     */
    public static ClassContactsOpt getInstance() {
        // The instance is created on the first call, and again after clearDataCache has set this
        // field back to null.
        if (mClassContactsOpt == null) {
            mClassContactsOpt = new ClassContactsOpt();
        }
        return mClassContactsOpt;
    }

    /**
     * 从本地数据库得到联系人列表，首先会检查是否存在班级联系人缓存列表
     * @return
     */
    public List<Contact> getLocalClassContacts(){
        // The query runs only while the cache is null; once loaded, the same list object is
        // returned to every caller until clearDataCache or updateDataToDb replaces it.
        if(classContacts==null){
            synchronized(this) { //防止同步操作，数据覆盖
                ContactDao condao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getContactDao();
                // Only rows with group "class" that belong to the logged-in user's id are loaded,
                // so the current user must be set before the first call.
                List<Contact>list = condao.queryBuilder().where(ContactDao.Properties.Group.eq(conType),
                        ContactDao.Properties.UserId.eq(SunflowerApplication.getInstance().getmUser().getId())).list();
                // Fills the name index of each loaded contact before the list is published to the
                // cache.
                AllContactsOpt.setContactListHeader(list);//设置联系人名字索引
                classContacts=list;
            }
        }

        return classContacts;
    }

    /**
     * 更新本地的班级联系人
     * @param con 已被修改的联系人对象
     */
    public void updateLocalContact(Contact con){

        assert (con!=null&&con.getContactId()!=null);
        synchronized(this) { //防止同步操作，数据覆盖
            // Runs the lazy load inside the lock so the loop below has a list to walk.
            if(classContacts==null){
                getLocalClassContacts();
            }
            String id=con.getContactId();
            for(Contact ct:classContacts){
                // Every cached contact with the same contact id is updated, not just the first, so
                // a contact listed in two subgroups has each copy rewritten.
                if (ct != null && ct.getContactId().equals(id)) {
                    ct.setName(con.getName());
                    ct.setGender(con.getGender());
                    ct.setBirthday(con.getBirthday());
                    ct.setPhone(con.getPhone());
                    ct.setAvatar_url(con.getAvatar_url());
                    // Recomputes the name index because the name may have changed.
                    AllContactsOpt.setContactHeader(ct);
                    ContactDao condao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession()
                            .getContactDao();
                    // The row is matched on group, contact id and subgroup id, then deleted and
                    // inserted again, so only this subgroup's copy of the contact is replaced in
                    // the database.
                    DeleteQuery<Contact> bd = condao.queryBuilder().where(ContactDao.Properties.Group.eq(ct.getGroup()),
                            ContactDao.Properties.ContactId.eq(ct.getContactId()),
                            ContactDao.Properties.Subgroup_id.eq(ct.getSubgroup_id())).buildDelete();
                    bd.executeDeleteWithoutDetachingEntities();//删除
                    condao.insert(ct);

                }
            }
        }

    }

    //从本地数据库中，拿到联系人群组
    public List<SubGroup> getLocalSubGroups(){
        if(subGroups==null){
            synchronized(this) {//防止同步操作，数据覆盖
                SubGroupDao subdao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getSubGroupDao();
                subGroups=subdao.loadAll();
            }
        }

        return subGroups;
    }


    /**
     * 用于从网络获取班级联系人
     * @param callback 从网络获取班级联系人的回调
     */
    public void getClassContacts(NetworkHandler<ContactsListResponse> callback){

        // The wrapper callback stores the result locally before the caller's handler is told of
        // success.
        GetCallback getCallback=new GetCallback();
        getCallback.setNetworkCallback(callback);
        ClientHttpService.getContactsService().getMyContacts(conType, getCallback);
    }
    /**
     * 从网络获取班级联系人,并且缓存更新到本地数据库
     */
    class GetCallback extends OptCallback<ContactsListResponse> {
        @Override
        public void success(ContactsListResponse contactList, Response response) {
            // Stored first, so by the time the caller's handler runs, getLocalClassContacts and
            // getLocalSubGroups already return the new data.
            updateDataToDb(contactList);
            super.success(contactList, response);
        }

    }

    /**
     * 清空本地的班级联系人缓存
     */
    public void clearDataCache(){
        synchronized(this) {
            subGroups=null;
            classContacts=null;
            // Nulling the static field makes getInstance build a fresh object, whose constructor
            // reloads the contacts; code still holding the old reference sees null lists and
            // reloads on its next getter call.
            mClassContactsOpt=null;
        }
    }

    /**
     * 用于将从网络收到班级联系人缓存到本地
     * @param contactList 从网络刚收到的联系人回复对象
     */
    private void updateDataToDb(ContactsListResponse contactList){

        assert(contactList!=null);
        List<SubGroup> tempSubGroups=new ArrayList<SubGroup>();
        List<Contact>tempClassContacts=new ArrayList<Contact>();
        List<ContactGroup> contactGroups=contactList.getContacts();
        // When the response has no group list, neither the database nor the cache is touched; an
        // empty list instead clears all subgroups and class contacts.
        if(contactGroups!=null) {
            for (int j = 0; j < contactGroups.size(); j++) {

                ContactGroup ctgroup=contactGroups.get(j);
                String group= ctgroup.getGroup();
                String sub_id = ctgroup.getSub_id();
                String sub_group = ctgroup.getSub_group();
                List<Contact> contacts=ctgroup.getPerson();
                // Only "class" groups are kept, a group needs a subgroup id or name to be stored,
                // and its people are added only when the person list is present. Example: a class
                // group with sub_id "1" and two people plus a family group yield one SubGroup and
                // two contacts.
                if(group.equals(conType)) {

                    if (sub_id != null || sub_group != null) {
                        SubGroup subGroup = new SubGroup(sub_group, sub_id);
                        tempSubGroups.add(subGroup);
                        if (contacts != null) {

                            // Stamps each contact with the group and subgroup id, which the
                            // per-subgroup delete in updateLocalContact matches on.
                            AllContactsOpt.setContactsCtx(contacts, group, sub_id);//设置联系人索引信息
                            tempClassContacts.addAll(contacts);

                        }

                    }
                }
            }
            synchronized(this) {//防止同步操作，数据覆盖
                SubGroupDao subdao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getSubGroupDao();
                ContactDao condao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getContactDao();

                // Every subgroup row is deleted, then the new set is inserted.
                subdao.deleteAll();
                for(int i=0;i<tempSubGroups.size();i++) {
                    subdao.insert(tempSubGroups.get(i));
                }

                // Removes every class contact row, whatever its user id, before the new list is
                // inserted; the cached lists are swapped only after the database writes finish.
                DeleteQuery<Contact> bd = condao.queryBuilder().where(ContactDao.Properties.Group.eq(conType)).buildDelete();
                bd.executeDeleteWithoutDetachingEntities();//删除
                for(int i=0;i<tempClassContacts.size();i++) {
                    condao.insert(tempClassContacts.get(i));
                }
                subGroups=tempSubGroups;
                classContacts=tempClassContacts;
            }


        }

    }
}
