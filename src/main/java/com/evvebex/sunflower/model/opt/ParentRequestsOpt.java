package com.evvebex.sunflower.model.opt;

import android.text.TextUtils;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.dao.RequestDao;
import com.evvebex.sunflower.model.request.UpdateRequestsState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Manager class for parent requests which deals with request data.
 */
public class ParentRequestsOpt {
	/**
	 * Cache of parent requests. New entries must have a type equal to reqType.
	 */
	public String reqType = "parent";
	
	public List<Request> parentRequests = null;
	
	// Use a static object instance to handle all parent requests operations
	private static ParentRequestsOpt mParentRequestsOpt = null;
	
	// Private construction to avoid instance by new operators
	private ParentRequestsOpt() {
		// Init and get requests list
		getLocalParentRequests();
	}
	
	// Method get self instant 
	public static ParentRequestsOpt getInstance() {
		if(mParentRequestsOpt == null) {
			mParentRequestsOpt = new ParentRequestsOpt();
		}
		
		return mParentRequestsOpt;
	}
	
	// Method reload all requests from DB
	public List<Request> getLocalParentRequests() {
			// Unlike the other caches, this reloads from the DB on every call. It also reads every
			// request row, of any type or owner.
			synchronized(this) {
				// Using DB info to instant the parentRequests
				RequestDao reqDao = 
						SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getRequestDao();
				
				List<Request> list = reqDao.queryBuilder().list();
				
				parentRequests = new ArrayList<Request>(list);
			}
		
		return parentRequests;
	}
	
	// Method get the unread requests from DAO
	public List<Request> getLocalParentUreadRequests() {
		synchronized(this) {
			RequestDao reqDao = 
					SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getRequestDao();
			
			// Returns a fresh query result: waiting parent requests, newest first. The cached
			// parentRequests is left untouched.
			List<Request> parentRequests = reqDao.queryBuilder().
					where(RequestDao.Properties.Type.eq(Request.RequestType.PARENT.toString()),
							RequestDao.Properties.State.eq(Request.RequestState.WAIT.toString())).
							orderDesc(RequestDao.Properties.Create_at).list();
			return parentRequests;
		}
	}
	
	// Add a new request into local and DB
	public void addLocalParentRequest(Request req) {
		assert(req!= null && req.getType().equals(reqType));
		req.setMasterId(SunflowerApplication.getInstance().getmUser().getId());
		synchronized (this) {
			// Add the request into parent requests list
			parentRequests.add(req);
			// Add the parent request into DB
			RequestDao reqdao = 
					SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getRequestDao();
			reqdao.insertOrReplace(req);
		}
		return;
	}
	
	// Update parent request list and DB
	public void updateDataToDb(Request req, UpdateRequestsState updateRequestsState) {
		assert(req!= null && req.getType().equals(reqType));
		synchronized (this) {
			Request tempReq = findRequest(req.getId());
			// An id that is not cached is ignored, and nothing is written to the DB.
			if(tempReq!=null) {
				tempReq.setState(updateRequestsState.getState());
				
				// Update the request into DB
				RequestDao reqdao = 
						SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getRequestDao();
				reqdao.insertOrReplace(tempReq);
			}
		}
		return;
	}
	
	// Delete parent request
	public void deleteLocalParentRequest(Request req) {
		assert(req!= null && req.getType().equals(reqType)
				&& req.getId()!=null);
		synchronized (this) {
			// Remove the request from parent requests list
			Request delReq = findRequest(req.getId());
			if(delReq!=null) {
				parentRequests.remove(delReq);
			} else {
				// A request missing from the cache is also left in the DB.
				return;
			}
			
			// Deleting the request from DB
			RequestDao reqDao = 
					SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getRequestDao();
			reqDao.delete(delReq);
		}
		return;
	}
	
	// Find request by the id from local list
	public Request findLocalRequest(String reqId) {
		Request request = null;
		synchronized (this) {
			request = findRequest(reqId);
		}
		return request;
	}
	
	// Find request by id
	private Request findRequest(String reqId)
	{
		Request request = null;
		// Returns null for a null or empty id, or when the cache is null. Otherwise returns the
		// first match.
		if(!TextUtils.isEmpty(reqId) && parentRequests!=null) {
			Iterator<Request> iterator = parentRequests.iterator();
			while(iterator.hasNext()) {
				Request tempReq = iterator.next();
				if(reqId.equals(tempReq.getId())) {
					request = tempReq;
					break;
				}
			}
		}
		return request;
	}
	
	// Clear all memory cache when the data is unvalid
	public void clearDataCache() {
		synchronized (this) {
			// Avoid to save invalid data
			parentRequests = null;
			mParentRequestsOpt = null;
		}
		return;
	}
	
	public void deleteLocalParentRequest(List<Request> reqList) {
		assert(reqList!= null && !reqList.isEmpty());
		synchronized (this) {
			// Deleting the requests from DB
			RequestDao reqDao = 
					SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getRequestDao();
			// All rows are deleted in one DB transaction, then the same entries are dropped from
			// the cache.
			reqDao.deleteInTx(reqList);
			
			parentRequests.removeAll(reqList);
		}
		return;
	}
}
