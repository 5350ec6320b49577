/*
 * Shows a user's watch activity: today's steps, distance and calories, the same three figures
 * totalled over a chosen period, and a bar chart of the history. onCreate takes the User from the
 * intent, binds the views, and fetchData(7) requests the last 7 days from the server. The "选择周期"
 * header action opens a popup, and its choice 0, 1 or 2 calls fetchData again with 7, 15 or 30
 * days. Each successful response rewrites every label and replaces the chart, so what is shown
 * always comes from the latest reply.
 */
package com.evvebex.sunflower.activity.manage;

import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.request.WatchSportRequest;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.view.BarChart03View;
import com.evvebex.sunflower.widget.PopWindowSport;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchSportsActivity extends BaseActivity implements
		View.OnClickListener {

	private final static String TAG = "WatchSportsActivity";

	private TextView tv_step;
	private TextView tv_flag;
	private TextView tv_calorie;

	private TextView tv_step_total;
	private TextView tv_flag_total;
	private TextView tv_calorie_total;

	private ViewGroup layout_charts;
	
	protected TranslateAnimation translateAnim;
	private User mUser;	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_watch_sports);
		
		// The User must come in the intent extra "item", because fetchData reads mUser.getPhone()
		// with no null check.
		mUser = (User) getIntent().getSerializableExtra("item");
		
		initView();

		initData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	public synchronized void onResume() {
		super.onResume();

		Log.i(TAG, "+ ON RESUME +");

	}

	public void back(View v) {
		finish();
	}

	/**
	 * Reads the stored connection state from the "UserInfo" preferences and returns
	 * BluetoothProfile.STATE_DISCONNECTED when nothing has been saved yet.
	 */
	protected int getConnState() {
		SharedPreferences settings = getSharedPreferences(
				"UserInfo", Context.MODE_PRIVATE);
		int state = settings.getInt("connect_state",
				BluetoothProfile.STATE_DISCONNECTED);
		return state;
	}

	private void initView() {
		tv_step = (TextView) findViewById(R.id.tv_step);
		tv_flag = (TextView) findViewById(R.id.tv_flag);
		tv_calorie = (TextView) findViewById(R.id.tv_calorie);

		tv_step_total = (TextView) findViewById(R.id.tv_step_total);
		tv_flag_total = (TextView) findViewById(R.id.tv_flag_total);
		tv_calorie_total = (TextView) findViewById(R.id.tv_calorie_total);

		layout_charts = (ViewGroup) findViewById(R.id.layout_charts);
		

		// The shared header's "other" action is made visible here and opens the period chooser
		// through onClick.
		TextView action_other = (TextView) findViewById(R.id.other);
		action_other.setVisibility(View.VISIBLE);
		action_other.setText("选择周期");
		action_other.setOnClickListener(this);
		
		TextView action_title = (TextView) findViewById(R.id.title);
		action_title.setText(getString(R.string.movement_monitoring));
		
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.other:
			popOutSettingWindow(v);
			break;
		}

	}
	
	private void initData() {
		fetchData(7);
	}
	
	/**
	 * date is a number of days, sent to the server as a string along with the user's phone. The
	 * same value also picks the chart layout in success.
	 */
	private void fetchData(int date) {
		WatchRemoteManagerApi api = ClientHttpService.getRestAdapter().create(
				WatchRemoteManagerApi.class);

		api.getWatchSportInfo(mUser.getPhone(), String.valueOf(date),
				new Callback<CommonResponse<WatchSportRequest>>() {

					@Override
					public void success(
							CommonResponse<WatchSportRequest> sport,
							Response arg1) {

						// Clears the old chart first, so choosing another period replaces it
						// instead of stacking a second chart below it.
						layout_charts.removeAllViews();						
						tv_step.setText(sport.getData().getToday().getStep()
								+ "步");

						float distance = 0;
						distance = sport.getData().getToday().getDistance();
						
						// Distance is read as kilometres and truncated, not rounded. Under 1 it is
						// shown in metres, so 0.8567 gives 856 米. Otherwise it keeps two decimals,
						// so 3.14159 becomes 314 and then 3.14 公里.
						if (distance < 1) {
							int c = (int) (distance * 1000);
							tv_flag.setText("约" + c + "米");
						} else {
							int c = (int) (distance * 100);
							float f = c / 100f;
							tv_flag.setText("约" + f + "公里");
						}

						
						// Calories are cut to two decimals the same way: 12.345 becomes 1234 and
						// then 12.34.
						tv_calorie.setText(((int) (sport.getData().getToday().getCalorie() * 100)/100f) + "卡");

						
						tv_step_total.setText(sport.getData().getTotal().getStep() + "步");
						
						float distanceTotal = 0;
						distanceTotal = sport.getData().getTotal().getDistance();
						if (distanceTotal < 1) {
							int c = (int) (distanceTotal * 1000);
							tv_flag_total.setText("约" + c + "米");
						} else {
							int c = (int) (distanceTotal * 100);
							float f = c / 100f;
							tv_flag_total.setText("约" + f + "公里");
						}
						tv_calorie_total.setText((int) (sport.getData().getTotal().getCalorie() * 100)/100f + "卡");
											
						// 柱状图表
						DisplayMetrics dm = new DisplayMetrics();
						getWindowManager().getDefaultDisplay()
						.getMetrics(dm);
						// The chart gets the full screen width and height and is centred in its
						// container.
						RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
								dm.widthPixels, dm.heightPixels);
						lp.addRule(RelativeLayout.CENTER_IN_PARENT);
						// Maps the period to the index passed to chartDataSet: 7 gives 0, 15 gives
						// 1 and 30 gives 2. Any other day count keeps 0.
						int day = 0;
						switch (date) {
						case 7:
							day = 0;
							break;
						case 15:
							day = 1;
							break;
						case 30:
							day = 2;
							break;
						}
						BarChart03View chartViewBar = new BarChart03View(WatchSportsActivity.this);
						chartViewBar.chartDataSet(sport.getData().getHistory(), dm.widthPixels, day); // 填充数据
						layout_charts.addView(chartViewBar,
								lp);
					}

					// On error the chart and the period's figures are cleared, since they may belong to
					// another period, and a message is shown.
					@Override
					public void failure(RetrofitError error) {
						layout_charts.removeAllViews();
						tv_step_total.setText("");
						tv_flag_total.setText("");
						tv_calorie_total.setText("");
						Toast.makeText(WatchSportsActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	private void popOutSettingWindow(View v) {
		PopWindowSport popWindow = new PopWindowSport(this);
		popWindow
				.setOnPopUpWindowSelected(new PopWindowSport.OnPopUpWindowSelected() {
					@Override
					public void onClick(int choice) {
						// The popup's choice index selects the period length. Values outside 0 to
						// 2 are ignored, so nothing is fetched for them.
						switch (choice) {
						case 0:
							fetchData(7);
							break;
						case 1:
							fetchData(15);
							break;
						case 2:
							fetchData(30);
							break;
						default:
							break;
						}
					}
				});
		popWindow.showPopupWindow(v);
	}
		
}
