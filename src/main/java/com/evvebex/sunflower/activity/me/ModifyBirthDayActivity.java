/*
 * Lets the user change their birthday. The current value arrives as a year-month-day string extra,
 * is shown in a label and is parsed into mBirthdayArr to seed a date picker. Picking a date
 * rewrites both the array and the label. Saving sends the label text with a midnight UTC time
 * suffix; on success it stores the server's birthday in the application and closes the screen, and
 * on failure it closes the wait dialog and shows the error.
 */
package com.evvebex.sunflower.activity.me;

import android.app.DatePickerDialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.DatePicker;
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

import java.util.Calendar;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ModifyBirthDayActivity extends BaseActivity implements
		OnClickListener {

	public static final String TAG = "ModifyBirthdayActivity";
	/**
	 * Year, month (1 to 12) and day of the date the picker opens on.
	 */
	private int[] mBirthdayArr = new int[3];
	private TextView birthdayTextView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_modify_birthday);
		initView();
		setUserInfo();
	}

	private void setUserInfo() {
		// Expects the birthday extra to be present. A string that does not split into three parts
		// on '-' leaves the picker at 1980-01-01, while the label still shows the raw string.
		String birthday = getIntent().getExtras().getString("birthday");
		String[] birthdayArrTemp = birthday.split("-");
		if (3 == birthdayArrTemp.length) {
			for (int i = 0; i < birthdayArrTemp.length; i++) {
				// One leading zero is stripped before parsing, so "1990-05-07" gives 1990, 5 and
				// 7.
				if (birthdayArrTemp[i].startsWith("0")) {
					birthdayArrTemp[i] = birthdayArrTemp[i].substring(1);
				}
				mBirthdayArr[i] = Integer.valueOf(birthdayArrTemp[i]);
			}
		} else {// 默认生日
			mBirthdayArr[0] = 1980;
			mBirthdayArr[1] = 1;
			mBirthdayArr[2] = 1;
		}
		birthdayTextView.setText(birthday);
	}

	private void initView() {
		View back = findViewById(R.id.back);
		TextView title = (TextView) findViewById(R.id.title);
		final TextView other = (TextView) findViewById(R.id.other);
		birthdayTextView = (TextView) findViewById(R.id.birthday_text);
		// 点击编辑生日时，会记录修改前保存的生日
		String birthday = getIntent().getExtras().getString("birthday");
		// The original birthday also becomes the hint, which is shown only while the label is
		// empty.
		birthdayTextView.setHint(birthday);
		findViewById(R.id.btn).setOnClickListener(this);
		Resources rs = getResources();
		back.setOnClickListener(this);
		title.setText(rs.getString(R.string.edit_birthday));
		other.setText(rs.getString(R.string.save));
		other.setVisibility(View.VISIBLE);
		other.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.other:
			updateUserInfo();
			break;
		case R.id.btn:
			chooseDate();
			break;
		}
	}

	public void loseFocus(View view) {
		view.setFocusable(true);
		view.setFocusableInTouchMode(true);
		view.requestFocus();
	}

	protected void updateUserInfo() {
		UpdateMe update = new UpdateMe();
		String birthday = birthdayTextView.getText().toString();
		// Whatever the label shows is sent, so "2001-03-05" becomes "2001-03-05T00:00:00Z"; if no
		// date was picked, the original string is sent unchanged.
		update.setBirthday(birthday + "T00:00:00Z");
		showBlankWaitDialog();
		ClientHttpService.getMeService().updateMe(update, new UpdateCallback());
	}

	class UpdateCallback extends NetworkHandler<UserResponse> {
		@Override
		public void failure(RetrofitError error) {
			Log.d(TAG, "update birthday fail------>");
			dismissDialog();
			showCallbackErrDialog(error);
		}

		@Override
		public void success(UserResponse userResponse, Response arg1) {
			super.success(userResponse, arg1);
			Log.d(TAG, "update birthday sucess------>");
			dismissDialog();
			ExToast.getInstance().show(getString(R.string.modify_success));
			User user = userResponse.getUser();
			SunflowerApplication.getInstance().saveUserBirthday(
					user.getBirthday());
			finish();
		}
	}

	public void chooseDate() {
		Calendar.getInstance();
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker datePicker, int year, int month,
					int dayOfMonth) {
				mBirthdayArr[0] = year;
				// DatePicker months count from 0, so 1 is added here and subtracted again when the
				// dialog is built; picking 5 March 2001 gives month 2, which is stored as 3.
				mBirthdayArr[1] = month + 1;
				mBirthdayArr[2] = dayOfMonth;
				String month_str = String.valueOf(month + 1);
				String day = String.valueOf(dayOfMonth);
				if (month + 1 < 10) {
					month_str = "0" + (month + 1);
				}
				if (dayOfMonth < 10) {
					day = "0" + day;
				}
				// Month and day are zero-padded to two digits, so the example above reads
				// 2001-03-05.
				String mBirthday = year + "-" + month_str + "-" + day;
				birthdayTextView.setText(mBirthday);

			}
		};

		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				mBirthdayArr[0], mBirthdayArr[1] - 1, mBirthdayArr[2]);
		dialog.getDatePicker();
		// Dates after the current moment cannot be chosen.
		dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
		dialog.getDatePicker().setSpinnersShown(true);
		dialog.show();
	}
}
