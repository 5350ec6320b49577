package com.evvebex.sunflower.activity.contact;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.manage.WatchParentsListActivity;
import com.evvebex.sunflower.fragment.ContactlistFragmentTest;
import com.evvebex.sunflower.view.pull_to_refresh_listview.PullToRefreshListView;

import java.time.LocalDate;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddContactInfoActivityTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** The view with this id inside the same main-screen page (fragment) as `anchor`. */
    static View onPageOf(View anchor, int id) {
        View page = anchor;
        while (((View) page.getParent()).getId() != R.id.body) {
            page = (View) page.getParent();
        }
        return page.findViewById(id);
    }

    @Test
    public void showsAnotherParentOfTheChildFromItsParentsList() {
        String phone = AppHarness.newPhone();
        String me = SERVER.addUser(phone, "123456", "张伟", "parent");
        String watch = ContactlistFragmentTest.addWatch("小明");
        SERVER.bind(me, watch);
        String zhaoPhone = AppHarness.newPhone();
        String zhao = SERVER.addUser(zhaoPhone, "123456", "赵敏", "parent");
        SERVER.setUserField(zhao, "gender", "female");
        SERVER.setUserField(zhao, "birthday", "1985-01-01T00:00:00Z");
        SERVER.bind(zhao, watch);
        MainActivity main = AppHarness.login(phone, "123456");

        // The manage tab: the child's row, then its settings menu, then its guardians.
        final ListView children = ((PullToRefreshListView) main.findViewById(R.id.list)).getRefreshableView();
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return children.getChildCount() == 2;
            }
        });
        children.performItemClick(children.getChildAt(1), 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        View settings = onPageOf(main.findViewById(R.id.remote_alarm), R.id.other);
        settings.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.bind_list).performClick();
        WatchParentsListActivity guardians = AppHarness.next(main, WatchParentsListActivity.class);
        final ListView parents = (ListView) guardians.findViewById(R.id.list);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return parents.getChildCount() == 2;
            }
        });
        parents.performItemClick(parents.getChildAt(1), 1, 1);
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        AddContactInfoActivity info = AppHarness.next(guardians, AddContactInfoActivity.class);

        assertEquals("赵敏", ContactInfoActivityTest.text(info, R.id.text_name));
        assertEquals("ID:" + SERVER.users.get(zhao).get("visible_id").getAsString(),
                ContactInfoActivityTest.text(info, R.id.text_id));
        assertEquals("女", ContactInfoActivityTest.text(info, R.id.gender));
        assertEquals(String.valueOf(LocalDate.now().getYear() - 1985), ContactInfoActivityTest.text(info, R.id.age));
        assertEquals(zhaoPhone, ContactInfoActivityTest.text(info, R.id.phone_number));
        assertEquals(View.INVISIBLE, info.findViewById(R.id.addContact).getVisibility());

        AppHarness.tap(info, R.id.phone_number);
        Intent dial = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:" + zhaoPhone, dial.getDataString());
    }
}
