package com.evvebex.sunflower.fragment;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.view.pull_to_refresh_listview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Shared steps of the manage tab's tests: the parent's list of children (ManagerFragment) and the
 * screens it pushes, the drop-down menus of their title bars.
 */
public final class ManageTab {

    private ManageTab() {
    }

    /** A parent account on the stand-in; returns {phone, id}. */
    public static String[] newParentAccount(String name) {
        String phone = AppHarness.newPhone();
        return new String[]{phone, SERVER.addUser(phone, "123456", name, "parent")};
    }

    /** A child's device bound to the parent; returns the child's id. */
    public static String boundChild(String parentId, String deviceType, String name) {
        String imei = AppHarness.newPhone() + "0000";
        String child = SERVER.addChildDevice(imei, deviceType, "watch".equals(deviceType) ? null : AppHarness.newPhone());
        SERVER.setUserField(child, "name", name);
        SERVER.bind(parentId, child);
        return child;
    }

    /** Logs the parent in and waits until the manage tab lists exactly these children. */
    public static MainActivity login(String phone, String... children) {
        MainActivity main = AppHarness.login(phone, "123456");
        waitForRows(main, children);
        return main;
    }

    /** Waits until the manage tab lists exactly these children. */
    public static void waitForRows(final MainActivity main, final String... children) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<String> ids = new ArrayList<String>();
                ListView list = list(main);
                for (int i = 0; i < rows(main); i++) {
                    ids.add(((User) list.getAdapter().getItem(i + list.getHeaderViewsCount())).getId());
                }
                return ids.size() == children.length && ids.containsAll(Arrays.asList(children));
            }
        });
    }

    /** Opens this child's screen from the manage tab. */
    public static <T extends Fragment> T open(MainActivity main, String childId, Class<T> type) {
        return open(main, indexOf(main, childId), type);
    }

    /** The manage tab's list, without its pull-to-refresh header. */
    public static ListView list(MainActivity main) {
        return ((PullToRefreshListView) root(main).getView().findViewById(R.id.list)).getRefreshableView();
    }

    public static ManagerFragment root(MainActivity main) {
        return main.getManagFragment();
    }

    public static int rows(MainActivity main) {
        ListView list = list(main);
        return list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    /** Row i as the list draws it (the header is position 0). */
    public static View row(MainActivity main, int i) {
        ListView list = list(main);
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    /** The index of this child's row. */
    public static int indexOf(MainActivity main, String childId) {
        ListView list = list(main);
        for (int i = 0; i < rows(main); i++) {
            Object item = list.getAdapter().getItem(i + list.getHeaderViewsCount());
            if (item instanceof User && childId.equals(((User) item).getId())) {
                return i;
            }
        }
        throw new AssertionError("no row of " + childId);
    }

    public static View rowOf(MainActivity main, String childId) {
        return row(main, indexOf(main, childId));
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Taps row i and waits until the screen it opens is shown in the manage tab. */
    public static <T extends Fragment> T open(final MainActivity main, int i, Class<T> type) {
        ListView list = list(main);
        int position = i + list.getHeaderViewsCount();
        list.performItemClick(row(main, i), position, list.getAdapter().getItemId(position));
        T page = shown(main, type);
        AppHarness.settle();
        return page;
    }

    /** Waits until a fragment of this type is the newest in the main screen's body. */
    @SuppressWarnings("unchecked")
    public static <T extends Fragment> T shown(final MainActivity main, final Class<T> type) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.body);
                return type.isInstance(f) && f.getView() != null && f.isResumed();
            }
        });
        return (T) main.getSupportFragmentManager().findFragmentById(R.id.body);
    }

    /** Pulls the list down far enough and lets go, as a finger does. */
    public static void pull(MainActivity main) {
        View view = root(main).getView().findViewById(R.id.list);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 60; y <= 1200; y += 100) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 1300, MotionEvent.ACTION_UP, 100, 1200, 0));
    }

    /** Waits until an alert dialog with this message shows (other dialogs may show above it), and returns it. */
    public static AlertDialog alert(final String message) {
        final AlertDialog[] found = new AlertDialog[1];
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                    if (dialog instanceof AlertDialog && dialog.isShowing()
                            && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                        found[0] = (AlertDialog) dialog;
                        return true;
                    }
                }
                return false;
            }
        });
        return found[0];
    }

    /** Taps a dialog's button and lets its listener run. */
    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until this toast shows. */
    public static void toast(final String text) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    /** Taps a title bar's "other" and then the item of the drop-down menu it shows. */
    public static void menu(Activity activity, View titleBarOwner, int itemId) {
        titleBarOwner.findViewById(R.id.other).performClick();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
        View item = windows.get(windows.size() - 1).findViewById(itemId);
        if (item == null || !item.performClick()) {
            throw new AssertionError("the menu has no item " + activity.getResources().getResourceEntryName(itemId));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
