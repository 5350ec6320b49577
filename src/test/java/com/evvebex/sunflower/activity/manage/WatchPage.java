package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.fragment.WatchManagerFragment;
import com.evvebex.sunflower.view.PickerView;
import com.evvebex.sunflower.view.pull_to_refresh_listview.PullToRefreshListView;

import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * A parent logged in with one watch child bound on the stand-in, its watch page open in the manage tab (the
 * child's row tapped); plus what the watch tests share: the end of a test's session, toasts by their text.
 */
public final class WatchPage {

    public final MainActivity main;
    public final String parentId;
    public final String childId;
    /** The child's phone (a watch's is its IMEI): the watch API's eid. */
    public final String childPhone;

    private WatchPage(MainActivity main, String parentId, String childId) {
        this.main = main;
        this.parentId = parentId;
        this.childId = childId;
        this.childPhone = SERVER.users.get(childId).get("phone").getAsString();
    }

    /** A watch named 小明 of this model ("W1A", "W1B"...), with this Bluetooth id (null: none). */
    public static WatchPage open(final String version, String btId) {
        String child = SERVER.addChildDevice("86" + AppHarness.newPhone() + "01", "watch", null);
        if (btId != null) {
            SERVER.setUserField(child, "bt_id", btId);
        }
        SERVER.setWatchVersion(child, version, "sunflower");
        final WatchPage page = enter(child);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment shown = ReflectionHelpers.getField(page.main, "mManageChild");
                return shown instanceof WatchManagerFragment
                        && version.equals(ReflectionHelpers.getField(shown, "watchVersion"));
            }
        });
        return page;
    }

    /** The page of a phone child named 小明 (ManageSbMobileFragment), which shares some of the watch's screens. */
    public static WatchPage openPhone() {
        return enter(SERVER.addChildDevice("86" + AppHarness.newPhone() + "02", "phone", AppHarness.newPhone()));
    }

    /** A parent 王芳 with this child bound logs in and taps the child's row in the manage tab. */
    private static WatchPage enter(final String child) {
        AppHarness.endSession();
        String phone = AppHarness.newPhone();
        String parent = SERVER.addUser(phone, "123456", "王芳", "parent");
        SERVER.setUserField(child, "name", "小明");
        SERVER.bind(parent, child);
        final MainActivity main = AppHarness.login(phone, "123456");
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list)).getRefreshableView();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                LocationScreens.layout(list.getRootView());
                return list.getChildCount() > 1 && child.equals(((User) list.getItemAtPosition(1)).getId());
            }
        });
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) main.findViewById(R.id.name);
                return name != null && "小明".contentEquals(name.getText());
            }
        });
        return new WatchPage(main, parent, child);
    }

    /** How many toasts the test has shown so far. */
    public static int toasts() {
        return ShadowToast.shownToastCount();
    }

    /**
     * Waits until a toast with this text is shown after the first "since" toasts (others come between: the
     * TCP handshake's "连接TCP服务器成功" arrives at its own moment).
     */
    public static void idleUntilToast(final int since, final String text) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
                for (Toast toast : shown.subList(Math.min(since, shown.size()), shown.size())) {
                    if (text.equals(ReflectionHelpers.getField(Shadow.extract(toast), "text"))) {
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /** Taps a row of the watch page and starts the screen it opens. */
    public <T extends Activity> ActivityController<T> open(int row, Class<T> screen) {
        AppHarness.tap(main, row);
        return AppHarness.nextController(main, screen);
    }

    /** The remote control hub (the watch page's remote_alarm row). */
    public ActivityController<RemoteControlWatchActivity> hub() {
        return open(R.id.remote_alarm, RemoteControlWatchActivity.class);
    }

    /** Waits until the list shows this many rows. */
    public static void idleUntilRows(final ListView list, final int rows) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows;
            }
        });
    }

    /**
     * Like AppHarness.next, but pauses the screen underneath as the system does and hands back the new screen's
     * controller, so that the screen underneath can be resumed when the new one finishes.
     */
    public static <T extends Activity> ActivityController<T> start(ActivityController<?> from, Class<T> type) {
        ActivityController<T> started = AppHarness.nextController(from.get(), type);
        from.pause();
        return started;
    }

    /** Waits until the screen on top finishes, then resumes the one underneath. */
    public static void backTo(ActivityController<?> under, final Activity top) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return top.isFinishing();
            }
        });
        under.resume();
    }

    /** Drags a PickerView until the item at index sits in its centre. */
    public static void pick(PickerView picker, int index) {
        float row = 44 * picker.getResources().getDisplayMetrics().density;
        long now = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 1000, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 1000 - row * index, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 1000 - row * index, 0));
    }
}
