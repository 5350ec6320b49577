package com.evvebex.sunflower.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;

import java.util.List;

/** About, reached from the settings, and the WeChat account page it leads to. */
@RunWith(RobolectricTestRunner.class)
public class AboutusActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static AboutusActivity open() {
        SettingActivity setting = MeTab.open(MeTab.loginParent(), MeTab.SETTING, SettingActivity.class).get();
        AppHarness.tap(setting, R.id.setting_about_us);
        return AppHarness.next(setting, AboutusActivity.class);
    }

    @Test
    public void showsTheVersionAndCallsOrOpensTheVendor() throws Exception {
        AboutusActivity about = open();
        assertEquals(about.getPackageManager().getPackageInfo(about.getPackageName(), 0).versionName,
                MeTab.text(about, R.id.version));
        AppHarness.tap(about, R.id.about_us_telephone);
        Intent call = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:5550100"), call.getData());
        AppHarness.tap(about, R.id.about_us_to_web);
        Intent web = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://vendor.example:81/m/"), web.getData());
    }

    @Test
    public void savesTheWeixinCodeToTheGallery() {
        AboutusActivity about = open();
        AppHarness.tap(about, R.id.about_us_to_weixin_web);
        WeixinActivity weixin = AppHarness.next(about, WeixinActivity.class);
        AppHarness.tap(weixin, R.id.about_us_icon_pic);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("保存到相册", choice.getListView().getAdapter().getItem(0).toString());
        shadowOf(choice).clickOnItem(0);
        MeTab.toastShown("二维码已保存到相册");
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(weixin.getContentResolver()).getInsertStatements();
        ShadowContentResolver.InsertStatement insert = inserts.get(inserts.size() - 1);
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, insert.getUri());
        assertEquals("weixin_account", insert.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        // Written whole: a failed write would have taken the entry out again.
        assertTrue(shadowOf(weixin.getContentResolver()).getDeletedUris().isEmpty());
    }
}
