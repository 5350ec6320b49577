/*
 * Shows the electronic fences of the user whose id arrives as the "item_id" intent extra, first
 * from the FenceOpt cache and then refreshed from the server on every resume. The fetch callback
 * tags each fence with that user id, replaces the cached list and redraws the shared list; on
 * failure it redraws from the cache. A long press offers deletion, whose callback drops the local
 * record named by mFenceDeleteId and refetches. Tapping a row or the add button opens
 * ElectronicFenceSettingActivity in update or add mode.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.adapter.ElectronicFenceAdapter;
import com.evvebex.sunflower.dao.Fence;
import com.evvebex.sunflower.model.opt.FenceOpt;
import com.evvebex.sunflower.model.response.ElecFencesResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class ElectronicFenceActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Passed as the "mode" extra: true edits an existing fence, false creates one.
	 */
	public static final Boolean UPDATE_MODE = true;
	public static final Boolean ADD_MODE = false;
	
	/**
	 * Fetch and delete each own a callback with its own listener; both are cancelled in onDestroy.
	 */
	private ElecFencesCallback getCallback;
	private ElecFencesCallback deleteCallback;
	
	protected ElectronicFenceAdapter mElectronicFenceAdapter;
	private ListView listView;
	/**
	 * Shared with the adapter, so it is cleared and refilled in place rather than replaced.
	 */
	private List<Fence> mElecFencesList;
	
	/**
	 * Set just before a delete request and read by the delete success handler.
	 */
	protected String mFenceDeleteId;
	private String userId;
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_electronic_fence);
		getCallback = new ElecFencesCallback();
		deleteCallback = new ElecFencesCallback();
		listView = (ListView) findViewById(R.id.listView);
		mElecFencesList = new ArrayList<Fence>();
		mElectronicFenceAdapter = new ElectronicFenceAdapter(this, mElecFencesList);
		listView.setAdapter(mElectronicFenceAdapter);
		listView.setOnItemClickListener(this);
		registerForContextMenu(listView);
		// userId must be read here because onResume sends it with each request.
		getStudentInfo();
		setCallback();
		initView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With no cached fences a wait dialog covers the empty list; otherwise the cache shows at
		// once. A server fetch follows either way.
		if(FenceOpt.getInstance().isEmpty(userId)){
			showBlankWaitDialog();
		}else{
			List<Fence> fences = FenceOpt.getInstance().getLocalFence(userId);
			updateFenceList(fences);
		}
		updateFences();
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops late responses from updating this destroyed activity.
		getCallback.cancel();
		getCallback = null;
		deleteCallback.cancel();
		deleteCallback = null;
		
		dismissDialog();
		super.onDestroy();
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		MenuInflater mInflater = getMenuInflater();
		mInflater.inflate(R.menu.delete_contact, menu);
		MenuItem deleContactTitle = menu.getItem(0);
		// Reuses the contact delete menu, retitling its first item for fences.
		deleContactTitle.setTitle("删除电子围栏");
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean result = true;
		if(item.getItemId() == R.id.delete_contact){
			AdapterView.AdapterContextMenuInfo info 
				= (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
			int position = info.position;
			// position indexes mElecFencesList, which is the adapter's own list, so it names the
			// pressed row.
			mFenceDeleteId = mElecFencesList.get(position).getFence_id();
			deletFence(position);
		}else{
			result = super.onContextItemSelected(item);
		}
		return result;
	}
	
	private void getStudentInfo() {
		userId = this.getIntent().getExtras().getString("item_id");
	}
	
	
	private void setCallback() {
		getCallback.setListener(new ElecFencesCallback.ElecFencesListener() {

			@Override
			public void success(ElecFencesResponse eleResponse, Response response) {
				List<Fence> fences = eleResponse.getFences();
				if(fences!=null){
					for(Fence fence : fences){
						//数据库中保存了fence_owner，后期查询时可以带出
						fence.setFence_owner(userId);
					}
					// Only a non-null server list replaces the cache; a null one still empties the
					// view through updateFenceList.
					FenceOpt.getInstance().updateLocalFenceList(userId, fences);
				}
				updateFenceList(fences);
				dismissDialog();
			}

			@Override
			public void failure(RetrofitError error) {
				dismissDialog();
				showCallbackErrDialog(error);
				
				// The cached fences are shown instead, so earlier data stays visible after a
				// failed fetch.
				List<Fence> fences = FenceOpt.getInstance().getLocalFence(userId);
				updateFenceList(fences);
			}
		});
		
		deleteCallback.setListener(new ElecFencesCallback.ElecFencesListener() {

			@Override
			public void success(ElecFencesResponse eleResponse, Response response) {
				dismissDialog();
				
				FenceOpt.getInstance().deleteLocalFence(mFenceDeleteId);
				// The list is refetched from the server rather than removing the row locally.
				updateFences();
			}

			@Override
			public void failure(RetrofitError error) {
				dismissDialog();
				showCallbackErrDialog(error);
			}
		});
	}
	
	protected void updateFenceList(List<Fence> fences) {
		mElecFencesList.clear();
		// A null list leaves the view empty.
		if (fences != null) {
			mElecFencesList.addAll(fences);
		}
		mElectronicFenceAdapter.notifyDataSetChanged();
	}
	
	private void updateFences() {
		ClientHttpService.getElecFencesService().getElecFences(userId, getCallback);
	}
	
	private void initView() {
		TextView actionBartitle = (TextView) findViewById(R.id.title);
		TextView actionBarother = (TextView) findViewById(R.id.other);

		actionBartitle.setText(getString(R.string.manage_electronic_fence_list));
		actionBarother.setText(getString(R.string.button_add));
		actionBarother.setVisibility(View.VISIBLE);
		listView = (ListView) this.findViewById(R.id.listView);
		
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ElectronicFenceSettingActivity.class);
		if (!mElecFencesList.isEmpty() || mElecFencesList != null) {
			intent.putExtra("fence", mElecFencesList.get(position));
		}
		intent.putExtra("mode", UPDATE_MODE);
		intent.putExtra("item_id", userId);
		startActivity(intent);
	}
	public void back(View v) {
		this.finish();
	}
	public void other(View v) {
		Intent intent = new Intent(this, ElectronicFenceSettingActivity.class);
		intent.putExtra("mode", ADD_MODE);
		intent.putExtra("item_id", userId);
		startActivity(intent);
	}
	protected void deletFence(int position) {
		ClientHttpService.getElecFencesService().deleteElecFences(userId, 
				mElecFencesList.get(position).getFence_id(), deleteCallback);
		// Either delete callback branch dismisses this dialog.
		showBlankWaitDialog();
	}
}
