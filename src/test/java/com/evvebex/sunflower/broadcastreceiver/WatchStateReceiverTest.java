package com.evvebex.sunflower.broadcastreceiver;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.widget.TextView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.AlertDialog;
import com.evvebex.sunflower.activity.manage.WatchPage;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 8: watch alerts pushed over TCP reach WatchStateReceiver and show their alert. */
@RunWith(RobolectricTestRunner.class)
public class WatchStateReceiverTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    private static WatchPage loggedIn() {
        final WatchPage page = WatchPage.open("W1A", null);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SERVER.isConnected(page.parentId);
            }
        });
        return page;
    }

    /** Waits for the alert the push starts and shows it. */
    private static AlertDialog alert() {
        final Intent[] alert = new Intent[1];
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                if (started != null && AlertDialog.class.getName().equals(started.getComponent().getClassName())) {
                    alert[0] = started;
                }
                return alert[0] != null;
            }
        });
        assertTrue((alert[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return Robolectric.buildActivity(AlertDialog.class, alert[0]).setup().get();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    private static void assertAlert(String title, String msg) {
        AlertDialog dialog = alert();
        assertEquals(title, text(dialog, R.id.title));
        assertEquals(msg, text(dialog, R.id.alert_message));
        AppHarness.tap(dialog, R.id.btn_confirm);
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void showsOffWristFenceLowPowerSosAndBindRequestAlerts() {
        WatchPage page = loggedIn();
        SERVER.push(page.parentId, 0x0902, "{notification:{content:{name:'小明'}}}");
        AlertDialog offWrist = alert();
        assertEquals("警告", text(offWrist, R.id.title));
        assertEquals(Color.RED, ((TextView) offWrist.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals("小明手表脱离手腕！", text(offWrist, R.id.alert_message));
        AppHarness.tap(offWrist, R.id.btn_confirm);

        SERVER.push(page.parentId, 0x4802, "{fence:{owner:'" + page.childId + "',state:'out'}}");
        assertAlert("提醒", "孩子手表触发了电子围栏！请留意孩子当前位置是否安全。");

        SERVER.push(page.parentId, 0x0904, "{notification:{content:{name:'小明'}}}");
        assertAlert("提醒", "\"小明\"的手表电量很低，请尽快充电！");

        SERVER.push(page.parentId, 0x0905, "{notification:{content:{name:'小明',address:'北京市海淀区中关村'}}}");
        assertAlert("警告", "\"小明\"的手表发出了SOS报警，地点：北京市海淀区中关村。请立即采取施救措施！");

        String other = SERVER.addUser(AppHarness.newPhone(), "123456", "李强", "parent");
        int toasts = WatchPage.toasts();
        SERVER.requestBind(other, page.childId);
        WatchPage.idleUntilToast(toasts, "接收到新家长的绑定请求");
    }

    @Test
    public void alertsWithoutTheWatchsName() {
        WatchPage page = loggedIn();
        SERVER.push(page.parentId, 0x0902, "{}");
        assertAlert("警告", "手表脱离手腕！");
        SERVER.push(page.parentId, 0x0904, "{notification:{content:{}}}");
        assertAlert("提醒", "手表电量很低，请尽快充电！");
    }
}
