/*
 * Edits the operating user's eye-protection settings with an on/off switch and two five-step seek
 * bars, one for continuous use and one for rest. onCreate reads the EyeProtect held by the
 * operating user, and initView maps its stored minutes onto seek bar steps. Tapping the save view
 * builds a new EyeProtect from the controls and sends it through EyeProtectOpt. On success it
 * copies the returned values into eyeProtect and closes. Results reach the UI through mHandler:
 * message 1 carries the error and message 2 shows a toast.
 */
package com.evvebex.sunflower.activity.manage;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.EyeProtect;
import com.evvebex.sunflower.model.opt.EyeProtectOpt;
import com.evvebex.sunflower.model.response.EyesProtectResponse;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.widget.DegreeSeekBar;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EyeProtectActivity extends BaseActivity implements View.OnClickListener{
	private ToggleButton mEyeProtectSwitch = null;
	private DegreeSeekBar mTimeUsingSeekBar;
	private DegreeSeekBar mTimeRestSeekBar;
	/**
	 * Obtained from the operating user in onCreate; initView and every save read its owner id, and
	 * a successful save writes the server's values into it.
	 */
	private EyeProtect eyeProtect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_eye_protect);
		// Must be set before initView, which reads getEnable and the stored times from it.
		eyeProtect = SunflowerApplication.getInstance().getOperatingUser().getEyeProtect();
		initView();
	}
	
	public void onClick(View view){
		switch(view.getId()){
		// initView relabels the header's other view as Save, so a tap there sends the settings.
		case R.id.other:
			patchEyeprotect();
			break;
		default:
			break;
		}
	}
	//返回上一页，其他资料不保存
	public void back(View view){
		eyeProtect = null;
		finish();
	}

	private void initView() {
		((TextView) findViewById(R.id.title))
		.setText(R.string.eye_protect_setting);

		TextView other = (TextView) findViewById(R.id.other);
		other.setText(R.string.save);
		other.setVisibility(View.VISIBLE);
		other.setOnClickListener(this);

		((TextView) findViewById(R.id.switchName)).setText(R.string.eye_protect);

		mEyeProtectSwitch = (ToggleButton) findViewById(R.id.switchToggleButton);
		// Keeps the open and close panels in step with the switch whenever the user flips it.
		mEyeProtectSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

				if (isChecked) {
					findViewById(R.id.eyeprotect_open).setVisibility(View.VISIBLE);
					findViewById(R.id.eyeprotect_close).setVisibility(View.INVISIBLE);
				}else {
					findViewById(R.id.eyeprotect_open).setVisibility(View.INVISIBLE);
					findViewById(R.id.eyeprotect_close).setVisibility(View.VISIBLE);
				}
			}
		});
		
		mTimeUsingSeekBar = (DegreeSeekBar) findViewById(R.id.continue_use);
		// Both bars start at step 2 with default value 50, which is what a disabled setting keeps
		// showing.
		mTimeUsingSeekBar.setDefaultValut(50);
		mTimeUsingSeekBar.setmSeekBarValue(2);
		mTimeRestSeekBar = (DegreeSeekBar) findViewById(R.id.rest_time);
		mTimeRestSeekBar.setDefaultValut(50);
		mTimeRestSeekBar.setmSeekBarValue(2);

		if (eyeProtect.getEnable()) {
			mEyeProtectSwitch.setChecked(true);
			findViewById(R.id.eyeprotect_open).setVisibility(View.VISIBLE);
			findViewById(R.id.eyeprotect_close).setVisibility(View.INVISIBLE);
			
			int usingTime = eyeProtect.getUse_time();
			int restTime = eyeProtect.getRest_time();
			int tempUseTime=50;
			// Stored minutes 10, 20, 30, 60 and 90 map to steps 0 to 4 and default values 0, 25,
			// 50, 75 and 100. For example, 60 minutes gives step 3 and 75. Any other value leaves
			// step 2 and 50.
			switch(usingTime)
			{
			case 10:tempUseTime=0;mTimeUsingSeekBar.setmSeekBarValue(0);break;
			case 20:tempUseTime=25;mTimeUsingSeekBar.setmSeekBarValue(1);break;
			case 30:tempUseTime=50;mTimeUsingSeekBar.setmSeekBarValue(2);break;
			case 60:tempUseTime=75;mTimeUsingSeekBar.setmSeekBarValue(3);break;
			case 90:tempUseTime=100;mTimeUsingSeekBar.setmSeekBarValue(4);break;
			}
			mTimeUsingSeekBar.setDefaultValut(tempUseTime);
			
			// an unknown rest time keeps the middle step
			int tempRestTime=50;
			// Rest minutes 5, 10, 15, 20 and 30 follow the same step and default pattern, so 20
			// minutes gives step 3 and 75.
			switch(restTime)
			{
			case 5:tempRestTime=0;mTimeRestSeekBar.setmSeekBarValue(0);break;
			case 10:tempRestTime=25;mTimeRestSeekBar.setmSeekBarValue(1);break;
			case 15:tempRestTime=50;mTimeRestSeekBar.setmSeekBarValue(2);break;
			case 20:tempRestTime=75;mTimeRestSeekBar.setmSeekBarValue(3);break;
			case 30:tempRestTime=100;mTimeRestSeekBar.setmSeekBarValue(4);break;
			}
			mTimeRestSeekBar.setDefaultValut(tempRestTime);

		}else {
			// Stored times are not read here, so the bars keep the middle step set above.
			mEyeProtectSwitch.setChecked(false);
			findViewById(R.id.eyeprotect_open).setVisibility(View.INVISIBLE);
			findViewById(R.id.eyeprotect_close).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Reverses initView's mapping to build an unsaved EyeProtect. Using step 3 gives 60 minutes
	 * and rest step 1 gives 10. An unknown using step leaves 10 minutes.
	 */
	private EyeProtect getTempEyeProtect(){
		EyeProtect tempProtect = new EyeProtect(eyeProtect.getOwner_id());
		int usingTime=10;
		switch(mTimeUsingSeekBar.getmSeekBarValue())
		{
		case 0:usingTime=10;break;
		case 1:usingTime=20;break;
		case 2:usingTime=30;break;
		case 3:usingTime=60;break;
		case 4:usingTime=90;break;
		}
		tempProtect.setUse_time(usingTime);
		
		// an unknown seek bar value keeps the using time
		int restTime=usingTime;
		switch(mTimeRestSeekBar.getmSeekBarValue())
		{
		case 0:restTime=5;break;
		case 1:restTime=10;break;
		case 2:restTime=15;break;
		case 3:restTime=20;break;
		case 4:restTime=30;break;
		}
		tempProtect.setRest_time(restTime);

		// Enable comes from the switch, while the times are still taken from the bars when it is
		// off.
		boolean enable = mEyeProtectSwitch.isChecked();
		tempProtect.setEnable(enable);
		return tempProtect;
	}
	
	private void patchEyeprotect()
	{
		final EyeProtect patchEyeProtect = getTempEyeProtect();
		patchEyeProtect.setOwner_id(eyeProtect.getOwner_id());
		// Both callbacks dismiss this dialog before posting to mHandler.
		showBlankWaitDialog();
		EyeProtectOpt.getInstance().updateNetworkEyeProtect(eyeProtect.getOwner_id(), patchEyeProtect,new retrofit.Callback<EyesProtectResponse>(){

			@Override
			public void success(EyesProtectResponse arg0, Response arg1) {
				dismissDialog();
				// Only use time, rest time and enable are copied from the response; the owner id
				// of eyeProtect stays as it was.
				EyeProtect tempProtect = arg0.getEyes_protect();
				eyeProtect.setUse_time(tempProtect.getUse_time());
				eyeProtect.setRest_time(tempProtect.getRest_time());
				eyeProtect.setEnable(tempProtect.getEnable());
				// Message 2 is posted before finish, and handleMessage turns it into the updated
				// toast.
				Message.obtain(mHandler, 2).sendToTarget();
				finish();
			}

			@Override
			public void failure(RetrofitError arg0) {
				dismissDialog();
				// The error travels as the message's obj, and handleMessage casts it back for the
				// common failure handling.
				Message.obtain(mHandler, 1, arg0).sendToTarget();
			}
			
		});
		
	}
	
	/**
	 * Message codes 1 and 2 are set by the save callbacks; any other code is ignored.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch(msg.what){
			case 1:
				RetrofitError error = (RetrofitError)msg.obj;
				CommonUtils.networkCommonOnfailure(EyeProtectActivity.this,error);
				break;
				
			case 2:
				ExToast.getInstance().show(getString(R.string.eye_protect_updated));
				break;
			}
		}
	};

}
