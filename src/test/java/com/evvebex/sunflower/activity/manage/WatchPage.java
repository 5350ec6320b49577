package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.fragment.ManageSbMobileFragment;
import com.evvebex.sunflower.fragment.WatchManagerFragment;
import com.evvebex.sunflower.view.PickerView;
import com.google.gson.Gson;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/**
 * A parent logged in with one watch child bound on the stand-in, its watch page open in the manage tab: the
 * operating user set and WatchManagerFragment entered as ManagerFragment does on a row tap (the manage list
 * itself is another issue's). The child is bound once the manage list has loaded: a child in that list makes
 * the app ask its online state twice at once, and Robolectric fails on two ordered broadcasts pending for one
 * receiver ("Broadcast already finished").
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
        final MainActivity main = AppHarness.newParent("王芳");
        String child = SERVER.addChildDevice("86" + AppHarness.newPhone() + "01", "watch", null);
        if (btId != null) {
            SERVER.setUserField(child, "bt_id", btId);
        }
        SERVER.setWatchVersion(child, version, "sunflower");
        final WatchManagerFragment fragment = new WatchManagerFragment();
        WatchPage page = enter(main, child, fragment);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return version.equals(ReflectionHelpers.getField(fragment, "watchVersion"));
            }
        });
        return page;
    }

    /** The page of a phone child named 小明 (ManageSbMobileFragment), which shares some of the watch's screens. */
    public static WatchPage openPhone() {
        final MainActivity main = AppHarness.newParent("王芳");
        String child = SERVER.addChildDevice("86" + AppHarness.newPhone() + "02", "phone", AppHarness.newPhone());
        return enter(main, child, new ManageSbMobileFragment());
    }

    private static WatchPage enter(final MainActivity main, String child, Fragment page) {
        idleUntilManageListLoaded();
        String parent = SunflowerApplication.getInstance().getmUser().getId();
        SERVER.setUserField(child, "name", "小明");
        SERVER.bind(parent, child);
        SunflowerApplication.getInstance().setOperatingUser(new Gson().fromJson(SERVER.users.get(child), User.class));
        main.onEnterFragment(page);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                TextView name = (TextView) main.findViewById(R.id.name);
                return name != null && "小明".contentEquals(name.getText());
            }
        });
        return new WatchPage(main, parent, child);
    }

    /**
     * Waits for the manage list's first answer (ManagerFragment hands the app its children's update flags then),
     * so that it comes before the child is bound and within the test.
     */
    public static void idleUntilManageListLoaded() {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ReflectionHelpers.getField(SunflowerApplication.getInstance(), "updateDatas") != null;
            }
        });
    }

    /** Taps a row of the watch page and starts the screen it opens. */
    public <T extends Activity> ActivityController<T> open(int row, Class<T> screen) {
        AppHarness.tap(main, row);
        return startedBy(main, screen);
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
        ActivityController<T> started = startedBy(from.get(), type);
        from.pause();
        return started;
    }

    private static <T extends Activity> ActivityController<T> startedBy(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        return Robolectric.buildActivity(type, started[0]).setup();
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
