/*
 * Shows four tabbed lists in one fragment: friend and family contacts with alphabet sidebars,
 * class contacts grouped in an expandable list, and a list of server messages whose rows can be
 * accepted, rejected, marked read and deleted. Whenever the fragment is resumed or unhidden,
 * refresh reloads the contact lists from the FriendContactsOpt, FamilyContactsOpt and
 * ClassContactsOpt singletons and fetches the messages again over Retrofit. onClick handles both
 * tab switching and the message row buttons, and the index and currentTabIndex fields decide which
 * list and sidebar are visible. Network callbacks change the adapters and the shared messages list
 * in place. The status, read and delete calls name the logged-in user as receiver.
 */
package com.evvebex.sunflower.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.AddUserActivity;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.activity.contact.ContactInfoActivity;
import com.evvebex.sunflower.activity.manage.NetworkFeedCallback;
import com.evvebex.sunflower.adapter.ContactAdapter;
import com.evvebex.sunflower.adapter.ContactClassExAdapter;
import com.evvebex.sunflower.adapter.MessagesAdapter;
import com.evvebex.sunflower.dao.Contact;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.dao.Request;
import com.evvebex.sunflower.dao.SubGroup;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.ChatManager;
import com.evvebex.sunflower.model.opt.ClassContactsOpt;
import com.evvebex.sunflower.model.opt.FamilyContactsOpt;
import com.evvebex.sunflower.model.opt.FriendContactsOpt;
import com.evvebex.sunflower.model.request.Accept;
import com.evvebex.sunflower.model.request.WatchSetMessageDelRequest;
import com.evvebex.sunflower.model.request.WatchSetMessageReadRequest;
import com.evvebex.sunflower.model.request.WatchSetMessageStatusRequest;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.ContactsListResponse;
import com.evvebex.sunflower.model.response.MessageListResponse;
import com.evvebex.sunflower.model.response.MessageResponse;
import com.evvebex.sunflower.model.response.MsgResponse;
import com.evvebex.sunflower.model.response.RequestsResponse;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.UserResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.widget.Sidebar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Also serves as click listener for the tabs, the title bar and the message row buttons, as item
 * listener for the two flat contact lists, and as touch listener that hides the keyboard.
 */
public class ContactlistFragment extends BaseFragment implements OnClickListener, OnItemClickListener,
		OnTouchListener {

	/**
	 * Left title-bar view; it is relabelled as the add-contact action in onActivityCreated.
	 */
	private View back;

	private TextView title;

	/**
	 * Right title-bar button that asks to clear every fetched message.
	 */
	private TextView other;

	/**
	 * Indexed 0 friends, 1 family, 2 class, 3 messages; these indices match listView and
	 * currentTabIndex.
	 */
	public TextView[] mTabs;

	/**
	 * Only tabs 0 and 1 have a sidebar, so there are two entries and no others are looked up.
	 */
	private Sidebar[] sidebar;

	/**
	 * Entry 2 is really an ExpandableListView and entry 3 shows the messages; the other two are
	 * flat contact lists.
	 */
	private ListView[] listView;

	private ContactAdapter friendAdapter;

	private ContactAdapter familyAdapter;

	private ContactClassExAdapter classAdapter;

	/**
	 * Tab chosen by the latest click; it differs from currentTabIndex only until onClick finishes
	 * the switch.
	 */
	public int index;

	// current tab index
	private int currentTabIndex;

	/**
	 * Mirrors the last onHiddenChanged value so that onResume does not refresh a hidden fragment.
	 */
	private boolean hidden;

	private List<Request> requestsList;

	private Request mTobeDeleteRequests;

	private List<Contact> contactFriendList;

	private List<Contact> contactFamilyList;

	private List<SubGroup> subGroups;

	/**
	 * Set on long press and read when the delete menu item is chosen, because the menu callback
	 * gets no row.
	 */
	private Contact mTobeDeleteContact;

	/**
	 * Stays null when no user was logged in at creation, because then no setup runs.
	 */
	private InputMethodManager inputMethodManager;

	// 长按联系人
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		// The cast holds because only AdapterView lists are registered for a context menu here.
		int position = ((AdapterContextMenuInfo) menuInfo).position;

		// On the friend tab the row at position 0 gets no menu, while on tab 3 every position
		// passes; any other tab gets no menu at all.
		if (position > 0 && currentTabIndex == 0 || position >= 0 && currentTabIndex == 3) {
			if (currentTabIndex == 0) {
				if (position == 0) {
					return;
				}
				// Keeps the row so DeleteContactsCallback can remove it once the server answers.
				// The callback takes its own reference when the call starts.
				mTobeDeleteContact = friendAdapter.getItem(position);
			}

			// The delete menu is inflated only after the checks above, so a rejected long press
			// shows nothing.
			getActivity().getMenuInflater().inflate(R.menu.delete_contact, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean ret = true;
		// The delete item is consumed by returning true on every tab, while other items go to the
		// superclass.
		if (item.getItemId() == R.id.delete_contact) {
			if (currentTabIndex == 0) {
				if (mTobeDeleteContact != null) {
					deleteContact(mTobeDeleteContact);
				}
			} else if (currentTabIndex == 3) {
				if (mTobeDeleteRequests != null) {
					mTobeDeleteRequests = null;
				}
			}
		} else {
			ret = super.onContextItemSelected(item);
		}
		return ret;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		this.hidden = hidden;
		// Refreshing on unhide keeps the lists current after another tab of the host was shown.
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (!hidden) {
			refresh();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		return inflater.inflate(R.layout.fragment_contact_list, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Log.d(this.getClass().getName(), String.valueOf(SunflowerApplication.getInstance().getmUser() == null));
		Log.d(this.getClass().getName(), "on Activity create");
		// Every view, adapter and listener is set up only when a user is logged in, so without one
		// these fields stay null and later refreshes would fail.
		if (SunflowerApplication.getInstance().getmUser() != null) {
			Log.d(this.getClass().getName(), "behind onActivityCreate");
			inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);

			linearLayoutRemind = getView().findViewById(R.id.linearLayoutRemind);

			// The title bar's left slot adds a contact: AddUserActivity has no other starter for
			// its "contacts" type.
			back = getView().findViewById(R.id.back);
			((TextView) back).setText(R.string.add_contact);
			back.setOnClickListener(this);
			title = (TextView) getView().findViewById(R.id.title);
			title.setText(R.string.main_message);
			other = (TextView) getView().findViewById(R.id.other);
			// Turns the right title-bar button into the clear-all-messages action handled under
			// R.id.other in onClick.
			other.setVisibility(View.VISIBLE);
			other.setOnClickListener(this);
			other.setText(R.string.clear);

			mTabs = new TextView[4];
			mTabs[0] = (TextView) getView().findViewById(R.id.contacts_friend);
			mTabs[0].setOnClickListener(this);
			mTabs[1] = (TextView) getView().findViewById(R.id.contacts_family);
			mTabs[1].setOnClickListener(this);
			mTabs[2] = (TextView) getView().findViewById(R.id.contacts_class);
			mTabs[2].setOnClickListener(this);
			mTabs[3] = (TextView) getView().findViewById(R.id.contacts_new_friend);
			mTabs[3].setOnClickListener(this);
			// Tab 0 starts selected, which matches currentTabIndex's default of 0 for the first
			// switch in onClick.
			mTabs[0].setSelected(true);
			TextView header = (TextView) getView().findViewById(R.id.floating_header);
			sidebar = new Sidebar[2];
			sidebar[0] = (Sidebar) getView().findViewById(R.id.sidebar0);
			sidebar[1] = (Sidebar) getView().findViewById(R.id.sidebar1);
			sidebar[0].setHeader(header);
			// Both sidebars share the one floating header view, which is safe because at most one
			// sidebar is visible.
			sidebar[1].setHeader(header);

			// Empty lists are created first so the adapters have data to bind to before the first
			// refresh fills them.
			contactFriendList = new ArrayList<Contact>();
			contactFamilyList = new ArrayList<Contact>();
			subGroups = new ArrayList<SubGroup>();

			listView = new ListView[4];
			listView[0] = (ListView) getView().findViewById(R.id.list0);
			sidebar[0].setListView(listView[0]);
			friendAdapter = new ContactAdapter(getActivity(), R.layout.row_contact, contactFriendList, sidebar[0]);
			listView[0].setAdapter(friendAdapter);
			listView[0].setOnItemClickListener(this);
			listView[0].setOnTouchListener(this);
			// Only the friend list gets the long-press delete menu.
			registerForContextMenu(listView[0]);
			listView[1] = (ListView) getView().findViewById(R.id.list1);
			sidebar[1].setListView(listView[1]);
			familyAdapter = new ContactAdapter(getActivity(), R.layout.row_contact, contactFamilyList, sidebar[1]);
			listView[1].setAdapter(familyAdapter);
			listView[1].setOnItemClickListener(this);
			listView[1].setOnTouchListener(this);
			listView[2] = (ExpandableListView) getView().findViewById(R.id.list2);
			classAdapter = new ContactClassExAdapter(getActivity(), subGroups);
			((ExpandableListView) listView[2]).setAdapter(classAdapter);
			((ExpandableListView) listView[2]).setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,
											int groupPosition, int childPosition, long id) {
					// A class child opens the same contact screen as the flat lists; returning
					// false leaves the click unconsumed.
					ContactInfoActivity.startContackInfoActivity(getActivity(), "ContactlistFragment",
							(Contact) classAdapter.getChild(groupPosition, childPosition));
					return false;
				}
			});
			listView[2].setOnTouchListener(this);
			listView[3] = (ListView) getView().findViewById(R.id.list3);

			// Opening on the messages tab runs onClick, which hides the unread badge and switches
			// from tab 0 to tab 3.
			mTabs[3].callOnClick();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null checks cover a fragment whose setup was skipped because no user was logged in.
		if (listView != null && listView[0] != null) {
			unregisterForContextMenu(listView[0]);
		}
		if (listView != null && listView[3] != null) {
			unregisterForContextMenu(listView[3]);
		}
	}

	@Override
	public void onClick(View v) {

		// Only the reject and accept cases dereference holder, using its position to find the
		// message row.
		MessagesAdapter.ViewHolder holder = (MessagesAdapter.ViewHolder) v.getTag();

		switch (v.getId()) {
			case R.id.contacts_friend:
				index = 0;
				break;
			case R.id.contacts_family:
				index = 1;
				break;
			case R.id.contacts_class:
				index = 2;
				break;
			case R.id.contacts_new_friend:
				index = 3;

				// Showing the messages tab clears both the unread badge in the host activity and
				// the tab's own drawable.
				getActivity().findViewById(R.id.unread_address_number).setVisibility(View.INVISIBLE);
				mTabs[3].setCompoundDrawables(null, null, null, null);
				break;
			case R.id.back:
				startActivity(new Intent(getActivity(), AddUserActivity.class)
						.putExtra("start", "ContactlistFragment").putExtra("type", "contacts"));
				break;
			case R.id.buttonReject:
				final MessageResponse requestRefuse = messagesAdapter.getItem(holder.position);
				WatchSetMessageStatusRequest requestSet = new WatchSetMessageStatusRequest();
				requestSet.setReceiver(SunflowerApplication.getInstance().getmUser().getId());
				List<String> id = new ArrayList<String>();
				id.add(requestRefuse.getId());
				requestSet.setIds(id);
				// Status 2 marks a rejection, and the row is changed only after the server
				// confirms it.
				requestSet.setStatus(2);
				ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class)
						.setMessageStatus(requestSet, new Callback<CommonResponse<String>>() {
							@Override
							public void success(CommonResponse<String> listCommonResponse, Response response) {
								requestRefuse.setStatus(2);
								messagesAdapter.notifyDataSetChanged();
							}

							@Override
							public void failure(RetrofitError retrofitError) {

							}
						});

				// Redraws right away although the row is not yet changed; the success callback
				// redraws again with status 2.
				messagesAdapter.notifyDataSetChanged();
				break;
			case R.id.buttonAccept:
				final MessageResponse request = messagesAdapter.getItem(holder.position);
				// The accept call's eid, gid and parentid all come from fields that BindMessage
				// reads out of the message content.
				MessageResponse.BindMessage message = new MessageResponse.BindMessage(request.getContent());
				Accept accept = new Accept();
				accept.setEid(message.getEid());
				accept.setGid(message.getGid());
				accept.setParentid(message.getParentid());
				ClientHttpService.getChildService().accept(accept, new Callback<MsgResponse>() {

					@Override
					public void failure(RetrofitError error) {
						CommonUtils.networkCommonOnfailure(ContactlistFragment.this.getActivity(), error);
					}

					@Override
					public void success(MsgResponse arg0, Response arg1) {
						WatchSetMessageStatusRequest requestSet = new WatchSetMessageStatusRequest();
						User user = SunflowerApplication.getInstance().getmUser();
						requestSet.setReceiver(user.getId());
						List<String> id = new ArrayList<String>();
						id.add(request.getId());
						requestSet.setIds(id);
						requestSet.setStatus(1);
						// Only after the accept call succeeds is the message status set to 1 on
						// the server.
						ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class)
								.setMessageStatus(requestSet, new Callback<CommonResponse<String>>() {
									@Override
									public void success(CommonResponse<String> listCommonResponse, Response response) {
										request.setStatus(1);
										messagesAdapter.notifyDataSetChanged();
									}

									@Override
									public void failure(RetrofitError retrofitError) {

									}
								});
						// The row is marked accepted at once without waiting for the status call,
						// so it shows 1 even if that call fails.
						request.setStatus(1);
						messagesAdapter.notifyDataSetChanged();
					}
				});
				break;
			case R.id.other:
				// With nothing fetched the clear button does nothing and shows no dialog.
				if (messages == null || messages.size() < 1) {
					return;
				}
				MainActivity activity = (MainActivity) getActivity();
				activity.showAlertDialog("确定清空消息吗？", "删除提醒", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						// Confirming deletes every fetched message with one request through del.
						del(messages);
					}
				});
				break;
			default:
				break;
		}
		// This block runs after every click, but accept, reject, clear and add leave index
		// unchanged, so only tab clicks switch lists. For example, from tab 0 a click on the
		// family tab hides list0 and sidebar0, then shows list1 and sidebar1.
		if (index != currentTabIndex) {
			mTabs[currentTabIndex].setSelected(false);
			mTabs[index].setSelected(true);
			listView[currentTabIndex].setVisibility(View.GONE);
			listView[index].setVisibility(View.VISIBLE);

			if (index == 0) {
				sidebar[0].setVisibility(View.VISIBLE);
				sidebar[1].setVisibility(View.GONE);
			} else if (index == 1) {
				sidebar[0].setVisibility(View.GONE);
				sidebar[1].setVisibility(View.VISIBLE);
			} else {
				sidebar[0].setVisibility(View.GONE);
				sidebar[1].setVisibility(View.GONE);
			}

			// currentTabIndex changes last because the lines above still need the old tab to hide
			// it.
			currentTabIndex = index;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The keyboard is hidden only when the window is not already in the hidden soft-input
		// state and a view has focus.
		if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
				&& getActivity().getCurrentFocus() != null)
			inputMethodManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		// Returning false lets the list still scroll and handle clicks after the keyboard is
		// hidden.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only list0 and list1 are handled; class children and message rows use their own
		// listeners.
		switch (parent.getId()) {
			case R.id.list0:
				ContactInfoActivity.startContackInfoActivity(getActivity(), "ContactlistFragment",
						friendAdapter.getItem(position));
				break;
			case R.id.list1:
				ContactInfoActivity.startContackInfoActivity(getActivity(), "ContactlistFragment",
						familyAdapter.getItem(position));
				break;

			default:
				break;
		}
	}

	public void deleteContact(Contact tobeDeleteContact) {
		// The callback gets the contact now, so a later long press that changes mTobeDeleteContact
		// does not change which row is removed.
		FriendContactsOpt.getInstance().deleteFriendContact(tobeDeleteContact, new DeleteContactsCallback(tobeDeleteContact));
	}

	public void refresh() {
		Log.d("CONTACT", "refresh ui!");
		try {
			// getActivity() returns null once the fragment is detached, and the
			// NullPointerException this causes is caught and logged below.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// fetchMessages only starts the request, so the notify calls below redraw the
					// old messages and the callback shows the new ones later.
					fetchMessages();
					getContactList();
					friendAdapter.notifyDataSetChanged();
					familyAdapter.notifyDataSetChanged();
					classAdapter.notifyDataSetChanged();

					if (messagesAdapter != null) {
						messagesAdapter.notifyDataSetChanged();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void getContactList() {
		// Both adapters are cleared first so that the addAll calls below replace their rows
		// instead of adding duplicates.
		friendAdapter.clear();
		familyAdapter.clear();

		contactFriendList = FriendContactsOpt.getInstance().getLocalFriendContacts();
		if (contactFriendList.size() > 0) {
			// Sorts in place by header with String.compareTo, so "A" comes before "B" and every
			// uppercase letter comes before any lowercase one.
			Collections.sort(contactFriendList, new Comparator<Contact>() {
				@Override
				public int compare(Contact lhs, Contact rhs) {
					return lhs.getHeader().compareTo(rhs.getHeader());
				}
			});
		}

		// Family contacts are reloaded only for the "parent" role; for any other role
		// contactFamilyList keeps its previous contents, which are added back below.
		if (SunflowerApplication.getInstance().getmUser().getRole().equals("parent")) {
			contactFamilyList = FamilyContactsOpt.getInstance().getLocalFamilyContacts();
			if (contactFamilyList.size() > 0) {
				Collections.sort(contactFamilyList, new Comparator<Contact>() {
					@Override
					public int compare(Contact lhs, Contact rhs) {
						return lhs.getHeader().compareTo(rhs.getHeader());
					}
				});
			}
		}

		// Class groups are used in the order the store gives them, with no sort.
		subGroups = ClassContactsOpt.getInstance().getLocalSubGroups();

		friendAdapter.addAll(contactFriendList);
		familyAdapter.addAll(contactFamilyList);
		classAdapter.setGroups(subGroups);

	}

	/**
	 * Requests the opposite user's info for each request.
	 *
	 * @param reqList
	 */
	private void getAllRequestUserInfo(List<Request> reqList) {
		// Each request gets its own callback object, and each success redraws the message list
		// once.
		for (Request request : reqList) {
			NetworkFeedCallback<UserResponse> mNetworkCallback = new GetUserInfoCallback();
			request.setNetworkCallback(mNetworkCallback);

			request.getUserOppositeInfo(request.getFrom());
		}
	}

	/**
	 * Success does not read the UserResponse; it only redraws the message rows.
	 */
	class GetUserInfoCallback implements NetworkFeedCallback<UserResponse> {

		@Override
		public void failure(RetrofitError error) {
			CommonUtils.networkCommonOnfailure(getActivity(), error);
		}

		@Override
		public void success(UserResponse cls, Response response) {
			messagesAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Carries the contact it was created for, so success removes that row and not whatever
	 * mTobeDeleteContact holds by then.
	 */
	class DeleteContactsCallback extends NetworkHandler<ResultResponse> {

		private final Contact contact;

		DeleteContactsCallback(Contact contact) {
			this.contact = contact;
		}

		@Override
		public void failure(RetrofitError error) {
			super.failure(error);
			// The failure toast shows only when the server sent a response; an error with no
			// response adds no toast here.
			if (error.getResponse() != null) {
				ExToast.getInstance().show(getActivity().getString(R.string.delete_fail));
			}
			// The pending contact is cleared on failure too, so choosing the menu item again needs
			// a new long press.
			mTobeDeleteContact = null;
		}

		@Override
		public void success(ResultResponse arg0, Response arg1) {
			super.success(arg0, arg1);
			ExToast.getInstance().show(getActivity().getString(R.string.delete_success));
			// The deleted contact is removed from the list, its conversation is deleted and the
			// pending contact is cleared, whichever tab is shown.
			if (contact != null) {
				friendAdapter.remove(contact);
				friendAdapter.notifyDataSetChanged();
				IMConversation conversation = ChatManager.getInstance()
						.getConByUserId(contact.getContactId());
				if (conversation != null) {
					ChatManager.getInstance().deleteConById(conversation.getId());
				}
				mTobeDeleteContact = null;
			}
		}

	}

	class UpdateRequestsStateCallback extends NetworkHandler<RequestsResponse> {
		@Override
		public void failure(RetrofitError error) {
			super.failure(error);
			MainActivity activity = (MainActivity) getActivity();
			// The cast assumes the host activity is MainActivity.
			activity.showCallbackErrDialog(error);
		}

		@Override
		public void success(RequestsResponse arg0, Response arg1) {
			super.success(arg0, arg1);
			// After the request state is updated, the friend contacts are fetched again from the
			// server.
			FriendContactsOpt.getInstance().getFriendContacts(new GetFriendContacts());
		}
	}

	class GetFriendContacts extends NetworkHandler<ContactsListResponse> {
		@Override
		public void failure(RetrofitError error) {
			super.failure(error);
			CommonUtils.networkCommonOnfailure(getActivity(), error);
		}

		@Override
		public void success(ContactsListResponse arg0, Response arg1) {
			super.success(arg0, arg1);
			// Reads the list back from FriendContactsOpt's local store rather than from the
			// response body; unlike getContactList, it does not sort the list.
			contactFriendList = FriendContactsOpt.getInstance().getLocalFriendContacts();
			friendAdapter.clear();
			friendAdapter.addAll(contactFriendList);
			friendAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds the latest non-empty message fetch; one list object is cleared and refilled, so the
	 * adapter and dialogs that hold it see the changes.
	 */
	private List<MessageResponse> messages;

	/**
	 * Empty-state view that is shown in place of list3 whenever there are no messages.
	 */
	private View linearLayoutRemind;

	/**
	 * Created on the first non-empty fetch; until then it is null, which is why refresh checks it.
	 */
	private MessagesAdapter messagesAdapter;

	private void fetchMessages() {
		// Looks up list3 again on each call before the callback uses it.
		listView[3] = (ListView) getView().findViewById(R.id.list3);
		User user = SunflowerApplication.getInstance().getmUser();

		WatchRemoteManagerApi api = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
		api.getMessages(user.getId(), new Callback<CommonResponse<MessageListResponse>>() {

			@Override
			public void failure(RetrofitError error) {
				Activity activity = getActivity();
				if (activity != null) {
					CommonUtils.networkCommonOnfailure(activity, error);
				}
			}

			@Override
			public void success(CommonResponse<MessageListResponse> listCommonResponse, Response arg1) {

				// A null body, null data, null list or empty list all count as no messages, and in
				// that case messages keeps its previous contents.
				if (listCommonResponse != null && listCommonResponse.getData() != null
						&& listCommonResponse.getData().getMsglist() != null
						&& listCommonResponse.getData().getMsglist().size() > 0) {
					if (messages != null) {
						messages.clear();
					} else {
						messages = new ArrayList<MessageResponse>();
					}
					messages.addAll(listCommonResponse.getData().getMsglist());

					listView[3].setVisibility(View.VISIBLE);
					linearLayoutRemind.setVisibility(View.GONE);

					if (messagesAdapter != null) {
						messagesAdapter.updateData(messages);
					} else {
						// The first non-empty fetch creates the adapter and binds it; later
						// fetches only pass the new data to it.
						messagesAdapter = new MessagesAdapter(getActivity(), R.layout.row_contact_new, messages);
						listView[3].setAdapter(messagesAdapter);
					}
					// Routes the row buttons to this fragment's onClick, where buttonAccept and
					// buttonReject are handled.
					messagesAdapter.setOnClickListener(ContactlistFragment.this);
					// Every fetch that returns messages also marks its unread ones as read on the
					// server.
					setRead(messages);
					listView[3].setOnItemClickListener(new OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
							String[] items = { "删除", "取消" };

							final DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {

									// The option index follows the items array: 0 deletes the
									// tapped message alone and 1 only dismisses the dialog.
									switch (arg1) {
										case 0:
											List<MessageResponse> messageToDel = new ArrayList<MessageResponse>();
											messageToDel.add(messages.get(position));
											del(messageToDel);
											break;
										case 1:
											arg0.dismiss();
											break;
									}
								}
							};
							((BaseActivity) getActivity()).showMessageDialog(items, listener);
						}
					});
				} else {
					// An empty result shows the empty-state view and hides list3.
					listView[3].setVisibility(View.GONE);
					linearLayoutRemind.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	private void setRead(List<MessageResponse> messages) {
		// Only messages with status 0 are sent; for statuses [0, 1, 0] the request carries two
		// ids. With none unread, no request is made.
		if (messages != null && messages.size() > 0) {
			int qty = messages.size();
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < qty; i++) {
				MessageResponse responseMessage = messages.get(i);
				if (responseMessage.getStatus() == 0) {
					ids.add(responseMessage.getId());
				}
			}
			if (ids.size() > 0) {
				WatchSetMessageReadRequest requestSet = new WatchSetMessageReadRequest();
				User user = SunflowerApplication.getInstance().getmUser();
				requestSet.setReceiver(user.getId());
				requestSet.setIds(ids);
				requestSet.setIs_read(1);
				// The result is ignored, so local statuses do not change whether the call succeeds
				// or fails.
				ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class)
						.setMessageRead(requestSet, new Callback<CommonResponse<String>>() {
							@Override
							public void success(CommonResponse<String> listCommonResponse, Response response) {
							}

							@Override
							public void failure(RetrofitError retrofitError) {

							}
						});
			}
		}
	}

	private void del(final List<MessageResponse> messagesToDel) {
		// A null or empty list sends nothing; otherwise every given message's id goes into one
		// request with is_del set to 1.
		if (messagesToDel != null && messagesToDel.size() > 0) {
			int qty = messagesToDel.size();
			List<String> ids = new ArrayList<String>();
			for (int i = 0; i < qty; i++) {
				MessageResponse responseMessage = messagesToDel.get(i);
				ids.add(responseMessage.getId());
			}
			if (ids.size() > 0) {
				WatchSetMessageDelRequest requestSet = new WatchSetMessageDelRequest();
				User user = SunflowerApplication.getInstance().getmUser();
				requestSet.setReceiver(user.getId());
				requestSet.setIds(ids);
				requestSet.setIs_del(1);
				ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class)
						.setMessageDel(requestSet, new Callback<CommonResponse<String>>() {
							@Override
							public void success(CommonResponse<String> listCommonResponse, Response response) {
								messages.remove(messagesToDel);
								if (messagesAdapter != null) {
									messagesAdapter.remove(messagesToDel);
								}
								// The empty-state view is shown again if messages ends up empty,
								// otherwise list3 stays visible.
								if (messages.size() <= 0) {
									listView[3].setVisibility(View.GONE);
									linearLayoutRemind.setVisibility(View.VISIBLE);
								} else {
									listView[3].setVisibility(View.VISIBLE);
									linearLayoutRemind.setVisibility(View.GONE);
								}
							}

							@Override
							public void failure(RetrofitError retrofitError) {

							}
						});
			}
		}
	}

}
