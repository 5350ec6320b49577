/*
 * Remote-control menu whose entries open the eye protection, one-key control, time management and
 * watch alarm screens. Each onResume rereads the operating user's eye-protection settings and
 * supervision list, refreshes the status texts and caches those objects in fields. onClick passes
 * the cached objects on to the next screen. If there is no operating user on resume, the activity
 * finishes instead.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.EyeProtect;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.User;

import java.io.Serializable;
import java.util.List;

public class RemoteControlActivity extends BaseActivity implements
		View.OnClickListener {
	private User mUser;
	private Supervision mOneKeySupervision;
	private List<Supervision> mSupervisions;
	private EyeProtect mEyeProtect;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remote_control);
		mUser = SunflowerApplication.getInstance().getOperatingUser();
		initView();
	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(R.string.remote_control);
		findViewById(R.id.eye_protect).setOnClickListener(this);
		findViewById(R.id.onekey_control).setOnClickListener(this);
		findViewById(R.id.time_management).setOnClickListener(this);
		findViewById(R.id.remote_alarm).setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (SunflowerApplication.getInstance().getOperatingUser() == null) {
			finish();
		} else {
			updateEyesProtect();
			updateSupervision();
		}
	}

	/**
	 * 更新状况
	 */
	public void updateEyesProtect() {
		// 护眼
		mEyeProtect = SunflowerApplication.getInstance().getOperatingUser()
				.getEyeProtect();
		TextView eyesProtectSwitchTxt = (TextView)findViewById(R.id.eyesProtectSwitchTxt);
		TextView eyesProtectDescribeTxt = (TextView)findViewById(R.id.eyesProtectDescribeTxt);
		if (mEyeProtect != null) {
			if (mEyeProtect.getEnable()) {
				eyesProtectSwitchTxt
						.setText(R.string.manage_status_open);
				// When eye protection is enabled, the description is formatted with the use and
				// rest times. A null EyeProtect leaves both texts as laid out and also blocks the
				// eye-protection entry in onClick.
				eyesProtectDescribeTxt.
						setText(getString(R.string.eye_protect_descrip,
								mEyeProtect.getUse_time(),
								mEyeProtect.getRest_time()));
			} else {
				eyesProtectSwitchTxt
						.setText(R.string.manage_status_close);
				eyesProtectDescribeTxt
						.setText(getString(R.string.eyes_protect_describe));
			}
		}
	}

	/**
	 * 更新状况
	 */
	public void updateSupervision() {
		// 一键控制
		mSupervisions = SunflowerApplication.getInstance().getOperatingUser()
				.getmUserSupervision();
		if (mSupervisions != null && mSupervisions.size() > 0) {
			// Scans the whole list, so the last supervision of type "one_key" wins. If none
			// matches, the field keeps the value from an earlier resume, or null.
			for (Supervision supervision : mSupervisions) {
				if (supervision.getType().equals("one_key")) {
					mOneKeySupervision = supervision;
				}
			}
		}
		TextView onekeyControlSwitchTxt = (TextView)findViewById(R.id.onekeyControlSwitchTxt);
		TextView timeControlSwitchTxt = (TextView)findViewById(R.id.timeControlSwitchTxt);
		if (mOneKeySupervision != null) {
			// The two texts mirror each other: an enabled one-key supervision marks one-key
			// control as on and blanks time control, and a disabled one does the reverse.
			if (mOneKeySupervision.getEnable()) {
				onekeyControlSwitchTxt
						.setText(R.string.manage_control_open);
				timeControlSwitchTxt.setText("");
			} else {
				onekeyControlSwitchTxt.setText("");
				timeControlSwitchTxt
						.setText(R.string.manage_control_open);
			}
		}
	}

	public void back(View v) {
		mUser = null;
		mSupervisions = null;
		mEyeProtect = null;
		mSupervisions = null;
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.eye_protect:
			if (mEyeProtect != null) {
				Intent eyeIntent = new Intent();
				eyeIntent.setClass(this, EyeProtectActivity.class);
				startActivity(eyeIntent);
			}
			break;
		case R.id.onekey_control:
			if (mOneKeySupervision != null) {
				// This "start" value means OnekeyControlActivity shows its default title and asks
				// for confirmation when the master switch changes.
				intent.putExtra("start", "RemoteControlActivity");
				intent.putExtra("onekey_supervision", mOneKeySupervision);
				intent.setClass(this, OnekeyControlActivity.class);
				startActivity(intent);
			}
			break;
		case R.id.time_management:
			// Time management opens only with a non-empty list, passed whole as a Serializable
			// extra under "supervision".
			if (mSupervisions == null || mSupervisions.size() <= 0) {
				return;
			}
			intent.putExtra("start", "RemoteControlActivity");
			intent.putExtra("supervision", (Serializable) mSupervisions);
			intent.setClass(this, TimeBucketActivity.class);
			startActivity(intent);
			break;
		case R.id.remote_alarm:
			intent.setClass(this, WatchAlarmActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
