package com.evvebex.sunflower;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.amap.api.maps2d.MapView;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.login.LoginActivity;
import com.evvebex.sunflower.server.BackendServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives the app the way its user does, against the backend stand-in: one server for the whole run, pointed at by
 * the sunflower.* settings before the app first reads them.
 */
public final class AppHarness {

    public static final BackendServer SERVER = startServer();
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));
    /** The screens the test started here; endSession closes those that show a map. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<ActivityController<?>>();

    private AppHarness() {
    }

    private static BackendServer startServer() {
        try {
            BackendServer server = new BackendServer().start();
            server.applySystemProperties();
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A phone number nobody has used in this run. */
    public static String newPhone() {
        return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
    }

    /** Lets the main looper run until the condition holds (answers arrive from other threads); fails after 10 s. */
    public static void idleUntil(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 10000;
        try {
            while (true) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("condition not met in time");
                }
                Thread.sleep(10);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper for a while, for answers that change nothing a test could wait on. */
    public static void idleFor(long millis) {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Starts the launcher as a device does and lets its splash time pass. A test of another graphics mode runs in a
     * sandbox of its own, with its own server: the settings point at this sandbox's again.
     */
    public static LoginActivity launch() {
        SERVER.applySystemProperties();
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
        OPENED.add(controller);
        LoginActivity login = controller.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        return login;
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (!view.performClick()) {
            throw new AssertionError("nothing handles a tap on " + activity.getResources().getResourceEntryName(id));
        }
    }

    /** Waits until the activity starts another one, then starts that one as the system would. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        return nextController(from, type).get();
    }

    /**
     * Like next, but hands back the controller, to take the screen through its lifecycle later. The intent
     * goes through a Parcel, as it crosses the process boundary on a device.
     */
    public static <T extends Activity> ActivityController<T> nextController(final Activity from, Class<T> type) {
        final Intent[] started = new Intent[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                started[0] = shadowOf(from).getNextStartedActivity();
                return started[0] != null;
            }
        });
        if (!type.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("started " + started[0].getComponent().getClassName());
        }
        ActivityController<T> controller = Robolectric.buildActivity(type, parcelled(started[0])).setup();
        OPENED.add(controller);
        return controller;
    }

    /** A copy of the intent as the receiving process gets it. */
    public static Intent parcelled(Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            return Intent.CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Lets the main looper run until no REST call is on its way (Retrofit names a busy thread after its
     * call, "Retrofit-Idle" between calls) and nothing waits on the looper, five checks in a row; at most
     * 10 s.
     */
    public static void settle() {
        final int[] quiet = new int[1];
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                boolean busy = !shadowOf(Looper.getMainLooper()).isIdle();
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    busy |= thread.getName().startsWith("Retrofit-") && !thread.getName().equals("Retrofit-Idle");
                }
                quiet[0] = busy ? 0 : quiet[0] + 1;
                return quiet[0] >= 5;
            }
        });
    }

    /**
     * Ends a test, for every test's @After: its calls land, the map and SMS code screens it opened close
     * (the map's threads would go on loading tiles, and the code's 61 s countdown would go on laying out its
     * button, into later tests), and a logged-in user is logged out the app's own way, which also empties the
     * app's caches (they are static and outlive the test's application). Screens started but never opened
     * are dropped, so that a next() of a later login waits for its own.
     */
    public static void endSession() {
        settle();
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            View screen = OPENED.get(i).get().getWindow().getDecorView();
            if (showsMap(screen) || screen.findViewById(R.id.edit_smsCode) != null) {
                OPENED.get(i).close();
            }
        }
        OPENED.clear();
        settle();
        if (SunflowerApplication.getInstance().isLogin()) {
            SunflowerApplication.getInstance().logoutSuccess();
        }
        settle();
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    private static boolean showsMap(View view) {
        if (view instanceof MapView) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsMap(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Creates an account on the stand-in and logs in with it through the login screen. */
    public static MainActivity login(String phone, String password) {
        LoginActivity login = launch();
        type(login, R.id.username, phone);
        type(login, R.id.password, password);
        tap(login, R.id.login);
        MainActivity main = next(login, MainActivity.class);
        awaitHandshake();
        return main;
    }

    /** Waits for the push channel's handshake toast, which would otherwise come at any later moment. */
    public static void awaitHandshake() {
        idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowToast.showedToast("连接TCP服务器成功");
            }
        });
    }

    /**
     * A POST of the REST API from another device than this app's (sid: that device's session, or null); returns
     * the server's answer.
     */
    public static JsonObject otherDevice(String path, String json, String sid) throws IOException {
        HttpURLConnection call = (HttpURLConnection) new URL(SERVER.apiUrl() + path).openConnection();
        call.setDoOutput(true);
        call.setRequestProperty("Content-Type", "application/json");
        if (sid != null) {
            call.setRequestProperty("Cookie", "sid=" + sid);
        }
        call.getOutputStream().write(json.getBytes(StandardCharsets.UTF_8));
        return JsonParser.parseReader(new InputStreamReader(call.getInputStream(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    /** Logs the account in on another device; returns that device's session. */
    public static String loginElsewhere(String phone, String password) throws IOException {
        return otherDevice("authorizations", "{phone:'" + phone + "',password:'" + password + "'}", null)
                .getAsJsonObject("user").get("token").getAsString();
    }

    public static MainActivity newParent(String name) {
        String phone = newPhone();
        SERVER.addUser(phone, "123456", name, "parent");
        return login(phone, "123456");
    }
}
