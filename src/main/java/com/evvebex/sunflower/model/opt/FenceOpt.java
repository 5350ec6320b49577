/*
 * Keeps geofence records in a static list mirrored in the greenDAO fence table, grouped by owner
 * and keyed by fence id. The constructor takes the DAO and loads all rows. Adding, replacing by
 * owner and deleting by id each change the list and the table under the same lock, while lookups
 * filter the list in memory. clearDataCache nulls the list and the singleton, and the next
 * getInstance loads them again.
 */
package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Fence;
import com.evvebex.sunflower.dao.FenceDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *  电子围栏信息的数据库处理类
 */
public class FenceOpt {
	private static List<Fence> fences = null;
	private static FenceOpt fenceOpt = null;
	private static FenceDao fenceDao = null;
	
	public static FenceOpt getInstance() {
        if(fenceOpt == null) {
        	fenceOpt = new FenceOpt();
        }
        return fenceOpt;
    }
	
	private FenceOpt() {
		fenceDao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getFenceDao();
		getLocalFence();
	}
	
	/** 
	 * 获取全部电子围栏表信息
	 * @return List<Fence> 
	 */
	public List<Fence> getLocalFence() {
		if (fences == null) {
			synchronized(this) { //防止异步操作，数据覆盖
				// Copied into an ArrayList so later add and remove calls work on a changeable
				// list.
				fences = new ArrayList<Fence>(fenceDao.loadAll());
			}
		}
		return fences;
	}
	
	/**
	 * 获取指定联系人的电子围栏表信息
	 * @param fence_owner 联系人id
	 * @return List<Fence> 
	 */
	public List<Fence> getLocalFence(String fence_owner) {
		assert(fence_owner != null);
		synchronized(this) { //防止异步操作，数据覆盖
			// Returns a new list holding only this owner's fences, so changing it does not change
			// the cache.
			return findFencesByOwner(fence_owner);
		}
	}
	
	/**
	 * 加入一条电子围栏信息
	 * @param fence
	 */
	public void addLocalFence(Fence fence) {
		assert(fence!=null);
		synchronized (this) {
			fences.add(fence);
			// insertOrReplace overwrites a database row with the same key, or inserts a new one.
			fenceDao.insertOrReplace(fence);
		}
	}
	
	/**
	 * 写入或更新电子围栏表信息
	 * @param fence_owner
	 * @param fenceList
	 */
	public void updateLocalFenceList(String fence_owner,List<Fence> fenceList){
		assert(fenceList != null);
		assert(fence_owner != null);
		synchronized (this) {
			// 检查是否是数据更新
			Iterator<Fence> it = fences.iterator();
			while(it.hasNext()) {
				Fence temp = it.next();
				if(fence_owner.equals(temp.getFence_owner())) {
					it.remove();
				}
			}
			
			QueryBuilder<Fence> qb = fenceDao.queryBuilder();
			DeleteQuery<Fence> bd = qb.where(FenceDao.Properties.Fence_owner.eq(fence_owner)).buildDelete();
			bd.executeDeleteWithoutDetachingEntities();
			fenceDao.insertOrReplaceInTx(fenceList);
			fences.addAll(fenceList);
			
		}
	}
	
	/**
	 * 从数据库中删除电子围栏表信息，根据电子围栏id
	 * @param fence_id
	 */
	public void deleteLocalFence(String fence_id) {
		assert(fence_id!=null);
		synchronized (this) {
			// An unknown id leaves both the cache and the table untouched.
			Fence fence = findFenceById(fence_id);
			if (fence != null) {
				fences.remove(fence);
				QueryBuilder<Fence> qb = fenceDao.queryBuilder();
				DeleteQuery<Fence> bd = qb.where(FenceDao.Properties.Fence_id.eq(fence_id)).buildDelete();
				bd.executeDeleteWithoutDetachingEntities();
			}
		}
	}
	
	/**
	 * 重置缓存信息
	 */
	public void clearDataCache() {
		synchronized (this) {
			fences = null;
			fenceOpt = null;
		}
	}
	
	/**
	 * 判断电子围栏是否为空
	 * @param fence_owner
	 * @return 返回为空或者不为空
	 */
	public Boolean isEmpty(String fence_owner) {
		assert(fence_owner!=null);
		// Loads the cache first if it was cleared, so the check reflects the database.
		getLocalFence();
		List<Fence> list = findFencesByOwner(fence_owner);
		return list.isEmpty();
	}
	
	/**
	 * 通过电子围栏id查找电子围栏
	 * @param fence_id
	 * @return 找到的电子围栏，不存在时为null
	 */
	private Fence findFenceById(String fence_id) {
		Fence fence = null;
		if(fences != null) {
			Iterator<Fence> it = fences.iterator();
			while(it.hasNext()) {
				Fence temp = it.next();
				if(fence_id.equals(temp.getFence_id())) {
					fence = temp;
					break;
				}
			}
		}
		return fence;
	}
	
	/**
	 * 通过联系人id获取所有该联系人的电子围栏信息
	 * @param fence_owner
	 * @return List<Fence>电子围栏信息表集合
	 */
	private List<Fence> findFencesByOwner(String fence_owner){
		assert(fence_owner!=null);
		// Never null: an owner with no fences, or a null cache, gives an empty list.
		List<Fence> ownerFences = new ArrayList<Fence>();
		if(fences != null) {
			Iterator<Fence> it = fences.iterator();
			while(it.hasNext()) {
				Fence temp = it.next();
				if(fence_owner.equals(temp.getFence_owner())) {
					ownerFences.add(temp);
				}
			}
		}
		return ownerFences;
	}
	
}
