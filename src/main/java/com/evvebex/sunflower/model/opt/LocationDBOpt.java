package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Location;
import com.evvebex.sunflower.dao.LocationDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

// Use to deal with location of students
public class LocationDBOpt{
	
	/**
	 * Cache of stored locations for every student, loaded from the DB on construction.
	 */
	private String TAG = "LocationDBManager";
	private List<Location> mlocations = null;
	
	private static LocationDBOpt mLocationDBOpt = null;
	
	// Private construction to avoid instance by new operators
	private LocationDBOpt() {
		getLocalLocations();
	}
	
	// Method get self instant 
	public static LocationDBOpt getInstance() {
		if(mLocationDBOpt == null) {
			mLocationDBOpt = new LocationDBOpt();
		}
		
		return mLocationDBOpt;
	}
	
	public void setLocalLocations(String studentId, List<Location> locations) {
		assert(studentId!= null);
		assert(locations!= null);
		LocationDao locationDao = 
				SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getLocationDao();	
		// Replace the new location list into local
			Iterator<Location> iterator = mlocations.iterator();
			while(iterator.hasNext()) {
				Location temp = iterator.next();
				if(studentId.equals(temp.getStudentId())) {
					iterator.remove();
				}
			}
			
			QueryBuilder<Location> qb = locationDao.queryBuilder();
	        DeleteQuery<Location> bd = qb.where(LocationDao.Properties.StudentId.eq(studentId)).
	        		buildDelete();
	        // The student's old rows are deleted before the new list is inserted in one
	        // transaction, so the DB holds only the new set.
	        bd.executeDeleteWithoutDetachingEntities();
	        locationDao.insertOrReplaceInTx(locations);
	        
	        mlocations.addAll(locations);
		
	}
	
	public List<Location> getLocalLocations() {
		if (mlocations == null) {
			LocationDao locationDao = 
					SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getLocationDao();	
			// Loads every location row, with no filter by student or user. greenDAO hands back an
			// immutable empty list when there are none, so the rows go into a list of our own.
			mlocations = new ArrayList<Location>(locationDao.loadAll());
		}
			
		return mlocations;
	}
	
	// Get locations by student ID
	public List<Location> getLocalLocationsById(String studentId) {
		// Always returns a new list, which is empty when the cache is null or no entry matches.
		// Changing that list does not change the cache.
		List<Location> ownerList = new ArrayList<Location> ();
		if(mlocations!=null) {
			Iterator<Location> iterator = mlocations.iterator();
			while(iterator.hasNext()) {
				Location temp = iterator.next();
				if(studentId.equals(temp.getStudentId())) {
					ownerList.add(temp);
				}
			}
		}
		return ownerList;
	}
	

	
	// Clear all memory cache when the data is unvalid
	public void clearDataCache() {
		synchronized (this) {
			// Avoid to save invalid data
			mlocations = null;
			mLocationDBOpt = null;
		}
		return;
	}
}
