/*
 * Caches Bluetooth device records, found by MAC address, in a list loaded from the database when
 * the singleton is built. Lookups search only that list. updateDataToDb writes a record to the
 * database and mirrors it in the list: an update when the MAC is already cached, an insert
 * otherwise. Methods lock on the instance. clearDataCache drops the list and the singleton, so the
 * next getInstance reloads from the database.
 */
package com.evvebex.sunflower.model.opt;

import android.text.TextUtils;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Blutooth;
import com.evvebex.sunflower.dao.BlutoothDao;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BlutoothOpt {

	private static BlutoothOpt blutoothOpt = null;
	public String reqType = "parent";
	public List<Blutooth> blutooths = null;
	
	public static synchronized BlutoothOpt getInstance() {
		if (blutoothOpt == null) {
			blutoothOpt = new BlutoothOpt();
		}
		return blutoothOpt;
	}

	private BlutoothOpt() {
		getLocalBlutooths();
	}
	
	/**
	 * Each call replaces the cached list with a fresh copy of every stored row.
	 */
	public List<Blutooth> getLocalBlutooths(){
		synchronized (this){
			BlutoothDao reqDao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getBlutoothDao();
			blutooths = new ArrayList<Blutooth>(reqDao.queryBuilder().list());
			
		}
		return blutooths;		
	}
	
	public Blutooth findLocalBlutooth(String mac_address){
		synchronized(this){
			Blutooth blutooth = findblutooth(mac_address);
			
			return blutooth;
		}
	}
	
	/**
	 * Returns the first entry with an equal MAC. A null or empty MAC, or no loaded list, gives
	 * null. Callers hold the instance lock.
	 */
	private Blutooth findblutooth(String mac_address){
		
		Blutooth blutooth = null;
		
		if (!TextUtils.isEmpty(mac_address)){
			if (blutooths != null){
				Iterator<Blutooth> it = blutooths.iterator();
				while (it.hasNext()){
					Blutooth tempReq = it.next();
					if (mac_address.equals(tempReq.getMac_address())){
						blutooth = tempReq;
						break;
					}
				}
			}
		}
		return blutooth;
	}

	public void clearDataCache() {
		synchronized (this) {
			blutooths = null;
			blutoothOpt = null;
		}
	}
	
	/**
	 * Whether a record exists is decided by the cached list, not the database. When updating, the
	 * matching cached entry is swapped for req. The break straight after the list changes keeps
	 * the iterator from advancing over the modified list. req and its MAC must not be null.
	 */
	public void updateDataToDb(Blutooth req)
	{
		synchronized (this){
			Blutooth temp = findblutooth(req.getMac_address());
			 BlutoothDao reqdao = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession().getBlutoothDao();
			if (temp != null){
				reqdao.update(req);
				for (Iterator<Blutooth> iterator = blutooths.iterator(); iterator.hasNext();) {
					Blutooth bt = iterator.next();
					if (bt.getMac_address().equals(req.getMac_address())){
						blutooths.remove(bt);
						blutooths.add(req);
						
						break;
					}
				}
			}
			else{
				reqdao.insert(req);
				blutooths.add(req);
			}
		}
	}
}
