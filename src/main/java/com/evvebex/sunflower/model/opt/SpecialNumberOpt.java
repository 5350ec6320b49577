/*
 * Keeps an in-memory list of special numbers, each tagged with a student id, in step with the
 * greenDAO SpecialNumber table. The singleton loads every stored row on construction. The add,
 * edit, replace and delete methods change the list and the table together inside
 * synchronized(this). Only getLocalSpecialNumber and isEmpty load the list on demand; other
 * methods assume it is already loaded. clearDataCache drops the list and instance but keeps the
 * static DAO, which the next constructor assigns again.
 */
package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.LocationDao;
import com.evvebex.sunflower.dao.SpecialNumber;
import com.evvebex.sunflower.dao.SpecialNumberDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class SpecialNumberOpt {

    private static SpecialNumberOpt specialNumberOpt = null;
    private static SpecialNumberDao specialNumberDao = null;
    /**
     * Shared and publicly readable; null means not loaded, and getLocalSpecialNumber rebuilds it
     * from the table.
     */
    public  static List<SpecialNumber> specialNumbers =  null;
    public static SpecialNumberOpt getInstance() {

        if (specialNumberOpt == null) {
            specialNumberOpt = new SpecialNumberOpt();
        }
        return specialNumberOpt;
    }

    private SpecialNumberOpt() {
        specialNumberDao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getSpecialNumberDao();
        getLocalSpecialNumber();
    }

    public List<SpecialNumber> getLocalSpecialNumber() {
        if (specialNumbers == null) {
            synchronized (this) {
                // Copies loadAll into a new ArrayList so entries can be added and removed.
                specialNumbers = new ArrayList<SpecialNumber>(specialNumberDao.loadAll());
            }
        }
        return specialNumbers;
    }

    /**
     * Reads the cache without loading it, so it returns an empty list when the cache is null; the
     * entries returned are the cached objects.
     */
    public List<SpecialNumber> getLocalSpecialNumberById(String studentId) {
        List<SpecialNumber> numberList = new ArrayList<>();
        if(null != specialNumbers) {
            Iterator<SpecialNumber> iterator = specialNumbers.iterator();
            while(iterator.hasNext()) {
                SpecialNumber temp = iterator.next();
                if(studentId.equals(temp.getStudentId()))
                    numberList.add(temp);
            }
        }
        return numberList;
    }

    /**
     * Appends to the cache before writing; insertOrReplace overwrites a stored row with the same
     * key.
     */
    public void addLocalSpecialNumber(SpecialNumber num){
        assert(null != num);
        synchronized (this) {
            specialNumbers.add(num);
            specialNumberDao.insertOrReplace(num);
        }
    }

    /**
     * Matches by sp_id and, for each match, writes the passed object to the table and copies its
     * name, sp_id and phone into the cached object, so the cached reference stays the one other
     * code holds.
     */
    public void editLocalSpecialNumber(SpecialNumber number){

        assert(null != number);
        synchronized (this) {
            Iterator<SpecialNumber> iterator = specialNumbers.iterator();
            while(iterator.hasNext()) {
                SpecialNumber temp = iterator.next();
                if(temp.getSp_id().equals(number.getSp_id())) {
                    specialNumberDao.update(number);
                    temp.setName(number.getName());
                    temp.setSp_id(number.getSp_id());
                    temp.setPhone(number.getPhone());
                }
            }
        }
    }
    /**
     * Replaces all numbers of one student. Example: cache holds N1 and N2 for "s1" and N3 for
     * "s2"; calling with "s1" and [N4] leaves N3 and N4 cached and the table matches.
     */
    public void updateLocalSpecialNumberList(String studentId,List<SpecialNumber> numbers) {

        assert(null != numbers);
        assert(null != studentId);
        synchronized (this) {
            Iterator<SpecialNumber> iterator = specialNumbers.iterator();
            while(iterator.hasNext()) {
                SpecialNumber temp = iterator.next();
                if(studentId.equals(temp.getStudentId()))
                    iterator.remove();
            }
            QueryBuilder<SpecialNumber> qb = specialNumberDao.queryBuilder();
            DeleteQuery<SpecialNumber> bd = qb.where(SpecialNumberDao.Properties.StudentId.eq(studentId)).buildDelete();
            bd.executeDeleteWithoutDetachingEntities();
            specialNumbers.addAll(numbers);
            specialNumberDao.insertOrReplaceInTx(numbers);
        }
    }
    /**
     * Deletes only what is in the cache: the first entry with that sp_id is removed from the list
     * and deleted as an entity; nothing happens when none is cached.
     */
    public void deleteLocalSpecialNumber(String Sp_id){

        assert(null != Sp_id);
        synchronized (this) {
            SpecialNumber tempNum = findSpecialNumberBySpId(Sp_id);
            if(null != tempNum) {
                specialNumbers.remove(tempNum);
                specialNumberDao.delete(tempNum);
            }
        }
    }

    /**
     * Holds the lock so the reset does not interleave with other synchronized methods on this
     * instance.
     */
    public void clearDataCache(){
    	synchronized (this) {
    		specialNumbers = null;
       	 	specialNumberOpt = null;
		}
       
    }

    /**
     * Loads the cache first because findSpecialNumberById does not and would report empty on an
     * unloaded cache.
     */
    public Boolean isEmpty(String studentId) {
        getLocalSpecialNumber();
        List<SpecialNumber> list = findSpecialNumberById(studentId);
        return list.isEmpty();
    }

   /**
    * Returns the first cached entry with this sp_id, or null when none matches or the cache is not
    * loaded.
    */
   private SpecialNumber findSpecialNumberBySpId(String sp_id) {

       SpecialNumber num = null;
       if(null != specialNumbers) {
           Iterator<SpecialNumber> iterator = specialNumbers.iterator();
           while(iterator.hasNext()) {
               SpecialNumber temp = iterator.next();
               if (sp_id.equals(temp.getSp_id())) {
                   num = temp;
                   break;
               }
           }
       }
       return num;
    }

    private List<SpecialNumber> findSpecialNumberById(String studentId) {
        assert(null != studentId);
        List<SpecialNumber> ownerNumbers = new ArrayList<>();
        if(null != specialNumbers) {
            Iterator<SpecialNumber> iterator = specialNumbers.iterator();
            while(iterator.hasNext()) {
                SpecialNumber temp = iterator.next();
                if(studentId.equals(temp.getStudentId()))
                    ownerNumbers.add(temp);
            }
        }
        return ownerNumbers;
    }
}
