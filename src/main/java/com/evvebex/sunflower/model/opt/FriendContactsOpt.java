package com.evvebex.sunflower.model.opt;

import android.util.Log;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.ContactDao;
import com.evvebex.sunflower.model.response.ContactGroup;
import com.evvebex.sunflower.model.response.ContactsListResponse;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.client.Response;

/**
 * Cache and network sync for the current user's friend contacts. Rows are told apart by the group
 * value held in conType.
 */
public class FriendContactsOpt {
	
	public String conType = "friend";
	
	public List<Contact> friendContacts = null;
	
	// Use a static object instance to handle all friend contacts operations
	private static FriendContactsOpt mFriendContactsOpt = null;
	
	// Private construction to avoid instance by new operators
	private FriendContactsOpt() {
		// Init and get friend contacts list
		getLocalFriendContacts();
	}
	
	// Method get self instant 
	public static FriendContactsOpt getInstance()
	{
		// Creates the instance on first use, or again after clearDataCache has reset it. The
		// constructor loads the list from the DB.
		if(mFriendContactsOpt == null) {
			mFriendContactsOpt = new FriendContactsOpt();
		}
		
		return mFriendContactsOpt;
	}
	
	// Method get the possible cache from memory or DB
	public List<Contact> getLocalFriendContacts() {
		// The DB is queried only while the cached list is null. Later calls return the same list
		// object, so changes made to it are shared.
		if(friendContacts == null) {
			synchronized(this) {
				// Using DB info to instant the friendContacts
				ContactDao condao = 
						SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getContactDao();	
				
				// Loads only rows whose group is conType and that belong to the logged-in user.
				List<Contact> list = condao.queryBuilder().
						where(ContactDao.Properties.Group.eq(conType),
								ContactDao.Properties.UserId.eq(SunflowerApplication.getInstance().getmUser().getId())).list();
				
				// Set the header info of each contact
				AllContactsOpt.setContactListHeader(list);
				friendContacts = list;
			}
		}
		return friendContacts;
	}
	
	// Add a new contact into local friendContacts list and DB
	public void addLocalFriendContact(Contact con) {
		// Fills in group, subgroup "00", header and owner before taking the lock.
		assert(con!= null && con.getName()!=null);
		con.setGroup(conType);
		con.setSubgroup_id("00");
		// Set the header info of the contact
		AllContactsOpt.setContactHeader(con);
		con.setUserId(SunflowerApplication.getInstance().getmUser().getId());
		synchronized (this) {
			if(friendContacts==null) {
				getLocalFriendContacts();
			}
			// If already exist, return
			for(Contact ct:friendContacts) {
				// Matching is by contactId. A contact that is already cached is neither added
				// again nor written to the DB.
				if(ct!=null && ct.getContactId().equals(con.getContactId())) {
					return;
				}
			}
			// Add the contact into friend contacts list
			friendContacts.add(con);
			// Add the contact into DB
			ContactDao condao = 
					SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getContactDao();
			condao.insertOrReplace(con);
		}
		return;
	}
	
	// Update contact info from local all friend contacts list and local DB
	public void updateLocalContact(Contact ct) {
		ct.setGroup(conType);
		synchronized (this) {
			if(friendContacts == null) {
				getLocalFriendContacts();
			}
			// Call the AllContactsOpt method to help do update
			AllContactsOpt.updateLocalContact(friendContacts, ct);
		}
	}
	
	// Get friend contacts from the network and update DB by GetCallback
	public void getFriendContacts(final NetworkHandler<ContactsListResponse> callback) {
		GetCallback getCallback = new GetCallback();
		getCallback.setNetworkCallback(callback);
		ClientHttpService.getContactsService().getMyContacts(conType, getCallback);
	}
	
	// Method DeleteCallback to delete friend contact
	public void deleteFriendContact(final Contact con, 
			final Callback<ResultResponse> callback) {
		DeleteCallback deleteCallback = new DeleteCallback();
		deleteCallback.setObject(con);
		deleteCallback.setNetworkCallback(callback);
		ClientHttpService.getContactsService().deleteContacts(
				con.getContactId(),deleteCallback);
	}
	
	class GetCallback extends OptCallback<ContactsListResponse> {
		
		@Override
		public void success(ContactsListResponse contactList, Response response) {
			// The DB and memory are refreshed before the listener runs, so the listener already
			// sees the new friendContacts.
			updateDataToDb(contactList);
			Log.d("Contact", "have friend size is " + friendContacts.size());
			super.success(contactList, response);
		}
	}
	
	class DeleteCallback extends OptCallback<ResultResponse> {
		@Override
		public void success(ResultResponse result, Response response) {
			// The contact stored with setObject is removed locally only after the server reports
			// success.
			deleteDataFromDb((Contact)getObject());
			super.success(result, response);
		}
	}
	
	// Clear all memory cache when the data is unvalid
	public void clearDataCache() {
		synchronized (this) {
			// Avoid to save invalid data
			friendContacts = null;
			// The next getInstance builds a new instance, which reloads from the DB.
			mFriendContactsOpt = null;
		}
		return;
	}
	
	// Method to update friend contacts list and DB by the latest contactList info
	private void updateDataToDb(ContactsListResponse contactList) {
		List<Contact> tempContacts = new ArrayList<Contact> ();
		// A null response leaves tempContacts empty, so the friend rows and the cached list are
		// both cleared.
		if(contactList!=null) {
			List<ContactGroup> contactGroups = contactList.getContacts();
			for(int j=0;j<contactGroups.size();j++) {
				ContactGroup ctgroup = contactGroups.get(j);
				String group = ctgroup.getGroup();
				String sub_id = "00";
				List<Contact> contacts = ctgroup.getPerson();
				// Keeps only groups equal to conType that have people. Each contact gets subgroup
				// "00", the same value addLocalFriendContact uses.
				if(group.equals(conType) && 
						contacts!=null && !contacts.isEmpty()) {
					// Set group info on the contacts
					// Call AllContactsOpt opt
					AllContactsOpt.setContactsCtx(contacts, group, sub_id);
					tempContacts.addAll(contacts);
				}
			}
		}
		// Replace the friend contacts in DB and memory with the new list
		synchronized (this) {	
			// Clear DB data and insert new data
			ContactDao condao = 
					SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getContactDao();
			// This delete matches on group only, not on user. The rows are then inserted again one
			// by one, and the new list replaces the cached one.
			condao.queryBuilder().where(ContactDao.Properties.Group.eq(conType)).buildDelete().executeDeleteWithoutDetachingEntities();
			for(int i=0;i<tempContacts.size();i++) {
				condao.insert(tempContacts.get(i));
			}
			friendContacts = tempContacts;
		}
	}
	
	
	// Delete contact from the list and DB
	public void deleteDataFromDb(Contact con) {
		synchronized (this) {
			ContactDao condao = 
					SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getContactDao();
			if(friendContacts != null) {
				friendContacts.remove(con);
			}
			// The DB delete matches on both group and contactId.
			condao.queryBuilder().
			where(ContactDao.Properties.Group.eq(conType),
					ContactDao.Properties.ContactId.eq(con.getContactId())).buildDelete().executeDeleteWithoutDetachingEntities();
		}
		return;
	}
}
