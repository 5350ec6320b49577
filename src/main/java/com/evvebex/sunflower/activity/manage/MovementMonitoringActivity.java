/*
 * Shows a menu screen, titled with the movement-monitoring string, whose three entries each open
 * their own activity. onCreate inflates the layout and makes this activity the click listener for
 * all three entries. onClick then picks the target activity class from the clicked view id.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;

public class MovementMonitoringActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_movement_monitoring);
		initView();
	}

	private void initView() {
		TextView textView = (TextView) findViewById(R.id.title);
		textView.setText(R.string.movement_monitoring);
		findViewById(R.id.life_detection).setOnClickListener(this);
		findViewById(R.id.sleep_detection).setOnClickListener(this);
		findViewById(R.id.sedentary_remind).setOnClickListener(this);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// One shared Intent gets its target class from the view id. Any other id falls through to
		// default and starts nothing.
		switch (v.getId()) {
		case R.id.life_detection:
			intent.setClass(this, LifeDetectionActivity.class);
			startActivity(intent);
			break;
		case R.id.sleep_detection:
			intent.setClass(this, SleepDetectActivity.class);
			startActivity(intent);
			break;
		case R.id.sedentary_remind:
			intent.setClass(this, SedentaryRemindActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

}
