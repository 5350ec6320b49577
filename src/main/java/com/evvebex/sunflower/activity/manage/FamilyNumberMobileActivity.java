/*
 * Shows one student's special numbers in three lists (family, emergency and blacklist), switched
 * by a horizontal selector. The user can add entries from the phone's contacts or through a manual
 * form, and can delete them by long-pressing a row. onResume shows the list cached by
 * SpecialNumberOpt, or a wait dialog if there is no cache for this user, and then fetches the list
 * from the server. getCallback's success replaces the cache and redraws; add and delete successes
 * adjust the cache and fetch again. currentIndex, set by the selector, decides which category a
 * delete, duplicate check or new entry uses, and mUserId from the "item_id" extra keys every
 * request.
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
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.adapter.ContactItemMobileAdapter;
import com.evvebex.sunflower.dao.SpecialNumber;
import com.evvebex.sunflower.model.opt.SpecialNumberOpt;
import com.evvebex.sunflower.model.request.SpecialNumberRequest;
import com.evvebex.sunflower.model.response.SpecialNumberChildrenListResponse;
import com.evvebex.sunflower.model.response.SpecialNumberResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.widget.SelectorHorizontal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class FamilyNumberMobileActivity extends BaseActivity implements
		View.OnClickListener, OnItemClickListener {

	/**
	 * These values index mlistView and are passed to each adapter as its list kind; 0, 1 and 2
	 * also match the order of names given to the selector, so a selector index maps straight onto
	 * a category.
	 */
	public static final int FAMILY_CONTACTS = 0;
	public static final int EMERGENCY_CONTACTS = 1;
	public static final int BLACK_CONTACTS = 2 ;

	
	/**
	 * Holds one ListView per category, indexed by the constants above; a selector click leaves
	 * only the chosen one visible.
	 */
	private ListView[] mlistView;
	
	/**
	 * onCreate creates these three instances and hands them to the adapters; updatePhoneList
	 * clears and refills the same instances, then notifies the adapters.
	 */
	private List<SpecialNumber> familyNumberList;
	private List<SpecialNumber> emergencyNumberList;
	private List<SpecialNumber> blackList;

	private ContactItemMobileAdapter familyListAdapter;
	private ContactItemMobileAdapter emergencyListAdapter;
	private ContactItemMobileAdapter blackListAdapter;
	
	/**
	 * Set only by the selector listener; it starts at the Java default of 0 (family) until the
	 * first selector click.
	 */
	private int currentIndex;
	
	private String mUserId;
	private SpecialNumberCallback addCallback;
	private SpecialNumberCallback deleteCallback;
	
	private SpecialNumberListCallback getCallback;
	
	/**
	 * Holds the id of the entry whose delete request is in flight; deleteCallback reads it on
	 * success to remove that entry from the local cache.
	 */
	public String mDeleteNumberId;
	
	private static final String TAG = "FamilyNumberActivty";

	/**
	 * Matches the contact-picker result in onActivityResult.
	 */
	private final int CONTACTS_REQUEST_PICK = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_number_mobile);
		initView();
		getStudentInfo();
		setCallback();
		
		// The lists and adapters are built after initView because setAdapter indexes into
		// mlistView, which initView fills.
		familyNumberList = new ArrayList<SpecialNumber>();
		emergencyNumberList = new ArrayList<SpecialNumber>();
		blackList = new ArrayList<SpecialNumber>();
		
		familyListAdapter = new ContactItemMobileAdapter(this, familyNumberList, FAMILY_CONTACTS, false);
		emergencyListAdapter = new ContactItemMobileAdapter(this, emergencyNumberList, EMERGENCY_CONTACTS, false);
		blackListAdapter = new ContactItemMobileAdapter(this, blackList, BLACK_CONTACTS, false);
		
		mlistView[FAMILY_CONTACTS].setAdapter(familyListAdapter);
		mlistView[EMERGENCY_CONTACTS].setAdapter(emergencyListAdapter);
		mlistView[BLACK_CONTACTS].setAdapter(blackListAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
        // With no cached numbers, a blocking wait dialog stays up until getCallback dismisses it;
        // otherwise the cache is shown at once. The server fetch below runs in both cases and
        // refreshes what is shown.
        if (SpecialNumberOpt.getInstance().isEmpty(mUserId)){
            showBlankWaitDialog();
        }else {
            List<SpecialNumber> localList = SpecialNumberOpt.getInstance().getLocalSpecialNumberById(mUserId);
            updatePhoneList(localList);
        }
		getUpdateFromServer();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Closes any wait dialog so it is not left open while the activity is hidden.
		dismissDialog();
	}

    @Override
    protected void onDestroy() {
        // setCallback, called from onCreate, creates all three callbacks, so none of them is null
        // here.
        addCallback.cancel();
        deleteCallback.cancel();
        getCallback.cancel();
        super.onDestroy();
    }

    @Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.delete_contact, menu);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		int menuId = item.getItemId();
		if (menuId == R.id.delete_contact) {
			// The long-pressed row's position is looked up in the list that currentIndex selects.
			int postion = ((AdapterContextMenuInfo)item.getMenuInfo()).position;
			SpecialNumber spNumber = new SpecialNumber();
			
			if (currentIndex == FAMILY_CONTACTS) {
					spNumber = familyNumberList.get(postion);
			} else if (currentIndex == EMERGENCY_CONTACTS) {
					spNumber = emergencyNumberList.get(postion);
			} else if (currentIndex == BLACK_CONTACTS) {
					 spNumber = blackList.get(postion);
			}
			
			// The sp_id is kept in mDeleteNumberId so deleteCallback knows which local entry to
			// drop once the server confirms the delete.
			mDeleteNumberId = new String(spNumber.getSp_id());
            ClientHttpService.getSpecialNumberManageService().deleteSpecialNumber(mUserId,mDeleteNumberId,deleteCallback);
            // deleteCallback dismisses this dialog on both success and failure.
            showBlankWaitDialog();
			return true;
		} else {
		  return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		case R.id.btn1:
			// Opens a picker for a single contact; onActivityResult handles the result under
			// CONTACTS_REQUEST_PICK.
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);//设置指定数据类型的过滤器
			startActivityForResult(intent,CONTACTS_REQUEST_PICK );
			break;
		case R.id.btn2:
			// The manual form gets the user id, add mode, and the same type/group mapping used for
			// picked contacts. No result is awaited: returning here runs onResume, whose server
			// fetch shows the new entry.
			Intent customIntent = new Intent(this, AddNumberCustomActivity.class);
            customIntent.putExtra("item_id", mUserId);
            customIntent.putExtra("opera_type", "opera_type_add");
			if (currentIndex == FAMILY_CONTACTS ) {
                customIntent.putExtra("type","white_list");
                customIntent.putExtra("group", "family");
			} else if (currentIndex == BLACK_CONTACTS) {
                customIntent.putExtra("type","black_list");
                customIntent.putExtra("group", "family");
			} else {
                customIntent.putExtra("type","white_list");
                customIntent.putExtra("group", "emergency");
			} 
			startActivity(customIntent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		default:
			break;
		}
	}

	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
	     super.onActivityResult(requestCode, resultCode, data);  
	     // Only successful results from the contact picker are handled; cancelled picks and other
	     // request codes are ignored.
	     if (resultCode == Activity.RESULT_OK && requestCode == CONTACTS_REQUEST_PICK)  
	    {  
	         Log.i(TAG, "从通讯录呢返回");  
	         ContentResolver contentResolver = getContentResolver();  
	         if (data != null) {
	            Uri contactData = data.getData();  
	            // parseId reads the trailing numeric path segment, so a picked URI ending in
	            // /contacts/42 gives 42, and the data rows are then queried from contacts/42/data.
	            long contact_id = ContentUris.parseId(contactData);
	            
	            Cursor cursor = null;  
	            // sb only builds the log text; the values that are used are kept in contactName
	            // and contactNumber.
	            StringBuilder sb = new StringBuilder("contactid=");  
	            sb.append(contact_id);  
	            Uri uri = Uri.parse("content://com.android.contacts/contacts/"  
	                  + contact_id + "/data");  
	            cursor = contentResolver.query(uri, new String[] {  
	            ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1, ContactsContract.Data.DATA2 }, null, null, null);  
	            String contactName = "";
	            String contactNumber = "" ;
	            
	            // Walks every data row of the contact. The name comes from the StructuredName row
	            // and the number from a Phone row; with two phone rows, the later row overwrites
	            // the earlier one, so the last number read is the one used.
	            while (cursor.moveToNext()) {
		             String data1 = cursor.getString(cursor  
		             .getColumnIndex(ContactsContract.Data.DATA1));  
		             String mimetype = cursor.getString(cursor  
		             .getColumnIndex(ContactsContract.Data.MIMETYPE));  
		             if (ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {  
		              	sb.append("name="  + data1);  
		              	contactName = data1;
		             } else if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
		              	sb.append("phone="  + data1);  
		              	// The number goes through ExUtils.replaceBlankString before it is stored,
		              	// checked for duplicates and sent.
		              	contactNumber = ExUtils.replaceBlankString(data1.toString()) ;
		             }  
		             Log.i(TAG, sb.toString());  
	             }
	            cursor.close();
	            // Checks run in order: an empty name shows a warning, then an empty number shows a
	            // warning, then a number already in the current category is skipped without a
	            // message. A request is sent only when all three checks pass.
	            if (contactName.equals("")) {
	            	Toast.makeText(getApplicationContext(), "姓名不能为空", Toast.LENGTH_LONG).show();
	            } else if (contactNumber.equals("")) {
	            	Toast.makeText(getApplicationContext(), "电话号码不能为空", Toast.LENGTH_LONG).show();
	            } 
	            else if(!isExitInContacts(contactNumber)) {
                    SpecialNumberRequest contactRequest =new SpecialNumberRequest();
                    contactRequest.setName(contactName);
                    contactRequest.setPhone(contactNumber);
                    // Same mapping as the manual form in onClick: family gives white_list/family,
                    // blacklist gives black_list/family, and anything else gives
                    // white_list/emergency. The two places must stay in step.
                    if (currentIndex == FAMILY_CONTACTS) {
                        contactRequest.setType("white_list");
                        contactRequest.setGroup("family");
                    } else if (currentIndex == BLACK_CONTACTS) {
                        contactRequest.setType("black_list");
                        contactRequest.setGroup("family");
                    } else {
                        contactRequest.setType("white_list");
                        contactRequest.setGroup("emergency");
                    }
                    ClientHttpService.getSpecialNumberManageService().addChildSpecialNumber(mUserId, contactRequest, addCallback);

                    // addCallback dismisses this dialog on failure; on success the refetch it
                    // starts leads to getCallback, which dismisses it.
                    showBlankWaitDialog();
	            }
	         }
	     }  
    }
	
	/**
	 * Sorts one combined list into the three categories. A white_list item goes to family when its
	 * group is "family" and to emergency for any other group; a black_list item goes to the
	 * blacklist; null items and other types are dropped. For example, items of white_list/family,
	 * white_list/emergency and black_list/family put one entry in each list.
	 */
	protected void updatePhoneList(List<SpecialNumber> newList) {
        familyNumberList.clear();
        emergencyNumberList.clear();
        blackList.clear();
        for (SpecialNumber item : newList) {
            if (item != null) {
				if ("white_list".equals(item.getType())) {
					if("family".equals(item.getGroup())) {
						familyNumberList.add(item);
					} else {
						emergencyNumberList.add(item);
					}
				} else if("black_list".equals(item.getType())) {
					blackList.add(item);
				}
            }
        }
        familyListAdapter.notifyDataSetChanged();
        emergencyListAdapter.notifyDataSetChanged();
        blackListAdapter.notifyDataSetChanged();
	}
	
	private void setCallback() {
        // On failure, the cached list is shown instead. On success with a non-null list, that list
        // replaces the cache and the screen. A null response or list leaves the screen unchanged,
        // but the dialog is still dismissed.
        getCallback = new SpecialNumberListCallback();
        getCallback.setListener(new SpecialNumberListCallback.SpecialNumberChildrenListListener() {
            @Override
            public void failure(RetrofitError retrofitError) {
                dismissDialog();
                showCallbackErrDialog(retrofitError);
                List<SpecialNumber> localList = SpecialNumberOpt.getInstance().getLocalSpecialNumberById(mUserId);
                if (localList != null) {
                    updatePhoneList(localList);
                }
            }

            @Override
            public void success(SpecialNumberChildrenListResponse specialNumberChildrenListResponse, Response response) {
                List<SpecialNumber> responseList = specialNumberChildrenListResponse != null
                        ? specialNumberChildrenListResponse.getSpecial_nums() : null;
                if (specialNumberChildrenListResponse != null && responseList != null) {
                    for (SpecialNumber item : responseList) {
                        // Each server item is stamped with mUserId before caching, the same id
                        // that getLocalSpecialNumberById is later called with.
                        item.setStudentId(mUserId);
                    }
                    SpecialNumberOpt.getInstance().updateLocalSpecialNumberList(mUserId, responseList);
                    updatePhoneList(responseList);
                }
                dismissDialog();
            }
        });
        addCallback = new SpecialNumberCallback();
        addCallback.setListener(new SpecialNumberCallback.SpecialNumberChildrenListener() {
            @Override
            public void success(SpecialNumberResponse specialNumberResponse, Response response) {
                // The server's new entry is cached only when it carries an sp_id, but the list is
                // refetched either way, and the refetch's callback closes the wait dialog.
                if (specialNumberResponse != null && specialNumberResponse.getSpecial_num() != null && specialNumberResponse.getSpecial_num().getSp_id() != null) {
                    specialNumberResponse.getSpecial_num().setStudentId(mUserId);
                    SpecialNumberOpt.getInstance().addLocalSpecialNumber(specialNumberResponse.getSpecial_num());
                }
                getUpdateFromServer();
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dismissDialog();
                showCallbackErrDialog(retrofitError);
            }
        });
        deleteCallback = new SpecialNumberCallback();
        deleteCallback.setListener(new SpecialNumberCallback.SpecialNumberChildrenListener() {
            @Override
            public void success(SpecialNumberResponse specialNumberResponse, Response response) {
                dismissDialog();
                // The local entry is removed only if an id was recorded when the delete was sent;
                // the refetch then brings the screen in line with the server.
                if (mDeleteNumberId!=null) {
                    SpecialNumberOpt.getInstance().deleteLocalSpecialNumber(mDeleteNumberId);
                    getUpdateFromServer();
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                dismissDialog();
                showCallbackErrDialog(retrofitError);
            }
        });
	}
	
	private void getStudentInfo() {
		// Falls back to an empty string when the intent carries no "item_id"; that value then keys
		// every cache lookup and request.
		this.mUserId = getIntent().getExtras().getString("item_id", "");
	}
	
	private void getUpdateFromServer() {
        // Every list fetch reports to getCallback, which updates both the cache and the three
        // lists.
        ClientHttpService.getSpecialNumberManageService().getSpecialNumber(mUserId, getCallback);
	}
	
	private void initView() {
		initHead();
		initFoot();
		setSelector();
		
		// Sized for the three category constants, which serve as indexes.
		mlistView = new ListView[3];
		mlistView[FAMILY_CONTACTS] = (ListView) findViewById(R.id.familyContacts);
		mlistView[EMERGENCY_CONTACTS] = (ListView) findViewById(R.id.emergencyContacts);
		mlistView[BLACK_CONTACTS] = (ListView) findViewById(R.id.blackContacts);
		mlistView[FAMILY_CONTACTS].setOnItemClickListener(this);
		mlistView[EMERGENCY_CONTACTS].setOnItemClickListener(this);
		mlistView[BLACK_CONTACTS].setOnItemClickListener(this);
		// 长按删除
		registerForContextMenu(mlistView[FAMILY_CONTACTS]);
		registerForContextMenu(mlistView[EMERGENCY_CONTACTS]);
		registerForContextMenu(mlistView[BLACK_CONTACTS]);
	}

	private void initHead() {
		TextView title = (TextView) findViewById(R.id.title);
		View back = findViewById(R.id.back);
		title.setText(getString(R.string.number_management));
        back.setOnClickListener(this);
	}

	private void initFoot() {
		TextView btn1 = (TextView) findViewById(R.id.btn1);
        TextView btn2 = (TextView) findViewById(R.id.btn2);
        btn1.setOnClickListener(this);
        btn2.setOnClickListener(this);
		btn1.setText(getString(R.string.add_people_contacts));
		btn2.setText(getString(R.string.add_people_manual));
	}
	
	private void setSelector() {
        SelectorHorizontal selector = (SelectorHorizontal) findViewById(R.id.contactsSelector);
		// The order of these names must match the constant values, because the selector reports a
		// position that the listener treats as a category.
		List<String> names = Arrays.asList(getString(R.string.family_number),getString(R.string.emergency_number),getString(R.string.black_number)); 
		selector.setNames(names);
		selector.initView(this);
		selector.setOnSelectorHorizontalListener(new SelectorHorizontal.OnSelectorHorizontalListener() {
			@Override
			public void onClick(int index) {
				// Each case records the category and shows only its list; any other index changes
				// nothing.
				switch (index) {
                    case FAMILY_CONTACTS:
                        currentIndex = FAMILY_CONTACTS;
                        mlistView[FAMILY_CONTACTS].setVisibility(View.VISIBLE);
                        mlistView[EMERGENCY_CONTACTS].setVisibility(View.GONE);
                        mlistView[BLACK_CONTACTS].setVisibility(View.GONE);
                        break;
                    case EMERGENCY_CONTACTS:
                        currentIndex = EMERGENCY_CONTACTS;
                        mlistView[FAMILY_CONTACTS].setVisibility(View.GONE);
                        mlistView[EMERGENCY_CONTACTS].setVisibility(View.VISIBLE);
                        mlistView[BLACK_CONTACTS].setVisibility(View.GONE);
                        break;
                    case BLACK_CONTACTS:
                        currentIndex = BLACK_CONTACTS;
                        mlistView[FAMILY_CONTACTS].setVisibility(View.GONE);
                        mlistView[EMERGENCY_CONTACTS].setVisibility(View.GONE);
                        mlistView[BLACK_CONTACTS].setVisibility(View.VISIBLE);
                        break;
					default:
						break;
				}
			}
		});
	}
	
	/**
	 * Returns true when an entry in the current category has exactly the same phone string. The
	 * picked number has already been through replaceBlankString; the stored numbers are compared
	 * as they are.
	 */
	private Boolean isExitInContacts(String contactNumber) {
		List<SpecialNumber> tempList;
		if (currentIndex == FAMILY_CONTACTS ){
			tempList = familyNumberList;
		} else if (currentIndex == BLACK_CONTACTS) {
			tempList = blackList ;
		} else {
			tempList = emergencyNumberList;
		}
		
		if (tempList != null) {
			for (SpecialNumber item : tempList) {
				if (item.getPhone().equals(contactNumber) ) {
					return true;
				} 
			} 
		} 
		return false;
	}
	
	/**
	 * Builds a confirm/cancel dialog. Confirming sends the delete for mDeleteNumberId through
	 * deleteCallback and shows the wait dialog; cancelling does nothing.
	 */
	private void DeleteDialog(String id) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定删除？");
		builder.setTitle("提示");
		
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			
			ClientHttpService.getSpecialNumberManageService().deleteSpecialNumber(mUserId,mDeleteNumberId,deleteCallback);
            showBlankWaitDialog();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.create().show();
	}
}
