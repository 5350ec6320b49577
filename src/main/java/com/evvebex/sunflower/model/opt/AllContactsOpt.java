/*
 * Keeps in-memory contact lists and the contact table in step, and works out the index header
 * letter shown for each contact. The singleton instance only provides findContactById; the rest
 * are static helpers built on it. updateLocalContact finds the list entry with the same id, copies
 * the new fields onto it, recomputes its header, then swaps the stored row for that entry.
 * setContactsCtx stamps group, subgroup, header and the current user's id on every contact in a
 * list.
 */
package com.evvebex.sunflower.model.opt;

import android.text.TextUtils;

import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.ContactDao;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import opensource.jpinyin.PinyinHelper;

public class AllContactsOpt {
	public String TAG = AllContactsOpt.class.getSimpleName();
	private static AllContactsOpt mAllContactsOpt = null;

	/**
	 * Creates the shared instance on first call and returns that same object on every later call.
	 */
	public static AllContactsOpt getInstance() {
		if (mAllContactsOpt == null) {
			mAllContactsOpt = new AllContactsOpt();
		}
		return mAllContactsOpt;
	}
	

	private AllContactsOpt() {

	}

	/**
	 * Linear scan that returns the first contact whose id equals contactId. Null entries and
	 * entries without an id are skipped, and a null id or null list gives null.
	 */
	public Contact findContactById(String contactId, List<Contact> mListContacts) {
		if (contactId != null && mListContacts != null) {
			Iterator<Contact> iterator = mListContacts.iterator();
			while (iterator.hasNext()) {
				Contact tempItem = iterator.next();
				if (tempItem != null && tempItem.getContactId() != null){
					if (tempItem.getContactId().equals(contactId)) {
						return tempItem;
					}
				}
			}
		}
		
		return null;
	}

	public static void updateLocalContact(List<Contact> contacts,
			Contact contact) {
		if (contacts == null || contact == null) {
			return;
		}

		String id = contact.getContactId();

		// The list entry is what gets updated and saved, not the passed contact, so holders of the
		// list see the new values. If no entry has this id, nothing is written.
		Contact ct = getInstance().findContactById(id, contacts);
		if (ct != null) {
			ct.setName(contact.getName());
			ct.setGender(contact.getGender());
			ct.setBirthday(contact.getBirthday());
			ct.setPhone(contact.getPhone());
			ct.setAvatar_url(contact.getAvatar_url());

			setContactHeader(ct);

			ContactDao condao = SunflowerApplication.getInstance()
					.getAppDBHelper().getDaoSession().getContactDao();

			// Delete-then-insert replaces the row matched by the incoming contact's group and id
			// with the updated list entry. Entities already loaded in the session stay attached.
			QueryBuilder<Contact> qb = condao.queryBuilder().where(
					ContactDao.Properties.Group.eq(contact.getGroup()),
					ContactDao.Properties.ContactId.eq(contact.getContactId()));
			DeleteQuery<Contact> bd = qb.buildDelete();
			bd.executeDeleteWithoutDetachingEntities();
			condao.insert(ct);
		}
	}

	public static void setContactListHeader(List<Contact> contacts) {
		// append an header for ui display
		if (contacts != null) {
			for (Contact ct : contacts) {
				setContactHeader(ct);
			}
		}
	}

	/**
	 * Digit first character gives "#". Otherwise the short pinyin of the first character is
	 * upper-cased and kept only if its first letter is in A–Z; any other letter also gives "#".
	 * For example, "8 Ball" gets "#". A null or empty name leaves the header unchanged.
	 */
	public static void setContactHeader(Contact con) {
		assert (con != null || con.getName() != null);
		if (TextUtils.isEmpty(con.getName()) == false) {
			if (Character.isDigit(con.getName().charAt(0))) {
				con.setHeader("#");
			} else {
				char ch = con.getName().charAt(0);
				String str = PinyinHelper.getShortPinyin(String.valueOf(ch));
				
				// Locale.US keeps the case mapping the same whatever the device language is, so
				// the A–Z check below sees plain ASCII letters.
				con.setHeader(str.toUpperCase(Locale.US));
				char header = con.getHeader().toLowerCase(Locale.US)
						.charAt(0);

				if (header < 'a' || header > 'z') {
					con.setHeader("#");
				}
			}

		}
	}
	
	/**
	 * contacts must not be null. The application's current user must be set, since its id is read
	 * for every element.
	 */
	public static void setContactsCtx(List<Contact> contacts, String group, String sub_id) {
		for (int i = 0; i < contacts.size(); i++) {
			Contact con = contacts.get(i);
			
			con.setGroup(group);
			con.setSubgroup_id(sub_id);
			
			AllContactsOpt.setContactHeader(con);
			
			con.setUserId(SunflowerApplication.getInstance().getmUser().getId());
		}
	}
}
