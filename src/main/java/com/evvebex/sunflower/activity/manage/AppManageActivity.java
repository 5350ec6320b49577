/*
 * Lets the user pick apps to add to a user's white or black list. The current list arrives in the
 * "appItems" extra. onCreate loads the user's applications from the server, and the load callback
 * removes those already listed and hands the rest to the adapter. Tapping a row toggles its enable
 * flag and keeps mSelectAppList in step. other() submits that selection through SpecialAppsOpt
 * and, on success, returns it to the caller as the "appItems" result.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.adapter.AppListAdapter;
import com.evvebex.sunflower.dao.SpecialApps;
import com.evvebex.sunflower.model.opt.SpecialAppsOpt;
import com.evvebex.sunflower.model.response.ApplicationListResponse;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class AppManageActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener {
	public static final String TYPE_ITEM = "type";
	public static final String BLACK_LIST = "black_list";
	public static final String WHITE_LIST = "white_list";

	private ListView mAppListView = null;
	private AppListAdapter mAppListAdapter;
	private List<SpecialApps> mAppWhiteBlackList;
	private List<SpecialApps> mAppLists;
	private List<SpecialApps> mSelectAppList;
	private String specialType = null;
	private String mUserId;

	/**
	 * Created with the no-argument constructor during the activity's construction, so it handles
	 * messages on the main thread. Message 1 carries a RetrofitError to report; message 2 only
	 * refreshes the list.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				mAppListAdapter.notifyDataSetChanged();
				CommonUtils.networkCommonOnfailure(AppManageActivity.this, (RetrofitError) msg.obj);
				break;
			case 2:
				mAppListAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_app_manage);
		// Must be non-null, because the load callback iterates it to filter out apps that are
		// already listed.
		mAppWhiteBlackList = (List<SpecialApps>) getIntent().getSerializableExtra("appItems");
		// The operating user's id is used both to load applications and to submit the selection.
		mUserId = SunflowerApplication.getInstance().getOperatingUser().getId();
		initView();
		mSelectAppList = new ArrayList<SpecialApps>();
		mAppLists = new ArrayList<SpecialApps>();
		// The adapter starts on an empty list and receives the filtered server list when the load
		// succeeds. initView must run first, because it sets mAppListView.
		mAppListAdapter = new AppListAdapter(this,mAppLists,true);
		mAppListView.setAdapter(mAppListAdapter);
		mAppListView.setOnItemClickListener(this);
		getChildApplications();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	public void back(View view) {
		finish();
	}

	public void other(View view) {
		// Nothing is sent while no row is selected; a toast asks for a selection instead.
		if (mSelectAppList.size() > 0) {
			addChildSpecialApps(mUserId, specialType, mSelectAppList);
		} else {
			Toast.makeText(mContext,"请选择应用" , Toast.LENGTH_SHORT).show();
		}
	}
	private void initView() {
		View view = findViewById(R.id.title);
		// Only an exact "white_list" type selects the white list; any other or missing value means
		// black list.
		if (WHITE_LIST.equals(getIntent().getStringExtra(TYPE_ITEM))) {
			((TextView)view).setText(getString(R.string.add_app_white));
			specialType = WHITE_LIST;
		} else {
			((TextView)view).setText(getString(R.string.add_app_black));
			specialType = BLACK_LIST;
		}
		view = findViewById(R.id.other);
		view.setVisibility(View.VISIBLE);
		((TextView)view).setText(getString(R.string.button_add));
		mAppListView = (ListView) findViewById(R.id.app_list);
	}

	private void getChildApplications(){
		showBlankWaitDialog();
		ClientHttpService.getChildControlService().getChildApplications(mUserId, new getChildApplicationsCallback());
	}

	private void addChildSpecialApps(String stuId, String type, final List<SpecialApps> spaList) {
		// spaList is returned as the result, so the caller receives exactly the apps that were
		// submitted.
		SpecialAppsOpt.getInstance().addChildSpecialApps(stuId,spaList,type,new NetworkHandler<ResultResponse>(){
			@Override
			public void success(ResultResponse result, Response response) {
				Intent intent = new Intent();
				intent.putExtra("appItems", (Serializable) spaList);
				setResult(RESULT_OK, intent);
				finish();
			}

			@Override
			public void failure(RetrofitError error) {
				// The failure is forwarded to mHandler, so the adapter refresh and error display
				// run on the main thread.
				Message.obtain(mHandler,1,error).sendToTarget();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		default:
			break;
		}
	}

	class getChildApplicationsCallback extends NetworkHandler<ApplicationListResponse> {

		@Override
		public void failure(RetrofitError error) {
			super.failure(error);
			dismissDialog();
			CommonUtils.networkCommonOnfailure(AppManageActivity.this, error);
		}

		@Override
		public void success(ApplicationListResponse applicationItemListResponse,Response response) {
			super.success(applicationItemListResponse, response);
			dismissDialog();
			// For example, server apps [A, B, C] with B already listed leave [A, C] in the
			// adapter. A null or empty server list leaves the adapter's current data untouched.
			List<SpecialApps> mTempleAppLists = applicationItemListResponse.getApplicationItems();
			if(mTempleAppLists != null && !mTempleAppLists.isEmpty()){
				// Drop apps that are already on the white/black list
				for(Iterator<SpecialApps> tempIterator = mTempleAppLists.iterator(); tempIterator.hasNext();){
					SpecialApps sAppItem = tempIterator.next();
					for(Iterator<SpecialApps> bwIterator = mAppWhiteBlackList.iterator(); bwIterator.hasNext();){
						SpecialApps bwAppItem = bwIterator.next();
						// Matching is by app_id, so every server item must have one. Each server
						// app is compared with the listed apps until the first match.
						if(sAppItem.getApp_id().equals(bwAppItem.getApp_id())){
							// Removing through the iterator avoids a
							// ConcurrentModificationException while the server list is being
							// walked.
							tempIterator.remove();
							break;
						}
					}
				}
				mAppLists = mTempleAppLists;
				mAppListAdapter.setmDataList(mAppLists);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// The row view's tag must be the adapter's ViewHolder for the check mark to be toggled.
		AppListAdapter.ViewHolder viewHolder = (AppListAdapter.ViewHolder)view.getTag();
		SpecialApps item = (SpecialApps) mAppListAdapter.getItem(position);
		// The flag lives on the adapter's item, so each tap flips it. The item is added when it
		// turns on and removed when it turns off, which keeps duplicates out of the selection.
		item.setEnable(!item.isEnable());
		if(item.isEnable()){
			viewHolder.getEnableImage().setVisibility(View.VISIBLE);
			mSelectAppList.add(item);
		} else {
			viewHolder.getEnableImage().setVisibility(View.INVISIBLE);
			mSelectAppList.remove(item);
		}
	}
}
