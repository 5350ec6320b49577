/*
 * Shows a customer-service page in an embedded WebView with JavaScript and zoom enabled, under a
 * header whose back control closes the screen. Links tapped inside the page are swallowed, load
 * errors are reported with a toast, and the hardware back key steps back through the WebView's
 * history before leaving.
 */
package com.evvebex.sunflower.activity.me;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;

/**
 * 
 * @description：联系客服
 */
public class ContactCustomServiceActivity extends BaseActivity implements
		OnClickListener {
	private WebView webViewContact;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_me_contact_custom_service);
		initView();
	}

	
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		TextView actionBarTitle = (TextView) findViewById(R.id.title);
		View actionBack = findViewById(R.id.back);
		actionBarTitle.setText(R.string.me_main_custom_service);
		actionBack.setOnClickListener(this);
		webViewContact=(WebView)findViewById(R.id.webViewContact);
		webViewContact.getSettings().setJavaScriptEnabled(true);
        webViewContact.getSettings().setBuiltInZoomControls(true);//显示放大缩小 controler
		// The load starts before the WebViewClient below is attached, so the client's hooks apply
		// only to events that arrive after it is set.
		webViewContact.loadUrl("http://a.api.vendor.example/v2/index.php/customer.html");
           webViewContact.setWebViewClient(new WebViewClient() {            
            // Returning true tells the WebView the URL was handled, so a tapped link does not load
            // in place or open elsewhere.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Ignore link navigation
                    return true;                
            }
            public void onReceivedError(WebView view, int errorCode, String description,String failingUrl) {
                    // Handle the error
                           Toast.makeText(ContactCustomServiceActivity.this, "Oh no! " + description, Toast.LENGTH_SHORT).show();     
            }
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;

		default:
			break;
		}
	}
	       
	@Override    
	public boolean onKeyDown(int keyCode, KeyEvent event) {    
		//back键                    
		if (keyCode == KeyEvent.KEYCODE_BACK && webViewContact.canGoBack()) {    
			webViewContact.goBack(); // goBack()表示返回WebView的上一页面                   
			return true;    
		}    
		return super.onKeyDown(keyCode, event);              
	}
}
