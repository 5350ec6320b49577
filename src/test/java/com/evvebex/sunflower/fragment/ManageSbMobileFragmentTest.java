package com.evvebex.sunflower.fragment;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.MainActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ManageSbMobileFragmentTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** Job 4: a phone child's page shows its state, the controls in force and the app it runs now. */
    @Test
    public void showsThePhoneItsControlsAndItsCurrentApp() {
        String[] parent = ManageTab.newParentAccount("李雷");
        final String child = ManageTab.boundChild(parent[1], "android", "小红");
        SERVER.setOnline(child, true);
        SERVER.setPower(child, 80);
        JsonObject oneKey = SERVER.supervisions.get(child).get(0);
        oneKey.addProperty("enable", true);
        oneKey.add("call", JsonParser.parseString("{enable:false}"));
        oneKey.add("application", JsonParser.parseString("{enable:false}"));
        SERVER.eyesProtect.get(child).addProperty("enable", true);
        MainActivity main = ManageTab.login(parent[0], child);
        SERVER.setCurrentApp(child, "com.tencent.mm", "微信");

        ManageSbMobileFragment page = ManageTab.open(main, child, ManageSbMobileFragment.class);
        final View view = page.getView();
        final View bar = view.findViewById(R.id.manage_status);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "微信".equals(ManageTab.text(view, R.id.currentApp)) && checked(bar, R.id.call)
                        && checked(bar, R.id.eye_protect);
            }
        });
        assertEquals("小红", ManageTab.text(view, R.id.name));
        assertEquals("在线", ManageTab.text(view, R.id.status));
        assertEquals("80%", ManageTab.text(view, R.id.currentBattery));
        assertFalse(checked(bar, R.id.screen_lock));
        assertFalse(checked(bar, R.id.network));
        assertTrue(checked(bar, R.id.application));
        assertEquals(View.GONE, bar.findViewById(R.id.message).getVisibility());
        assertEquals(child, SERVER.childCommands.get(SERVER.childCommands.size() - 1)
                .getAsJsonObject("body").get("id").getAsString());
    }

    /** Job 5: unbinding a phone child (DELETE /parents/me/children/{id}) takes it off the list. */
    @Test
    public void unbindsThePhone() {
        String[] parent = ManageTab.newParentAccount("李雷");
        String child = ManageTab.boundChild(parent[1], "android", "小红");
        String other = ManageTab.boundChild(parent[1], "watch", "小明");
        SERVER.setOnline(child, true);
        MainActivity main = ManageTab.login(parent[0], child, other);
        ManageSbMobileFragment page = ManageTab.open(main, child, ManageSbMobileFragment.class);

        ManageTab.menu(main, page.getView(), R.id.unbind);
        ManageTab.press(ManageTab.alert("确定解除与孩子设备的绑定吗？"), AlertDialog.BUTTON_POSITIVE);
        ManageTab.toast("sucess");
        ManageTab.shown(main, ManagerFragment.class);
        ManageTab.waitForRows(main, other);
        assertTrue(SERVER.parents.get(child).isEmpty());
        assertEquals(Arrays.asList(parent[1]), SERVER.parents.get(other));
    }

    /** Job 6: a phone child is logged out over TCP too. */
    @Test
    public void logsThePhoneOutRemotely() {
        String[] parent = ManageTab.newParentAccount("李雷");
        String child = ManageTab.boundChild(parent[1], "android", "小红");
        SERVER.setOnline(child, true);
        MainActivity main = ManageTab.login(parent[0], child);
        ManageSbMobileFragment page = ManageTab.open(main, child, ManageSbMobileFragment.class);

        ManageTab.menu(main, page.getView(), R.id.logout);
        ManageTab.press(ManageTab.alert("确定让孩子的设备退出登录吗？"), AlertDialog.BUTTON_POSITIVE);
        ManageTab.alert("已退出登录");
        assertEquals(1, WatchManagerFragmentTest.logouts(child));
        assertFalse(SERVER.users.get(child).get("online").getAsBoolean());
    }

    private static boolean checked(View bar, int id) {
        return ((CheckBox) bar.findViewById(id)).isChecked();
    }
}
