package com.evvebex.sunflower.activity.manage;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.contact.AddContactInfoActivity;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.fragment.ManageSbMobileFragment;
import com.evvebex.sunflower.fragment.ManageTab;
import com.evvebex.sunflower.fragment.WatchManagerFragment;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class WatchParentsListActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** Job 7: the super parent sees the child's parents, a parent's details, and hands the super role over. */
    @Test
    public void superParentHandsTheRoleToAnotherParent() {
        String[] parent = ManageTab.newParentAccount("李雷");
        String child = ManageTab.boundChild(parent[1], "watch", "小明");
        String[] other = ManageTab.newParentAccount("韩梅梅");
        SERVER.bind(other[1], child);
        MainActivity main = ManageTab.login(parent[0], child);
        WatchManagerFragment page = ManageTab.open(main, child, WatchManagerFragment.class);
        ManageTab.menu(main, page.getView(), R.id.bind_list);
        WatchParentsListActivity list = AppHarness.next(main, WatchParentsListActivity.class);
        ListView rows = waitForParents(list, 2);
        assertEquals("李雷", ManageTab.text(row(rows, 0), R.id.person_name));
        assertEquals(View.VISIBLE, row(rows, 0).findViewById(R.id.person_position).getVisibility());
        assertEquals("韩梅梅", ManageTab.text(row(rows, 1), R.id.person_name));
        assertEquals(View.INVISIBLE, row(rows, 1).findViewById(R.id.person_position).getVisibility());

        tapRow(rows, 1);
        assertArrayEquals(new CharSequence[]{"转移超级家长给Ta", "查看Ta的资料", "取消"}, items());
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent details = shadowOf(list).getNextStartedActivity();
        assertEquals(AddContactInfoActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("parentinfo", details.getStringExtra("type"));
        assertEquals(other[1], ((User) details.getSerializableExtra("mUser")).getId());

        tapRow(rows, 1);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ManageTab.toast("权限转移成功");
        assertEquals(Arrays.asList(other[1], parent[1]), SERVER.parents.get(child));
        assertEquals(View.VISIBLE, row(rows, 1).findViewById(R.id.person_position).getVisibility());
        assertEquals(View.INVISIBLE, row(rows, 0).findViewById(R.id.person_position).getVisibility());
    }

    /** Job 7: a parent who is not the super parent may only look at the others, here from a phone child's page. */
    @Test
    public void otherParentsMayOnlyLookAtTheList() {
        String[] first = ManageTab.newParentAccount("李雷");
        String child = ManageTab.boundChild(first[1], "android", "小红");
        String[] parent = ManageTab.newParentAccount("韩梅梅");
        SERVER.bind(parent[1], child);
        SERVER.setOnline(child, true);
        MainActivity main = ManageTab.login(parent[0], child);
        ManageSbMobileFragment page = ManageTab.open(main, child, ManageSbMobileFragment.class);
        ManageTab.menu(main, page.getView(), R.id.bind_list);
        WatchParentsListActivity list = AppHarness.next(main, WatchParentsListActivity.class);
        ListView rows = waitForParents(list, 2);

        tapRow(rows, 0);
        assertArrayEquals(new CharSequence[]{"查看Ta的资料", "取消"}, items());
        tapRow(rows, 1);
        assertArrayEquals(new CharSequence[]{"查看Ta的资料", "取消"}, items());
    }

    private static ListView waitForParents(WatchParentsListActivity list, final int count) {
        final ListView rows = (ListView) list.findViewById(R.id.list);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows.getAdapter() != null && rows.getAdapter().getCount() == count;
            }
        });
        return rows;
    }

    private static View row(ListView rows, int i) {
        return rows.getAdapter().getView(i, null, rows);
    }

    private static void tapRow(ListView rows, int i) {
        rows.performItemClick(row(rows, i), i, i);
    }

    private static CharSequence[] items() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems();
    }
}
