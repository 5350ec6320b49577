package com.evvebex.sunflower.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactCustomServiceActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void showsTheCustomerServicePageAndStaysOnIt() {
        ContactCustomServiceActivity page = MeTab.open(MeTab.loginParent(), MeTab.CUSTOM_SERVICE,
                ContactCustomServiceActivity.class).get();
        assertEquals(page.getString(R.string.me_main_custom_service), MeTab.text(page, R.id.title));
        WebView web = (WebView) page.findViewById(R.id.webViewContact);
        String url = "http://a.api.vendor.example/v2/index.php/customer.html";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://a.api.vendor.example/other.html"));
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
