/*
 * Lets the user switch between male and female and save the choice. Both the incoming gender extra
 * and each row tap go through setGenderState, which shows one check mark and records the value to
 * send in nowState. Saving sends that value and shows a wait dialog. The nested callback then
 * stores the server's gender in the application and closes the screen, or shows the error.
 */
package com.evvebex.sunflower.activity.me;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.UpdateMe;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.ExToast;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModifyGenderActivity extends BaseActivity implements
		OnClickListener {

	public static final String TAG = "ModifyGenderActivity";
	private ImageView maleEnable;
	private ImageView femaleEnable;
	private String maleStr;
	private String femaleStr;
	/**
	 * Value sent to the server, either "female" or "male", rewritten by every call to
	 * setGenderState.
	 */
	private String nowState;
	private Resources rs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_gender);
		rs = getResources();
		// Localized labels used for comparison; the incoming extra selects female only when it
		// equals the localized female label.
		maleStr = rs.getString(R.string.personal_info_sex_male);
		femaleStr = rs.getString(R.string.personal_info_sex_female);
		initHeadTitle();
		initComponent();
	}

	private void initComponent() {
		femaleEnable = (ImageView) findViewById(R.id.enable_female);
		maleEnable = (ImageView) findViewById(R.id.enable_male);
		findViewById(R.id.female).setOnClickListener(this);
		findViewById(R.id.male).setOnClickListener(this);
		// The gender extra must be present, because setGenderState calls equals on it.
		String gender = getIntent().getExtras().getString("gender");
		setGenderState(gender);
	}

	private void initHeadTitle() {
		View back = findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		TextView other = (TextView) findViewById(R.id.other);
		title.setText(rs.getString(R.string.edit_gender));
		back.setOnClickListener(this);
		other.setVisibility(View.VISIBLE);
		other.setText(rs.getString(R.string.save));
		other.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.other:
			// The request is started first and the wait dialog is shown right after; both callback
			// paths dismiss it.
			updateUserInfo();
			showBlankWaitDialog();
			break;
		case R.id.male:
			setGenderState(maleStr);
			break;

		case R.id.female:
			setGenderState(femaleStr);
			break;
		}
	}

	public void loseFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	private void updateUserInfo() {
		// Only the gender field is set on this update request.
		UpdateMe update = new UpdateMe();
		update.setGender(nowState);
		ClientHttpService.getMeService().updateMe(update, new UpdateCallback());
	}

	class UpdateCallback extends NetworkHandler<UserResponse> {
		@Override
		public void failure(RetrofitError error) {
			Log.d(TAG, "update gender fail------>");
			dismissDialog();
			showCallbackErrDialog(error);
		}

		@Override
		public void success(UserResponse userResponse, Response arg1) {
			super.success(userResponse, arg1);
			Log.d(TAG, "update gender sucess------>");
			dismissDialog();
			ExToast.getInstance().show(getString(R.string.modify_success));
			// The stored gender comes from the server response, not from nowState.
			User user= userResponse.getUser();
			SunflowerApplication.getInstance().saveUserGender(user.getGender());
			finish();
		}
	}

	private void setGenderState(String gender) {
		// Any value other than the female label, including an unknown string, selects male.
		if (gender.equals(femaleStr)) {
			femaleEnable.setVisibility(View.VISIBLE);
			maleEnable.setVisibility(View.INVISIBLE);
			nowState = "female";

		} else {
			femaleEnable.setVisibility(View.INVISIBLE);
			maleEnable.setVisibility(View.VISIBLE);
			nowState = "male";
		}
	}
}
