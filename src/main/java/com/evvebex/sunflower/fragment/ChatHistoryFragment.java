/*
 * Shows the conversations returned by ChatManager in a ListView, with a search box that filters
 * the list adapter as the user types. onActivityCreated wires the views and click handlers and
 * must run before onResume, which reads the user's role, builds the adapter and attaches a single
 * text watcher. Tapping a row opens IMChatActivity with the conversation's data. Long-pressing a
 * row offers deletion, which removes the conversation from storage and from the adapter and then
 * updates the host's unread count. The hidden flag, set by onHiddenChanged, decides whether
 * onResume and visibility changes rebuild the list.
 */
package com.evvebex.sunflower.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.MainActivity;
import com.evvebex.sunflower.adapter.ChatHistoryAdapter;
import com.evvebex.sunflower.chat.IMChatActivity;
import com.evvebex.sunflower.chat.SendNotificationActivity;
import com.evvebex.sunflower.dao.IMConversation;
import com.evvebex.sunflower.model.opt.ChatManager;

import java.util.ArrayList;
import java.util.List;

public class ChatHistoryFragment extends BaseFragment {
	public static final String FRAGMENT_TAG = "ChatHistoryFragment";	
	private ChatHistoryAdapter mConversationAdapter;
	private ListView listView;
	private EditText query;
	private ImageButton clearSearch;
	/**
	 * Last value passed to onHiddenChanged; false until then, so onResume refreshes on first show.
	 */
	private boolean hidden;
	private InputMethodManager inputMethodManager;
	private View back;
	private TextView title;
	/**
	 * Read in onResume; only the exact, case-sensitive value "teacher" reveals the
	 * send-notification button.
	 */
	private String role = "";
	/**
	 * Kept so onResume can detach the previous watcher before adding a new one, leaving exactly
	 * one filter listener on the search box.
	 */
	private TextWatcher queryWatcher;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	    View view = inflater.inflate(R.layout.fragment_conversation_history, container, false);
	    return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		back = getView().findViewById(R.id.back);
		back.setVisibility(View.INVISIBLE);
		title = (TextView) getView().findViewById(R.id.title);
		title.setText(R.string.main_message);
		listView = (ListView) getView().findViewById(R.id.list);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, final View view,
					int position, long id) {
				// Takes the tapped conversation from whichever adapter is current at click time.
				IMConversation conversation = mConversationAdapter
						.getItem(position);
				Intent intent = new Intent(getActivity(), IMChatActivity.class);
				intent.putExtra("user_id", conversation.getUserId());
				// The stored numeric type is used as an ordinal into the enum, e.g. type 0 gives
				// the first constant; a value outside the enum's range throws
				// ArrayIndexOutOfBoundsException.
				intent.putExtra("conversation_type",
						IMConversation.ConversationType.values()[conversation.getType().intValue()]);
				intent.putExtra("conversation_id", conversation.getId());
				intent.putExtra("user_name", conversation.getUserName());
				startActivity(intent);
			}

		});
		// Long-pressing a row opens the menu built in onCreateContextMenu; the selection is
		// handled in onContextItemSelected.
		registerForContextMenu(listView);
		// 点击ListView其他地方事件
		listView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard from the focused view unless the window's soft input mode is
				// SOFT_INPUT_STATE_HIDDEN; returning false lets the list still scroll and receive
				// item clicks.
				if (getActivity().getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
					if (getActivity().getCurrentFocus() != null)
						// 隐藏键盘
						inputMethodManager.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});
		query = (EditText) getView().findViewById(R.id.query);
		// button to clear content in search bar
		clearSearch = (ImageButton) getView().findViewById(R.id.search_clear);
		clearSearch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires the watcher with an empty string, which clears the
				// filter and hides this button.
				query.getText().clear();

			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d("ChatHistoryFragment ----------> ", "on onDestroy");
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getActivity().getMenuInflater().inflate(R.menu.delete_message, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
        boolean handled;
        if (item.getItemId() == R.id.delete_message) {
        	// The context-menu info carries the position of the long-pressed row.
        	IMConversation tobeDeleteCorversation = mConversationAdapter.getItem(
        			((AdapterView.AdapterContextMenuInfo)item.getMenuInfo()).position);        	
        	// Deletes from storage first, then from the adapter, then asks the host to recount
        	// unread messages; the cast requires the host activity to be MainActivity.
        	ChatManager.getInstance().deleteConById(tobeDeleteCorversation.getId());
        	mConversationAdapter.remove(tobeDeleteCorversation);
        	mConversationAdapter.notifyDataSetChanged();
            // 更新消息未读数
            ((MainActivity) getActivity()).updateUnreadLabel();
        	handled = true;
        } else {
        	// Other menu items fall through to the default handling, and its result is returned.
        	handled = super.onContextItemSelected(item);
        }
        return handled;	
	}
	
	public void refresh() {
		// Builds a fresh adapter from the full conversation list, so any filter on the previous
		// adapter is not carried over even though the search text remains.
		mConversationAdapter = new ChatHistoryAdapter(getActivity(), R.layout.row_chat_history, loadUsersWithRecentChat());
		listView.setAdapter(mConversationAdapter);
		mConversationAdapter.notifyDataSetChanged();
	}

	public void test() {
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) {
	    super.onHiddenChanged(hidden);
	    this.hidden = hidden;
	    // The list is rebuilt only when the fragment becomes visible.
	    if (!hidden) {
		refresh();
	    }
	}

	@Override
	public void onResume() {
	    super.onResume();
	    role = SunflowerApplication.getInstance().getmUser().getRole();
	    if (role.equals("teacher")) {
		TextView send = (TextView) getView().findViewById(R.id.other);
		send.setVisibility(View.VISIBLE);
		send.setText(R.string.send_notification);
		send.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View v) {
			startActivity(new Intent(getActivity(),
				SendNotificationActivity.class).putExtra(
				"start", FRAGMENT_TAG));
		    }
		});
	    }
	    // When the fragment is not hidden, this adapter is replaced at once by refresh, which uses
	    // the row_chat_history layout.
	    mConversationAdapter = new ChatHistoryAdapter(getActivity(), 1,
		    loadUsersWithRecentChat());
	    listView.setAdapter(mConversationAdapter);
	    if (!hidden) {
		refresh();
	    }
	    // Without this removal, each resume would add another watcher and filtering would run once
	    // per stacked watcher.
	    if (queryWatcher != null) {
		query.removeTextChangedListener(queryWatcher);
	    }
	    queryWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start,
			int before, int count) {
		    // Reads the field at call time, so filtering follows whatever adapter refresh has most
		    // recently installed.
		    mConversationAdapter.getFilter().filter(s);
		    if (s.length() > 0) {
			clearSearch.setVisibility(View.VISIBLE);
		    } else {
			clearSearch.setVisibility(View.INVISIBLE);
		    }
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start,
			int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	    };
	    query.addTextChangedListener(queryWatcher);
	}
	
	private List<IMConversation> loadUsersWithRecentChat() {
		new ArrayList<IMConversation>();
		// Returns ChatManager's list as-is; the adapter is built directly on it.
		List<IMConversation> allConversation = ChatManager.getInstance()
				.getConversationList();
		return allConversation;
	}
}
