/*
 * Shows a Bluetooth anti-lost screen for one watch, identified by a MAC address taken from intent
 * extras, and draws a rotating radar with a pulsing point. onCreate hands the address to
 * BlutoothDetectService, loads the saved settings for that address, and then registers a local
 * broadcast receiver for connection-state and RSSI actions. In-range RSSI readings are collected
 * in batches of 15, and each batch's average decides where the point sits and what the label says.
 * Two toggles and a radio group save the stored Blutooth record through BlutoothOpt, and the find
 * toggle writes commands through UartService only when a channel to the device exists. onDestroy
 * unregisters the receiver, sends the stop command and, unless lost-checking is on, stops scanning
 * and disconnects.
 */
package com.evvebex.sunflower.activity.manage;

import android.annotation.TargetApi;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.AlertDialog;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.Blutooth;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.BlutoothOpt;
import com.evvebex.sunflower.service.BlutoothDetectService;
import com.evvebex.sunflower.service.UartService;

import java.util.ArrayList;
import java.util.List;

/**
 * One handler serves both toggle buttons and another serves the distance radio group, so the
 * activity registers itself as the listener for all three.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
public class WatchBlutoothAntiLostActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "WatchBlutoothAntiLostActivity";
	private User mUser;
	/**
	 * Fallback address, used only when neither intent extra supplies one.
	 */
	private String mDeviceAddress = "61:D2:EF:49:78:E7";
	private ImageView iv_radar_scanner;
	private ImageView ivPoint;
	private TextView label;
	protected RotateAnimation rotateAnim;
	protected TranslateAnimation translateAnim;
	private ToggleButton toggleButtonCheckLost;
	private ToggleButton toggleButtonFind;
	private boolean blueCheckable = false;
	/**
	 * Set in onDestroy so that judgeFarAway stops reporting far-away results once the screen is
	 * closing.
	 */
	private boolean exit = false;
	/**
	 * RSSI thresholds in dBm: the near setting uses -88 and the far setting uses 0, and
	 * judgeFarAway can only return true while the near limit is selected.
	 */
	private static final int RSSILIMIT_5_METRES = -88;
	private static final int RSSILIMIT_15_METRES = 0;
	private int rssiLimit = RSSILIMIT_5_METRES;
	/**
	 * Holds the RSSI readings since the last batch and is cleared every 15 readings.
	 */
	List<Integer> lastRssiList = new ArrayList<Integer>();
	private static final int VIBRATE_TIME = 1000;
	/**
	 * Average RSSI of the last full batch; it stays 0 until 15 readings arrive, which selects the
	 * 5-metre branch in the receiver.
	 */
	private int mAvaerageDistan = 0;
	private RadioGroup rg_distance;
	private Blutooth blutooth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_anti_lost_watch);
		String address = getIntent().getStringExtra("item_mac_address");
		if (TextUtils.isEmpty(address)) {
			address = mDeviceAddress;
		}
		mDeviceAddress = address;

		mUser = (User) getIntent().getSerializableExtra("item");
		if (mUser != null) {
			// When a user is passed in, that user's bt_id replaces any address taken from the
			// extras.
			mDeviceAddress = mUser.getBt_id();
			if (!TextUtils.isEmpty(mDeviceAddress)) {
				// 每两个字符插入一个冒号，组成MAC地址格式
				StringBuilder stringB = new StringBuilder();
				// Adds a colon after every odd index except the last, so "AABBCCDDEEFF" becomes
				// "AA:BB:CC:DD:EE:FF"; the result is uppercased so that it matches the addresses
				// compared in the receiver.
				for (int i = 0; i < mDeviceAddress.length(); i++) {
					stringB.append(mDeviceAddress.charAt(i));
					if (i % 2 != 0 && i != mDeviceAddress.length() - 1)
						stringB.append(":");
				}
				mDeviceAddress = stringB.toString().trim().toUpperCase();
			}

		}

		// Done before initData so that the service and the stored record both use the same
		// formatted address.
		BlutoothDetectService.setOnScanAddress(mDeviceAddress);// 设置监听的蓝牙设备地址
		initView();
		initData();
		// Asks the adapter to turn Bluetooth on if it is off.
		checkBluetooth();

		// Registered after initView because the handlers write to label and ivPoint.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				mConnectReceiver, makeGattUpdateIntentFilter());
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				label.setText(getString(R.string.anti_lost_conn_scanning));

			}
		});
	}

	/**
	 * Must list every action the receiver branches on, or those broadcasts never reach it.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.oudmon.applib.utils.ACTION_GATT_CONNECTED");
		intentFilter.addAction("com.oudmon.applib.utils.ACTION_GATT_DISCONNECTED");
		intentFilter.addAction("com.oudmon.applib.utils.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter.addAction("com.oudmon.applib.utils.ACTION_DATA_AVAILABLE");
		intentFilter.addAction("com.oudmon.applib.utils.DEVICE_DOES_NOT_SUPPORT_UART");
		intentFilter.addAction("com.blue.bluetooth.le.ACTION_RSSI");
		return intentFilter;
	}

	private BroadcastReceiver mConnectReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals("com.oudmon.applib.utils.ACTION_GATT_CONNECTED")) {

				label.setText(getString(R.string.anti_lost_conn_open_channel));

			} else if (action.equals("com.oudmon.applib.utils.ACTION_GATT_DISCONNECTED")) {
				// On disconnect the point's current layout params are set again unchanged and the
				// label returns to the scanning text.
				FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivPoint
						.getLayoutParams();
				ivPoint.setLayoutParams(lp);
				label.setText(getString(R.string.anti_lost_conn_scanning));

			} else if (action.equals("com.oudmon.applib.utils.ACTION_GATT_SERVICES_DISCOVERED")) {
				label.setText(getString(R.string.anti_lost_conn_discovered));

			} else if (action.equals("com.oudmon.applib.utils.ACTION_DATA_AVAILABLE")) {
				// 数据不做处理
			} else if (action
					.equals("com.oudmon.applib.utils.DEVICE_DOES_NOT_SUPPORT_UART")) {
				label.setText(getString(R.string.anti_lost_conn_not_suport));

			} else if (action.equals("com.blue.bluetooth.le.ACTION_RSSI")) {

				Log.d("TTTT",
						intent.getStringExtra("com.blue.bluetooth.le.ACTION_RSSI"));

				String rssi = intent.getStringExtra("com.blue.bluetooth.le.ACTION_RSSI");
				String address = intent
						.getStringExtra("com.blue.bluetooth.le.ACTION_MAC_ADDRESS");
				// Only RSSI broadcasts for this activity's device are handled, and the comparison
				// is exact and case-sensitive.
				if (mDeviceAddress.equals(address)) {
					int rssiInt = Integer.valueOf(rssi);
					// Records whether a data channel to this device currently exists.
					if (BlutoothDetectService.getUartService() != null
							&& BlutoothDetectService.getUartService()
									.hasChannel(mDeviceAddress)) {
						blueCheckable = true;
					} else {
						blueCheckable = false;

					}
					// Only readings from -99 to -50 inclusive are used; other values change the
					// label to scanning, and only when no channel exists.
					if (rssiInt >= -99 && rssiInt <= -50) { // 收到正确信号
						judgeFarAway(rssiInt);

						FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) ivPoint
								.getLayoutParams();
						int distance;
						// For example, a batch average of -95 falls in the middle branch, and a
						// reading of -80 then gives topMargin 300 + (-10)*10 = 200; with an
						// average of -70 and a reading of -60 the last branch gives topMargin 350.
						// The first branch leaves topMargin as it was.
						if (mAvaerageDistan < -99) {
							lp.leftMargin = -30;
							distance = 15;
						} else if (mAvaerageDistan < -90) {
							lp.leftMargin = 30;
							distance = 15;
							lp.topMargin = 300 + (rssiInt + 70) * 10;
						} else {
							distance = 5;
							lp.leftMargin = 0;
							lp.topMargin = 350 + (rssiInt + 60) * 10;
						}

						ivPoint.setLayoutParams(lp);
						label.setText("蓝牙已连接\"" + (mUser != null ? mUser.getName() : mDeviceAddress)
								+ "\"，距离" + distance + "米内");

					} else {
						if (BlutoothDetectService.getUartService() != null) {
							// 信号异常
							if (!BlutoothDetectService.getUartService()
									.hasChannel(mDeviceAddress)) {
								label.setText(getString(R.string.anti_lost_conn_scanning));
							}
						}else{
							label.setText(getString(R.string.anti_lost_conn_scanning));
						}

					}
				}
			}
		}
	};

	/**
	 * Adds a reading, and once 15 are held it stores their integer average and clears the list.
	 * For example, readings summing to -1335 give -89, which is at or below -88, so the result is
	 * true, but only under the near limit and before exit is set.
	 */
	private synchronized boolean judgeFarAway(int newDistance) {
		lastRssiList.add(newDistance);

		if (lastRssiList.size() >= 15) {
			int countDistance = 0;
			for (int rssiValue : lastRssiList) {
				countDistance += rssiValue;
			}
			int averageDistance = countDistance / lastRssiList.size();
			mAvaerageDistan = averageDistance;
			lastRssiList.clear();
			if (averageDistance <= rssiLimit
					&& RSSILIMIT_5_METRES == rssiLimit && !exit) {
				return true;
			}
		}
		return false;
	}
	

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistered first so no broadcast updates views while the activity is being torn down.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mConnectReceiver);
		exit = true;

		findOrderClose();

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}

		// With lost-checking on, the scan address and connection are kept after this screen
		// closes; with it off, both are released.
		if (!toggleButtonCheckLost.isChecked()) {
			BlutoothDetectService.clearOnScanAddress();
			BlutoothDetectService.stopBluetoothDevice(mDeviceAddress);
			BlutoothDetectService.disconnect();
		}
		try {
			Thread.sleep(1000);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * The check switch is stored inverted: checked saves "0" and unchecked saves "1", which
	 * matches how initData reads it. Every change is written to the database together with the
	 * user's name.
	 */
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		if (buttonView.equals(toggleButtonCheckLost)) {
			if (isChecked) {
				if (blutooth != null)
					blutooth.setCheck_switch("0");
			} else {
				if (blutooth != null)
					blutooth.setCheck_switch("1");
			}
			if (blutooth != null) {
				if (mUser != null)
					blutooth.setName(mUser.getName());
				BlutoothOpt.getInstance().updateDataToDb(blutooth);
			}
		} else if (buttonView.equals(toggleButtonFind)) {

			// Find commands are only sent when a channel exists. Otherwise a toast is shown and
			// the toggle is reverted with its listener removed, so the revert does not run this
			// handler again.
			UartService mService = BlutoothDetectService.getUartService();
			if (mService != null && mService.hasChannel(mDeviceAddress)) {
				if (isChecked) {
					findOrder();
				} else {
					findOrderClose();
				}
			} else {
				Toast.makeText(this, "蓝牙数据通道正在建立，请稍候...",
						Toast.LENGTH_SHORT).show();

				toggleButtonFind.setOnCheckedChangeListener(null);
				toggleButtonFind.setChecked(!isChecked);
				toggleButtonFind.setOnCheckedChangeListener(this);

			}
		}
	}

	/**
	 * Sends the start command to this device; the stop command below differs only in its last
	 * byte, and neither is sent when no UartService exists.
	 */
	private void findOrder() {
		byte[] command = { 0x4a, 0x57, 0x54, 0x58, 0x0a };
		UartService mService = BlutoothDetectService.getUartService();
		if (mService != null) {
			mService.writeValue(mDeviceAddress, command);
		}
	}

	private void findOrderClose() {
		byte[] command = { 0x4a, 0x57, 0x54, 0x58, 0x0b };
		UartService mService = BlutoothDetectService.getUartService();
		if (mService != null) {
			mService.writeValue(mDeviceAddress, command);
		}
	}

	/**
	 * Shows the warning dialog and vibrates for VIBRATE_TIME ms, but only when no AlertDialog
	 * instance is open, so alerts do not stack. The distance in the message follows the selected
	 * limit, 5 or 15 metres.
	 */
	public void farawayAlert() {
        if(AlertDialog.mInstance==null){
        	int distance = RSSILIMIT_5_METRES == rssiLimit ? 5
					: 15;
            Intent intentTip = new Intent();
            intentTip.putExtra("time", 1);
            intentTip.putExtra("msg", "手表蓝牙丢失，距离可能在"+distance+"米之外，请注意防丢！");
            intentTip.putExtra("title", "提醒");
            intentTip.putExtra("type", "type_warning");
            intentTip.setClass(this, AlertDialog.class);
            // A new-task flag is set on the dialog's intent.
            intentTip.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intentTip);

            Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
            vibrator.vibrate(VIBRATE_TIME);
        }
	}

	public void back(View view) {
		finish();
	}

	/**
	 * Stores a connection state under "connect_state" in the private "UserInfo" preferences;
	 * getConnState reads it back and returns 0 when nothing has been saved.
	 */
	protected void saveConnState(int data) {
		SharedPreferences spf = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		spf.edit().putInt("connect_state", data).commit();
	}

	protected int getConnState() {
		SharedPreferences spf = getSharedPreferences("UserInfo",
				Context.MODE_PRIVATE);
		return spf.getInt("connect_state", 0);
	}

	/**
	 * Must run before initData, which sets the toggles and radio group found here; initAnim in
	 * turn needs the two image views looked up first.
	 */
	private void initView() {
		label = (TextView) findViewById(R.id.tv_distance_tip);
		iv_radar_scanner = (ImageView) findViewById(R.id.iv_radar_scanner);
		ivPoint = (ImageView) findViewById(R.id.iv_radar_point);
		initAnim();

		toggleButtonFind = (ToggleButton) findViewById(R.id.tb_blutooth_find_watch);
		toggleButtonFind.setOnCheckedChangeListener(this);
		toggleButtonCheckLost = (ToggleButton) findViewById(R.id.iv_switch_close_phonecall);
		toggleButtonCheckLost.setOnCheckedChangeListener(this);

		rg_distance = (RadioGroup) findViewById(R.id.rg_distance);
		rg_distance.setOnCheckedChangeListener(this);
		TextView actionBarTitle = (TextView) findViewById(R.id.title);
		actionBarTitle.setText(getString(R.string.blue_protects));
	}

	/**
	 * Loads the stored record for this address, or creates an unsaved one. Listeners are removed
	 * while the saved state is applied, so loading does not trigger the handlers that write the
	 * record back.
	 */
	private void initData() {
		blutooth = BlutoothOpt.getInstance()
				.findLocalBlutooth(mDeviceAddress);
		if (blutooth == null) {
			blutooth = new Blutooth();
			blutooth.setMac_address(mDeviceAddress);
		}
		if (blutooth != null) {
			toggleButtonCheckLost.setOnCheckedChangeListener(null);
			if ("0".equals(blutooth.getCheck_switch())) {
				toggleButtonCheckLost.setChecked(true);
			} else {
				toggleButtonCheckLost.setChecked(false);
			}
			toggleButtonCheckLost.setOnCheckedChangeListener(this);

			rg_distance.setOnCheckedChangeListener(null);
			if ("1".equals(blutooth.getCheck_distance())) {
				rg_distance.check(R.id.check_button_far);
			} else {
				rg_distance.check(R.id.check_button_near);
			}
			rg_distance.setOnCheckedChangeListener(this);
		}
	}

	/**
	 * The radar turns once every 2 s, linearly and without end. The point pulses between scale 1
	 * and 1.5 because each scale animation starts the other when it ends, giving a 2 s cycle.
	 */
	private void initAnim() {

		rotateAnim = new RotateAnimation(0f, 360f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateAnim.setDuration(2000);
		rotateAnim.setFillAfter(true);
		rotateAnim.setInterpolator(new LinearInterpolator());
		rotateAnim.setRepeatCount(Animation.INFINITE);
		rotateAnim.setRepeatMode(Animation.RESTART);
		rotateAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

			}
		});
		iv_radar_scanner.startAnimation(rotateAnim);

		final ScaleAnimation scalAnimationZoomOut = new ScaleAnimation(1f,
				1.5f, 1f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		final ScaleAnimation scalAnimationZoomIn = new ScaleAnimation(1.5f, 1f,
				1.5f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);

		scalAnimationZoomOut.setDuration(1000);
		scalAnimationZoomOut.setRepeatCount(0);

		scalAnimationZoomIn.setDuration(1000);
		scalAnimationZoomIn.setRepeatCount(0);

		scalAnimationZoomIn.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {

				ivPoint.startAnimation(scalAnimationZoomOut);
			}
		});

		scalAnimationZoomOut.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				ivPoint.startAnimation(scalAnimationZoomIn);
			}
		});

		ivPoint.startAnimation(scalAnimationZoomOut);

	}

	/**
	 * 检查蓝牙，未开启时尝试开启
	 */
	private boolean checkBluetooth() {
		// Returns true only when an adapter exists and is already on. If it is off, enable() is
		// requested and the method returns false.
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		if (mBluetoothAdapter != null) {
			if (!mBluetoothAdapter.isEnabled()) {
				mBluetoothAdapter.enable();
				return false;
			}

			return true;
		}
		return false;
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
		case R.id.check_button_near:// 近程
			rssiLimit = RSSILIMIT_5_METRES;
			if (blutooth != null)
				blutooth.setCheck_distance("0");
		    break;
		case R.id.check_button_far:// 远程
			rssiLimit = RSSILIMIT_15_METRES;
			if (blutooth != null)
				blutooth.setCheck_distance("1");

			break;
		default:
			
			break;
		}

		// Every radio change, including the default case, saves the record, with the user's current
		// name when a user is present.
		if (blutooth != null) {
			if (mUser != null)
				blutooth.setName(mUser.getName());
			BlutoothOpt.getInstance().updateDataToDb(blutooth);
		}
	}
}
