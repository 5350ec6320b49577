/*
 * Login screen that first shows a splash panel for 2 seconds. It then either opens MainActivity,
 * when the application reports an existing session, or swaps in the login form. The form is
 * prefilled from the stored id and password, and any change to the username clears the password
 * field. login() checks the network and empty fields before calling comfirmUser with
 * UserLoginCallback, which stores the user and opens MainActivity in a cleared task. A KICK_OFF
 * intent extra can make startup show one of two non-cancelable notice dialogs.
 */
package com.evvebex.sunflower.activity.login;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.OriginalActivity;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.LoginInfo;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.utils.CommonUtils;

import retrofit.RetrofitError;
import retrofit.client.Response;

@SuppressWarnings("deprecation")
public class LoginActivity extends OriginalActivity implements View.OnTouchListener {

	private EditText usernameEditText;
	private EditText passwordEditText;
	private InputMethodManager inputMethodManager;
	private Button registerBtn;
	private String loginId;
	private String password;
	private ImageView passwordCtr;
	private LoginInfo mLoginInfo;
	private boolean isHide = true;
	private Handler mHandler = new Handler();

	/**
	 * Intent extra key read by shouldShowKickOff; value 1 shows the kick-out dialog, 2 the
	 * permission dialog, and any other value, including the default 0, shows none.
	 */
	public static final String KICK_OFF = "cocm.voto.sunflower.kick_off";
	public static final int KICK_OFF_DATA = 1;
	public static final int PERMISSION_DATA = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SunflowerApplication.addActivity(this);
		setContentView(R.layout.activity_login);
		findViewById(R.id.back_login_span).setVisibility(View.VISIBLE);
		findViewById(R.id.login_span).setVisibility(View.GONE);
		initView();
		// isLogin is checked only when this fires 2000 ms later, not at creation time.
		mHandler.postDelayed(new Runnable() {
			public void run() {
				if (SunflowerApplication.getInstance().isLogin()) {
					doBackLogin();
				} else {
					findViewById(R.id.back_login_span).setVisibility(View.GONE);
					findViewById(R.id.login_span).setVisibility(View.VISIBLE);
				}
			}
		}, 2000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refills the username only when there is no session and the field differs. Skipping
		// setText when the text is equal matters, because setText fires the TextWatcher, which
		// would clear the password.
		if (SunflowerApplication.getInstance().getPreferenceLoginID() != null
				&& !SunflowerApplication.getInstance().isLogin()
				&& !SunflowerApplication.getInstance().getPreferenceLoginID()
						.equals(usernameEditText.getText().toString())) {
			usernameEditText
					.setText(SunflowerApplication.getInstance()
							.getPreferenceLoginID());
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Hides the keyboard unless the window's soft input state is already hidden. Returns false
		// so the touch still reaches the view.
		if (this.getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& registerBtn != null) {
			// 隐藏软键盘
			inputMethodManager.hideSoftInputFromWindow(
					registerBtn.getWindowToken(),
					InputMethodManager.HIDE_IMPLICIT_ONLY);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		SunflowerApplication.removeActivity(this);
		mHandler.removeCallbacksAndMessages(null);
		if (mLoginInfo != null) {
			mLoginInfo.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Moves focus onto the tapped view so the edit fields lose it, then hides the keyboard using
	 * the username field's window token.
	 */
	public void loseFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(
				usernameEditText.getWindowToken(), 0);
	}

	public void passwdStateChange(View view) {
		// Both states keep TYPE_CLASS_NUMBER, so the keyboard stays numeric; only the variation
		// flag and the eye icon change.
		if (isHide) {
			isHide = false;
			passwordCtr.setBackgroundResource(R.drawable.show_password);
			passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		} else {
			isHide = true;
			passwordCtr.setBackgroundResource(R.drawable.hide_password);
			passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER
					| InputType.TYPE_NUMBER_VARIATION_PASSWORD
					);
		}
	}

	/**
	 * login
	 * 
	 * @param view
	 */
	public void login(View view) {
		// Offline, the method returns before any field is read or validated.
		if (!CommonUtils.isNetWorkConnected(this)) {
			Toast.makeText(LoginActivity.this, R.string.network_isnot_available,
					Toast.LENGTH_SHORT).show();
			return;
		}
		loginId = usernameEditText.getText().toString();
		password = passwordEditText.getText().toString();

		// Only the first empty field gets an error: the username is checked before the password.
		if (TextUtils.isEmpty(loginId)) {
			usernameEditText.setError("用户不能为空");
			usernameEditText.requestFocus();
		} else if (TextUtils.isEmpty(password)) {
			passwordEditText.setError("密码不能为空");
			passwordEditText.requestFocus();
		} else {
			showBlankWaitDialog();
			// The password read above stays in the field that UserLoginCallback copies into the
			// user on success.
			SunflowerApplication.getInstance().comfirmUser(loginId, password,
					new UserLoginCallback());
		}
	}

	public void register(View view) {
		startActivity(new Intent(this, RegisterActivity.class));
	}

	public void RetrievePassword(View view) {
		// The current username text is passed on as the "phone" extra.
		startActivity(new Intent(this, RetrievePasswd.class).putExtra("phone",
				usernameEditText.getText().toString()));
	}

	private void initView() {
		// Stored credentials from preferences; either may be null. setSelection then puts the
		// cursor after the id.
		loginId = SunflowerApplication.getInstance().getPreferenceLoginID();
		password = SunflowerApplication.getInstance().getPreferenceUserPwd();
		usernameEditText = (EditText) findViewById(R.id.username);
		passwordEditText = (EditText) findViewById(R.id.password);
		usernameEditText.setText(loginId);
		if (loginId != null) {
			usernameEditText.setSelection(loginId.length());
		}
		if (password != null) {
			passwordEditText.setText(password);
		}
		passwordCtr = (ImageView) findViewById(R.id.passwd_ctr);
		// The listener is added after both fields are prefilled, so the stored password survives
		// initView.
		usernameEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Any edit to the username wipes the password, so a stored password is never sent
				// with a different id.
				passwordEditText.setText(null);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		findViewById(R.id.login);
		registerBtn = (Button) findViewById(R.id.registerBtn);
		shouldShowKickOff();
	}

	/**
	 * Unlike the other paths to MainActivity, no clear-task flags are set; finish() alone removes
	 * this screen.
	 */
	private void doBackLogin() {
		Intent intent = new Intent();
		intent.setClass(this, com.evvebex.sunflower.activity.MainActivity.class);
		startActivity(intent);
		finish();
	}

	private void shouldShowKickOff() {
		int kickoff = getIntent().getIntExtra(KICK_OFF, 0);

		if (kickoff == KICK_OFF_DATA) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.kickout_info));
			builder.setTitle(R.string.kickout_title);
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							// Dismisses whatever mDialog holds at click time, which is the dialog
							// built just below.
							mDialog.dismiss();
						}
					});
			mDialog = builder.create();
			mDialog.show();
		}else if(kickoff==PERMISSION_DATA){
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.permission_denied_info));
			builder.setTitle(R.string.prompt);
			builder.setCancelable(false);
			builder.setPositiveButton(getString(R.string.ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mDialog.dismiss();
						}
					});
			mDialog = builder.create();
			mDialog.show();
			
		}
	}

	class UserLoginCallback implements NetworkFeedCallback<UserResponse> {

		@Override
		public void failure(RetrofitError error) {
			// On failure the form stays open, so the user can retry.
			dismissDialog();
			CommonUtils.networkCommonOnfailure(LoginActivity.this, error);
		}

		@Override
		public void success(UserResponse userResponse, Response response) {
			dismissDialog();
			User user = userResponse.getUser();
			user.setPassword(password);
			SunflowerApplication.getInstance().loginSuccess(user);
			Intent intent = new Intent(LoginActivity.this, MainActivity.class);
			// Clears the task so Back from MainActivity cannot return to the login form.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
			finish();
		}
	}
}
