/*
 * Keeps an in-memory list of special apps, each tagged with an owner id, in step with the greenDAO
 * SpecialApps table and with server calls made through ClientHttpService. The singleton loads
 * every stored row into the static list on first use. Local add, delete and replace methods change
 * the list and the table together inside synchronized(this). Each server method passes a callback
 * subclass that applies the same local change on success and then calls OptCallback's success,
 * which was given the caller's callback. clearDataCache drops the list, DAO and instance, so the
 * next getInstance reloads from the database.
 */
package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.SpecialApps;
import com.evvebex.sunflower.dao.SpecialAppsDao;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SpecialAppBody;
import com.evvebex.sunflower.model.response.SpecialListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SpecialAppsOpt {

    private static SpecialAppsOpt specialAppsOpt = null;
    private static SpecialAppsDao specialAppDao = null;
    /**
     * Shared by all instances and read directly by other code; null means not loaded yet, and
     * getLocalSpecialApps rebuilds it from the table.
     */
    public  static List<SpecialApps> specialAppsList =  null;
    /**
     * Creates the instance lazily without locking, so its constructor opens the DAO and fills the
     * cache on the first call.
     */
    public static SpecialAppsOpt getInstance() {
        if (specialAppsOpt == null) {
            specialAppsOpt = new SpecialAppsOpt();
        }
        return specialAppsOpt;
    }

    private SpecialAppsOpt() {
        specialAppDao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getSpecialAppsDao();
        getLocalSpecialApps();
    }

    /**
     * Replaces every app of one owner: cached entries of that owner are dropped, the owner's rows
     * are deleted, the new list is inserted in one transaction and appended to the cache. Example:
     * cache holds A and B for "s1" and C for "s2"; calling with "s1" and [B, D] leaves C, B and D
     * cached.
     */
    private void updateLocalSpecialAppsById(String owner_id,List<SpecialApps> list){
    	for (SpecialApps spa : list) {
    		spa.setOwner_id(owner_id);
    	}
        synchronized (this) {
            // Goes through getLocalSpecialApps so a list cleared by clearDataCache is reloaded
            // before entries are removed.
            Iterator<SpecialApps> iterator = getLocalSpecialApps().iterator();
            while(iterator.hasNext()) {
                SpecialApps temp = iterator.next();
                if(owner_id.equals(temp.getOwner_id())) {
                    iterator.remove();
                }
            }
            QueryBuilder<SpecialApps> qb = specialAppDao.queryBuilder();
            DeleteQuery<SpecialApps> bd = qb.where(SpecialAppsDao.Properties.Owner_id.eq(owner_id)).buildDelete();
            // Runs the SQL delete but leaves greenDAO's cached entity objects attached; the
            // insertOrReplaceInTx that follows writes the current rows again.
            bd.executeDeleteWithoutDetachingEntities();
            specialAppDao.insertOrReplaceInTx(list);
            specialAppsList.addAll(list);
        }
    }
    
    /**
     * Each app is tagged and stored through addSpecialApp one at a time, so each is a separate
     * insert and lock rather than one transaction.
     */
    public void addSpecialApps(String stuId,List<SpecialApps> apps) {
    	for (SpecialApps spa : apps) {
    		spa.setOwner_id(stuId);
    		addSpecialApp(spa);
    	}
    }

    public void deleteSpecialApp(String studentId,SpecialApps app) {
        assert (null != app);
        deleteSpecialAppById(studentId,app.getApp_id());
    }

    /**
     * The cache loop stops at the first entry matching both app id and owner, while the SQL delete
     * removes every row with that pair.
     */
    private void deleteSpecialAppById(String studentId,String id) {
        assert(null != id);
        synchronized (this) {
            Iterator<SpecialApps> iterator = getLocalSpecialApps().iterator();
            while(iterator.hasNext()) {
                SpecialApps temp = iterator.next();
                if(id.equals(temp.getApp_id()) && studentId.equals(temp.getOwner_id())) {
                    iterator.remove();
                    break;
                }
            }
            QueryBuilder<SpecialApps> qb = specialAppDao.queryBuilder();
            DeleteQuery<SpecialApps> bd  = qb.where(SpecialAppsDao.Properties.App_id.eq(id),SpecialAppsDao.Properties.Owner_id.eq(studentId)).buildDelete();
            bd.executeDeleteWithoutDetachingEntities();
        }
    }

    public void addSpecialApp(SpecialApps app) {
        assert(null != app);
        synchronized (this) {
            // Called for its side effect: makes sure specialAppsList is loaded and not null before
            // the add below.
            getLocalSpecialApps();
            specialAppDao.insertOrReplace(app);
            specialAppsList.add(app);
        }
    }

    /**
     * Not synchronized; after this the next getInstance builds a new instance, which reloads the
     * DAO and list.
     */
    public void clearDataCache() {
        specialAppsList = null;
        specialAppDao = null;
        specialAppsOpt = null;
    }

    /**
     * Reads the cache without loading it, so it returns an empty list when the cache is null; the
     * entries returned are the cached objects themselves.
     */
    public List<SpecialApps> findAppListById(String ownerId) {
        List<SpecialApps> list = new ArrayList<>();
        if(null != specialAppsList) {
            Iterator<SpecialApps> iterator = specialAppsList.iterator();
            while(iterator.hasNext()) {
                SpecialApps temp = iterator.next();
                if(ownerId.equals(temp.getOwner_id())) {
                    list.add(temp);
                }
            }
        }
        return list;
    }

    /**
     * check local data is empty or not
     */
    public Boolean isEmpty(String studentId) {
        // Loads the cache first because findAppListById does not and would report empty on an
        // unloaded cache.
        getLocalSpecialApps();
        List<SpecialApps> list = findAppListById(studentId);
        return list.isEmpty();
    }

    // member function for retrieve from server side	

    public void getSpecialApps(String studentId,Callback<SpecialListResponse> callback) {

        // The callback keeps the student id so the returned apps can be tagged with their owner on
        // success.
        GetSpecialAppCallBack gsac = new GetSpecialAppCallBack(studentId);
        gsac.setNetworkCallback(callback);
    	ClientHttpService.getSpecialAppManageService().getSpecialApps(studentId, gsac);
    }

    public void deleteSpecialApp(String stuId,String appId,String type,Callback<ResultResponse> callback){

        DeleteSpecialAppCallBack dsac = new DeleteSpecialAppCallBack(stuId,appId);
        dsac.setNetworkCallback(callback);
        // Dots are sent as underscores: "com.a.b" goes to the server as "com_a_b", while the
        // callback keeps the original id for the local delete.
        String s = appId.replace('.','_');
    	ClientHttpService.getSpecialAppManageService().deleteSpecialApp(stuId,s,type,dsac);
    }
    /**
     * Sets type on each of the caller's app objects, sends their PureSpecialApp copies in the
     * body, and stores the apps locally only after the server reports success.
     */
    public void addChildSpecialApps(String stuId,List<SpecialApps> selectAppList,String type, Callback<ResultResponse> callback){

        SpecialAppBody spBody = new SpecialAppBody();
        List<SpecialApps.PureSpecialApp> special_apps = new ArrayList<SpecialApps.PureSpecialApp>();
        for (SpecialApps app : selectAppList) {
        	app.setType(type);
        	special_apps.add(app.getSpecialAppsData());
        }
        spBody.setSpecial_apps(special_apps);
        AddSpecialAppCallBack addAppCallback = new AddSpecialAppCallBack(stuId,selectAppList);
        addAppCallback.setNetworkCallback(callback);
        ClientHttpService.getSpecialAppManageService().addChildSpecialApps(stuId,spBody, addAppCallback);
    }
    /**
     * Loads lazily; the DAO is fetched again here because clearDataCache sets it to null.
     */
    private List<SpecialApps> getLocalSpecialApps() {
        if (specialAppsList == null) {
            synchronized (this) {
                if (specialAppDao == null) {
                    specialAppDao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getSpecialAppsDao();
                }
                // Copies loadAll into a new ArrayList so entries can be added and removed.
                specialAppsList = new ArrayList<SpecialApps>(specialAppDao.loadAll());
            }
        }
        return specialAppsList;
    }

    /**
     * Default Retrofit callback of add special apps
     */
    class AddSpecialAppCallBack extends OptCallback<ResultResponse> {

        private String userId;
        private List<SpecialApps> mApps;
    	
    	public AddSpecialAppCallBack(String studentId,List<SpecialApps> apps) {
    		userId = studentId;
    		mApps  = apps;
    	}

		@Override
		public void failure(RetrofitError error) {
			// Drops the list reference so a failed request leaves nothing stored.
			mApps = null;
			super.failure(error);
		}
		@Override
		public void success(ResultResponse result, Response response) {
			// The apps are added to local storage only after the server confirms the add.
			addSpecialApps(userId, mApps);
			mApps = null;
			super.success(result, response);
		}
    	
    }
    /**
     * Default Retrofit callback of delete special app
     */
    class DeleteSpecialAppCallBack extends OptCallback<ResultResponse> {

    	private String mAppId;
    	private String mStudentId;
    	
    	public DeleteSpecialAppCallBack(String studentId,String specialAppId) {
    		mAppId = specialAppId;
    		mStudentId = studentId;
		}
		@Override
		public void success(ResultResponse result, Response response) {
			System.out.print("nothing");
			// Uses the original app id with dots, matching how the app was stored locally.
			deleteSpecialAppById(mStudentId, mAppId);
			super.success(result, response);
		}
    	
    }

    /**
     * Default Retrofit callback of get special apps
     */
    class GetSpecialAppCallBack extends OptCallback<SpecialListResponse> {

    	private String mOwner;
    	
    	public GetSpecialAppCallBack(String ownerId){
    		mOwner = ownerId;
    	}
		@Override
		public void success(SpecialListResponse result, Response response) {
			List<SpecialApps> list = result.getApplicationItems();
			for (SpecialApps spa : list) {
	    		spa.setOwner_id(mOwner);
	    	}
	    	// Replaces the owner's cached and stored apps with exactly the server's list, so apps
	    	// the server no longer returns are removed locally.
	    	updateLocalSpecialAppsById(mOwner, result.getApplicationItems());
			
			super.success(result, response);
		}
    	
    }
}
