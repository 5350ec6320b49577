/*
 * Shows a web page in a WebView under a title bar, with both the page and the title taken from the
 * launching intent. initView loads the page and keeps link navigation inside the view, and
 * onKeyDown makes the back key walk the page history before leaving the screen.
 */
package com.evvebex.sunflower.activity;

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

public class BaseWebViewActivity extends BaseActivity implements OnClickListener {
    private WebView webViewContact;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_me_contact_custom_service);

        title = getIntent().getStringExtra("item_name");
        // The "item_id" extra holds the URL to load, and "item_name" holds the title.
        url = getIntent().getStringExtra("item_id");

        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        final TextView actionBarTitle = (TextView) findViewById(R.id.title);
        final View actionBack = findViewById(R.id.back);

        actionBarTitle.setText(title);
        actionBack.setOnClickListener(this);

        webViewContact = (WebView) findViewById(R.id.webViewContact);
        // JavaScript is switched on for every page loaded here.
        webViewContact.getSettings().setJavaScriptEnabled(true);
        webViewContact.getSettings().setBuiltInZoomControls(true);
        webViewContact.getSettings().setLoadWithOverviewMode(true);
        webViewContact.loadUrl(url);

        webViewContact.setWebViewClient(new WebViewClient() {

            // Loads each clicked link in this same view and returns true, so no outside browser is
            // opened.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            // Reports a failed load as a short toast carrying the WebView's description.
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                Toast.makeText(BaseWebViewActivity.this, "Oh no! " + description,
                        Toast.LENGTH_SHORT).show();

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
    public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
        boolean isConsumed = false;
        // Back goes one page back while there is history; once none is left, the default handling
        // closes the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webViewContact.canGoBack()) {
            webViewContact.goBack();
            isConsumed = true;
        } else {
            isConsumed = super.onKeyDown(keyCode, event);
        }
        return isConsumed;
    }

}
