/*
 * Edits the one-key supervision passed in the "onekey_supervision" extra and saves it to the
 * server under the operating user's id. initView fills the toggles from that object, and
 * ToggleButtonChangeListener keeps them consistent and swaps the open and closed panels. Tapping
 * save runs onClick, then possibly a confirmation dialog, then onekeySave, which first copies the
 * toggle states back into the object through saveData. A "start" extra of "SupervisionActivity"
 * has four effects: it shows the supervision's own title, forces the master toggle on, hides the
 * bottom area and saves without confirmation.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SupervisionListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class OnekeyControlActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Indices 0 to 4 hold the screen lock, phone call, message, app and network toggles, and index
	 * 5 is the master switch. The array is filled only when initView runs.
	 */
	private ToggleButton[] mToggleButtons = new ToggleButton[6];
	private Supervision mOneKeySupervision;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onekey_control);
		mOneKeySupervision = (Supervision) getIntent().getSerializableExtra(
				"onekey_supervision");
		// Without the extra, initView never runs, so the toggles stay null and the save button
		// gets no listener.
		if (mOneKeySupervision != null) {
			id = SunflowerApplication.getInstance().getOperatingUser().getId();
			initView();
		}

	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.title);
		if ("SupervisionActivity".equals(getIntent().getStringExtra("start"))) {
			textView.setText(mOneKeySupervision.getTitle());
		} else {
			textView.setText(getString(R.string.manage_onekey_control));
		}
		textView = (TextView) findViewById(R.id.back);
		textView.setText(R.string.cancel);

		textView = (TextView) findViewById(R.id.other);
		textView.setText(R.string.save);
		textView.setVisibility(View.VISIBLE);
		textView.setOnClickListener(this);

		if (mOneKeySupervision == null) {
			textView.setOnClickListener(null);
			return;
		}
		ToggleButtonChangeListener listener = new ToggleButtonChangeListener();

		mToggleButtons[5] = (ToggleButton) findViewById(R.id.switchToggleButton);
		mToggleButtons[5].setOnCheckedChangeListener(listener);
		mToggleButtons[0] = (ToggleButton) findViewById(R.id.iv_switch_screen);
		mToggleButtons[0].setOnCheckedChangeListener(listener);
		mToggleButtons[1] = (ToggleButton) findViewById(R.id.iv_switch_phonecall);
		mToggleButtons[1].setOnCheckedChangeListener(listener);
		mToggleButtons[2] = (ToggleButton) findViewById(R.id.iv_switch_message);
		mToggleButtons[2].setOnCheckedChangeListener(listener);
		mToggleButtons[3] = (ToggleButton) findViewById(R.id.iv_switch_app);
		mToggleButtons[3].setOnCheckedChangeListener(listener);
		mToggleButtons[4] = (ToggleButton) findViewById(R.id.iv_switch_network);
		mToggleButtons[4].setOnCheckedChangeListener(listener);
		// The closed panel shows only when the stored flag is off and the screen was not opened
		// from SupervisionActivity. Only the other branch loads the sub-toggles from the object.
		if (!mOneKeySupervision.getEnable()
				&& !"SupervisionActivity".equals(getIntent().getStringExtra(
						"start"))) {
			mToggleButtons[5].setChecked(false);
			findViewById(R.id.onekey_close).setVisibility(View.VISIBLE);
			findViewById(R.id.onekey_open).setVisibility(View.INVISIBLE);
		} else {
			mToggleButtons[5].setChecked(true);
			findViewById(R.id.onekey_close).setVisibility(View.INVISIBLE);
			findViewById(R.id.onekey_open).setVisibility(View.VISIBLE);

			// Screen lock maps directly, but the call, app and network toggles are stored
			// inverted: checked means that item's enable flag is false. Each setChecked fires the
			// listener when the state changes, so the status texts and the exclusion rules apply
			// here too.
			mToggleButtons[0].setChecked(mOneKeySupervision.getScreenLock()
					.isEnable());
			mToggleButtons[1].setChecked(!mOneKeySupervision.getCall()
					.isEnable());
			mToggleButtons[3].setChecked(!mOneKeySupervision.getAppControl()
					.isEnable());
			mToggleButtons[4].setChecked(!mOneKeySupervision.getNetwork()
					.isEnable());
		}

		if ("SupervisionActivity".equals(getIntent().getStringExtra("start"))) {
			findViewById(R.id.bottomm).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Reacts to each toggle change. The master toggle swaps the open and closed panels, and each
	 * sub-toggle updates its status text, which is looked up once and cached in the fields below.
	 */
	class ToggleButtonChangeListener implements CompoundButton.OnCheckedChangeListener {
		TextView screenStatus;
		TextView phoneStatus;
		TextView smsStatus;
		TextView appControlStatus;
		TextView networkStatus;

		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			switch (buttonView.getId()) {
			case R.id.switchToggleButton:
				if (isChecked) {
					findViewById(R.id.onekey_close).setVisibility(
							View.INVISIBLE);
					findViewById(R.id.onekey_open).setVisibility(View.VISIBLE);
					// Turning the master on checks the sub-toggles in this order. Checking 1, 3 or
					// 4 unchecks 0, so starting from all off the run ends with screen lock off and
					// 1, 3 and 4 on. Turning the master off leaves the sub-toggles unchanged.
					mToggleButtons[0].setChecked(true);
					mToggleButtons[1].setChecked(true);
					mToggleButtons[3].setChecked(true);
					mToggleButtons[4].setChecked(true);
				} else {
					findViewById(R.id.onekey_close).setVisibility(View.VISIBLE);
					findViewById(R.id.onekey_open)
							.setVisibility(View.INVISIBLE);
				}
				break;
			case R.id.iv_switch_screen:
				if (screenStatus == null) {
					screenStatus = (TextView) findViewById(R.id.screen_lock);
				}
				if (isChecked) {
					screenStatus.setText(getString(R.string.manage_status_open));
					// Screen lock excludes call, app and network: checking it unchecks those
					// three. Their listeners then fire with isChecked false and only rewrite their
					// own status texts.
					mToggleButtons[1].setChecked(false);
					mToggleButtons[3].setChecked(false);
					mToggleButtons[4].setChecked(false);
				} else {
					screenStatus
							.setText(getString(R.string.manage_status_close));
				}
				break;
			case R.id.iv_switch_phonecall:
				if (phoneStatus == null) {
					phoneStatus = (TextView) findViewById(R.id.phonecall_status);
				}
				if (isChecked) {
					phoneStatus.setText(getString(R.string.manage_status_open));
					// Checking any of these toggles clears screen lock, whose listener then just
					// shows the closed text.
					mToggleButtons[0].setChecked(false);
				} else {
					phoneStatus
							.setText(getString(R.string.manage_status_close));
				}
				break;
			case R.id.iv_switch_message:
				if (smsStatus == null) {
					smsStatus = (TextView) findViewById(R.id.sms_status);
				}
				if (isChecked) {
					smsStatus.setText(getString(R.string.manage_status_open));
					mToggleButtons[0].setChecked(false);
				} else {
					smsStatus.setText(getString(R.string.manage_status_close));
				}
				break;
			case R.id.iv_switch_app:
				if (appControlStatus == null) {
					appControlStatus = (TextView) findViewById(R.id.appControl_status);
				}
				if (isChecked) {
					appControlStatus.setText(getString(R.string.manage_status_open));
					mToggleButtons[0].setChecked(false);
				} else {
					appControlStatus.setText(getString(R.string.manage_status_close));
				}
				break;
			case R.id.iv_switch_network:
				if (networkStatus == null) {
					networkStatus = (TextView) findViewById(R.id.network_status);
				}
				if (isChecked) {
					networkStatus.setText(getString(R.string.manage_status_open));
					mToggleButtons[0].setChecked(false);
				} else {
					networkStatus.setText(getString(R.string.manage_status_close));
				}
				break;
			}
		}
	}

	public void back(View v) {
		// Toggle edits are discarded here, since saveData only runs on save.
		mOneKeySupervision = null;
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other:
			if ("SupervisionActivity".equals(getIntent().getStringExtra(
					"start"))) {
				onekeySave();
				break;
			}
			// A confirmation dialog appears only when the master toggle differs from the stored
			// enable flag, with separate messages for switching on and off. When they match,
			// saving proceeds at once.
			if (mToggleButtons[5].isChecked() && !mOneKeySupervision.getEnable()) {
				showAlertDialog(R.string.open_onekey_save_msg,
						R.string.prompt, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Only the positive button saves.
								if (which == DialogInterface.BUTTON_POSITIVE) {
									onekeySave();
								}
							}
						});
			} else if (!mToggleButtons[5].isChecked() && mOneKeySupervision.getEnable()) {
				showAlertDialog(R.string.close_onekey_save_msg,
						R.string.prompt, new DialogInterface.OnClickListener() {
							
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if (which == DialogInterface.BUTTON_POSITIVE) {
									onekeySave();
								}
							}
						});
			}else{
				onekeySave();
			}
			break;
		}
	}

	/**
	 * 保存一键控制
	 */
	private void onekeySave() {
		// saveData must run first so the object in the request carries the current toggle states.
		// The request sends a one-element supervision list.
		saveData();
		showBlankWaitDialog();
		List<Supervision> mUpdateSupervisions = new ArrayList<Supervision>();
		mUpdateSupervisions.add(mOneKeySupervision);
		SupervisionListResponse supervisionListResponse = new SupervisionListResponse();
		supervisionListResponse.setSupervisions(mUpdateSupervisions);
		ClientHttpService
				.getChildControlService()
				.updateChildAllSupervision(id, supervisionListResponse,
						new NetworkHandler<ResultResponse>() {
							@Override
							public void failure(RetrofitError arg0) {
								super.failure(arg0);
								dismissDialog();
								CommonUtils.networkCommonOnfailure(mContext,
										arg0);
							}

							@Override
							public void success(ResultResponse t,
									Response response) {
								super.success(t, response);
								dismissDialog();
								// Only a literal "success" result updates local state. Any other
								// result shows the failure message instead, and both dialogs
								// finish the activity when clicked.
								if ("success".equals(t.getResult())) {

									List<Supervision> list = SunflowerApplication
											.getInstance().getOperatingUser()
											.getmUserSupervision();
									// Replaces each entry in the operating user's supervision list
									// whose id matches the edited one. RemoteControlActivity
									// rereads this list on resume.
									for (int i = 0; i < list.size(); i++) {
										if (list.get(i).getId()
												.equals(mOneKeySupervision
														.getId())) {
											list.set(i, mOneKeySupervision);
										}
									}
									SunflowerApplication.getInstance()
											.getOperatingUser()
											.setmUserSupervision(list);
									// Persistence through SupervisionOpt runs on a new thread, off
									// the UI thread, and the result dialog does not wait for it.
									new Thread((new Runnable() {
										@Override
										public void run() {
											SupervisionOpt.getInstance()
													.PersistentSupervision(id,
															mOneKeySupervision);
										}
									})).start();

									showNetworkErrorDialog(
											getString(R.string.store_ok),
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											});

								} else {
									showNetworkErrorDialog(
											getString(R.string.store_faild),
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													finish();
												}
											});
								}
							}
						});
	}

	/**
	 * With the master on, screen lock is copied directly. Call and SMS both take the inverse of
	 * the toggle at index 1, and app and network take the inverse of their own toggles. With the
	 * master off, only the overall flag is cleared and the sub-items keep their earlier values.
	 */
	public void saveData() {
		if (mToggleButtons[5].isChecked()) {
			if (!"SupervisionActivity".equals(getIntent().getStringExtra(
					"start"))) {
				mOneKeySupervision.setEnable(true); // 总开关
			}
			mOneKeySupervision.getScreenLock().setEnable(
					mToggleButtons[0].isChecked());
			mOneKeySupervision.getCall().setEnable(
					!mToggleButtons[1].isChecked());
			mOneKeySupervision.getSms().setEnable(
					!mToggleButtons[1].isChecked());
			mOneKeySupervision.getAppControl().setEnable(
					!mToggleButtons[3].isChecked());
			mOneKeySupervision.getNetwork().setEnable(
					!mToggleButtons[4].isChecked());
		} else {
			mOneKeySupervision.setEnable(false);
		}
	}
}
