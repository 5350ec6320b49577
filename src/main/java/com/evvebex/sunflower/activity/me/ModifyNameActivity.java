/*
 * Edits the user's display name. The current name from the intent fills an edit box with the
 * cursor placed at its end. Saving rejects an empty name with a toast; otherwise it shows a wait
 * dialog and sends the name through one reusable callback. That callback's listener is set in
 * onCreate before the views exist. On success it hides the keyboard, stores the returned name in
 * the application and closes the screen; on failure it shows the error.
 */
package com.evvebex.sunflower.activity.me;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.UpdateMe;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.utils.ExToast;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 更改用户名界面
 *
 */
public class ModifyNameActivity extends BaseActivity implements OnClickListener {
	protected static final String TAG = "ModifyNameActivity";
	private EditText nameEditText;
	/**
	 * Created once in setCallback and reused for every save request.
	 */
	private UpdateMeCallback mUpdateMeCallback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_name);
		setCallback();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void setCallback() {
		mUpdateMeCallback = new UpdateMeCallback();
		mUpdateMeCallback.setListener(new UpdateMeCallback.UpdateMeListener() {

			@Override
			public void sucess(UserResponse arg0, Response arg1) {
				Log.d(TAG, "update name sucess------>");
				dismissDialog();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
				User user=arg0.getUser();
				SunflowerApplication.getInstance().saveUserName(user.getName());
				finish();
			}

			@Override
			public void failure(RetrofitError error) {
				Log.d(TAG, "update name fail------>");
				dismissDialog();
				showCallbackErrDialog(error);
			}
		});
	}

	private void initView() {
		View back = findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		TextView other = (TextView) findViewById(R.id.other);
		nameEditText = (EditText) findViewById(R.id.name_edit);
		// The userName extra must be present; its length puts the cursor after the last character,
		// at position 5 for a five-letter name.
		String name = getIntent().getExtras().getString("userName");
		nameEditText.setText(name);
		nameEditText.setSelection(name.length());

		Resources rs = getResources();
		back.setOnClickListener(this);
		title.setText(rs.getString(R.string.update_name_title));
		other.setText(getResources().getString(R.string.save));
		other.setVisibility(View.VISIBLE);
		other.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			// The keyboard is hidden before finishing so that it closes along with this screen.
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(nameEditText.getWindowToken(), 0);
			finish();
			break;
		case R.id.other:
			updateUserInfo();
			break;
		}
	}

	/**
	 * Makes the given view focusable in touch mode and moves focus to it.
	 */
	public void loseFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	protected void updateUserInfo() {
		UpdateMe update = new UpdateMe();
		String name = nameEditText.getText().toString();
		// TextUtils.isEmpty catches only an empty box, so a name made of spaces alone is not empty
		// and is sent.
		if(TextUtils.isEmpty(name)){
			ExToast.getInstance().show(getString(R.string.modify_name_null_error));
		}else{
			update.setName(name);
			showBlankWaitDialog();
			ClientHttpService.getMeService().updateMe(update, mUpdateMeCallback);
		}
	}
}
