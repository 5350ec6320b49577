/*
 * Caches eye-protection time settings in a static list backed by the greenDAO table, looked up by
 * owner id. The constructor takes the DAO and loads the table. getNetworkEyeProtect and
 * updateNetworkEyeProtect send requests whose callbacks store the returned record through
 * addOrUpdateEyeProtect before reporting success to the caller's callback. findEyeProtectByOwner
 * and hasEyeProtect read only the cache, and clearDataCache nulls the list and the singleton so
 * the next getInstance reloads from the database.
 */
package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.EyeProtect;
import com.evvebex.sunflower.dao.EyeProtectDao;
import com.evvebex.sunflower.dao.SpecialAppsDao;
import com.evvebex.sunflower.model.response.EyesProtectResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 *	护眼模式启动停用表 的手机数据处理类
 */
public class EyeProtectOpt {
	/**
	 * Static, so every instance reads and writes the same list.
	 */
	private static List<EyeProtect> eyeProtects = null;
	private static EyeProtectOpt eyeProtectOpt = null;
	private static EyeProtectDao eyeProtectDao = null;
	
	public static EyeProtectOpt getInstance() {
        if(eyeProtectOpt == null) {
        	eyeProtectOpt = new EyeProtectOpt();
        }
        return eyeProtectOpt;
    }
	
	private EyeProtectOpt() {
		eyeProtectDao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getEyeProtectDao();
		getLocalEyeProtect();
	}
	
	/** 
	 * 从本地获取护眼模式信息表
	 * @return List<> 
	*/
	public List<EyeProtect> getLocalEyeProtect() {
		if (eyeProtects == null) {
			synchronized(this) { //防止异步操作，数据覆盖
				// Copies the loaded rows into a new ArrayList so entries can later be removed from
				// and appended to it.
				eyeProtects = new ArrayList<EyeProtect>(eyeProtectDao.loadAll());
			}
		}
		return eyeProtects;
	}
	
	/** 
	 * 本地没有护眼模式信息表就新建一项，否则进行更新
	 * @param ownerId 用户id
	 * @param eyeProtect 护眼模式信息
	*/
	public void addOrUpdateEyeProtect(String ownerId, EyeProtect eyeProtect) {
		// A null record, such as a response without eye-protection data, is ignored and leaves the
		// cache and database unchanged.
		if(eyeProtect==null)
			return;
		assert(eyeProtect!=null);
		assert(ownerId!=null);
		// The owner id is written onto the record before it is compared and stored, so the passed
		// ownerId replaces any owner already in the record.
		eyeProtect.setOwner_id(ownerId);
		// Keeps at most one entry per owner: the first match is removed and the new one appended.
		// Reloads the cache from the database when it has been cleared.
		synchronized (this) {
			// 更新信息
			List<EyeProtect> cache = getLocalEyeProtect();
			Iterator<EyeProtect> it = cache.iterator();
			while(it.hasNext()) {
				EyeProtect temp = it.next();
				if(temp.getOwner_id().equals(eyeProtect.getOwner_id())){
					it.remove();
					break;
				}
			}
			cache.add(eyeProtect);
			
			QueryBuilder<EyeProtect> qb = eyeProtectDao.queryBuilder();
			// Deletes every database row for this owner, not only one, then inserts the new
			// record.
			DeleteQuery<EyeProtect> bd = qb.where(EyeProtectDao.Properties.Owner_id.eq(ownerId)).buildDelete();
			bd.executeDeleteWithoutDetachingEntities();
			eyeProtectDao.insert(eyeProtect);
		}
	}
	
	/**
	 * 重置缓存信息
	 */
	public void clearDataCache() {
		synchronized (this) {
			eyeProtects = null;
			eyeProtectOpt = null;
		}
	}
	
	/**
	 * True only when the cache holds a record for the owner; false while the cache is null.
	 */
	public Boolean hasEyeProtect(String ownerId) {
		assert(ownerId!=null);
		EyeProtect eyeProtect = findEyeProtectByOwner(ownerId);
		return eyeProtect != null;
	}
	
	/**
	 * 通过缓存查找指定的护眼时间段
	 */
	public EyeProtect findEyeProtectByOwner(String ownerId){
		assert(ownerId!=null);
		EyeProtect eyeProtect = null;
		// Reads the cache as it stands and does not reload it, so after clearDataCache this
		// returns null until getLocalEyeProtect or getInstance runs again.
		if(eyeProtects != null) {
			Iterator<EyeProtect> it = eyeProtects.iterator();
			while(it.hasNext()) {
				EyeProtect temp = it.next();
				if(ownerId.equals(temp.getOwner_id())) {
					eyeProtect = temp;
					break;
				}
			}
		}
		return eyeProtect;
	}
	
	/**
	 * 获取护眼时间段
	 * @param owner_id 用户id
	 * @param callback 回调函数
	 */
	public void getNetworkEyeProtect(String owner_id, Callback<EyesProtectResponse> callback){
		GetEyeProtectCallBack gpc = new GetEyeProtectCallBack(owner_id);
		gpc.setNetworkCallback(callback);
		ClientHttpService.getManageEyesProtectService().getEyesProtect(owner_id, gpc);
	}
	
	/**
	 * 更新护眼时间段
	 * @param owner_id 用户id
	 * @param eyeProtect 护眼保护时间
	 * @param callback 回调函数
	 */
	public void updateNetworkEyeProtect(String owner_id, EyeProtect eyeProtect, Callback<EyesProtectResponse> callback){
		UpdateEyeProtectCallBack updateEyeProtect = new UpdateEyeProtectCallBack(owner_id);
		updateEyeProtect.setNetworkCallback(callback);
		// The value of getPureEyeProtect is what is sent; the record returned in the response, not
		// the one passed here, is what gets stored locally.
		ClientHttpService.getManageEyesProtectService().updateEyesProtect(owner_id, eyeProtect.getPureEyeProtect(),updateEyeProtect);
	}

	class UpdateEyeProtectCallBack extends OptCallback<EyesProtectResponse> {
		private String mOwnerId;
		public UpdateEyeProtectCallBack(String ownerID){
			mOwnerId = ownerID;
		}

		@Override
		public void failure(RetrofitError error) {
			super.failure(error);
		}

		@Override
		public void success(EyesProtectResponse result, Response response) {
			// Stores the server's copy under the owner id given at request time, before the
			// caller's callback runs.
			addOrUpdateEyeProtect(mOwnerId, result.getEyes_protect());
			super.success(result, response);
		}
	}

	class GetEyeProtectCallBack extends OptCallback<EyesProtectResponse> {
		private String mOwnerId;
		public GetEyeProtectCallBack(String ownerId) {
			this.mOwnerId = ownerId;
		}

		@Override
		public void failure(RetrofitError error) {
			super.failure(error);
		}

		@Override
		public void success(EyesProtectResponse result, Response response) {
			// A null record from the server is skipped by addOrUpdateEyeProtect, so an owner with
			// no settings keeps its earlier cached entry.
			EyeProtect eyeProtect = result.getEyes_protect();
			// 缓存更新至本地
			addOrUpdateEyeProtect(mOwnerId, eyeProtect);
			super.success(result, response);
		}
	}
}
