/*
 * Logs in silently with credentials taken from the launching intent. onCreate shows a wait dialog
 * and schedules comfirmUser 500 ms later with a BackLoginCallback. On success, the returned user
 * is given the password that was sent and handed to the application, and MainActivity opens in a
 * fresh task. On failure, the error is reported, a toast is shown and LoginActivity opens in a
 * fresh task instead.
 */
package com.evvebex.sunflower.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.OriginalActivity;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.utils.CommonUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Activity for background Login
 */
public class BackgroundLoginActivity extends OriginalActivity {
	protected static final String TAG = "BackgroundLoginActivity----->";

	/**
	 * Filled from the "login_id" and "pwd" extras; they stay null if the intent lacks them.
	 */
	private String mId = null;
	private String mPwd = null;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.d(TAG, "onCreate!");
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("login_id");
		mPwd = getIntent().getStringExtra("pwd");
		setContentView(R.layout.activity_background_login);
		showBlankWaitDialog();
		// The request runs from the handler, so it starts only after onCreate has returned and the
		// wait dialog is up.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				SunflowerApplication.getInstance().comfirmUser(mId, mPwd,
						new BackLoginCallback());
			}
		}, 500);
	}

	@Override
	protected void onDestroy() {
		// Drops the pending login Runnable, so destroying the activity within the 500 ms delay
		// means no request is sent.
		mHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	private void jumpToMain() {
		Intent intent = new Intent();
		intent.setClass(this, com.evvebex.sunflower.activity.MainActivity.class);
		// NEW_TASK with CLEAR_TASK empties the back stack, so Back from MainActivity cannot return
		// to this screen.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	private void jumpToLogin() {
		Intent intent = new Intent();
		intent.setClass(this, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	class BackLoginCallback implements NetworkFeedCallback<UserResponse> {

		@Override
		public void failure(RetrofitError error) {
			dismissDialog();
			CommonUtils.networkCommonOnfailure(
					BackgroundLoginActivity.this, error);
			Toast.makeText(BackgroundLoginActivity.this.mContext, "登录失败",
					Toast.LENGTH_SHORT).show();
			// Failure always ends here by sending the user to the manual login form.
			jumpToLogin();
		}

		@Override
		public void success(UserResponse userResponse, Response arg1) {
			User user = userResponse.getUser();
			// The user object from the response is stored with the password that was sent, before
			// loginSuccess records it.
			user.setPassword(mPwd);
			SunflowerApplication.getInstance().loginSuccess(user);
			dismissDialog();
			jumpToMain();
		}

	}
}
