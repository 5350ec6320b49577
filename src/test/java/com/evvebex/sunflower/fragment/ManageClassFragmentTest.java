package com.evvebex.sunflower.fragment;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.AddUserActivity;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.manage.FamilyPositionActivity;
import com.evvebex.sunflower.activity.manage.StudentMembersActivity;
import com.evvebex.sunflower.activity.manage.StudentPositionActivity;
import com.evvebex.sunflower.activity.manage.WatchParentsListActivity;
import com.evvebex.sunflower.dao.User;

import java.util.Arrays;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ManageClassFragmentTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    /** Job 8: a teacher opens a class from the manage tab, adds a student by number and removes one. */
    @Test
    public void teacherManagesTheMembersOfAClass() {
        String phone = AppHarness.newPhone();
        String teacher = SERVER.addUser(phone, "123456", "王老师", "teacher");
        String cls = SERVER.addClass(teacher, "三年级二班", "2015");
        String pupil = student("小刚");
        SERVER.addClassMember(cls, pupil);
        String newcomer = student("小丽");
        MainActivity main = AppHarness.login(phone, "123456");

        ManageClassFragment page = openClass(main);
        assertEquals("三年级二班", ManageTab.text(page.getView(), R.id.school));
        page.getView().findViewById(R.id.studentMembers).performClick();
        ActivityController<StudentMembersActivity> members = AppHarness.nextController(main, StudentMembersActivity.class);
        ListView rows = waitForMembers(members.get(), "小刚");

        members.get().findViewById(R.id.other).performClick();
        AddUserActivity add = AppHarness.next(members.get(), AddUserActivity.class);
        assertEquals("添加学生", ManageTab.text(add.getWindow().getDecorView(), R.id.title));
        AppHarness.type(add, R.id.edit_note, SERVER.users.get(newcomer).get("phone").getAsString());
        AppHarness.tap(add, R.id.search);
        waitUntilFinishing(add);
        assertEquals(Arrays.asList(pupil, newcomer), SERVER.classMembers.get(cls));
        members.pause().resume();
        waitForMembers(members.get(), "小刚", "小丽");

        rows.showContextMenuForChild(rows.getChildAt(0));
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ManageTab.toast("删除成功");
        waitForMembers(members.get(), "小丽");
        assertEquals(Arrays.asList(newcomer), SERVER.classMembers.get(cls));
    }

    /** Job 8: adding a student the class already has is refused, and the number can be corrected. */
    @Test
    public void refusesAStudentTheClassHasAlready() {
        String phone = AppHarness.newPhone();
        String teacher = SERVER.addUser(phone, "123456", "王老师", "teacher");
        String cls = SERVER.addClass(teacher, "三年级二班", "2015");
        String pupil = student("小刚");
        SERVER.addClassMember(cls, pupil);
        MainActivity main = AppHarness.login(phone, "123456");
        openClass(main).getView().findViewById(R.id.studentMembers).performClick();
        StudentMembersActivity members = AppHarness.next(main, StudentMembersActivity.class);
        members.findViewById(R.id.other).performClick();
        AddUserActivity add = AppHarness.next(members, AddUserActivity.class);

        AppHarness.type(add, R.id.edit_note, SERVER.users.get(pupil).get("phone").getAsString());
        AppHarness.tap(add, R.id.search);
        ManageTab.toast("已经是班级的学生");
        assertFalse(add.isFinishing());
        assertEquals(Arrays.asList(pupil), SERVER.classMembers.get(cls));
    }

    /** Job 8: the class's students and where each one is; the title leads to the parents list. */
    @Test
    public void teacherLooksForAStudentsPosition() {
        String phone = AppHarness.newPhone();
        String teacher = SERVER.addUser(phone, "123456", "王老师", "teacher");
        String cls = SERVER.addClass(teacher, "三年级二班", "2015");
        String pupil = student("小刚");
        SERVER.addClassMember(cls, pupil);
        SERVER.addPosition(pupil, 22.55, 113.96, "南山区学校", null, 0, true);
        MainActivity main = AppHarness.login(phone, "123456");
        ManageClassFragment page = openClass(main);

        page.getView().findViewById(R.id.title).performClick();
        Intent parents = shadowOf(main).getNextStartedActivity();
        assertEquals(WatchParentsListActivity.class.getName(), parents.getComponent().getClassName());
        assertEquals(teacher, ((User) parents.getSerializableExtra("user_info")).getId());

        page.getView().findViewById(R.id.student_position).performClick();
        StudentPositionActivity positions = AppHarness.next(main, StudentPositionActivity.class);
        ListView rows = waitForMembers(positions, "小刚");
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        final FamilyPositionActivity map = AppHarness.next(positions, FamilyPositionActivity.class);
        assertEquals(pupil, SunflowerApplication.getInstance().getOperatingUser().getId());
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return map.getmMarker() != null;
            }
        });
        assertTrue(map.getmMarker().getTitle().contains("南山区学校"));
    }

    private static String student(String name) {
        String child = SERVER.addChildDevice(AppHarness.newPhone() + "0000", "android", AppHarness.newPhone());
        SERVER.setUserField(child, "name", name);
        return child;
    }

    /** The manage tab of a teacher lists the classes; the first one is opened. */
    private static ManageClassFragment openClass(final MainActivity main) {
        assertEquals("管理班级", ManageTab.text(ManageTab.root(main).getView(), R.id.title));
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ManageTab.rows(main) == 1;
            }
        });
        assertEquals("三年级二班", ManageTab.text(ManageTab.row(main, 0), R.id.manage_goal));
        return ManageTab.open(main, 0, ManageClassFragment.class);
    }

    private static ListView waitForMembers(android.app.Activity screen, final String... names) {
        final ListView rows = (ListView) screen.findViewById(R.id.listView);
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (rows.getAdapter().getCount() != names.length || rows.getChildCount() != names.length) {
                    return false;
                }
                for (int i = 0; i < names.length; i++) {
                    if (!names[i].equals(ManageTab.text(rows.getChildAt(i), R.id.name))) {
                        return false;
                    }
                }
                return true;
            }
        });
        return rows;
    }

    private static void waitUntilFinishing(final android.app.Activity screen) {
        AppHarness.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return screen.isFinishing();
            }
        });
    }
}
