/*
 * Stores chat conversations and messages through greenDAO. persistentMessage finds or creates the
 * conversation for the other party (the recipient when sending, the sender when receiving). It
 * then updates that conversation's latest text and time and stores the message with the
 * conversation's id as its session id. Unread counts, read marking, paging and deletion all query
 * messages by session id or by user id. reset clears the DAOs and the singleton, so the next
 * getInstance reopens them from the current DAO session.
 */
package com.evvebex.sunflower.model.opt;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.DaoSession;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.dao.IMConversationDao;
import com.evvebex.sunflower.dao.IMMessage;
import com.evvebex.sunflower.dao.IMMessageDao;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.dao.User;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ChatManager {
	private IMConversationDao mConversationDao;
	private IMMessageDao mMessageDao;
	private static ChatManager mChatManager;
	private ChatManager() {
		DaoSession session = SunflowerApplication.getInstance().getAppDBHelper().getDaoSession();
		mConversationDao = session.getIMConversationDao();
		mMessageDao = session.getIMMessageDao();
	}

	public static synchronized ChatManager getInstance() {
		if (mChatManager == null) {
			mChatManager = new ChatManager();
		}
		return mChatManager;
	}

	/**
	 * Counts by loading every unread message row for the conversation's id.
	 */
	public int getUnreadByConversation(IMConversation con) {
		List<IMMessage> list = getUnreadByConID(con.getId());
		return list.size();
	}

	public void reset() {
		mConversationDao = null;
		mMessageDao = null;

		mChatManager = null;
	}
	
	/**
	 * Returns a raw List whose elements are IMMessage rows in that session still flagged unread.
	 */
	public List getUnreadByConID(Long id) {
		assert (null != id);
		Query<IMMessage> query = mMessageDao
				.queryBuilder()
				.where(IMMessageDao.Properties.Session_id.eq(id),
						IMMessageDao.Properties.Unread.eq(true))
				.build();
		return query.list();
	}

	/**
	 * Marks as read every unread message where the user is sender or recipient, across all
	 * conversations, in one transaction.
	 */
	public void updateReadStatusByUser(String userId) {
		assert (null != userId);
		QueryBuilder<IMMessage> qb = mMessageDao.queryBuilder();
		
		qb.where(IMMessageDao.Properties.Unread.eq(true),
				qb.or(IMMessageDao.Properties.To.eq(userId),
						IMMessageDao.Properties.From.eq(userId)));
		List<IMMessage> list = qb.list();
		
		if (list.isEmpty() || list == null) {
			return;
		}
		for (IMMessage msg : list) {
			msg.setUnread(false);
		}
		mMessageDao.updateInTx(list);
	}

	public void setMsgSendStatus(IMMessage msg) {
		assert (null != msg);
		mMessageDao.insertOrReplace(msg);
	}

	public void updateToReadByConID(Long conID) {
		assert (null != conID);
		List<IMMessage> mesageList = getUnreadByConID(conID);
		if (null != mesageList)	 {
			for (IMMessage msg : mesageList) {
				msg.setUnread(false);
			}
			mMessageDao.updateInTx(mesageList);
		}
	}

	/**
	 * Counts parent requests whose state equals the WAIT name, ignoring case; chat messages are
	 * not counted.
	 */
	public int getTotalUnread() {
		int unreadNum = 0;
		List<Request> requests = ParentRequestsOpt.getInstance()
				.getLocalParentUreadRequests();
		for (Request request : requests) {
			if (Request.RequestState.WAIT.toString().equalsIgnoreCase(
					request.getState())) {
				unreadNum++;
			}
		}

		return unreadNum;
	}

	/**
	 * The message's convtype and direct values must be valid enum ordinals, or the values() lookup
	 * throws. A new conversation is read back by user id after the insert, so con is the stored
	 * row whose id is assigned to the message below. The session id must be set before the message
	 * is written.
	 */
	public void persistentMessage(IMMessage message) {
		assert (null != message);
		IMConversation con;
		IMConversation.ConversationType type = IMConversation.ConversationType
				.values()[message.getConvtype()];
		String userId = getUserId(message);
		con = getConByUserId(userId);
		if (con == null) {
			con = new IMConversation();
			String userNmae = getUserName(userId, type);
			con.setUserName(userNmae);
			con.setUserId(userId);
			con.setType(message.getConvtype());
			con.setLatest_msg(message.getMsgContent());
			con.setDate(message.getMsgTime());
			mConversationDao.insert(con);
			con = getConByUserId(userId);
		}else{		
			con.setLatest_msg(message.getMsgContent());
			con.setDate(message.getMsgTime());
			mConversationDao.update(con);
		}
		message.setSession_id(con.getId());
		mMessageDao.insertOrReplace(message);
	}

	public void updateMessage(IMMessage message) {
		mMessageDao.update(message);
	}

	/**
	 * Takes the newest page messages after skipping offset of them, then re-sorts them in
	 * ascending id order. For example, ids 1..10 with offset 0 and page 3 are queried as 10,9,8
	 * and returned as 8,9,10. A null id or an unknown conversation gives null.
	 */
	public List<IMMessage> getUserMessageByPage(String id, int offset, int page) {
		
		if (null == id) {
			return null;
		}

		IMConversation con = getConByUserId(id);
		if (con == null) {
			return null;
		}
		QueryBuilder<IMMessage> queryBuilder = mMessageDao.queryBuilder();
		List list;
		queryBuilder.limit(page).offset(offset)
				.where(IMMessageDao.Properties.Session_id.eq(con.getId()))
				.orderDesc(IMMessageDao.Properties.Id);

		list = queryBuilder.list();
		Collections.sort(list, new MsgSort());
		return list;
	}

	/**
	 * Orders messages by ascending id.
	 */
	private class MsgSort implements Comparator<IMMessage> {
		@Override
		public int compare(IMMessage lhs, IMMessage rhs) {
			return lhs.getId() < rhs.getId() ? -1 : 1;
		}

	}

	/**
	 * Returns the first conversation stored for that user id, or null if none exists.
	 */
	public IMConversation getConByUserId(String to) {
		Query<IMConversation> query = mConversationDao.queryBuilder().where(IMConversationDao.Properties.UserId.eq(to)).build();
		List<IMConversation> list = query.list();
		return  !list.isEmpty() ? list.get(0): null;
	}

	public List<IMConversation> getConversationList() {
		List<IMConversation> list = new ArrayList<IMConversation>();
		Query<IMConversation> query = mConversationDao.queryBuilder().orderDesc(IMConversationDao.Properties.Date).build();
		list.addAll(query.list());
		return list;
	}

	/**
	 * Sets the unread count on the given object only; nothing is written to the database.
	 */
	public void initConverUnread(IMConversation conversion) {

		if (conversion == null) {
			return;
		}
		QueryBuilder<IMMessage> qb = mMessageDao.queryBuilder();
		qb.where(IMMessageDao.Properties.Unread.eq(true),
				IMMessageDao.Properties.Session_id.eq(conversion.getId()));
		conversion.setUnreadMsgCount(qb.list().size());
	}

	public void updateConInfo(User user) {
		IMConversation con = getConByUserId(user.getId());
		if (con != null) {
			con.setUserName(user.getName());
			mConversationDao.update(con);
		}
	}

	/**
	 * Deleting messages before the conversation leaves no message rows pointing at a removed
	 * session id.
	 */
	public void deleteConById(Long id) {
		// delete messages first.
		deleteMsgByConId(id);
		// then delete conversation.
		mConversationDao.deleteByKey(id);
	}

	public void deleteMsgByConId(Long Sessionid) {

		synchronized (this) {
			QueryBuilder<IMMessage> qb = mMessageDao.queryBuilder();
			DeleteQuery<IMMessage> bd = qb
					.where(IMMessageDao.Properties.Session_id.eq(Sessionid))
					.buildDelete();
			bd.executeDeleteWithoutDetachingEntities();
		}

	}

	/**
	 * When isLast is true, the conversation's preview text and time are recomputed from the
	 * highest-id message left in that session. If no messages remain, the preview is left
	 * unchanged.
	 */
	public void deleteMsg(IMMessage message, boolean isLast) {
		assert (null != message);
		mMessageDao.deleteByKey(message.getId());
		if (isLast) {
			Long sessionId = message.getSession_id();
			QueryBuilder<IMMessage> messageBuilder = mMessageDao
					.queryBuilder();
			messageBuilder.limit(1)
					.where(IMMessageDao.Properties.Session_id.eq(sessionId))
					.orderDesc(IMMessageDao.Properties.Id);
			List<IMMessage> list = messageBuilder.list();
			if (!list.isEmpty()) {
				IMMessage lastMessage = list.get(0);
				QueryBuilder<IMConversation> conBuilder = mConversationDao
						.queryBuilder();
				conBuilder.limit(1).where(IMConversationDao.Properties.Id.eq(sessionId)).list();
					List<IMConversation> conList = conBuilder.list();
					IMConversation conversation = conList.get(0);
					conversation.setLatest_msg(lastMessage.getMsgContent());
					conversation.setDate(lastMessage.getMsgTime());
					mConversationDao.update(conversation);
			}
		}
	}

	private String getChildNameById(String userId) {
		assert (null != userId);
		User user = UsersInfoOpt.getInstance().getUserById(userId);
		return user != null ? user.getName() : "";
	}

	/**
	 * Returns null when no contact is found, and an empty string when the contact has no name.
	 */
	public String getUserNameById(String userId) {
		assert (null != userId);
		String userName = null;
		Contact ct = SunflowerApplication.getInstance().findContactById(userId);

		if (ct != null) {
			userName = ct.getName();
			if (userName == null) {
				userName = new String();
			}
		}
		return userName;
	}

	/**
	 * SEND maps to the recipient and RECEIVE to the sender; any other direction gives null.
	 */
	private String getUserId(IMMessage message) {
		String id;
		switch (IMMessage.Direct.values()[message.getDirect()]) {
		case SEND:
			id = message.getTo();
			break;
		case RECEIVE:
			id = message.getFrom();
			break;
		default:
			id = null;
		}
		return id;
	}

	
	/**
	 * FENCE uses the child user's name and CONTACT uses the contact's name. SYSTEM, SCHOOL and
	 * CLASS use fixed string resources, and any other type gives null.
	 */
	private String getUserName(String id, IMConversation.ConversationType type) {
		String name = null;
		switch (type) {
		case FENCE:
			name = getChildNameById(id);
			break;
		case SYSTEM:
			name = SunflowerApplication.getInstance().getString(R.string.system_message);
			break;
		case SCHOOL:
			name = SunflowerApplication.getInstance().getString(R.string.school_message);
			break;
		case CLASS:
			name = SunflowerApplication.getInstance().getString(R.string.class_message);
			break;
		case CONTACT:
			name = getUserNameById(id);
			break;
		default:
		}
		return name;	
	}

}
