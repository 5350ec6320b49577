package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 6: coins given or taken away on the watch (the watch page's and the phone page's reward row). */
@RunWith(RobolectricTestRunner.class)
public class WatchCoinsActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static WatchCoinsActivity coins(WatchPage page, int today, int total) {
        SERVER.setCoins(page.childId, today, total);
        final WatchCoinsActivity screen = page.open(R.id.reward_interaction, WatchCoinsActivity.class).get();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return label(screen, R.id.tv_total).length() > 0;
            }
        });
        return screen;
    }

    private static String label(WatchCoinsActivity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void tap(WatchCoinsActivity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            AppHarness.tap(screen, id);
        }
    }

    @Test
    public void givesCoinsToTheWatch() {
        WatchPage page = WatchPage.open("W1A", null);
        final WatchCoinsActivity screen = coins(page, 3, 10);
        assertEquals("奖励互动", label(screen, R.id.title));
        assertEquals("3枚", label(screen, R.id.tv_today));
        assertEquals("10枚", label(screen, R.id.tv_total));
        assertEquals("1枚", label(screen, R.id.tv_label_number));
        // At most 3.
        tap(screen, R.id.ib_add, 3);
        assertEquals("3枚", label(screen, R.id.tv_label_number));
        int toasts = WatchPage.toasts();
        AppHarness.tap(screen, R.id.ib_save);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "6枚".equals(label(screen, R.id.tv_today));
            }
        });
        WatchPage.idleUntilToast(toasts, "操作成功");
        assertArrayEquals(new int[]{6, 13}, SERVER.coins.get(page.childId));
    }

    @Test
    public void takesCoinsAwayOnThePhonePage() {
        WatchPage page = WatchPage.openPhone();
        final WatchCoinsActivity screen = coins(page, 5, 20);
        // At least -3.
        tap(screen, R.id.ib_decrease, 5);
        assertEquals("-3枚", label(screen, R.id.tv_label_number));
        AppHarness.tap(screen, R.id.ib_save);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "2枚".equals(label(screen, R.id.tv_today));
            }
        });
        assertArrayEquals(new int[]{2, 17}, SERVER.coins.get(page.childId));
    }

    @Test
    public void aRefusedChangeKeepsTheCount() {
        WatchPage page = WatchPage.open("W1A", null);
        WatchCoinsActivity screen = coins(page, 3, 10);
        // Another parent unbound the watch meanwhile.
        SERVER.parents.get(page.childId).remove(page.parentId);
        int toasts = WatchPage.toasts();
        AppHarness.tap(screen, R.id.ib_save);
        WatchPage.idleUntilToast(toasts, "403 Forbidden");
        assertEquals("3枚", label(screen, R.id.tv_today));
        assertArrayEquals(new int[]{3, 10}, SERVER.coins.get(page.childId));
    }
}
