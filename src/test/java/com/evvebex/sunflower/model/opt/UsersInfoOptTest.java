package com.evvebex.sunflower.model.opt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the stored children keep when the server's list of them changes. */
@RunWith(RobolectricTestRunner.class)
public class UsersInfoOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void aNewChildListReplacesTheStoredOneAndKeepsWhoIsOnline() {
        OptSession.parent("王芳");
        UsersInfoOpt opt = UsersInfoOpt.getInstance();
        opt.updateLocalUsers(children("{id:'501',name:'小明'}", "{id:'502',name:'小红'}"));
        // the TCP channel says 501 is online; an unknown child changes nothing
        assertTrue(opt.updateLocalUserOnline("501", true));
        assertFalse(opt.updateLocalUserOnline("999", true));

        opt.updateLocalUsers(children("{id:'501',name:'小明明'}", "{id:'503',name:'小刚'}"));
        assertTrue(opt.getUserById("501").getOnline());
        assertFalse(opt.getUserById("503").getOnline());
        assertNull(opt.getUserById("502"));

        opt.clearDataCache();
        OptSession.fresh();
        List<String> stored = new ArrayList<String>();
        for (User user : UsersInfoOpt.getInstance().getLocalUsers()) {
            stored.add(user.getId() + " " + user.getName());
        }
        assertEquals(Arrays.asList("501 小明明", "503 小刚"), stored);
    }

    /** Children as GET /parents/me/children gives them. */
    private static List<User> children(String... json) {
        List<User> users = new ArrayList<User>();
        for (String one : json) {
            users.add(OptSession.GSON.fromJson(one, User.class));
        }
        return users;
    }
}
