package com.evvebex.sunflower.activity.me;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedBackActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static FeedBackActivity open() {
        SettingActivity setting = MeTab.open(MeTab.loginParent(), MeTab.SETTING, SettingActivity.class).get();
        AppHarness.tap(setting, R.id.setting_feed_back);
        return AppHarness.next(setting, FeedBackActivity.class);
    }

    private static List<String> myFeedback() {
        List<String> mine = new ArrayList<>();
        synchronized (SERVER) {
            for (JsonObject f : SERVER.feedback) {
                if (MeTab.myId().equals(f.get("user_id").getAsString())) {
                    mine.add(f.get("content").getAsString());
                }
            }
        }
        return mine;
    }

    @Test
    public void sendsMyFeedback() {
        FeedBackActivity screen = open();
        AppHarness.type(screen, R.id.feed_back_content, "定位很准，谢谢");
        assertEquals("7/200", MeTab.text(screen, R.id.text_num_hint));
        AppHarness.tap(screen, R.id.other);
        assertEquals(screen.getString(R.string.me_feed_back_submit_success), MeTab.alertMessage());
        assertEquals("", MeTab.text(screen, R.id.feed_back_content));
        assertEquals("0/200", MeTab.text(screen, R.id.text_num_hint));
        List<String> mine = myFeedback();
        assertEquals(1, mine.size());
        assertEquals("定位很准，谢谢", mine.get(0));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedBackActivity screen = open();
        AppHarness.tap(screen, R.id.other);
        AppHarness.idleFor(300);
        assertEquals(screen.getString(R.string.feedback_content_content_null_error),
                MeTab.error(screen, R.id.feed_back_content));
        assertEquals(0, myFeedback().size());
    }
}
