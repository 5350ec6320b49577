package com.evvebex.sunflower.model.opt;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.ContactDao;
import com.evvebex.sunflower.model.response.ContactsListResponse;
import com.evvebex.sunflower.model.response.ResultResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the friend contacts keep when the server's list changes. */
@RunWith(RobolectricTestRunner.class)
public class FriendContactsOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void theServersFriendListReplacesTheStoredOne() {
        String phone = AppHarness.newPhone();
        String me = SERVER.addUser(phone, "123456", "王芳", "parent");
        String li = SERVER.addUser(AppHarness.newPhone(), "123456", "李强", "parent");
        String zhao = SERVER.addUser(AppHarness.newPhone(), "123456", "赵敏", "parent");
        SERVER.makeFriends(me, li);
        SERVER.makeFriends(me, zhao);
        OptSession.login(phone);
        // the login fetched them: stored for this user, with their index letter
        assertEquals(Arrays.asList("李强 " + me, "赵敏 " + me), stored());
        assertEquals(Arrays.asList("李强 L", "赵敏 Z"), shown(FriendContactsOpt.getInstance().getLocalFriendContacts()));

        // removed: on the server first, then here
        FriendContactsOpt opt = FriendContactsOpt.getInstance();
        OptSession.Answer<ResultResponse> deleted = new OptSession.Answer<ResultResponse>();
        opt.deleteFriendContact(opt.getLocalFriendContacts().get(0), deleted);
        deleted.await();
        assertFalse(SERVER.friends.get(me).contains(li));
        assertEquals(Arrays.asList("赵敏 " + me), stored());

        // a new friend on the server: the list fetched again replaces the stored one, nothing twice
        SERVER.makeFriends(me, SERVER.addUser(AppHarness.newPhone(), "123456", "吴用", "parent"));
        OptSession.Answer<ContactsListResponse> fetched = new OptSession.Answer<ContactsListResponse>();
        opt.getFriendContacts(fetched);
        fetched.await();
        assertEquals(Arrays.asList("赵敏 " + me, "吴用 " + me), stored());
        assertEquals(Arrays.asList("赵敏 Z", "吴用 W"), shown(opt.getLocalFriendContacts()));

        // a request accepted here adds the friend only when it is not stored yet
        Contact again = new Contact();
        again.setContactId(zhao);
        again.setName("赵敏");
        opt.addLocalFriendContact(again);
        assertEquals(Arrays.asList("赵敏 " + me, "吴用 " + me), stored());
        opt.clearDataCache();
        assertEquals(Arrays.asList("赵敏 Z", "吴用 W"), shown(FriendContactsOpt.getInstance().getLocalFriendContacts()));
    }

    private static List<String> stored() {
        List<String> rows = new ArrayList<String>();
        for (Contact c : OptSession.fresh().getContactDao().queryBuilder()
                .where(ContactDao.Properties.Group.eq("friend")).list()) {
            rows.add(c.getName() + " " + c.getUserId());
        }
        return rows;
    }

    /** As the contacts list shows them: name and index letter. */
    private static List<String> shown(List<Contact> contacts) {
        List<String> shown = new ArrayList<String>();
        for (Contact c : contacts) {
            shown.add(c.getName() + " " + c.getHeader());
        }
        return shown;
    }
}
