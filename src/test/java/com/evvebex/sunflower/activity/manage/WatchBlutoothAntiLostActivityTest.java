package com.evvebex.sunflower.activity.manage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.AlertDialog;
import com.evvebex.sunflower.dao.Blutooth;
import com.evvebex.sunflower.model.opt.BlutoothOpt;
import com.evvebex.sunflower.service.BlutoothDetectService;
import com.evvebex.sunflower.service.UartService;

import java.time.Duration;
import java.util.UUID;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowChoreographer;

/** Job 7: Bluetooth anti-lost: distance, the switch, finding the watch, and the out-of-range alert. */
@RunWith(RobolectricTestRunner.class)
public class WatchBlutoothAntiLostActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
    private static final UUID TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");

    /**
     * The radar's endless animations would have Robolectric draw frame after frame on every idle: frames wait
     * for the clock instead, and each drawn frame holds back the main looper's messages until the next one.
     */
    private static void pauseFrames() {
        ShadowChoreographer.setPaused(true);
    }

    /** Like AppHarness.idleUntil, but lets frames pass (20 ms of the looper's clock a turn). */
    private static void framesUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    private static String label(View screen) {
        return ((TextView) screen.findViewById(R.id.tv_distance_tip)).getText().toString();
    }

    @Test
    public void noAntiLostWithoutTheWatchsBluetoothAddressNorOnW1B() {
        WatchPage page = WatchPage.open("W1A", null);
        int toasts = WatchPage.toasts();
        AppHarness.tap(page.main, R.id.blue_protects);
        WatchPage.idleUntilToast(toasts, "手表尚无蓝牙地址, 功能暂不可用");
        assertNull(shadowOf(page.main).getNextStartedActivity());

        page = WatchPage.open("W1B", "0a1b2c3d4e5f");
        assertEquals(View.INVISIBLE, page.main.findViewById(R.id.blue_protects).getVisibility());
    }

    @Test
    public void keepsTheSwitchAndDistanceAndWaitsForTheChannelToFindTheWatch() {
        WatchPage page = WatchPage.open("W1A", "a1b2c3d4e5f6");
        pauseFrames();
        ActivityController<WatchBlutoothAntiLostActivity> controller =
                page.open(R.id.blue_protects, WatchBlutoothAntiLostActivity.class);
        WatchBlutoothAntiLostActivity screen = controller.get();
        assertEquals("蓝牙防丢", ((TextView) screen.findViewById(R.id.title)).getText().toString());
        assertEquals("正在搜索手表…", label(screen.getWindow().getDecorView()));
        assertTrue(BluetoothAdapter.getDefaultAdapter().isEnabled());
        assertTrue(((RadioButton) screen.findViewById(R.id.check_button_near)).isChecked());

        screen.findViewById(R.id.iv_switch_close_phonecall).performClick();
        screen.findViewById(R.id.check_button_far).performClick();
        Blutooth stored = BlutoothOpt.getInstance().findLocalBlutooth("A1:B2:C3:D4:E5:F6");
        assertEquals("0", stored.getCheck_switch());
        assertEquals("1", stored.getCheck_distance());
        assertEquals("小明", stored.getName());

        ToggleButton find = (ToggleButton) screen.findViewById(R.id.tb_blutooth_find_watch);
        int toasts = WatchPage.toasts();
        find.performClick();
        WatchPage.idleUntilToast(toasts, "蓝牙数据通道正在建立，请稍候...");
        assertFalse(find.isChecked());

        controller.pause().stop().destroy();
        screen = page.open(R.id.blue_protects, WatchBlutoothAntiLostActivity.class).get();
        assertTrue(((ToggleButton) screen.findViewById(R.id.iv_switch_close_phonecall)).isChecked());
        assertTrue(((RadioButton) screen.findViewById(R.id.check_button_far)).isChecked());
    }

    @Test
    public void findsTheWatchAndAlertsWhenItGoesOutOfRange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WatchPage page = WatchPage.open("W1A", "b1c2d3e4f5a6");
        String mac = "B1:C2:D3:E4:F5:A6";
        Intent detectStart = null;
        for (Intent started = shadowOf(app).getNextStartedService(); started != null;
             started = shadowOf(app).getNextStartedService()) {
            if (BlutoothDetectService.class.getName().equals(started.getComponent().getClassName())) {
                detectStart = started;
            }
        }
        assertNotNull("the anti-lost service runs once logged in", detectStart);
        pauseFrames();

        final WatchBlutoothAntiLostActivity screen =
                page.open(R.id.blue_protects, WatchBlutoothAntiLostActivity.class).get();
        screen.findViewById(R.id.iv_switch_close_phonecall).performClick();

        // The phone's Bluetooth: the UART service it binds, and the watch's GATT server.
        UartService uart = Robolectric.buildService(UartService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, UartService.class),
                new ComponentName(app, UartService.class), uart.onBind(null));
        ServiceController<BlutoothDetectService> detect =
                Robolectric.buildService(BlutoothDetectService.class, detectStart).create();
        try {
            framesUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return BlutoothDetectService.getUartService() != null;
                }
            });
            BluetoothDevice watch = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
            ShadowBluetoothDevice shadowWatch = shadowOf(watch);
            BluetoothGatt gatt = shadowWatch.getBluetoothGatts().get(0);
            BluetoothGattService service = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
            service.addCharacteristic(new BluetoothGattCharacteristic(RX, BluetoothGattCharacteristic.PROPERTY_WRITE,
                    BluetoothGattCharacteristic.PERMISSION_WRITE));
            service.addCharacteristic(new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ));
            shadowOf(gatt).addDiscoverableService(service);
            shadowOf(gatt).setRssi(-95);
            shadowWatch.simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED);
            framesUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return label(screen.getWindow().getDecorView()).startsWith("蓝牙已连接");
                }
            });

            ToggleButton find = (ToggleButton) screen.findViewById(R.id.tb_blutooth_find_watch);
            find.performClick();
            assertTrue(find.isChecked());
            assertArrayEquals(new byte[]{0x4a, 0x57, 0x54, 0x58, 0x0a}, shadowOf(gatt).getLatestWrittenBytes());
            find.performClick();
            assertArrayEquals(new byte[]{0x4a, 0x57, 0x54, 0x58, 0x0b}, shadowOf(gatt).getLatestWrittenBytes());

            final Intent[] alert = new Intent[1];
            framesUntil(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                    if (started != null && AlertDialog.class.getName().equals(started.getComponent().getClassName())) {
                        alert[0] = started;
                    }
                    return alert[0] != null;
                }
            });
            assertEquals("蓝牙已连接\"小明\"，距离15米内", label(screen.getWindow().getDecorView()));
            AlertDialog dialog = Robolectric.buildActivity(AlertDialog.class, alert[0]).setup().get();
            assertEquals("蓝牙防丢提醒", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
            assertEquals("\"小明\"的手表可能在您5米之外，请注意防丢！",
                    ((TextView) dialog.findViewById(R.id.alert_message)).getText().toString());
        } finally {
            BlutoothDetectService.disconnect();
            detect.destroy();
        }
    }
}
