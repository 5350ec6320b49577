/*
 * Edits the time-control entries (Supervision objects) of the operating user for one weekday and
 * day type, which arrive as the "week_day" and "request_type" extras. onResume filters the
 * operating user's full list through ExUtils.TodayTypeSupervision into mCurrentSupervisions and
 * binds it to a new SupervisionAdapter, which sends row button clicks back to onClick. Row toggles
 * change those entries only in memory; other(View) uploads them through timeBucketSave and writes
 * them to the local store. Deletion goes to the server one entry at a time. Leaving via back
 * reloads the list from the local store and returns it as the result.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.adapter.SupervisionAdapter;
import com.evvebex.sunflower.dao.OneKeyEnable;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.Times;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SupervisionListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 时间管控
 */
public class SupervisionActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * The operating user's whole supervision list; mCurrentSupervisions is the subset for this
	 * weekday and type, produced from it.
	 */
	private List<Supervision> mSupervisions;
	private List<Supervision> mCurrentSupervisions;
	private ListView listSupervision;
	private String mType;// 普通日或者特殊日
	private Supervision tobeDeleteSupervision;

	private String id;// 被管理成员的id

	private SupervisionAdapter mSupervisionAdapter;
	/**
	 * Stays -1 when the "week_day" extra is missing, in which case initView leaves the weekday
	 * label unchanged.
	 */
	private int mWeek = -1;
	/**
	 * Set by each row button from the holder's position, so it indexes mCurrentSupervisions, not
	 * the full list.
	 */
	private int modifyItemPosition = -1;// 修改第几行

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_supervision);
		// The managed member's id is read once here; every server call and local store access in
		// this screen uses it.
		id = SunflowerApplication.getInstance().getOperatingUser().getId();
		mType = getIntent().getStringExtra("request_type");
		mWeek = getIntent().getIntExtra("week_day", -1);
		initTitle();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mSupervisions = SunflowerApplication.getInstance().getOperatingUser()
				.getmUserSupervision();
		// Rebuilt on each resume, so whatever the operating user's list holds after returning from
		// the edit, copy or one-key screens is shown afresh.
		mCurrentSupervisions = ExUtils
				.TodayTypeSupervision(mSupervisions, mWeek, mType);
		mSupervisionAdapter = new SupervisionAdapter(mContext,
				mCurrentSupervisions, SupervisionActivity.this);
		listSupervision.setAdapter(mSupervisionAdapter);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// Row buttons carry their SupervisionAdapter.ViewHolder as the view tag; the two header
		// buttons wired in initView do not use holder.
		SupervisionAdapter.ViewHolder holder = (SupervisionAdapter.ViewHolder) v
				.getTag();
		switch (v.getId()) {
		case R.id.copySetting:
			// The enable flag of the first current entry is passed on; with no entries it defaults
			// to true.
			boolean isEnable = true;
			if (mCurrentSupervisions != null && mCurrentSupervisions.size() > 0) {
				isEnable = mCurrentSupervisions.get(0).getEnable();
			}
			intent.putExtra("request_type", mType);
			intent.putExtra("week_day", mWeek);
			intent.putExtra("isEnable", isEnable);
			intent.setClass(SupervisionActivity.this, DayChooseActivity.class);
			startActivity(intent);
			break;
		case R.id.addCustomTimesegment:
			// Adding is allowed while fewer than 11 entries exist for this day; otherwise the
			// error dialog below is shown. mCurrentSupervisions is dereferenced here before the
			// later null check, so onResume must already have set it.
			if (mCurrentSupervisions.size() < 11) {
				Supervision mTimeSupervision = new Supervision();
				mTimeSupervision.setTitle(getString(R.string.timebucket_control));
				mTimeSupervision.setType(mType);
				mTimeSupervision.setPeriod(mWeek);
				List<Times> timesList = new ArrayList<Times>();
				Times times = new Times();
				// The default new entry has a single Times entry with start_at 720 and end_at 780.
				times.setStart_at(720);
				times.setEnd_at(780);
				timesList.add(times);
				mTimeSupervision.setTimesList(timesList);
				// One disabled OneKeyEnable instance is assigned to all five controls, so they
				// share a single object.
				OneKeyEnable oneKeyEnable = new OneKeyEnable();
				oneKeyEnable.setEnable(false);
				mTimeSupervision.setCall(oneKeyEnable);
				mTimeSupervision.setSms(oneKeyEnable);
				mTimeSupervision.setScreenLock(oneKeyEnable);
				mTimeSupervision.setNetwork(oneKeyEnable);
				mTimeSupervision.setAppControl(oneKeyEnable);
				boolean enable = true;
				if (mCurrentSupervisions != null
						&& mCurrentSupervisions.size() > 0) {
					enable = mCurrentSupervisions.get(0).getEnable();
				}
				mTimeSupervision.setEnable(enable);
				// The new entry is not added to any list here; it goes to EditTimeActivity as a
				// Serializable extra, along with the current list.
				startActivity(new Intent(SupervisionActivity.this,
						EditTimeActivity.class).putExtra("start",
						"SupervisionActivity").putExtra("operation", "add")
						.putExtra("mSupervision", mTimeSupervision)
						.putExtra("supervision",
								(Serializable) mCurrentSupervisions));
			} else {
				showNetworkErrorDialog("只能添加10个时间段控制！", null);
			}
			break;
		case R.id.supervisionSetting:
			modifyItemPosition = holder.getPosition();
			intent.putExtra("onekey_supervision",
					mCurrentSupervisions
							.get(modifyItemPosition));
			intent.putExtra("start", "SupervisionActivity");
			intent.setClass(SupervisionActivity.this, OnekeyControlActivity.class);
			startActivity(intent);
			break;
		case R.id.managePhonecall:
			modifyItemPosition = holder.getPosition();
			// A selected button marks call and SMS as disabled. Tapping a selected button clears
			// it and enables both; tapping an unselected one selects it and disables both. Nothing
			// is sent until save.
			if (holder.managePhonecall.isSelected()) {
				holder.managePhonecall.setSelected(false);
				mCurrentSupervisions.get(modifyItemPosition).getCall()
						.setEnable(true);
				mCurrentSupervisions.get(modifyItemPosition).getSms()
						.setEnable(true);
			} else {
				holder.managePhonecall.setSelected(true);
				mCurrentSupervisions.get(modifyItemPosition).getCall()
						.setEnable(false);
				mCurrentSupervisions.get(modifyItemPosition).getSms()
						.setEnable(false);
			}
			break;
		case R.id.manageApps:
			modifyItemPosition = holder.getPosition();
			// The same selected-means-disabled toggle, applied to app control alone.
			if (holder.manageApps.isSelected()) {
				holder.manageApps.setSelected(false);
				mCurrentSupervisions.get(modifyItemPosition).getAppControl()
						.setEnable(true);
			} else {
				holder.manageApps.setSelected(true);
				mCurrentSupervisions.get(modifyItemPosition).getAppControl()
						.setEnable(false);
			}
			break;
		case R.id.manageNetwork:
			modifyItemPosition = holder.getPosition();
			// The same toggle, applied to network control alone.
			if (holder.manageNetwork.isSelected()) {
				holder.manageNetwork.setSelected(false);
				mCurrentSupervisions.get(modifyItemPosition).getNetwork()
						.setEnable(true);
			} else {
				holder.manageNetwork.setSelected(true);
				mCurrentSupervisions.get(modifyItemPosition).getNetwork()
						.setEnable(false);
			}
			break;
		// 修改时间段
		case R.id.editTime:
			modifyItemPosition = holder.getPosition();
			intent.putExtra("start", "SupervisionActivity");
			intent.putExtra("operation", "edit");
			// The chosen entry and the whole current list go to EditTimeActivity, as on the add
			// path but with operation "edit".
			intent.putExtra("mSupervision",
					mCurrentSupervisions.get(modifyItemPosition));
			intent.putExtra("supervision",
					(Serializable) mCurrentSupervisions);
			intent.setClass(SupervisionActivity.this, EditTimeActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		getMenuInflater().inflate(R.menu.delete_contact, menu);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.delete_contact) {
			// The position indexes the adapter's data, and the delete callback later removes this
			// same object from that data.
			tobeDeleteSupervision = (Supervision) mSupervisionAdapter
					.getItem(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
			// The last remaining entry for this day cannot be deleted; instead a dialog with a
			// do-nothing button is shown and no request is made.
			if (mCurrentSupervisions.size() > 1) {
				showBlankWaitDialog();
				ClientHttpService
						.getChildControlService()
						.deleteChildSupervisions(id,
								tobeDeleteSupervision.getId(),
								new deleteSupervisionsCallback());
			} else {
				showNetworkErrorDialog(getString(R.string.no_delete),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
							}
						});
			}
			return true;
		} else {
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onBackPressed() {
		// Hardware back takes the same path as the title back, passing a null view.
		back(null);
	}

	public void back(View view) {
		// The list that SupervisionOpt reads for this id replaces the operating user's list and is
		// returned as the result. The caller therefore gets that stored list rather than
		// mSupervisions.
		List<Supervision> superVisionList = SupervisionOpt
				.getInstance().getLocalSupervisions(id);
		SunflowerApplication.getInstance().getOperatingUser()
				.setmUserSupervision(superVisionList);
		Intent intent = new Intent();
		intent.putExtra("supervision", (Serializable) superVisionList);
		setResult(RESULT_OK, intent);
		mSupervisions = null;
		mCurrentSupervisions = null;
		tobeDeleteSupervision = null;
		finish();
	}

	public void other(View view) {
		// Saves only the current day's entries, not the full mSupervisions list.
		timeBucketSave(mCurrentSupervisions);
	}

	// 保存时间段控制
	private void timeBucketSave(final List<Supervision> updateSupervisions) {
		showBlankWaitDialog();
		// SupervisionListResponse serves here as the request body that wraps the list to upload.
		SupervisionListResponse supervisionListResponse = new SupervisionListResponse();
		supervisionListResponse.setSupervisions(updateSupervisions);
		ClientHttpService.getChildControlService().updateChildAllSupervision(
				id, supervisionListResponse,
				new NetworkHandler<ResultResponse>() {

					@Override
					public void failure(RetrofitError error) {
						super.failure(error);
						dismissDialog();
						CommonUtils.networkCommonOnfailure(mContext, error);
					}

					@Override
					public void success(ResultResponse result, Response response) {
						super.success(result, response);
						dismissDialog();
						// Only a result of "success" counts as saved; any other result shows the
						// failure dialog. Both dialogs finish the activity when their button is
						// pressed.
						if ("success".equals(result.getResult())) {
							showNetworkErrorDialog(
									getString(R.string.store_ok),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									});
							// mSupervisions becomes the operating user's list again while the
							// dialog is shown. The local store write runs on a plain background
							// thread, so it may finish after the activity does.
							SunflowerApplication.getInstance()
									.getOperatingUser()
									.setmUserSupervision(mSupervisions);
							// 更新数据库
							new Thread(new Runnable() {

								@Override
								public void run() {
									SupervisionOpt.getInstance()
											.UpdateSupervisionList(
													updateSupervisions, id);
								}
							}).start();
						} else {
							showNetworkErrorDialog(
									getString(R.string.store_faild),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											finish();
										}
									});
						}
					}
				});
	}

	private void initTitle() {
		TextView title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back);
		TextView save = (TextView) findViewById(R.id.other);
		// "time_segment_term" selects the ordinary-day title; any other type, including null, gets
		// the special-day title.
		if ("time_segment_term".equals(mType)) {
			title.setText(getString(R.string.normal_day_setting));
		} else {
			title.setText(getString(R.string.special_day_setting));
		}
		save.setText(getString(R.string.save));
		save.setVisibility(View.VISIBLE);
	}

	private void initView() {
		TextView content = (TextView) findViewById(R.id.weekTxt);
		// Values 1 to 7 map to Monday through Sunday; any other value leaves the label as the
		// layout set it.
		if (mWeek == 1) {
			content.setText(R.string.monday);
		} else if (mWeek == 2) {
			content.setText(R.string.tuesday);
		} else if (mWeek == 3) {
			content.setText(R.string.wednesday);
		} else if (mWeek == 4) {
			content.setText(R.string.thursday);
		} else if (mWeek == 5) {
			content.setText(R.string.friday);
		} else if (mWeek == 6) {
			content.setText(R.string.saturday);
		} else if (mWeek == 7) {
			content.setText(R.string.sunday);
		}
		listSupervision = (ListView) findViewById(R.id.listSupervision);
		// Registering here gives onContextItemSelected the AdapterContextMenuInfo for the
		// long-pressed row.
		registerForContextMenu(listSupervision);
		findViewById(R.id.addCustomTimesegment).setOnClickListener(this);
		findViewById(R.id.copySetting).setOnClickListener(this);
	}

	class deleteSupervisionsCallback extends NetworkHandler<ResultResponse> {

		@Override
		public void failure(RetrofitError error) {
			super.failure(error);
			dismissDialog();
			CommonUtils.networkCommonOnfailure(mContext, error);
		}

		@Override
		public void success(ResultResponse result, Response response) {
			super.success(result, response);
			dismissDialog();
			// Only a "success" result removes the entry; otherwise just the wait dialog is
			// dismissed and the list is left as it was.
			if ("success".equals(result.getResult())) {
				showNetworkErrorDialog(getString(R.string.delete_success), null);
				// The entry is removed by equals from the adapter list and from the operating
				// user's list, then from the local store by id. Unlike the save path, that store
				// delete runs on the callback's thread.
				mSupervisionAdapter.getmDataList().remove(
						tobeDeleteSupervision);
				mSupervisionAdapter.notifyDataSetChanged();
				List<Supervision> list = SunflowerApplication.getInstance()
						.getOperatingUser().getmUserSupervision();
				list.remove(tobeDeleteSupervision);
				SunflowerApplication.getInstance().getOperatingUser()
						.setmUserSupervision(list);
				// 数据库删除时间段
				SupervisionOpt.getInstance().deleteSupervision(
						tobeDeleteSupervision.getId());
			}
		};
	};
}
