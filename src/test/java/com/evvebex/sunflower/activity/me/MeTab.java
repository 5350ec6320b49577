package com.evvebex.sunflower.activity.me;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.StartHelper;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.Callable;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The way into the "me" screens: a parent logged in through the login screen, the me tab of the main
 * screen and its rows; and what the tests of these screens share.
 */
final class MeTab {

    static final String PASSWORD = "123456";
    static final int PERSONAL_INFO = 0;
    static final int MY_QR_CODE = 1;
    static final int CUSTOM_SERVICE = 2;
    static final int SETTING = 3;

    private MeTab() {
    }

    /**
     * A parent account with the gender and birthday the registration screen sends; returns its id.
     */
    static String addParent(String name, String gender, String birthday) {
        String id = SERVER.addUser(AppHarness.newPhone(), PASSWORD, name, "parent");
        SERVER.setUserField(id, "gender", gender);
        SERVER.setUserField(id, "birthday", birthday);
        return id;
    }

    static MainActivity login(String id) {
        return AppHarness.login(phone(id), PASSWORD);
    }

    static MainActivity loginParent() {
        return login(addParent("王芳", "female", "1985-06-15T00:00:00Z"));
    }

    static String phone(String id) {
        synchronized (SERVER) {
            return SERVER.users.get(id).get("phone").getAsString();
        }
    }

    /** A field of a user as the server keeps it, or null. */
    static String serverField(String id, String key) {
        synchronized (SERVER) {
            return SERVER.users.get(id).has(key) ? SERVER.users.get(id).get(key).getAsString() : null;
        }
    }

    static String myId() {
        return SunflowerApplication.getInstance().getmUser().getId();
    }

    /** Opens the me tab and taps one of its rows; returns the screen the row starts. */
    static <T extends Activity> ActivityController<T> open(MainActivity main, int row, Class<T> screen) {
        AppHarness.tap(main, R.id.btn_container_setting);
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.body).getView()
                .findViewById(R.id.list);
        list.performItemClick(null, row, row);
        return AppHarness.nextController(main, screen);
    }

    /** Taps a row of the screen: the clickable view around the given view. */
    static void tapRow(Activity activity, int idInRow) {
        View view = activity.findViewById(idInRow);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    /** Taps the clickable view showing this text, or around it. */
    static void tapText(Activity activity, String text) {
        View view = StartHelper.withText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("nothing shows " + text);
        }
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        view.performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static CharSequence error(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getError();
    }

    /** Waits until this toast has been shown (other toasts, such as the TCP channel's, come and go). */
    static void toastShown(final String text) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** Waits for a showing alert dialog and returns its message. */
    static String alertMessage() {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                return dialog != null && dialog.isShowing();
            }
        });
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    /** An image as a picture app or the image store would hold it. */
    static byte[] png(int width, int height) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
