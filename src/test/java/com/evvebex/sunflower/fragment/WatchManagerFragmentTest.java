package com.evvebex.sunflower.fragment;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.contact.ContactInfoActivity;
import com.evvebex.sunflower.activity.manage.FamilyNumberActivity;
import com.evvebex.sunflower.activity.manage.FamilyPositionActivity;
import com.evvebex.sunflower.activity.manage.RemoteControlWatchActivity;
import com.evvebex.sunflower.activity.manage.WatchCoinsActivity;
import com.evvebex.sunflower.activity.manage.WatchSportsActivity;
import com.evvebex.sunflower.dao.User;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WatchManagerFragmentTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** Job 4: a watch child's page shows its state and model, calls it and opens its features. */
    @Test
    public void showsTheWatchAndOpensItsFeatures() {
        String[] parent = ManageTab.newParentAccount("李雷");
        String child = ManageTab.boundChild(parent[1], "watch", "小明");
        SERVER.setOnline(child, true);
        SERVER.setPower(child, 15);
        SERVER.setUserField(child, "mobile", "13800001111");
        SERVER.setWatchVersion(child, "W1B", "sunflower");
        MainActivity main = ManageTab.login(parent[0], child);

        WatchManagerFragment page = ManageTab.open(main, child, WatchManagerFragment.class);
        final View view = page.getView();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.findViewById(R.id.blue_protects).getVisibility() == View.INVISIBLE;
            }
        });
        assertEquals("小明", ManageTab.text(view, R.id.name));
        assertEquals("在线", ManageTab.text(view, R.id.tv_online_state));
        assertEquals("15%", ManageTab.text(view, R.id.currentBattery));
        assertEquals(Color.parseColor("#ed2323"), ((TextView) view.findViewById(R.id.currentBattery)).getCurrentTextColor());

        view.findViewById(R.id.btn_dialer).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800001111", call.getDataString());
        view.findViewById(R.id.image_avatar).performClick();
        Intent card = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactInfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(child, ((User) card.getSerializableExtra("mUser")).getId());

        int[] buttons = {R.id.remote_alarm, R.id.secure_localization, R.id.number_management,
                R.id.movement_monitoring, R.id.reward_interaction};
        Class<?>[] screens = {RemoteControlWatchActivity.class, FamilyPositionActivity.class, FamilyNumberActivity.class,
                WatchSportsActivity.class, WatchCoinsActivity.class};
        Intent[] opened = new Intent[buttons.length];
        for (int i = 0; i < buttons.length; i++) {
            view.findViewById(buttons[i]).performClick();
            opened[i] = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
            assertEquals(child, opened[i].getStringExtra("item_id"));
        }
        String version = Constant.KEYS.KEY_IS_OLD_VERSION.name();
        assertEquals("W1B", opened[0].getStringExtra(version));
        assertEquals("W1B", opened[2].getStringExtra(version));
        assertEquals(child, ((User) opened[3].getSerializableExtra("item")).getId());
    }

    /** Job 4: other watch models keep the Bluetooth entry, which needs the watch's Bluetooth address. */
    @Test
    public void refusesBluetoothWithoutTheWatchsAddress() {
        String[] parent = ManageTab.newParentAccount("李雷");
        String child = ManageTab.boundChild(parent[1], "watch", "小明");
        SERVER.setWatchVersion(child, "W1A", "sunflower");
        MainActivity main = ManageTab.login(parent[0], child);
        WatchManagerFragment page = ManageTab.open(main, child, WatchManagerFragment.class);
        AppHarness.idleFor(300);

        View bluetooth = page.getView().findViewById(R.id.blue_protects);
        assertEquals(View.VISIBLE, bluetooth.getVisibility());
        bluetooth.performClick();
        assertEquals("手表尚无蓝牙地址, 功能暂不可用", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("离线", ManageTab.text(page.getView(), R.id.tv_online_state));
    }

    /** Job 5: the super parent unbinds the watch (/bind/superemove): it leaves the server and the list. */
    @Test
    public void superParentUnbindsTheWatch() {
        String[] parent = ManageTab.newParentAccount("李雷");
        String child = ManageTab.boundChild(parent[1], "watch", "小明");
        String[] other = ManageTab.newParentAccount("李梅");
        SERVER.bind(other[1], child);
        MainActivity main = ManageTab.login(parent[0], child);
        WatchManagerFragment page = ManageTab.open(main, child, WatchManagerFragment.class);

        ManageTab.menu(main, page.getView(), R.id.unbind);
        ManageTab.press(ManageTab.alert("确定解除与孩子设备的绑定吗？"), AlertDialog.BUTTON_POSITIVE);
        ManageTab.shown(main, ManagerFragment.class);
        ManageTab.waitForRows(main);
        assertEquals(View.VISIBLE, ManageTab.root(main).getView().findViewById(R.id.linearLayoutRemind).getVisibility());
        assertTrue(SERVER.parents.get(child).isEmpty());
    }

    /** Job 5: a parent who is not the super parent unbinds only itself (/bind/remove). */
    @Test
    public void secondParentUnbindsOnlyItself() {
        String[] first = ManageTab.newParentAccount("李雷");
        String child = ManageTab.boundChild(first[1], "watch", "小明");
        String[] parent = ManageTab.newParentAccount("李梅");
        SERVER.bind(parent[1], child);
        MainActivity main = ManageTab.login(parent[0], child);
        WatchManagerFragment page = ManageTab.open(main, child, WatchManagerFragment.class);

        ManageTab.menu(main, page.getView(), R.id.unbind);
        ManageTab.press(ManageTab.alert("确定解除与孩子设备的绑定吗？"), AlertDialog.BUTTON_POSITIVE);
        ManageTab.shown(main, ManagerFragment.class);
        ManageTab.waitForRows(main);
        assertEquals(Arrays.asList(first[1]), SERVER.parents.get(child));
    }

    /** Job 6: the watch is logged out over TCP and the answer is shown. */
    @Test
    public void logsTheWatchOutRemotely() {
        String[] parent = ManageTab.newParentAccount("李雷");
        String child = ManageTab.boundChild(parent[1], "watch", "小明");
        SERVER.setOnline(child, true);
        MainActivity main = ManageTab.login(parent[0], child);
        WatchManagerFragment page = ManageTab.open(main, child, WatchManagerFragment.class);

        ManageTab.menu(main, page.getView(), R.id.logout);
        ManageTab.press(ManageTab.alert("确定让孩子的设备退出登录吗？"), AlertDialog.BUTTON_POSITIVE);
        ManageTab.alert("已退出登录");
        assertFalse(SERVER.users.get(child).get("online").getAsBoolean());
        assertEquals(1, logouts(child));
    }

    /** Job 6: an offline watch cannot be logged out: the page says the device is offline. */
    @Test
    public void saysAnOfflineWatchCannotBeLoggedOut() {
        String[] parent = ManageTab.newParentAccount("李雷");
        String child = ManageTab.boundChild(parent[1], "watch", "小明");
        MainActivity main = ManageTab.login(parent[0], child);
        WatchManagerFragment page = ManageTab.open(main, child, WatchManagerFragment.class);

        ManageTab.menu(main, page.getView(), R.id.logout);
        ManageTab.press(ManageTab.alert("确定让孩子的设备退出登录吗？"), AlertDialog.BUTTON_NEGATIVE);
        ManageTab.menu(main, page.getView(), R.id.logout);
        ManageTab.press(ManageTab.alert("确定让孩子的设备退出登录吗？"), AlertDialog.BUTTON_POSITIVE);
        ManageTab.alert("孩子的设备已离线");
        assertEquals(1, logouts(child));
    }

    /** How many logout commands the stand-in got about this child. */
    static int logouts(String child) {
        int n = 0;
        for (JsonObject command : SERVER.childCommands) {
            if (command.get("cmd").getAsInt() == 0x4808 && child.equals(command.getAsJsonObject("body").get("id").getAsString())) {
                n++;
            }
        }
        return n;
    }
}
