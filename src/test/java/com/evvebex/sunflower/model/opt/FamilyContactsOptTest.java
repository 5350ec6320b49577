package com.evvebex.sunflower.model.opt;

import static com.evvebex.sunflower.AppHarness.SERVER;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evvebex.sunflower.AppHarness;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.User;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What the family contacts (the parent's children) keep when the children change. */
@RunWith(RobolectricTestRunner.class)
public class FamilyContactsOptTest {

    @After
    public void endSession() {
        AppHarness.endSession();
    }

    @Test
    public void theChildrenReplaceOnlyTheFamilyRowsAndANewProfileRenamesTheirRow() {
        String phone = AppHarness.newPhone();
        String me = SERVER.addUser(phone, "123456", "王芳", "parent");
        String li = SERVER.addUser(AppHarness.newPhone(), "123456", "李强", "parent");
        SERVER.makeFriends(me, li);
        OptSession.login(phone);

        FamilyContactsOpt opt = FamilyContactsOpt.getInstance();
        opt.setLocalFamilyContacts(contacts("{id:'501',name:'小明'}", "{id:'502',name:'小红'}"));
        opt.setLocalFamilyContacts(contacts("{id:'502',name:'小红'}", "{id:'503',name:'小刚'}"));
        SunflowerApplication.getInstance().updateContact(OptSession.GSON.fromJson("{id:'502',name:'张小红'}", User.class));
        opt.clearDataCache();
        OptSession.fresh();
        assertEquals(Arrays.asList("503 小刚 X", "502 张小红 Z"), shown(FamilyContactsOpt.getInstance().getLocalFamilyContacts()));
        assertEquals("李强", SunflowerApplication.getInstance().findContactById(li).getName());

        // no children left
        FamilyContactsOpt.getInstance().setLocalFamilyContacts(null);
        FamilyContactsOpt.getInstance().clearDataCache();
        OptSession.fresh();
        assertTrue(FamilyContactsOpt.getInstance().getLocalFamilyContacts().isEmpty());
        assertEquals("李强", SunflowerApplication.getInstance().findContactById(li).getName());
    }

    private static List<Contact> contacts(String... json) {
        List<Contact> contacts = new ArrayList<Contact>();
        for (String one : json) {
            contacts.add(OptSession.GSON.fromJson(one, Contact.class));
        }
        return contacts;
    }

    private static List<String> shown(List<Contact> contacts) {
        List<String> shown = new ArrayList<String>();
        for (Contact c : contacts) {
            shown.add(c.getContactId() + " " + c.getName() + " " + c.getHeader());
        }
        return shown;
    }
}
