/*
 * Shows an about screen with the version string passed in the launching intent and a titled header
 * whose back control closes it. Its click handler can also dial a fixed number, open
 * WeixinActivity or open a fixed web page in a browser. A result returned to this activity can
 * replace the version label.
 */
package com.evvebex.sunflower.activity.me;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;

public class AboutusActivity extends BaseActivity implements OnClickListener{
	private TextView versionTextView;
	private View about_us_telephone;
	private View about_us_to_weixin_web;
	private View about_us_to_web;
	/**
	 * Request code that onActivityResult matches before taking a new version from the returned
	 * extras.
	 */
	private static final int UPDATE_VERSION_RESULT= 0;
	private String version;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_about_us_detail);
		// Expects the version under the key "version"; a matching result can overwrite this label
		// later.
		version = getIntent().getStringExtra("version");
		versionTextView = (TextView) findViewById(R.id.version);
		versionTextView.setText(version);
		about_us_telephone = findViewById(R.id.about_us_telephone);
		about_us_to_weixin_web = findViewById(R.id.about_us_to_weixin_web);
		about_us_to_web = findViewById(R.id.about_us_to_web);
		initTitle();
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		View back = findViewById(R.id.back);
		title.setText(getString(R.string.me_about_us));
		back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the clicked view's id; ids not listed reach default and do nothing.
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.about_us_telephone:
			// ACTION_CALL places the call directly instead of opening the dialer, which on Android
			// requires the CALL_PHONE permission.
			Intent intent_tel = new Intent(Intent.ACTION_CALL,Uri.parse("tel:5550100"));
			startActivity(intent_tel);
			break;
		case R.id.about_us_to_weixin_web:
			Intent intent = new Intent(this,WeixinActivity.class);
			startActivity(intent);
			break;
		case R.id.about_us_to_web:
			Uri uriBrowser = Uri.parse("http://vendor.example:81/m/");
			Intent intent_browser = new Intent(Intent.ACTION_VIEW, uriBrowser);
			startActivity(intent_browser);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The label changes only for a successful result with request code 0 and a non-null
		// "version" extra.
		if(resultCode == RESULT_OK){
			if(requestCode == UPDATE_VERSION_RESULT && data != null && data.getExtras().getString("version") != null){
				versionTextView.setText(data.getExtras().getString("version"));
			}
		}
	}
}
