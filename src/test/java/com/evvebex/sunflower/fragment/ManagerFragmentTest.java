package com.evvebex.sunflower.fragment;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.contact.WatchInfoSettingActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.utils.ZBarScannerActivity;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ManagerFragmentTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** Job 1: no child yet shows the first-use reminder; a pull brings the children with their state. */
    @Test
    public void listsMyChildrenWithTheirState() {
        String[] parent = ManageTab.newParentAccount("李雷");
        MainActivity main = ManageTab.login(parent[0]);
        View remind = ManageTab.root(main).getView().findViewById(R.id.linearLayoutRemind);
        assertEquals(View.VISIBLE, remind.getVisibility());
        assertEquals("管理孩子", ManageTab.text(ManageTab.root(main).getView(), R.id.title));

        String watch = ManageTab.boundChild(parent[1], "watch", "小明");
        SERVER.setOnline(watch, true);
        SERVER.setPower(watch, 15);
        String phone = ManageTab.boundChild(parent[1], "android", "");
        SERVER.setPower(phone, 80);
        SERVER.setCurrentApp(phone, "com.tencent.mm", "微信");

        ManageTab.pull(main);
        ManageTab.waitForRows(main, watch, phone);
        assertEquals(View.GONE, remind.getVisibility());
        View watchRow = ManageTab.rowOf(main, watch);
        assertEquals("小明", ManageTab.text(watchRow, R.id.manage_goal));
        assertEquals("在线", ManageTab.text(watchRow, R.id.status));
        assertEquals("电量：15%", ManageTab.text(watchRow, R.id.manageCurrentBattery));
        assertEquals(Color.parseColor("#ed2323"),
                ((TextView) watchRow.findViewById(R.id.manageCurrentBattery)).getCurrentTextColor());
        View phoneRow = ManageTab.rowOf(main, phone);
        String number = SERVER.users.get(phone).get("phone").getAsString();
        assertEquals(number.substring(number.length() - 4), ManageTab.text(phoneRow, R.id.manage_goal));
        assertEquals("离线", ManageTab.text(phoneRow, R.id.status));
        assertEquals("电量：80%", ManageTab.text(phoneRow, R.id.manageCurrentBattery));
        assertEquals("当前应用： 微信", ManageTab.text(phoneRow, R.id.manageCurrentApp));
    }

    /** Job 2: a 15-digit IMEI typed twice binds the watch; a first bind goes on to the child's profile. */
    @Test
    public void bindsAWatchByImeiAndOpensItsProfile() {
        String[] parent = ManageTab.newParentAccount("韩梅梅");
        String imei = AppHarness.newPhone() + "0000";
        String child = SERVER.addChildDevice(imei, "watch", null);
        MainActivity main = AppHarness.login(parent[0], "123456");

        ManageTab.menu(main, ManageTab.root(main).getView(), R.id.bind_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(imei);
        ((EditText) dialog.findViewById(R.id.et_input_confirm)).setText(imei);
        dialog.findViewById(R.id.btn_confirm).performClick();

        AlertDialog done = ManageTab.alert("绑定孩子成功，请完善孩子资料");
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList(parent[1]), SERVER.parents.get(child));
        ManageTab.press(done, AlertDialog.BUTTON_POSITIVE);
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchInfoSettingActivity.class.getName(), profile.getComponent().getClassName());
        User item = (User) profile.getSerializableExtra("item");
        assertEquals(child, item.getId());
        assertEquals(imei, item.getSeid());
    }

    /** Job 2: an IMEI not 15 long, a missing or a different confirmation are refused in the dialog. */
    @Test
    public void refusesAWrongImei() {
        String[] parent = ManageTab.newParentAccount("韩梅梅");
        String imei = AppHarness.newPhone() + "0000";
        String child = SERVER.addChildDevice(imei, "watch", null);
        MainActivity main = AppHarness.login(parent[0], "123456");
        ManageTab.menu(main, ManageTab.root(main).getView(), R.id.bind_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = (EditText) dialog.findViewById(R.id.et_input);
        EditText confirm = (EditText) dialog.findViewById(R.id.et_input_confirm);

        input.setText(imei.substring(1));
        confirm.setText(imei.substring(1));
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请输入15位的IMEI号！", ShadowToast.getTextOfLatestToast());
        input.setText(imei);
        confirm.setText("");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("请再次输入IMEI号", ShadowToast.getTextOfLatestToast());
        confirm.setText(imei.substring(0, 14) + "9");
        dialog.findViewById(R.id.btn_confirm).performClick();
        assertEquals("两次输入的IMEI号不一致", ShadowToast.getTextOfLatestToast());

        AppHarness.idleFor(300);
        assertTrue(dialog.isShowing());
        assertTrue(SERVER.parents.get(child) == null || SERVER.parents.get(child).isEmpty());
    }

    /** Job 2: a watch another parent has bound: the bind becomes a request to its super parent. */
    @Test
    public void asksTheSuperParentForAWatchAlreadyBound() {
        String[] first = ManageTab.newParentAccount("张伟");
        String imei = AppHarness.newPhone() + "0000";
        String child = SERVER.addChildDevice(imei, "watch", null);
        SERVER.bind(first[1], child);
        String[] parent = ManageTab.newParentAccount("张敏");
        MainActivity main = AppHarness.login(parent[0], "123456");

        ManageTab.menu(main, ManageTab.root(main).getView(), R.id.bind_list);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText(imei);
        ((EditText) dialog.findViewById(R.id.et_input_confirm)).setText(imei);
        dialog.findViewById(R.id.btn_confirm).performClick();

        ManageTab.press(ManageTab.alert("验证请求已经发送给超级家长"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(first[1]), SERVER.parents.get(child));
        JsonObject request = SERVER.messages.get(SERVER.messages.size() - 1);
        assertEquals(first[1], request.get("receiver").getAsString());
        assertEquals(parent[1], request.get("sender").getAsString());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** Job 3: the code the scanner reads is bound like a typed IMEI. */
    @Test
    public void bindsTheWatchWhoseCodeIsScanned() {
        String[] parent = ManageTab.newParentAccount("韩梅梅");
        String imei = AppHarness.newPhone() + "0000";
        String child = SERVER.addChildDevice(imei, "watch", null);
        MainActivity main = AppHarness.login(parent[0], "123456");

        ManageTab.menu(main, ManageTab.root(main).getView(), R.id.unbind);
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(ZBarScannerActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals("parent", scan.getStringExtra("type"));
        shadowOf(main).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", imei));

        ManageTab.press(ManageTab.alert("绑定孩子成功，请完善孩子资料"), AlertDialog.BUTTON_POSITIVE);
        assertEquals(Arrays.asList(parent[1]), SERVER.parents.get(child));
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchInfoSettingActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals(imei, ((User) profile.getSerializableExtra("item")).getSeid());
    }
}
