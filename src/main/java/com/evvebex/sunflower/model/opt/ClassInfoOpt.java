/*
 * Holds one cached list of class records loaded from the database, refreshed after writes and
 * searched by user key. getInstance creates the object lazily and its constructor loads the list.
 * insertOrUpdateClass writes the records in one transaction and reloads the whole table into the
 * cache, and resetDataCache drops both the list and the singleton so the next getInstance reads
 * the database again.
 */
package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Classes;
import com.evvebex.sunflower.dao.ClassesDao;

import java.util.Iterator;
import java.util.List;

/**
 * 从本地或网络获取、更新班级信息
 */
public class ClassInfoOpt {

    private static ClassInfoOpt mClassInfoOpt = null;
    public	List<Classes> classList = null;

    private ClassInfoOpt(){
        getClassesList();
    }

    public static ClassInfoOpt getInstance() {
        if (mClassInfoOpt == null) {
            mClassInfoOpt = new ClassInfoOpt();
        }
        return mClassInfoOpt;
    }

    /**
     * 更新本地班级信息，分为更新数据库和当前缓存信息表两部分
     * @param list 必须先从网络获得班级个人信息
     */
    public void insertOrUpdateClass(List<Classes> list){
        assert(list!=null);
        synchronized(this) {//防止同步操作，数据覆盖
            ClassesDao clsDao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getClassesDao();
            // Rows with an existing key are replaced and others inserted; reloading afterwards
            // makes the cache hold the full table, not just the passed list.
            clsDao.insertOrReplaceInTx(list);
            classList = clsDao.loadAll();
        }
    }

    /**
     * 从本地数据库加载班级信息，当前缓存不存在信息时调用
     * @return 班级信息列表
     */
    public List<Classes> getClassesList(){

        if(classList==null) {
            synchronized(this) {//防止同步操作，数据覆盖
                ClassesDao clsDao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getClassesDao();
                classList = clsDao.loadAll();
            }
        }

        return classList;
    }


    /**
     * 返回给定家长的班级信息
     */
    public Classes getClassByUserId(String userId){
        Classes classes = null;
        if(classList==null)
            getClassesList();
        // Linear scan that returns the first class whose user key equals userId, or null when none
        // matches or the list is empty.
        Iterator<Classes> it = classList.iterator();
        while(it.hasNext()){
            classes = it.next();
            if(classes.getUserkey().equals(userId)){
                return classes;
            }
        }
        classes = null;
        return  classes;
    }

    /**
     * 重置单例
     */
    public void resetDataCache(){
        synchronized (this) {
            classList=null;
            mClassInfoOpt=null;
        }
    }


}
