/*
 * Shows a remote web page in a WebView with JavaScript and zoom controls enabled, and keeps link
 * navigation inside the view. The title-bar back button always closes the activity. The hardware
 * Back key first steps back through the WebView's history and closes the activity only when that
 * history is empty.
 */
package com.evvebex.sunflower.activity.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;

/**
 * @describe 用户协议
 */
public class UserAgreementActivity extends BaseActivity implements
		android.view.View.OnClickListener {

	private WebView webViewContact;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the contact-service layout, which must contain the title, back and webViewContact
		// ids used in initView.
		setContentView(R.layout.activity_me_contact_custom_service);
		initView();
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		TextView actionBarTitle = (TextView) findViewById(R.id.title);
		View actionBack = findViewById(R.id.back);
		actionBarTitle.setText(R.string.me_user_agreement);
		actionBack.setOnClickListener(this);
		webViewContact = (WebView) findViewById(R.id.webViewContact);
		webViewContact.getSettings().setJavaScriptEnabled(true);
		webViewContact.getSettings().setBuiltInZoomControls(true);
		webViewContact.loadUrl("http://a.api.app.example/v2/index.php/Agreement.html");
		// Force links and redirects to open in the WebView instead of in a browser
        webViewContact.setWebViewClient(new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                // Returning true after loading the URL here tells the WebView the navigation has
                // been handled, so no external app is asked to open it.
                return true;
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            	// Shows the WebView's error description for any failed load.
            	Toast.makeText(UserAgreementActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();
            }
        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Once canGoBack is false, the default handling closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webViewContact.canGoBack()) {
			webViewContact.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
