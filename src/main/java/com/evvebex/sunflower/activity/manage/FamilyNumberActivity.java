/*
 * Shows and edits a watch user's family and emergency phone numbers on one screen, with a
 * horizontal selector switching between the two lists. On resume, numbers appear first from the
 * local store through SpecialNumberOpt and are then refreshed from the server through getCallback,
 * which writes the server list back locally and splits it with updatePhoneList. New numbers come
 * from the system contact picker or a blank form in AddNumberCustomActivity, and deletes go to the
 * server through deleteCallback, which then drops the local copy and re-fetches. currentIndex, set
 * by the selector, decides which list every button, dialog and menu acts on. A separate
 * watch-profile call loads the SOS switch state and only then attaches the listener that writes
 * toggles back.
 */
package com.evvebex.sunflower.activity.manage;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.adapter.ContactItemAdapter;
import com.evvebex.sunflower.dao.SpecialNumber;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.opt.SpecialNumberOpt;
import com.evvebex.sunflower.model.request.WatchProfilesRequest;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.SpecialNumberChildrenListResponse;
import com.evvebex.sunflower.model.response.SpecialNumberResponse;
import com.evvebex.sunflower.model.response.WatchProfilesResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.widget.SelectorHorizontal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Serves as click listener for the back and footer buttons and as item-click listener for the list
 * views, so both handlers branch on view id or on currentIndex.
 */
public class FamilyNumberActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

	private static final String TAG = "FamilyNumberActivty";
	/**
	 * Indexed by FAMILY_CONTACTS (0) and EMERGENCY_CONTACTS (1); slot 2 holds a third list view
	 * that the selector keeps hidden.
	 */
	private ListView[] mlistView;
	/**
	 * Both lists are the exact instances handed to the adapters in onCreate, so updatePhoneList
	 * clears and refills them in place; assigning new lists would leave the adapters showing the
	 * old ones.
	 */
	private List<SpecialNumber> familyNumberList;
	private List<SpecialNumber> emergencyNumberList;
	private ContactItemAdapter familyListAdapter, emergencyListAdapter;
	/**
	 * Taken from the "item_id" extra with an empty default; it keys both the local store and every
	 * server request.
	 */
	private String mUserId;
	/**
	 * Defaults to 0, the family tab, until the selector reports a click.
	 */
	private int currentIndex;
	/**
	 * Created once in setCallback and reused by every add and delete request.
	 */
	private SpecialNumberCallback addCallback, deleteCallback;
	private SpecialNumberListCallback getCallback;
	/**
	 * Holds the sp_id of the pending delete, because deleteCallback reads it on success to remove
	 * the matching local record.
	 */
	public String mDeleteNumberId;
	private ToggleButton iv_switch_send_message;
	private final int CONTACTS_REQUEST_PICK = 0x0;
	private View rl_sos_message;

	public static final int FAMILY_CONTACTS = 0;
	public static final int EMERGENCY_CONTACTS = 1;
	/**
	 * Compared against "W1A" and "W1B" in the selector to decide whether the SOS message row shows
	 * on the emergency tab.
	 */
	private String watchVersion = "";

	/**
	 * These three values are matched against each SpecialNumber's type and group in
	 * updatePhoneList and passed as extras to AddNumberCustomActivity.
	 */
	public static final String TYPE_WHITE_LIST = "white_list";
	public static final String GROUP_FAMILY = "family";
	public static final String GROUP_EMERGENCY = "emergency";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_number);

		watchVersion = getIntent().getExtras().getString(Constant.KEYS.KEY_IS_OLD_VERSION.name());
		findViewById(R.id.familyContacts);

		// initView must run before the adapters are attached below, since it fills mlistView;
		// getStudentInfo sets mUserId before any request is built.
		initView();
		getStudentInfo();
		// Callbacks must exist before onResume, which sends the first server request with
		// getCallback.
		setCallback();
		// The lists are created here so that onResume, which runs after onCreate, can clear and
		// refill them.
		familyNumberList = new ArrayList<SpecialNumber>();
		emergencyNumberList = new ArrayList<SpecialNumber>();
		familyListAdapter = new ContactItemAdapter(FamilyNumberActivity.this, familyNumberList, FAMILY_CONTACTS, true);
		emergencyListAdapter = new ContactItemAdapter(FamilyNumberActivity.this, emergencyNumberList, EMERGENCY_CONTACTS, true);

		mlistView[FAMILY_CONTACTS].setAdapter(familyListAdapter);
		mlistView[EMERGENCY_CONTACTS].setAdapter(emergencyListAdapter);
        // Loads the SOS switch state; its change listener is attached only when this request
        // returns.
        getSOSSwitch();
	}


	@Override
	protected void onResume() {
		super.onResume();
		// With nothing stored for this user, a blank wait dialog covers the screen until the
		// server answers; otherwise cached numbers show at once.
		if (SpecialNumberOpt.getInstance().isEmpty(mUserId)) {
			showBlankWaitDialog();
		} else {
			List<SpecialNumber> specialNumbers = SpecialNumberOpt.getInstance().getLocalSpecialNumberById(mUserId);
			updatePhoneList(specialNumbers);
		}
		// The server refresh runs on every resume, including the return from
		// AddNumberCustomActivity, and getCallback dismisses the wait dialog on success or
		// failure.
		getUpdateFromServer();

		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Dismisses any wait dialog still showing when the screen is no longer visible.
		dismissDialog();
	}
	
	@Override
	protected void onDestroy() {
		addCallback.cancel();
		deleteCallback.cancel();
		getCallback.cancel();
		super.onDestroy();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.delete_contact, menu);
	}

	@Override
	public boolean onContextItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case R.id.delete_contact:
			// The position comes from the long-pressed row, but the entry is read from the list
			// chosen by currentIndex.
			int position = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position;
			SpecialNumber spNumber = new SpecialNumber();
			if (currentIndex == FAMILY_CONTACTS) {
				spNumber = familyNumberList.get(position);
			} else if (currentIndex == EMERGENCY_CONTACTS) {
				spNumber = emergencyNumberList.get(position);
			}
			// Padding entries built by updatePhoneList carry no sp_id, so they can't be deleted
			// and the toast reports that no number is set yet.
			if (spNumber != null && !TextUtils.isEmpty(spNumber.getSp_id())) {
				mDeleteNumberId = new String(spNumber.getSp_id());
				ClientHttpService.getSpecialNumberManageService().deleteSpecialNumber(mUserId, mDeleteNumberId, deleteCallback);
				showBlankWaitDialog();
			} else {
				Toast.makeText(this, "还未设置号码", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			return super.onContextItemSelected(item);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		// Family is capped at 32 entries, placeholders included; the emergency tab is blocked only
		// when its first entry has an sp_id, so a lone placeholder still allows an add.
		case R.id.btn1:
			if (currentIndex == FAMILY_CONTACTS) {
				if (familyNumberList.size() >= 32) {
					Toast.makeText(getApplicationContext(), "亲情号码不能超过32个", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (emergencyNumberList.size() > 0 && !TextUtils.isEmpty(emergencyNumberList.get(0).getSp_id())) {
					Toast.makeText(getApplicationContext(), "紧急号码不能超过1个", Toast.LENGTH_SHORT).show();
					return;
				}
			}
			// The picked contact comes back to onActivityResult under CONTACTS_REQUEST_PICK.
			Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
			startActivityForResult(intent, CONTACTS_REQUEST_PICK);
			break;
		case R.id.btn2:
			// Opens the manual form with nothing filled in; toAdd repeats the same limit checks.
			toAdd(null,null);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		SpecialNumber item = null;
		switch (currentIndex) {
		case FAMILY_CONTACTS:
			item = familyNumberList.get(position);
			break;
		case EMERGENCY_CONTACTS:
			item = emergencyNumberList.get(position);
			break;
		default:
			break;
		}
		// A placeholder without sp_id gets no dialog at all; only saved numbers, or a null item
		// when currentIndex matches neither tab, pass.
		if (item == null || !TextUtils.isEmpty(item.getSp_id())) {
			switch (currentIndex) {
			case FAMILY_CONTACTS:
				CharSequence[] items;
				DialogInterface.OnClickListener listener;
				// The first two family rows, the ones updatePhoneList pads to, offer edit and
				// cancel only, so dialog index 1 means cancel here but delete in the longer menu
				// below.
				if(position<2){
					items = new String[] { "编辑", "取消" };
					listener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							switch (arg1) {
							case 0:
								toEdit(position);
								break;
							case 1:
								arg0.dismiss();
								break;
							}
						}
					};
				}else{
					 items = new String[] { "编辑", "删除", "取消" };
					listener = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							switch (arg1) {
							case 0:
								toEdit(position);
								break;
							case 1:
								toDelete(position);
								break;
							case 2:
								arg0.dismiss();
								break;
							}
						}
					};
				}
				
				showMessageDialog(items, listener);
				break;
			case EMERGENCY_CONTACTS:
                CharSequence[] emergencyItems;
                DialogInterface.OnClickListener emergencyListener;
                // Likewise the first emergency row can only be edited, never deleted, from this
                // dialog.
                if(position<1){
                    emergencyItems = new String[] { "编辑", "取消" };
                    emergencyListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            switch (arg1) {
                                case 0:
                                    toEdit(position);
                                    break;
                                case 1:
                                    arg0.dismiss();
                                    break;
                            }
                        }
                    };
                }else{
                    emergencyItems = new String[] { "编辑", "删除", "取消" };
                    emergencyListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface arg0, int arg1) {
                            switch (arg1) {
                                case 0:
                                    toEdit(position);
                                    break;
                                case 1:
                                    toDelete(position);
                                    break;
                                case 2:
                                    arg0.dismiss();
                                    break;
                            }
                        }
                    };
                }
                showMessageDialog(emergencyItems, emergencyListener);
                break;
			default:
				break;
			}
		}
	}

	/**
	 * Same delete path as the context menu: it sends the server delete, and deleteCallback then
	 * removes the local entry and re-fetches.
	 */
	private void toDelete(int position){
		SpecialNumber spNumber = new SpecialNumber();
		if (currentIndex == FAMILY_CONTACTS) {
			spNumber = familyNumberList.get(position);
		} else if (currentIndex == EMERGENCY_CONTACTS) {
			spNumber = emergencyNumberList.get(position);
		}
		if (spNumber != null && !TextUtils.isEmpty(spNumber.getSp_id())) {
			// Stored in a field so deleteCallback, which only receives the server response, knows
			// which local record to remove.
			mDeleteNumberId = new String(spNumber.getSp_id());
			ClientHttpService.getSpecialNumberManageService().deleteSpecialNumber(mUserId, mDeleteNumberId, deleteCallback);
			showBlankWaitDialog();
		} else {
			Toast.makeText(this, "还未设置号码", Toast.LENGTH_SHORT).show();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled pick changes nothing.
		switch (resultCode) {
		case Activity.RESULT_OK:
			switch (requestCode) {
			case CONTACTS_REQUEST_PICK:
				Log.i(TAG, "从通讯录呢返回");
				if (data != null) {
					ContentResolver contentResolver = getContentResolver();
					Uri contactData = data.getData();

					// The contact id is the last path segment of the URI returned by the picker.
					long contact_id = ContentUris.parseId(contactData);

					String contactNumber = "";
					String contactName = "";
					StringBuilder sb = new StringBuilder();
					sb.append("contactid=").append(contact_id);
					// Reads every data row of the contact; each row's mimetype says whether data1
					// holds the display name or a phone number.
					Uri uri = Uri.parse("content://com.android.contacts/contacts/" + contact_id + "/data");
					Cursor cursor = contentResolver.query(uri, new String[] { "mimetype", "data1", "data2" }, null, null, null);
					// If the contact has several phone rows, each overwrites contactNumber, so the
					// last row read wins; with no phone row it stays empty.
					while (cursor.moveToNext()) {
						String data1 = cursor.getString(cursor.getColumnIndex("data1"));
						String mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));
						if ("vnd.android.cursor.item/name".equals(mimetype)) {
							sb.append("name=" + data1);
							contactName = data1;
						} else if ("vnd.android.cursor.item/phone_v2".equals(mimetype)) {
							sb.append("phone=" + data1);
							contactNumber = ExUtils.replaceBlankString(data1.toString());
						}
						Log.i(TAG, sb.toString());
					}
					cursor.close();
					
					// The duplicate check looks only at the current tab's list, so a number saved
					// under family can still be added as emergency.
					if (!isExitInContacts(contactNumber)) {
						SpecialNumber sp=new SpecialNumber();
						sp.setName(contactName);
						sp.setPhone(contactNumber);
						// The picked name and number are passed as a prefilled entry, and toAdd
						// applies the tab limits once more.
						toAdd(sp,contactName);
					} else {
						ExToast.getInstance().show("号码已添加，无需重复添加");
					}
				}

				break;

			default:
				break;
			}
			break;
		}
	}

	/**
	 * Keeps only white_list entries; group family goes to the family list, and any other group
	 * goes to the emergency list.
	 */
	protected void updatePhoneList(List<SpecialNumber> specialNumbers) {
		familyNumberList.clear();
		emergencyNumberList.clear();
		for (SpecialNumber item : specialNumbers) {
			if (item != null && TYPE_WHITE_LIST.equals(item.getType())) {
				if (GROUP_FAMILY.equals(item.getGroup())) {
					familyNumberList.add(item);
				} else {
					emergencyNumberList.add(item);
				}
			}
		}
		// Pads family to at least two entries and emergency to at least one with blank
		// SpecialNumbers. Example: one family number and no emergency number give family [saved,
		// blank] and emergency [blank].
		if (familyNumberList == null || familyNumberList.size() < 2) {
			if (familyNumberList == null) {
				familyNumberList = new ArrayList<SpecialNumber>();
			}
			int addNumber = 2 - familyNumberList.size();
			for (int i = 0; i < addNumber; i++) {
				familyNumberList.add(new SpecialNumber());
			}
		}
		if (emergencyNumberList == null || emergencyNumberList.size() < 1) {
			if (emergencyNumberList == null) {
				emergencyNumberList = new ArrayList<SpecialNumber>();
			}
			int addNumber = 1 - emergencyNumberList.size();
			for (int i = 0; i < addNumber; i++) {
				emergencyNumberList.add(new SpecialNumber());
			}
		}
		// Both adapters must be told, since both lists were changed in place.
		familyListAdapter.notifyDataSetChanged();
		emergencyListAdapter.notifyDataSetChanged();
	}

	private void setCallback() {
		getCallback = new SpecialNumberListCallback();
		getCallback.setListener(new SpecialNumberListCallback.SpecialNumberChildrenListListener() {

			@Override
			public void failure(RetrofitError error) {
				// On failure the error is shown and the screen falls back to whatever the local
				// store holds.
				dismissDialog();
				showCallbackErrDialog(error);

				List<SpecialNumber> specialNumbers = SpecialNumberOpt.getInstance().getLocalSpecialNumberById(mUserId);
				if (specialNumbers != null) {
					updatePhoneList(specialNumbers);
				}
			}

			@Override
			public void success(SpecialNumberChildrenListResponse specialNumberChildrenListResponse, Response response) {
				// A null response or null list also falls back to the local store, an empty list
				// if that too is null.
				List<SpecialNumber> specialNumbers = specialNumberChildrenListResponse != null ? specialNumberChildrenListResponse.getSpecial_nums() : null;
				if (specialNumbers != null) {
					for (SpecialNumber number : specialNumbers) {
						// Stamps each entry with mUserId before storing, so local lookups by user
						// find them and toEdit can pass getStudentId as item_id.
						number.setStudentId(mUserId);
					}
					// Replaces the stored list for this user before redrawing, so the next
					// onResume shows the server state.
					SpecialNumberOpt.getInstance().updateLocalSpecialNumberList(mUserId, specialNumbers);

					updatePhoneList(specialNumbers);
				} else {
					List<SpecialNumber> localNumbers = SpecialNumberOpt.getInstance().getLocalSpecialNumberById(mUserId);
					updatePhoneList(localNumbers != null ? localNumbers : new ArrayList<SpecialNumber>());
				}
				dismissDialog();

			}
		});
		addCallback = new SpecialNumberCallback();
		addCallback.setListener(new SpecialNumberCallback.SpecialNumberChildrenListener() {
			@Override
			public void success(SpecialNumberResponse speRespon, Response response) {
				// Only a returned number with an sp_id is stored; the follow-up fetch through
				// getCallback then dismisses the wait dialog.
				if (speRespon != null && speRespon.getSpecial_num() != null && speRespon.getSpecial_num().getSp_id() != null) {
					speRespon.getSpecial_num().setStudentId(mUserId);
					SpecialNumberOpt.getInstance().addLocalSpecialNumber(speRespon.getSpecial_num());
					getUpdateFromServer();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				dismissDialog();
				showCallbackErrDialog(error);
			}
		});

		deleteCallback = new SpecialNumberCallback();
		deleteCallback.setListener(new SpecialNumberCallback.SpecialNumberChildrenListener() {

			@Override
			public void success(SpecialNumberResponse specialNumber, Response response) {
				// The local record is removed by mDeleteNumberId, then a full fetch rebuilds both
				// lists, including their placeholder padding.
				dismissDialog();
				if (mDeleteNumberId != null) {
					SpecialNumberOpt.getInstance().deleteLocalSpecialNumber(mDeleteNumberId);
					getUpdateFromServer();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				dismissDialog();
				showCallbackErrDialog(error);
			}
		});
	}

	private void getStudentInfo() {
		mUserId = getIntent().getExtras().getString("item_id", "");
	}

	private void getUpdateFromServer() {
		// Every refresh goes through this one request and the shared getCallback.
		ClientHttpService.getSpecialNumberManageService().getSpecialNumber(mUserId, getCallback);
	}

	private void initView() {
		initHead();
		initFoot();
		setSelector();

		// Three slots so the hidden third list can be toggled with the other two.
		mlistView = new ListView[3];
		mlistView[FAMILY_CONTACTS] = (ListView) findViewById(R.id.familyContacts);
		mlistView[EMERGENCY_CONTACTS] = (ListView) findViewById(R.id.emergencyContacts);
		mlistView[2] = (ListView) findViewById(R.id.blackContacts);
		mlistView[FAMILY_CONTACTS].setOnItemClickListener(this);
		mlistView[EMERGENCY_CONTACTS].setOnItemClickListener(this);
		mlistView[2].setOnItemClickListener(this);

		rl_sos_message = findViewById(R.id.rl_sos_message);
		// Starts hidden; only the selector's emergency branch can show it.
		rl_sos_message.setVisibility(View.GONE);
		iv_switch_send_message = (ToggleButton)findViewById(R.id.iv_switch_send_message);
	}

	private void initHead() {
		TextView title = (TextView) findViewById(R.id.title);
		View back = findViewById(R.id.back);
		title.setText(getString(R.string.number_management));
		back.setOnClickListener(this);
	}

	private void initFoot() {
		View btn1 = findViewById(R.id.btn1);
		View btn2 = findViewById(R.id.btn2);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
	}

	private void setSelector() {
		SelectorHorizontal selector = (SelectorHorizontal) findViewById(R.id.contactsSelector);
		// Names are given in family, emergency order so selector index 0 and 1 match
		// FAMILY_CONTACTS and EMERGENCY_CONTACTS.
		selector.setNames(Arrays.asList(getString(R.string.family_number), getString(R.string.emergency_number)));
		selector.initView(this);
		selector.setOnSelectorHorizontalListener(new SelectorHorizontal.OnSelectorHorizontalListener() {

			@Override
			public void onClick(int index) {
				// Each branch shows one list, hides the others, and sets currentIndex so later
				// clicks, menus and adds act on that list.
				switch (index) {
				case FAMILY_CONTACTS:
					rl_sos_message.setVisibility(View.GONE);
					currentIndex = FAMILY_CONTACTS;
					mlistView[FAMILY_CONTACTS].setVisibility(View.VISIBLE);
					mlistView[EMERGENCY_CONTACTS].setVisibility(View.GONE);
					mlistView[2].setVisibility(View.GONE);
					break;
				case EMERGENCY_CONTACTS:
					if("W1A".equalsIgnoreCase(watchVersion) || "W1B".equalsIgnoreCase(watchVersion)){
						rl_sos_message.setVisibility(View.VISIBLE);
					}else{
						rl_sos_message.setVisibility(View.GONE);
					}
					currentIndex = EMERGENCY_CONTACTS;
					mlistView[FAMILY_CONTACTS].setVisibility(View.GONE);
					mlistView[EMERGENCY_CONTACTS].setVisibility(View.VISIBLE);
					mlistView[2].setVisibility(View.GONE);
					break;
				default:
					break;
				}
			}
		});

	}
	/**
	 * Compares phone exactly against each entry of the current tab's list and returns true on the
	 * first match; placeholder entries match only if their phone equals the given string.
	 */
	private Boolean isExitInContacts(String phone) {
		List<SpecialNumber> tempList = null;
		if (currentIndex == FAMILY_CONTACTS) {
			tempList = familyNumberList;
		} else {
			tempList = emergencyNumberList;
		}
		if (tempList != null) {

			for (SpecialNumber item : tempList) {
				if (phone.equals(item.getPhone())) {
					return true;
				}
			}
			return false;
		}
		return false;
	}
	@SuppressWarnings("unused")
	private void DeleteDialog(String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除？");
		builder.setTitle("提示");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {

				ClientHttpService.getSpecialNumberManageService().deleteSpecialNumber(mUserId, mDeleteNumberId, deleteCallback);
				showBlankWaitDialog();
			}
		});

		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();
	}

	/**
	 * Returns false after a toast when the tab's limit is reached; otherwise it starts
	 * AddNumberCustomActivity in add mode and returns true without waiting for a result.
	 */
	private boolean toAdd(SpecialNumber defultNumber,String name) {
		if (currentIndex == FAMILY_CONTACTS) {
			if (familyNumberList.size() >= 32) {
				Toast.makeText(getApplicationContext(), "亲情号码不能超过32个", Toast.LENGTH_SHORT).show();
				return false;
			}
		} else {
			if (emergencyNumberList.size() > 0 && !TextUtils.isEmpty(emergencyNumberList.get(0).getSp_id())) {
				Toast.makeText(getApplicationContext(), "紧急号码不能超过1个", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		Intent intent = new Intent(this, AddNumberCustomActivity.class);
		intent.putExtra("opera_type", "opera_type_add");
		intent.putExtra("item_id", mUserId);
		// defultNumber is null for a manual add and carries the picked name and phone for a
		// contact add.
		intent.putExtra("item", defultNumber);
		String group = "";
		if (currentIndex == FAMILY_CONTACTS) {
			intent.putExtra("type", TYPE_WHITE_LIST);
			group = GROUP_FAMILY;
		} else {
			intent.putExtra("type", TYPE_WHITE_LIST);
			group = GROUP_EMERGENCY;
		}
		intent.putExtra("group", group);
		intent.putExtra("name", name);
		startActivity(intent);
		return true;
	}

	/**
	 * Opens the same form in edit mode with the chosen entry, its sp_id and the group that matches
	 * the current tab.
	 */
	private void toEdit(int position) {
		Intent intent = new Intent(this, AddNumberCustomActivity.class);
		SpecialNumber item = null;
		String group = "";
		switch (currentIndex) {
		case FAMILY_CONTACTS:
			intent.putExtra("type", TYPE_WHITE_LIST);
			group = GROUP_FAMILY;
			item = familyNumberList.get(position);
			break;
		case EMERGENCY_CONTACTS:
			item = emergencyNumberList.get(position);
			intent.putExtra("type", TYPE_WHITE_LIST);
			group = GROUP_EMERGENCY;
			break;
		default:
			break;
		}
		intent.putExtra("item", item);
		intent.putExtra("name", item.getName());
		intent.putExtra("opera_type", "opera_type_edit");
		// item_id comes from the entry's studentId, which getCallback sets to mUserId before
		// storing.
		intent.putExtra("item_id", item.getStudentId());
		intent.putExtra("sp_id", item.getSp_id());
		intent.putExtra("group", group);
		startActivity(intent);
	}

    /**
     * Requests the operating user's watch profile with type "103"; the toggle is checked only when
     * soswitch equals 1, and a reply without data leaves it unchecked.
     */
    public void getSOSSwitch()
	{
		final User mUser = SunflowerApplication.getInstance().getOperatingUser();
		final WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);
		watchProfileApi.getWatchProfiles(mUser.getPhone(), "103", new retrofit.Callback<CommonResponse<WatchProfilesResponse>>() {
			@Override
			public void success(CommonResponse<WatchProfilesResponse> arg0, Response arg1) {
				if(arg0.getData() != null){
					WatchProfilesResponse response = arg0.getData();
					if(1==response.getSoswitch()){
						iv_switch_send_message.setChecked(true);
					}else{
						iv_switch_send_message.setChecked(false);
					}
				}else{
					iv_switch_send_message.setChecked(false);
				}
                // The listener is attached only after the initial setChecked, so showing the
                // loaded state doesn't send it back to the server; on failure it is attached with
                // the toggle left as it was.
                setChecklistener();
			}

			@Override
			public void failure(RetrofitError arg0) {
                setChecklistener();
			}
		});
	}

    /**
     * Each user toggle sends key soswitch with value 1 for checked and 0 for unchecked, using the
     * same type "103" as the read.
     */
    private void setChecklistener()
	{
		final User mUser = SunflowerApplication.getInstance().getOperatingUser();
		final WatchRemoteManagerApi watchProfileApi = ClientHttpService.getRestAdapter().create(WatchRemoteManagerApi.class);

        iv_switch_send_message.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // Keeps a reference to this listener so the failure path can detach it and attach
                // it again.
                final CompoundButton.OnCheckedChangeListener self = this;
                WatchProfilesRequest request = new WatchProfilesRequest();
                request.setEid(mUser.getPhone());
                request.setType("103");
                request.setKey("soswitch");
                request.setValue(isChecked == true ? 1 : 0);
                watchProfileApi.setWatchProfiles(request, new retrofit.Callback<CommonResponse<String>>() {

                    @Override
                    public void success(CommonResponse<String> arg0, Response arg1) {
                    }

                    @Override
                    public void failure(RetrofitError arg0) {
                        // The listener is detached while the toggle is reverted, so
                        // setChecked(!isChecked) doesn't send a second request, and it is restored
                        // afterward.
                        iv_switch_send_message.setOnCheckedChangeListener(null);
                        iv_switch_send_message.setChecked(!isChecked);
                        iv_switch_send_message.setOnCheckedChangeListener(self);
                        showCallbackErrDialog(arg0);
                    }
                });

            }

        });
    }
}
