package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.dao.RequestDao;
import com.evvebex.sunflower.model.request.UpdateRequestsState;
import com.evvebex.sunflower.model.response.RequestsResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * Manager class of friend requests which deals with request data.
 */
public class FriendRequestsOpt {
	/**
	 * Cache of friend requests, identified by a type equal to reqType, for the current user.
	 */
	public String reqType = "contacts";
	
	public List<Request> friendRequests = null;
	
	// Use a static object instance to handle all friend requests operations
	private static FriendRequestsOpt mFriendRequestsOpt = null;
	
	// Private construction to avoid instance by new operators
	private FriendRequestsOpt() {
		// Init and get friend requests list
		getLocalFriendRequests();
	}
	
	// Method get self instant 
	public static FriendRequestsOpt getInstance() {
		if(mFriendRequestsOpt == null) {
			mFriendRequestsOpt = new FriendRequestsOpt();
		}
		
		return mFriendRequestsOpt;
	}
	
	// Method get the possible cache from memory or DB
	public List<Request> getLocalFriendRequests() {
		// The DB is read once while the cache is null. After that, the cached list is returned.
		if(friendRequests == null) {
			synchronized(this) {
				// Using DB info to instant the friendRequests
				RequestDao reqDao = 
						SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getRequestDao();
				
				List<Request> list = reqDao.queryBuilder().
						where(RequestDao.Properties.Type.eq(reqType),
								RequestDao.Properties.MasterId.eq(SunflowerApplication.getInstance().getmUser().getId())).list();
				
				friendRequests = new ArrayList<Request>(list);
			}
		}
		
		// Sort the request list by the timestamp for each request
		Collections.sort(friendRequests, new RequestSort());

		// Each call re-sorts the shared list in place, newest create_at first.
		return friendRequests;
	}
	
	// Add a new request into local and DB
	public void addLocalFriendRequest(Request req) {
		// The request is appended to the end of the list. It only moves into date order on the
		// next getLocalFriendRequests.
		assert(req!= null && req.getType().equals(reqType));
		req.setMasterId(SunflowerApplication.getInstance().getmUser().getId());
		synchronized (this) {
			// Add the request into friend requests list, dropping any cached copy with the same id
			Request existing = req.getId() == null ? null : findRequest(req.getId());
			if(existing != null) {
				friendRequests.remove(existing);
			}
			friendRequests.add(req);
			// Add/update the request into DB
			RequestDao reqdao = 
					SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getRequestDao();
			reqdao.insertOrReplace(req);
		}
		return;
	}
	
	// Update friend request list and DB
	public void updateLocalFriendRequest(Request req, String state) {
		synchronized (this) {
			// Find the request in friend requests list
			Request tempReq = findRequest(req.getId());
			// An id that is not cached is ignored, and nothing is written to the DB.
			if(tempReq!=null) {
				tempReq.setState(state);
				
				// Update the request into DB
				RequestDao reqdao = 
						SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getRequestDao();
				reqdao.insertOrReplace(tempReq);
			}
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
	
	// Update request from the network
	public void updateFriendRequest(Request req, UpdateRequestsState updateRequestsState,
			Callback<RequestsResponse> callback) {
		assert(req!=null && updateRequestsState != null);
		// Using a map in order to pass multiple parameters
		Map<String,Object> map = new HashMap<String, Object> ();
		// The keys "request" and "state" must match the ones UpdateCallback reads back.
		map.put("request", req);
		map.put("state", updateRequestsState);
		UpdateCallback updateCallback = new UpdateCallback();
		updateCallback.setObject(map);
		updateCallback.setNetworkCallback(callback);
		
		ClientHttpService.getRequestService().updateRequestsState(
				req.getId(), updateRequestsState, updateCallback);
	}
	
	// Update state into local db
	class UpdateCallback extends OptCallback<RequestsResponse> {
		@Override
		public void success(final RequestsResponse result, Response response) {
			// The local state changes only after the server accepts the update, and before the
			// listener is told.
			Map<String, Object> map = (Map<String, Object>) getObject();
			updateDataToDb((Request)map.get("request"), (UpdateRequestsState)map.get("state"));
			super.success(result, response);
		}
	}
	
	// Clear all memory cache when the data is unvalid
	public void clearDataCache() {
		synchronized (this) {
			// Avoid to save invalid data
			friendRequests = null;
			mFriendRequestsOpt = null;
		}
		return;
	}
	
	// Use to find the request by the id of request
	private Request findRequest(String reqId) {
		Request res = null;
		if(friendRequests!=null) {
			Iterator<Request> iterator = friendRequests.iterator();
			while(iterator.hasNext()) {
				Request temp = iterator.next();
				// There is no break, so if ids repeat, the last match wins. Returns null when the
				// cache is null or no id matches.
				if(reqId.equals(temp.getId())) {
					res = temp;
				}
			}
		}
		return res;
	}
	
	private void updateDataToDb(Request req, UpdateRequestsState updateRequestsState) {
		assert(req!=null && req.getType().equals(reqType));
		synchronized (this) {
			// Find the request in friend requests list
			Request tempReq = findRequest(req.getId());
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
	
	// Newest requests first
	class RequestSort implements Comparator<Request> {
        @Override
        public int compare(Request lhs, Request rhs) {
        	// The operands are swapped to get descending order. For example, a request created
        	// later compares as smaller and so sorts first.
        	return rhs.getCreate_at().compareTo(lhs.getCreate_at());
        }
	}
}
