package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.amap.api.location.LocationManagerProxy;
import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.LocationDBOpt;
import com.evvebex.sunflower.view.pull_to_refresh_listview.PullToRefreshListView;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * The way to the location screens for their tests: a parent with one bound child, logged in, the child's
 * page opened from the manage tab, and the positions screen opened from it; plus what the map, the device's
 * location and the geocoder need under Robolectric.
 */
final class LocationScreens {

    final String parentId;
    final String parentPhone;
    final String childId;

    private LocationScreens(String parentId, String parentPhone, String childId) {
        this.parentId = parentId;
        this.parentPhone = parentPhone;
        this.childId = childId;
    }

    /**
     * A parent and a bound child ("watch", or a phone for any other type) named 小明. A new process starts with
     * no location request and, after login, no cached locations; Robolectric keeps the app's statics from
     * earlier tests.
     */
    static LocationScreens parentWithChild(String deviceType) {
        AppHarness.endSession();
        LocationManagerProxy.getInstance(RuntimeEnvironment.getApplication()).destory();
        Addresses.reset();
        String parentPhone = AppHarness.newPhone();
        String parentId = SERVER.addUser(parentPhone, "123456", "王芳", "parent");
        String childPhone = AppHarness.newPhone();
        String childId = SERVER.addChildDevice("86" + childPhone, deviceType,
                "watch".equals(deviceType) ? null : childPhone);
        SERVER.setUserField(childId, "name", "小明");
        SERVER.bind(parentId, childId);
        return new LocationScreens(parentId, parentPhone, childId);
    }

    MainActivity login() {
        MainActivity main = AppHarness.login(parentPhone, "123456");
        LocationDBOpt.getInstance().clearDataCache();
        return main;
    }

    /**
     * Taps the child's row in the manage tab, once the server's list has replaced the stored one, then "安全定位"
     * on the child's page.
     */
    FamilyPositionActivity openPositions(MainActivity main) {
        final ListView list = ((PullToRefreshListView) main.findViewById(R.id.list)).getRefreshableView();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                layout(list.getRootView());
                return list.getChildCount() > 1 && childId.equals(((User) list.getItemAtPosition(1)).getId());
            }
        });
        list.performItemClick(list.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        AppHarness.tap(main, R.id.secure_localization);
        FamilyPositionActivity positions = AppHarness.nextController(main, FamilyPositionActivity.class).get();
        drawMap(positions);
        return positions;
    }

    /** A position of the child at this UTC time ("yyyy-MM-dd'T'HH:mm:ss'Z'"). */
    void addPosition(double lat, double lng, String addr, String updateAt, int stay, boolean precise) {
        SERVER.addPosition(childId, lat, lng, addr, updateAt, stay, precise);
    }

    /** The child's device reports this fix over TCP, as its real-time position. */
    void pushPosition(double lat, double lng, String addr, String updateAt) {
        JsonObject location = new JsonObject();
        location.addProperty("update_at", updateAt);
        location.addProperty("lat", String.valueOf(lat));
        location.addProperty("lng", String.valueOf(lng));
        location.addProperty("addr", addr);
        location.addProperty("from", childId);
        location.addProperty("to", parentId);
        JsonObject body = new JsonObject();
        body.add("location", location);
        SERVER.push(parentId, 0x4003, body.toString());
    }

    /** Bodies of the TCP commands the app sent about the child with this command number. */
    List<JsonObject> commands(int cmd) {
        List<JsonObject> found = new ArrayList<JsonObject>();
        synchronized (SERVER) {
            for (JsonObject command : SERVER.childCommands) {
                if (command.get("cmd").getAsInt() == cmd
                        && childId.equals(command.getAsJsonObject("body").get("id").getAsString())) {
                    found.add(command.getAsJsonObject("body"));
                }
            }
        }
        return found;
    }

    /** A time minutesAgo before now, in the server's UTC form. */
    static String utc(long minutesAgo) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(System.currentTimeMillis() - minutesAgo * 60000));
    }

    /** Lays the window out on a phone-sized screen. */
    static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }

    /** The map calls onMapLoaded only once it has been laid out and drawn and the main looper idles. */
    static void drawMap(Activity activity) {
        View root = activity.getWindow().getDecorView();
        layout(root);
        root.draw(new Canvas(Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device's own location, as its network provider finds it. */
    static void deviceAt(double lat, double lng) {
        android.location.Location fix = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lng);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** True while a dialog of this screen (a wait dialog, a message) is on screen. */
    static boolean dialogShowing(Activity activity) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            Context context = dialog.getContext();
            while (context != activity && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            if (dialog.isShowing() && context == activity) {
                return true;
            }
        }
        return false;
    }

    /**
     * The geocoder service: every point's address is the one the test set, or the service cannot be reached.
     */
    @Implements(Geocoder.class)
    public static class Addresses {

        private static String address;
        private static boolean unreachable;

        static void reset() {
            address = "深圳市南山区科技园";
            unreachable = false;
        }

        static void set(String text) {
            address = text;
        }

        static void unreachable() {
            unreachable = true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults)
                throws IOException {
            if (unreachable) {
                throw new IOException("geocoder service not reachable");
            }
            Address found = new Address(Locale.CHINA);
            found.setLatitude(latitude);
            found.setLongitude(longitude);
            found.setAddressLine(0, address);
            List<Address> list = new ArrayList<Address>();
            list.add(found);
            return list;
        }
    }
}
