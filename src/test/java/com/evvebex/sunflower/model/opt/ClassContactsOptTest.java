package com.evvebex.sunflower.model.opt;

import static org.junit.Assert.assertEquals;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.ContactDao;
import com.evvebex.sunflower.dao.SubGroup;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.response.ContactsListResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the class contacts and their groups keep when the server's list changes. */
@RunWith(RobolectricTestRunner.class)
public class ClassContactsOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void theClassListReplacesGroupsAndRowsAndARenameReachesEveryRowOfTheContact() {
        OptSession.parent("王芳");
        ClassContactsOpt opt = ClassContactsOpt.getInstance();
        answer(opt, "{contacts:[{group:'class',sub_id:'c1',sub_group:'一年级1班',person:[{id:'601',name:'陈老师'},"
                + "{id:'602',name:'小明'}]},{group:'class',sub_id:'c2',sub_group:'一年级2班',person:[{id:'601',name:'陈老师'}]},"
                + "{group:'friend',person:[{id:'603',name:'李强'}]}]}");
        assertEquals(Arrays.asList("601 陈老师 c1", "602 小明 c1", "601 陈老师 c2"), stored());
        assertEquals(Arrays.asList("一年级1班 c1", "一年级2班 c2"), groups());

        // the teacher's profile changed: both of its rows
        SunflowerApplication.getInstance().updateContact(OptSession.GSON.fromJson("{id:'601',name:'陈红'}", User.class));
        assertEquals(Arrays.asList("602 小明 c1", "601 陈红 c1", "601 陈红 c2"), stored());

        // the next list has only the second class
        answer(opt, "{contacts:[{group:'class',sub_id:'c2',sub_group:'一年级2班',person:[{id:'601',name:'陈红'}]}]}");
        assertEquals(Arrays.asList("601 陈红 c2"), stored());
        assertEquals(Arrays.asList("一年级2班 c2"), groups());
        opt.clearDataCache();
        assertEquals("陈红 C", ClassContactsOpt.getInstance().getLocalClassContacts().get(0).getName() + " "
                + ClassContactsOpt.getInstance().getLocalClassContacts().get(0).getHeader());
    }

    /** GET /users/me/contacts?group=class answers this (the stand-in keeps no class lists). */
    private static void answer(ClassContactsOpt opt, String json) {
        opt.new GetCallback().success(OptSession.GSON.fromJson(json, ContactsListResponse.class), null);
    }

    private static List<String> stored() {
        List<String> rows = new ArrayList<String>();
        for (Contact c : OptSession.fresh().getContactDao().queryBuilder()
                .where(ContactDao.Properties.Group.eq("class")).list()) {
            rows.add(c.getContactId() + " " + c.getName() + " " + c.getSubgroup_id());
        }
        return rows;
    }

    private static List<String> groups() {
        List<String> groups = new ArrayList<String>();
        for (SubGroup g : OptSession.fresh().getSubGroupDao().loadAll()) {
            groups.add(g.getName() + " " + g.getSubgroup_id());
        }
        return groups;
    }
}
