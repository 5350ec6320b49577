/*
 * Runs Bluetooth anti-lost monitoring for stored watches whose check switch is "0", plus any
 * address the scan page sets. While nothing is connected, a background loop wakes every 8 seconds
 * to turn the adapter on, restart LE scanning, and bind or unbind UartService. The binding
 * callback then asks UartService to connect. Connect, disconnect and RSSI results come back as
 * local broadcasts. A connection starts a 200 ms RSSI polling thread, a weak average over 15
 * readings raises an alert, and a disconnect while connected raises one alert.
 */
package com.evvebex.sunflower.service;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.AlertDialog;
import com.evvebex.sunflower.dao.Blutooth;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.BlutoothOpt;
import com.evvebex.sunflower.utils.ExToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 *
 * @ClassName: BlutoothDetectService.java
 * @Description: 蓝牙防丢
 * 使用蓝牙4.0的扫描接口，需要API 18及以上
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class BlutoothDetectService extends Service {
	private final static String TAG = "BlutoothDetectService";

	/**
	 * Static so that the static helpers and LocalBinder reach the same UartService; set in
	 * onServiceConnected and cleared on disconnect broadcasts, service loss and onDestroy.
	 */
	private static UartService mService = null;
	/**
	 * True from a connected broadcast until a disconnect, an unsupported-UART broadcast or
	 * disconnect(); it ends the RSSI polling loop and lets only the first disconnect raise an
	 * alert.
	 */
	private static boolean connect = false;
	private BluetoothAdapter mBluetoothAdapter;
	List<Integer> lastRssiList = new ArrayList<Integer>();
	/**
	 * 蓝牙RSSI与距离防丢的值
	 */
	private final static int RSSILIMIT_5_METRES = -90;
	private final static int RSSILIMIT_15_METRES = 0;
	//RSSI下限，低于此值的读数视为无效
	private final static int RSSILIMIT_FAR_FAR_AWAY = -99;
	/**
	 * Threshold compared with the 15-reading average in judgeFarAway; this class never reassigns
	 * it, so it stays at -90.
	 */
	private int RSSI_LIMIT = RSSILIMIT_5_METRES;

	private User mUser;

	private static final int VIBRATE_TIME = 1000;
	private boolean flgCheckLost = true; //防真丢开关，默认是打开的
	
	/**
	 * Volatile because the scan loop, RSSI threads and scan callback read it off the main thread;
	 * onDestroy sets it to stop them.
	 */
	private volatile boolean exit = false;
	
	/**
	 * Records whether mServiceConnection is bound; service_init reads it to choose between binding
	 * and unbinding.
	 */
	private boolean serviceConnect =false;


	/**
	 * Empty means there is no scan-page request; a non-empty MAC forces Bluetooth on and scanning
	 * even when no stored device has its switch on.
	 */
	private static String mAdressOnScanPag="";
	public static UartService getUartService(){
		return mService;
	}

	//这个方法仅供扫描蓝牙页面扫描蓝牙使用
	public synchronized static void setOnScanAddress(String address) {
		mAdressOnScanPag = address;
	}
	//清除扫描蓝牙页面的扫描的蓝牙的MAC
	public synchronized static void clearOnScanAddress() {
		mAdressOnScanPag = "";
	}
	// 断开指定设备的连接
	public synchronized static void stopBluetoothDevice(String address){
		if(mService != null){
			(mService).disconnect(address);
		}
	}


	private void fetchMacAddress(){
	}

	@Override
	public void onCreate() {
		super.onCreate();
		LocalBroadcastManager.getInstance(this).registerReceiver(mConnectReceiver, makeGattUpdateIntentFilter());
		// Runs until onDestroy sets exit, sleeping 8000 ms between passes; an interrupt only cuts
		// one sleep short.
		new Thread(new Runnable() {
			@Override
			public void run() {
				while(!exit){
					boolean needOpenBlutooth = false;// 需要打开蓝牙的标志位
					// Without a scan-page address, Bluetooth is needed only if some stored device
					// has check switch "0"; the first match is enough.
					if(TextUtils.isEmpty(mAdressOnScanPag)){
						List<Blutooth> blutooths = BlutoothOpt.getInstance().getLocalBlutooths();
						for (Blutooth blutooth : blutooths) {
							if("0".equals(blutooth.getCheck_switch())){
								needOpenBlutooth = true;
								break;
							}
						}
					}else{ //当扫描蓝牙页面人为的要求去搜索蓝牙和MAC
						needOpenBlutooth = true;
					}
					if(needOpenBlutooth){
						// checkBluetooth also refreshes mBluetoothAdapter for the scan step below;
						// enable() returns before the radio is on, so scanning may only start on a
						// later pass.
						if (!checkBluetooth()) {
							BluetoothAdapter bleAdapter = BluetoothAdapter.getDefaultAdapter();
							if(bleAdapter != null){
								bleAdapter.enable();
							}
						}
					}

					if(!connect && needOpenBlutooth){
						fetchMacAddress();
						// Stopping before starting means each pass restarts the scan with the one
						// callback; a missing or disabled adapter is dropped, so onDestroy skips
						// stopping a scan on it.
						if(mBluetoothAdapter != null  && mBluetoothAdapter.isEnabled()){
							mBluetoothAdapter.stopLeScan(mLeScanCallback);
							Log.d(TAG, "开始扫描蓝牙设备...");
							mBluetoothAdapter.startLeScan(mLeScanCallback);
						}else{
							mBluetoothAdapter = null;
						}
						// service_init alternates: one pass binds UartService (which triggers a
						// connect attempt) and the next unbinds it, so while disconnected a fresh
						// attempt happens every other pass.
						service_init();
					}
					try {
						Thread.sleep(8000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	private void service_init() {
		// After onDestroy no new binding is made.
		if(exit){
			return;
		}
		if(serviceConnect){
			// unbindService throws if the connection is not bound, so the exception is ignored and
			// the flag is cleared either way.
			try {
				unbindService(mServiceConnection);
			} catch (Exception e) {
				// ignore
			}finally{
				serviceConnect =false;
			}
		}else{
			Intent bindIntent = new Intent(this, UartService.class);
			bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);
		}

	}


	@Override
	public void onDestroy() {
		// Set first so that the loops and callbacks stop acting while teardown runs.
		exit = true;
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mConnectReceiver);
		BluetoothAdapter adapter = mBluetoothAdapter;
		if(adapter != null){
			adapter.stopLeScan(mLeScanCallback);
		}
		try {
			unbindService(mServiceConnection);
		} catch (Exception e) {
			// ignore
		}finally{
			serviceConnect =false;
		}
		// Closing and clearing the static UartService makes the static accessors return null once
		// this service is gone.
		if(mService !=null){
			(mService).close();
			mService = null;
		}
		super.onDestroy();
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
		public void onLeScan(final BluetoothDevice device, int rssi, final byte[] scanRecord) {
			Log.d(TAG, "已搜索到未知蓝牙设备："+device.getAddress()+"需扫描设备："+mAdressOnScanPag);
			if(!exit){
				//如果当前扫描页面的设备搜索到了，不论是否已经配对都需要连接
				if(!TextUtils.isEmpty(mAdressOnScanPag)){
					if(mAdressOnScanPag.equals(device.getAddress())){
						Log.d(TAG, "已搜索到扫描页面的蓝牙设备，正在对接蓝牙信号...["+mAdressOnScanPag+"]");
						mBluetoothAdapter.stopLeScan(mLeScanCallback);
					}
				}
			}
		}
	};
	//UART service connected/disconnected
	private ServiceConnection mServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder rawBinder) {
			serviceConnect = true;
			// The binder comes from UartService, since service_init binds only to that class.
			mService = ((UartService.LocalBinder) rawBinder).getService();
			fetchMacAddress();
			boolean connectService = mService.initialize();
			if(connectService && !exit){
				List<Blutooth> blutooths = BlutoothOpt.getInstance().getLocalBlutooths();
				// Only the first stored device with check switch "0" is connected; if its MAC is
				// empty the loop still stops, and no stored device is connected.
				for (Blutooth blutooth : blutooths) {
					if("0".equals(blutooth.getCheck_switch())){
						if(!TextUtils.isEmpty(blutooth.getMac_address())){
							mService.connect(blutooth.getMac_address());
							Log.d(TAG, "正在连接蓝牙设备...["+blutooth.getMac_address()+"]");
						}
						break;
					}
				}
				// The scan-page address is connected in addition to that stored device.
				if(!TextUtils.isEmpty(mAdressOnScanPag)){
					mService.connect(mAdressOnScanPag);
					Log.d(TAG, "正在扫描页面连接蓝牙设备...["+mAdressOnScanPag+"]");
				}
			}
			Log.d(TAG, "onServiceConnected mService= " + mService);
			// initialize() runs a second time whatever the first result was; here it is used only
			// to log a failure.
			if (!mService.initialize()) {
				Log.e(TAG, "Unable to initialize Bluetooth");
			}
		}

		public void onServiceDisconnected(ComponentName classname) {
			serviceConnect = false;
			// With mService null, RSSI threads and the static helpers skip their calls until the
			// next binding.
			mService = null;
		}
	};

	/**
	 * BroadcastReceiver to handle GATT actions events
	 */
	private BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {
		@Override		
		public  void onReceive(final Context context, final Intent intent) {
			final String action = intent.getAction();
			if(action.equals("com.oudmon.applib.utils.ACTION_GATT_CONNECTED")){
				final String address = intent.getStringExtra("com.blue.bluetooth.le.ACTION_MAC_ADDRESS");
				Log.d(TAG, "恭喜，已连接上设备："+ address);
				connect = true;
				// Each connected broadcast starts its own thread, which asks UartService for RSSI
				// every 200 ms until connect turns false or exit is set.
				new Thread(new Runnable() {
					@Override
					public void run() {
						while (connect && !exit) {
							Log.d(TAG, "读取RSSI：" + address);
							try {
								// Copied to a local because mService can be set to null on the
								// main thread between the check and the call.
								UartService service = mService;
								if(service != null){
									service.readRssi(address);
								}
								Thread.sleep(200);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
				}).start();
			}else if(action.equals("com.oudmon.applib.utils.ACTION_GATT_DISCONNECTED")){
				// UartService is closed on any disconnect, so the loop's next binding must get it
				// and initialize it again.
				if(mService != null){
					mService.close();
					mService = null;
				}
				if(connect){
					Log.d(TAG, "蓝牙断开");
					connect = false; //防止多次报警
					// The address extra picks which stored device the alert names and checks.
					String address = intent.getStringExtra("com.blue.bluetooth.le.ACTION_MAC_ADDRESS");
					farawayAlert(address);
				}
			}else if(action.equals("com.oudmon.applib.utils.ACTION_GATT_SERVICES_DISCOVERED")){
			}else if(action.equals("com.oudmon.applib.utils.ACTION_DATA_AVAILABLE")){
			}else if (action.equals("com.oudmon.applib.utils.DEVICE_DOES_NOT_SUPPORT_UART")){
				// Clearing connect stops any RSSI polling thread and lets the scan loop try again.
				connect = false;
			}else if(action.equals("com.blue.bluetooth.le.ACTION_RSSI")){
				String data = intent.getStringExtra("com.blue.bluetooth.le.ACTION_RSSI");
				Log.d(TAG, data);
				if(connect){
					String address  = intent.getStringExtra("com.blue.bluetooth.le.ACTION_MAC_ADDRESS");
					int r = Integer.valueOf(data);
					//rssi 超过极小值才认为是有效值
					if(r >= RSSILIMIT_FAR_FAR_AWAY && r<=-50){
						if(judgeFarAway(address, r)){
							Log.d(TAG, "蓝牙脱离");
							farawayAlert(address);
						}
					}
				}
			}
		}
	};

	/**
	 * @Title: makeGattUpdateIntentFilter
	 * @Description: make a filter that can receive some action opt.
	 * @return
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		// Lists the same six actions the receiver checks; an action left out here never reaches
		// it.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.oudmon.applib.utils.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.oudmon.applib.utils.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.oudmon.applib.utils.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.oudmon.applib.utils.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.oudmon.applib.utils.DEVICE_DOES_NOT_SUPPORT_UART");
		intentFilter.addAction("com.blue.bluetooth.le.ACTION_RSSI");
		return intentFilter;
	}

	/**
	 * Returns true only when a default adapter exists and is enabled; without an adapter it shows
	 * a toast, on each loop pass that needs Bluetooth.
	 */
	private boolean checkBluetooth() {
		boolean result = false;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			ExToast.getInstance().show(getString(R.string.anti_lost_bluetooth_unavailable));
		} else if (mBluetoothAdapter.isEnabled()) {
			result = true;
		}

		return result;
	}

	/**
	 * Per-address buffers of valid RSSI readings, filled and cleared by judgeFarAway.
	 */
	Map<String,List<Integer>> addresses = new HashMap<String, List<Integer>>();

	/**
	 * Synchronized because the buffers are shared map state; it returns true only on the call that
	 * completes a window of 15 readings.
	 */
	private synchronized boolean judgeFarAway(String address,int newDistance) {
		boolean second = false;
		List<Integer> lastRssiList = addresses.get(address);
		if(lastRssiList == null){
			lastRssiList = new ArrayList<Integer>();
			addresses.put(address, lastRssiList);
		}
		lastRssiList.add(newDistance);
		if (lastRssiList.size() >= 15) { //取连续15次的均值
			int totalDistan = 0;
			for (int distan : lastRssiList) {
				totalDistan += distan;
			}
			// Integer division truncates toward zero: fifteen readings summing to -1372 give -91,
			// which is at or below -90 and counts as far; readings averaging -85 do not.
			int mAvaerageDistan = totalDistan / lastRssiList.size();
			Log.d(TAG, "mAvaerageDistan:" + mAvaerageDistan);
			if(lastRssiList.size()>0){
				// Clearing makes windows non-overlapping, so the next verdict needs 15 fresh
				// readings, about 3 s at one reading per 200 ms poll.
				lastRssiList.clear();
			}
			if ((mAvaerageDistan <= RSSI_LIMIT && RSSI_LIMIT == RSSILIMIT_5_METRES)
					|| mAvaerageDistan<RSSILIMIT_FAR_FAR_AWAY
					|| mAvaerageDistan == 0) {//第一级
				second = true;
			}
			// Even a far average is ignored while the anti-lost flag is off or the service is
			// exiting.
			second = second && flgCheckLost && !exit;
		}
		return second;
	}

	/**
	 * Returns without alerting for an empty address, an unknown device, a check switch other than
	 * "0", or while an AlertDialog instance already exists, so one alert shows at a time.
	 */
	public void farawayAlert(String mac_address) {
		if(TextUtils.isEmpty(mac_address)){
			return;
		}
		Blutooth blutooth = BlutoothOpt.getInstance().findLocalBlutooth(mac_address);
		if(blutooth == null){
			return;
		}
		if(!"0".equals(blutooth.getCheck_switch())){
			return;
		}
		if (AlertDialog.mInstance != null) {
			return;
		}
		int distance = 15;
		// Only the message text depends on this; detection always uses RSSI_LIMIT. As on the anti-lost
		// screen, only "1" is the far distance: a device stored before any choice is near.
		if(!"1".equals(blutooth.getCheck_distance())){
			distance = 5;
		}else{
			distance = 15;
		}
		// Besides the message, the extras carry time, title and warning type;
		// FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a Service
		// context.
		Intent i = new Intent();
		i.putExtra("time", 1);
		String name = blutooth.getName();
		i.putExtra("msg",(TextUtils.isEmpty(name)? "" :("\""+name+"\"的")) +"手表可能在您"+distance+"米之外，请注意防丢！");
		i.putExtra("title", "蓝牙防丢提醒");
		i.putExtra("type", "type_warning");
		i.setClass(BlutoothDetectService.this, AlertDialog.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);

		Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		vibrator.vibrate(VIBRATE_TIME);

	}

	private final IBinder mBinder = new LocalBinder();

	public class LocalBinder extends Binder {
		/**
		 * Returns null while UartService is unbound, or after a disconnect broadcast has closed
		 * it.
		 */
		public UartService getService() {
			return mService;
		}
	}

	/**
	 * Clearing connect ends RSSI polling, and a disconnect broadcast that follows raises no alert.
	 */
	public static void disconnect(){
		connect = false;
	}
}
