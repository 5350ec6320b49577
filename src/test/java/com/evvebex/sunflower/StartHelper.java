package com.evvebex.sunflower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;

import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Helpers of the start jobs' tests (issue 10), beside AppHarness.
 */
public final class StartHelper {

    private StartHelper() {
    }

    /**
     * Lets the main looper run until no REST call is on its way (Retrofit names its busy threads
     * "Retrofit-<path>") and nothing is queued, twice in a row; at most 10 s. A test that ends with
     * a call on its way would see the answer land in the next test's application.
     */
    public static void settle() {
        long end = System.currentTimeMillis() + 10000;
        int quiet = 0;
        while (quiet < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = restBusy() ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Ends a test: its calls land, and a logged-in user is logged out the app's own way, which
     * also empties the app's caches (they are static and outlive the test's application).
     */
    public static void endSession() {
        settle();
        if (SunflowerApplication.getInstance().isLogin()) {
            SunflowerApplication.getInstance().logoutSuccess();
        }
        settle();
    }

    private static boolean restBusy() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            String name = thread.getName();
            if (name.startsWith("Retrofit-") && !name.equals("Retrofit-Idle")) {
                return true;
            }
        }
        return false;
    }

    /** Taps the view that shows this text (for views the code leaves without an id). */
    public static void tapText(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<View>();
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        if (found.isEmpty() || !found.get(0).performClick()) {
            throw new AssertionError("nothing handles a tap on " + text);
        }
    }

    /** The device loses its network. */
    public static void goOffline() {
        ConnectivityManager cm = (ConnectivityManager) SunflowerApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
    }
}
