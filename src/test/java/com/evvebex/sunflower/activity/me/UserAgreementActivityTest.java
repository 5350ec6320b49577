package com.evvebex.sunflower.activity.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserAgreementActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void showsTheAgreementAndFollowsItsLinks() {
        SettingActivity setting = MeTab.open(MeTab.loginParent(), MeTab.SETTING, SettingActivity.class).get();
        AppHarness.tap(setting, R.id.setting_give_a_mark);
        UserAgreementActivity page = AppHarness.next(setting, UserAgreementActivity.class);
        assertEquals(page.getString(R.string.me_user_agreement), MeTab.text(page, R.id.title));
        WebView web = (WebView) page.findViewById(R.id.webViewContact);
        assertEquals("http://a.api.app.example/v2/index.php/Agreement.html", shadowOf(web).getLastLoadedUrl());
        String link = "http://a.api.app.example/v2/index.php/Privacy.html";
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link);
        assertEquals(link, shadowOf(web).getLastLoadedUrl());
    }
}
