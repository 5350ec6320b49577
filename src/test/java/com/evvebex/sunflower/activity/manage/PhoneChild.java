package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.login.LoginActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.view.pull_to_refresh_listview.PullToRefreshListView;
import com.evvebex.sunflower.widget.OnekeyStatusBar;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * A parent logged in with one phone child bound, on that child's page (ManageSbMobileFragment in
 * the manage tab), and the steps the tests of the phone child's controls share.
 */
final class PhoneChild {

    final String phone;
    final String childId;
    ActivityController<MainActivity> main;

    private PhoneChild(String phone, String childId) {
        this.phone = phone;
        this.childId = childId;
    }

    /** A parent and a phone child bound to it, online, on the stand-in; the child's state may be set before login(). */
    static PhoneChild create() {
        String phone = AppHarness.newPhone();
        String parentId = SERVER.addUser(phone, "123456", "王芳", "parent");
        String childId = SERVER.addChildDevice("86" + AppHarness.newPhone(), "android", AppHarness.newPhone());
        SERVER.setUserField(childId, "name", "小明");
        SERVER.bind(parentId, childId);
        SERVER.setOnline(childId, true);
        return new PhoneChild(phone, childId);
    }

    static PhoneChild open() {
        return create().login();
    }

    /** Logs in, taps the child's row in the manage tab and waits for the child's page. */
    PhoneChild login() {
        LoginActivity login = AppHarness.launch();
        AppHarness.type(login, R.id.username, phone);
        AppHarness.type(login, R.id.password, "123456");
        AppHarness.tap(login, R.id.login);
        main = AppHarness.nextController(login, MainActivity.class);
        AppHarness.awaitHandshake();

        final ListView list = ((PullToRefreshListView) main.get().findViewById(R.id.list)).getRefreshableView();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowOf(list, childId) != null;
            }
        });
        View row = rowOf(list, childId);
        list.performItemClick(row, list.getPositionForView(row), 0);
        // The page is up once its fetches of the supervisions and the eye protection have come back.
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                User user = SunflowerApplication.getInstance().getOperatingUser();
                return statusBar() != null && statusBar().isShown() && user.getmUserSupervision() != null
                        && user.getEyeProtect() != null;
            }
        });
        return this;
    }

    private static View rowOf(ListView list, String userId) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            int position = list.getPositionForView(row);
            Object item = list.getItemAtPosition(position);
            if (item instanceof User && userId.equals(((User) item).getId())) {
                return row;
            }
        }
        return null;
    }

    OnekeyStatusBar statusBar() {
        return (OnekeyStatusBar) main.get().findViewById(R.id.manage_status);
    }

    /** The status bar's box for one slot (R.id.call, screen_lock, network, eye_protect, application). */
    boolean statusChecked(int slot) {
        return ((CheckBox) statusBar().findViewById(slot)).isChecked();
    }

    /** Taps a button of the phone page and starts the screen it opens. */
    <T extends Activity> ActivityController<T> tapOnPage(int id, Class<T> type) {
        AppHarness.tap(main.get(), id);
        return AppHarness.nextController(main.get(), type);
    }

    /** Back on the phone page after the screen opened from it has closed: the page resumes. */
    void backOnPage() {
        main.pause().resume();
        AppHarness.idleFor(100);
    }

    /** The stand-in's one_key supervision of this child. */
    JsonObject serverOneKey() {
        for (JsonObject s : SERVER.supervisions.get(childId)) {
            if ("one_key".equals(s.get("type").getAsString())) {
                return s;
            }
        }
        return null;
    }

    /** Waits for an alert dialog with this message and returns it. */
    static AlertDialog dialog(final String message) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
                return d != null && d.isShowing() && message.equals(String.valueOf(shadowOf(d).getMessage()));
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Lets the clock run to the next frames, so lists rebind their rows after a change. */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        AppHarness.idleFor(50);
    }

    static void ok(String message) {
        press(dialog(message), DialogInterface.BUTTON_POSITIVE);
    }
}
