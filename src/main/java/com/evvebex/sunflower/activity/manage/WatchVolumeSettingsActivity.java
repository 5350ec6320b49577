/*
 * Reads and changes a watch's call settings, stored on the server as profile entries: tel_mode
 * under type 132, tel_volume under 131 and tel_rings under 133. onCreate needs an operating user
 * and then calls getWatchProfiles, which sends two requests. One loads the three values into the
 * toggles and labels. The other may replace the built-in ring names with the server's list. The
 * bell and vibrate toggles, and the three picker dialogs, each send a single key and value through
 * setWatchProfiles. Each picker changes its label at once and puts back the old text if the
 * request fails. The toggles are put back from mTelMode instead, with mRestoring stopping that
 * restore from being sent again.
 */
package com.evvebex.sunflower.activity.manage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.WatchProfilesRequest;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.RingsResponse;
import com.evvebex.sunflower.model.response.WatchProfilesResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.view.PickerView;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 手表 声量设置
 *
 */
public class WatchVolumeSettingsActivity extends BaseActivity implements View.OnClickListener{
	private ToggleButton tb_switch_bell;
	private ToggleButton tb_switch_vibrate;
	
	private TextView tv_remote_volume;
	private TextView tv_remote_bell;
	private TextView tv_remote_mode;
	
	private View rl_remote_volume;
	private View rl_remote_bell;
	private View rl_remote_mode;
	
	User mUser;

	/** Last tel_mode known to be on the watch, or -1 when unknown. */
	private int mTelMode = -1;
	/** Set while the toggles are put back, so that change is not sent. */
	private boolean mRestoring;
	/** tel_rings read from the profile or chosen in the dialog, or 0 when unknown. */
	private int mTelRings;
	
	/**
	 * dataModes index i stands for tel_mode i + 1. Both lists are static, so a ring list loaded
	 * from the server stays in place for later instances of this screen in the same process.
	 */
	static List<String> dataModes = new ArrayList<String>();
	static List<String> dataRings;
	static {
		dataModes.add("震动");
		dataModes.add("响铃");
		dataModes.add("震动+响铃");
		
		dataRings = new ArrayList<String>();
		dataRings.add("粉刷匠");
		dataRings.add("美好时光");
		dataRings.add("让我们荡起双桨");
		dataRings.add("甩葱歌");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_call_settings);
		initView();
		mUser = SunflowerApplication.getInstance().getOperatingUser();
		// Every request is keyed by mUser.getPhone(), so without an operating user the screen
		// closes before anything is fetched.
		if (mUser == null) {
			finish();
			return;
		}
		getWatchProfiles();
	}
	
	private void initView() {
		View view = findViewById(R.id.title);
		((TextView)view).setText(R.string.remote_call_settings);

		rl_remote_volume = findViewById(R.id.rl_remote_volume);
		rl_remote_volume.setOnClickListener(this);
		rl_remote_bell = findViewById(R.id.rl_remote_bell);
		rl_remote_bell.setOnClickListener(this);
		rl_remote_mode = findViewById(R.id.rl_remote_mode);
		rl_remote_mode.setOnClickListener(this);

		tb_switch_bell = (ToggleButton)findViewById(R.id.tb_switch_bell);
		tb_switch_vibrate = (ToggleButton)findViewById(R.id.tb_switch_vibrate);

		tv_remote_volume = (TextView)findViewById(R.id.tv_remote_volume);
		tv_remote_bell = (TextView)findViewById(R.id.tv_remote_bell);
		tv_remote_mode = (TextView)findViewById(R.id.tv_remote_mode);
	}

	@Override
	protected void onResume() {
		super.onResume();
		final User user = SunflowerApplication.getInstance().getOperatingUser();
		// The user is checked again on each resume, so the screen closes if the operating user has
		// been cleared in the meantime.
		if (user == null) {
			finish();
		}
	}

	public void getWatchProfiles() {
		// Asks for all three profile types in one request.
		final String types = "132,131,133";
		WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
		watchProfileApi.getWatchProfiles(mUser.getPhone(), types, new Callback<CommonResponse<WatchProfilesResponse>>() {
			@Override
			public void success(CommonResponse<WatchProfilesResponse> commonResponse, Response arg1) {
				if (commonResponse.getData() != null) {
					WatchProfilesResponse response = commonResponse.getData();
					if (response != null) {
						int mode = response.getTel_mode();
						// tel_mode is a bit set: bit 0 is vibrate and bit 1 is bell. For example,
						// 2 turns the bell on and vibrate off. A value outside 0 to 3 leaves the
						// toggles as they were.
						switch (mode) {
							case 0 : {
								tb_switch_bell.setChecked(false);
								tb_switch_vibrate.setChecked(false);
								break;
							}
							case 1 : {
								tb_switch_bell.setChecked(false);
								tb_switch_vibrate.setChecked(true);
								break;
							}
							case 2 : {
								tb_switch_bell.setChecked(true);
								tb_switch_vibrate.setChecked(false);
								break;
							}
							case 3 : {
								tb_switch_bell.setChecked(true);
								tb_switch_vibrate.setChecked(true);
								break;
							}
						}
						// Only a valid mode is recorded, so a failed toggle update can only put
						// the toggles back to a real state.
						if (mode >= 0 && mode <= 3) {
							mTelMode = mode;
						}
						
						// A negative volume is shown as "4".
						if (response.getTel_volume()  >= 0) {
							tv_remote_volume.setText(String.valueOf(response.getTel_volume()));
						} else {
							tv_remote_volume.setText("4");
						}
						
						// Only tel_mode 1..3 picks its own label. 0 clears the label and anything
						// else shows "震动+响铃".
						if (dataModes.size() >= response.getTel_mode()  && response.getTel_mode() >= 1) {
							tv_remote_mode.setText(dataModes.get(response.getTel_mode() - 1));
						} else if (response.getTel_mode() == 0) {
							tv_remote_mode.setText("");
						} else if (dataModes.size() >= 3) {
							tv_remote_mode.setText(dataModes.get(2));
						}

						// Ring numbers run from 1 to the list size. Any other value shows the
						// first ring. This request and getRings finish in either order; if the
						// server's list arrives later, getRings shows the name again from it.
						mTelRings = response.getTel_rings();
						if (dataRings.size() >= response.getTel_rings() && response.getTel_rings() >= 1) {
							tv_remote_bell.setText(dataRings.get(response.getTel_rings() - 1));
						} else if (dataRings.size() >= 1) {
							tv_remote_bell.setText(dataRings.get(0));
						}
					}
				} 
				
				// The listeners are attached only after the toggles are set from the server, so
				// those setChecked calls do not send the values straight back. If the request
				// fails, they are attached in failure instead.
				attachSwitchListeners();
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				attachSwitchListeners();
			}
		});
		
		// The ring list may arrive before or after the profile values. mTelRings lets this
		// callback show the right name in either order.
		watchProfileApi.getRings("rings", new Callback<CommonResponse<RingsResponse>>() {

			@Override
			public void success(
					CommonResponse<RingsResponse> objectCommonResponse,
					Response response) {
				// The built-in ring names are kept unless the server returns a non-empty list.
				if (objectCommonResponse != null && objectCommonResponse.getData() != null
						&& objectCommonResponse.getData().getWatch_rings() != null
						&& !objectCommonResponse.getData().getWatch_rings().isEmpty()) {
					dataRings.clear();
					dataRings.addAll(objectCommonResponse.getData().getWatch_rings());
					if (mTelRings >= 1 && mTelRings <= dataRings.size()) {
						tv_remote_bell.setText(dataRings.get(mTelRings - 1));
					}
				}
			}

			@Override
			public void failure(RetrofitError retrofitError) {

			}
		});
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Both toggles go through onSwitchChecked, which reads the pair together, so changing either
	 * one sends the combined mode.
	 */
	private void attachSwitchListeners() {
		tb_switch_bell.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onSwitchChecked();
			}
		});
		tb_switch_vibrate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				onSwitchChecked();
			}
		});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_remote_mode:
			showMode();
			break;
		case R.id.rl_remote_volume:
			showVolumeChooser();
			break;
		case R.id.rl_remote_bell:
			showBellChooser();
			break;
		}
	}
	
	/**
	 * Builds tel_mode from the two toggles. For example, bell on and vibrate off gives 2. With
	 * both off nothing is sent, so mTelMode keeps the last mode that was sent or read.
	 */
	private void onSwitchChecked() {
		if (mRestoring) {
			return;
		}
		int mode = -1;
		if (tb_switch_vibrate.isChecked() &&
				tb_switch_bell.isChecked()) {
			mode = 3;
		} else if (!tb_switch_vibrate.isChecked() &&
				tb_switch_bell.isChecked()) {
			mode = 2;
		} else if (tb_switch_vibrate.isChecked() &&
				!tb_switch_bell.isChecked()) {
			mode = 1;
		} else {
			return;
		}
		
		WatchProfilesRequest<Integer> request = new WatchProfilesRequest<>();
		request.setEid(mUser.getPhone());
		request.setType("132");
		request.setKey("tel_mode");
		request.setValue(mode);		

		WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
		// Saved so the success callback can record exactly the mode that this request sent.
		final int sentMode = mode;
		watchProfileApi.setWatchProfiles(request, new Callback<CommonResponse<String>>() {
			@Override
			public void success(CommonResponse<String> stringCommonResponse, Response arg1) {
				// Only a confirmed mode becomes the state that a later failure restores to.
				mTelMode = sentMode;
			}

			@Override
			public void failure(RetrofitError retrofitError) {
				// Puts the toggles back to the mode the watch still has.
				if (mTelMode >= 0) {
					// While mRestoring is true, the listeners fired by these setChecked calls
					// return at once instead of sending the restored mode back to the server.
					mRestoring = true;
					// Decodes the saved mode with the same bits: 3 turns both toggles on and 1
					// turns on vibrate only.
					tb_switch_vibrate.setChecked((mTelMode & 1) != 0);
					tb_switch_bell.setChecked((mTelMode & 2) != 0);
					mRestoring = false;
				}
			}
		});
	}
	
	/**
	 * The volume list runs from "0" to "6", so the selected index is the volume itself.
	 */
	private void showVolumeChooser() {	
		final View view = getLayoutInflater().inflate(R.layout.dialog_volume_selector, null);
		List<String> data = new ArrayList<String>();
		data.add("0");
		data.add("1");
		data.add("2");
		data.add("3");
		data.add("4");
		data.add("5");
		data.add("6");
		final PickerView viewSelector = (PickerView) view.findViewById(R.id.picker);
		viewSelector.setData(data);
		new AlertDialog.Builder(this)
		        .setTitle("音量选择")
		        .setView(view)
			    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						WatchProfilesRequest<Integer> request = new WatchProfilesRequest();
						request.setEid(mUser.getPhone());
						request.setType("131");
						request.setKey("tel_volume");
						request.setValue(viewSelector.getSelectedIndex());
						// The label changes right away and goes back to its previous text if the
						// request fails.
						final CharSequence oldVolume = tv_remote_volume.getText();
						tv_remote_volume.setText(String.valueOf(viewSelector.getSelectedIndex()));
						
						WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
						watchProfileApi.setWatchProfiles(request, new Callback<CommonResponse<String>>() {
							@Override
							public void success(CommonResponse<String> stringCommonResponse, Response arg1) {

							}

							@Override
							public void failure(RetrofitError retrofitError) {
								tv_remote_volume.setText(oldVolume);
							}
						});
					}
			    })
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
	
	private void showBellChooser() {	
		final View view = getLayoutInflater().inflate(R.layout.dialog_volume_selector, null);
		final PickerView viewSelector = (PickerView) view.findViewById(R.id.picker);
		// Uses the shared ring list, which holds either the server's names or the built-in four.
		viewSelector.setData(dataRings);
		new AlertDialog.Builder(this)
		        .setTitle("铃声选择")
		        .setView(view)
			    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						WatchProfilesRequest<Integer> request = new WatchProfilesRequest();
						request.setEid(mUser.getPhone());
						request.setType("133");
						request.setKey("tel_rings");
						// tel_rings counts from 1, so the third name in the list is sent as 3.
						request.setValue(viewSelector.getSelectedIndex() + 1);
						
						final CharSequence oldBell = tv_remote_bell.getText();
						final int oldRings = mTelRings;
						tv_remote_bell.setText(dataRings.get(viewSelector.getSelectedIndex()));
						// Updated before the request returns, so a ring list that arrives later
						// still shows this choice. If the request fails, the old value is put
						// back.
						mTelRings = viewSelector.getSelectedIndex() + 1;
						
						WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
						watchProfileApi.setWatchProfiles(request, new Callback<CommonResponse<String>>() {
							@Override
							public void success(CommonResponse<String> stringCommonResponse, Response arg1) {
							}

							@Override
							public void failure(RetrofitError retrofitError) {
								tv_remote_bell.setText(oldBell);
								mTelRings = oldRings;
							}
						});
					}
			    })
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
				}).show();
	}

	private void showMode() {
		final View view = getLayoutInflater().inflate(R.layout.dialog_volume_selector, null);
		final PickerView viewSelector = (PickerView) view.findViewById(R.id.picker);
		// Picker index 0 is 震动. The index plus one is the tel_mode value that is sent.
		viewSelector.setData(dataModes);
		new AlertDialog.Builder(this)
		        .setTitle("模式选择")
		        .setView(view)
			    .setPositiveButton("设置", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						WatchProfilesRequest<Integer> request = new WatchProfilesRequest();
						request.setType("132");
						request.setEid(mUser.getPhone());
						request.setKey("tel_mode");
						// 震动 sends 1, 响铃 sends 2 and 震动+响铃 sends 3. These are the same values the
						// toggles produce.
						request.setValue(viewSelector.getSelectedIndex() + 1);
						
						final CharSequence oldMode = tv_remote_mode.getText();
						tv_remote_mode.setText(dataModes.get(viewSelector.getSelectedIndex()));
						
						WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
						watchProfileApi.setWatchProfiles(request, new Callback<CommonResponse<String>>() {
							@Override
							public void success(CommonResponse<String> stringCommonResponse, Response arg1) {

							}

							@Override
							public void failure(RetrofitError retrofitError) {
								tv_remote_mode.setText(oldMode);
							}
						});
					}
			    })
			    .setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
						}
				}).show();
	}
}
