/*
 * Lets the user create or edit one supervision's title and list of time slots, then saves it to
 * the server. The intent extras supply the supervision being edited, the user's other supervisions
 * and an "operation" of "add" or "edit". A single picker zone edits one slot at a time, and a
 * confirm step checks the slot before writing it. Saving first works out which other supervisions
 * conflict, using ExUtils.UpdateSupervisions. It then sends updateChildAllSupervision and/or
 * addChildSupervisions. The two inner callbacks update the operating user's in-memory supervision
 * list and persist the changes on a background thread.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.evvebex.sunflower.Constant;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.adapter.EditTimeAdapter;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.dao.Times;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SupervisionListResponse;
import com.evvebex.sunflower.model.response.SupervisionResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.ExUtils;
import com.evvebex.sunflower.widget.ListViewMeasure;

import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class EditTimeActivity extends BaseActivity implements View.OnClickListener {
	private ListViewMeasure mControlListView;
	private TimePicker mTimePickerBegine;
	private TimePicker mTimePickerEnd;
	private LinearLayout mTimePickerZone;
	private List<Times> tList;
	private EditTimeAdapter mTimeAdapter;

	/**
	 * Set by getStartEndTime from the two pickers and compared directly with the slots' start_at
	 * and end_at values.
	 */
	private int startTime = 0;
	private int endTime = 0;
	/**
	 * The slot object currently shown in the pickers; setTimeOk changes it in place rather than
	 * replacing it in the list.
	 */
	private Times mModifyTimes;
	/**
	 * Index of the slot being edited, -1 until one is chosen; every overlap loop skips this index
	 * so a slot is never compared with itself.
	 */
	private int modifyTimesItemPosition = -1;
	/**
	 * The user's other supervisions, used as input when computing conflicts with the one being
	 * saved.
	 */
	private List<Supervision> mSupervisions;
	private Supervision mTimeSupervision;
	private String id;
	private EditText supervisionTitle;
	/**
	 * Conflicting supervisions as adjusted by ExUtils.UpdateSupervisions; rebuilt on each save and
	 * read again by updateSupervisionsCallback to update the user's list and local storage.
	 */
	private List<Supervision> mUpdateSupervisions = null;
	/**
	 * Starts true and is reset only in addSupervisionsCallback.failure.
	 */
	private boolean addSupervisionSuccess = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_time);
		mTimeSupervision = (Supervision) getIntent().getSerializableExtra(
				"mSupervision");
		mSupervisions = (List<Supervision>) getIntent().getSerializableExtra(
				"supervision");
		// In edit mode the supervision being edited is dropped from the comparison list, so
		// conflict detection does not match it against its own stored copy.
		if ("edit".equals(getIntent().getStringExtra("operation"))) {
			for (int i = 0; i < mSupervisions.size(); i++) {
				if (mTimeSupervision.getId().equals(
						mSupervisions.get(i).getId())) {
					mSupervisions.remove(i);
				}
			}
		}
		id = SunflowerApplication.getInstance().getOperatingUser().getId();
		tList = mTimeSupervision.getTimesList();
		initView();
		// In add mode the title is cleared on first show only.
		if ("edit".equals(getIntent().getStringExtra("operation"))) {
			supervisionTitle.setText(mTimeSupervision.getTitle());
		} else {
			supervisionTitle.setText("");
		}
		mTimeAdapter = new EditTimeAdapter(this, tList);
		mTimeAdapter.setOnClickListener(this);
		mControlListView.setAdapter(mTimeAdapter);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes rows in case the slot objects changed while the activity was in the
		// background.
		mTimeAdapter.notifyDataSetChanged();

		supervisionTitle.requestFocus();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops the adapter's reference back to this activity once it is destroyed.
		mTimeAdapter.setOnClickListener(null);

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The tag is only dereferenced for row buttons (delete, modify_time), which carry an
		// EditTimeAdapter.ViewHolder.
		EditTimeAdapter.ViewHolder vh = (EditTimeAdapter.ViewHolder) v.getTag();
		switch (v.getId()) {
		// 保存
		case R.id.other:
			// A blank or whitespace-only title blocks the save before any slot handling.
			if (supervisionTitle.getText().toString().trim().length() <= 0) {
				supervisionTitle.setError("请输入标题");
				supervisionTitle.requestFocus();
				break;
			}
			// Saving while the picker is open does not apply the picker values; the pending slot
			// is kept with its current times unless those overlap another slot, in which case it
			// is removed.
			if (mTimePickerZone.getVisibility() == View.VISIBLE) {
				mTimePickerZone.setVisibility(View.GONE);
				boolean isDuplicate = false;
				Times modifyTimes = tList.get(modifyTimesItemPosition);
				for (int j = 0; j < tList.size(); j++) {
					if (j == modifyTimesItemPosition) {
						continue;
					}
					Times times = tList.get(j);
					// Intervals are treated as half-open, so slots that only touch are allowed.
					// For example, 480–540 and 540–600 give 480 < 600 true but 540 > 540 false, so
					// there is no overlap.
					if (modifyTimes.getStart_at() < times.getEnd_at()
							&& modifyTimes.getEnd_at() > times.getStart_at()) {
						isDuplicate = true;
						break;
					}
				}
				if (isDuplicate == true) {
					mTimeAdapter.deleteItem(modifyTimesItemPosition);
				}
			}
			// The code treats getCount() - 1 as the number of slots, so at least one slot is
			// required to save.
			if (mTimeAdapter.getCount() - 1 > 0) {
				mTimeSupervision.setTimesList(mTimeAdapter.getmDataList());
				showBlankWaitDialog();
				if ("add".equals(getIntent().getStringExtra("operation"))) {
					if (mUpdateSupervisions == null) {
						mUpdateSupervisions = ExUtils.UpdateSupervisions(
								mTimeSupervision, mSupervisions);
					} else {
						mUpdateSupervisions.clear();
						mUpdateSupervisions = ExUtils.UpdateSupervisions(
								mTimeSupervision, mSupervisions);
					}
					// After an add that failed once its conflicts were adjusted, later saves skip the
					// conflict prompt and go straight to the add request.
					if (mUpdateSupervisions.size() > 0
							&& addSupervisionSuccess) {
						// Positive button: the adjusted conflicting supervisions are sent first,
						// and updateSupervisionsCallback then issues the add because the operation
						// is "add".
						showAlertDialog(R.string.conflict_info, R.string.prompt,
								new android.content.DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Any button but the positive one leaves everything unsent.
										if (which == DialogInterface.BUTTON_POSITIVE) {
											showBlankWaitDialog();
											SupervisionListResponse supervisionListResponse = new SupervisionListResponse();
											supervisionListResponse
													.setSupervisions(mUpdateSupervisions);
											ClientHttpService
													.getChildControlService()
													.updateChildAllSupervision(
															id,
															supervisionListResponse,
															new updateSupervisionsCallback());
										}
									}
								});
					} else {
						// Reached when there are no conflicts, or when an earlier add failed after
						// conflicts had been adjusted.
						showBlankWaitDialog();
						ClientHttpService.getChildControlService()
								.addChildSupervisions(id, mTimeSupervision,
										new addSupervisionsCallback());

					}

				} else if ("edit".equals(getIntent().getStringExtra(
						"operation"))) {
					if (mUpdateSupervisions == null) {
						mUpdateSupervisions = ExUtils.UpdateSupervisions(
								mTimeSupervision, mSupervisions);
					} else {
						mUpdateSupervisions.clear();
						mUpdateSupervisions = ExUtils.UpdateSupervisions(
								mTimeSupervision, mSupervisions);
					}
					// Edit mode always shows the conflict prompt, even if the computed conflict
					// list is empty.
					showAlertDialog(R.string.conflict_info, R.string.prompt,
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										
										// The edited supervision is appended so one request
										// updates it together with the adjusted conflicts. The
										// success callback then writes every entry back into the
										// user's list by id.
										mUpdateSupervisions
												.add(mTimeSupervision);
										SupervisionListResponse supervisionListResponse = new SupervisionListResponse();
										supervisionListResponse
												.setSupervisions(mUpdateSupervisions);
                                        showBlankWaitDialog();
										ClientHttpService
												.getChildControlService()
												.updateChildAllSupervision(
														id,
														supervisionListResponse,
														new updateSupervisionsCallback());
									}
								}
							});
				}
			} else {
				// Shown when the list has no slots.
				showNetworkErrorDialog("请添加控制时间段", null);
			}
			break;
		case R.id.time_setting:
			getStartEndTime();
			// Equal times are rejected as well, so a slot cannot be empty or run past midnight
			// into the next day.
			if (startTime >= endTime) {
				showNetworkErrorDialog(getString(R.string.error_timebucket),
						null);
			} else {
				boolean isDuplicate = false;
				String duplicateTimebucket = "";
				for (int i = 0; i < tList.size(); i++) {
					if (i == modifyTimesItemPosition) {
						continue;
					}
					Times times = tList.get(i);
					if (startTime < times.getEnd_at()
							&& endTime > times.getStart_at()) {
						isDuplicate = true;
						// Only the first overlapping slot found is named in the error message.
						duplicateTimebucket = DateUtils.formatTimeSection(
								times.getStart_at(), times.getEnd_at());
						break;
					}
				}
				if (isDuplicate) {
					showNetworkErrorDialog(getString(R.string.duplicate_timebucket) + duplicateTimebucket,
							null);
				} else {
					setTimeOk();
				}
			}
			break;
		case R.id.add_time:
			if (mTimePickerZone.getVisibility() != View.VISIBLE) {
				// Constant.TIMEBUKETNUM caps the slot count; the message text assumes that cap is
				// 16.
				if (mTimeAdapter.getCount() - 1 < Constant.TIMEBUKETNUM) {
					mTimeAdapter.addDefaultTimeItem();
					// The new default slot sits just before the adapter's extra trailing row,
					// hence count - 2. For example, 3 slots give a count of 4 after adding, so the
					// new slot is at index 2.
					modifyTimesItemPosition = mTimeAdapter.getCount() - 2;
					modifyTimesItem(modifyTimesItemPosition);
				} else {
					showNetworkErrorDialog("只能添加16个时间段！", null);
				}

			}
			break;
		case R.id.delete:
			mTimeAdapter.deleteItem(vh.getPosition());
			break;
		case R.id.modify_time:
			// Row taps are ignored while the picker is open, so only one slot is edited at a time.
			if (mTimePickerZone.getVisibility() != View.VISIBLE) {
				modifyTimesItemPosition = vh.getPosition();
				modifyTimesItem(modifyTimesItemPosition);
			}
			break;
		default:
			break;
		}
		// Any other click closes the picker without applying the picker values; the picker's own
		// buttons and row taps keep it open.
		if (mTimePickerZone.getVisibility() == View.VISIBLE
				&& v.getId() != R.id.modify_time
				&& v.getId() != R.id.time_setting && v.getId() != R.id.add_time) {
			mTimePickerZone.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back while the picker is open applies the same overlap rule as saving and consumes the
		// key, so the activity stays open.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& mTimePickerZone.getVisibility() == View.VISIBLE) {
			mTimePickerZone.setVisibility(View.GONE);
			boolean isDuplicate = false;
			Times modifyTimes = tList.get(modifyTimesItemPosition);
			for (int j = 0; j < tList.size(); j++) {
				if (j == modifyTimesItemPosition) {
					continue;
				}
				Times times = tList.get(j);
				if (modifyTimes.getStart_at() < times.getEnd_at()
						&& modifyTimes.getEnd_at() > times.getStart_at()) {
					isDuplicate = true;
					break;
				}
			}
			if (isDuplicate == true) {
				mTimeAdapter.deleteItem(modifyTimesItemPosition);
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Loads the slot's minute values into the pickers. For example, a start_at of 510 gives hour
	 * 510 / 60 = 8 and minute 510 % 60 = 30.
	 */
	private void modifyTimesItem(int item) {
		mModifyTimes = mTimeAdapter.getTimesItem(item);
		mTimePickerZone.setVisibility(View.VISIBLE);
		mTimePickerBegine.setCurrentHour(mModifyTimes.getStart_at() / 60);
		mTimePickerBegine.setCurrentMinute(mModifyTimes.getStart_at() % 60);
		mTimePickerEnd.setCurrentHour(mModifyTimes.getEnd_at() / 60);
		mTimePickerEnd.setCurrentMinute(mModifyTimes.getEnd_at() % 60);
	}

	/**
	 * Because mModifyTimes is the list's own object, writing into it changes the displayed slot
	 * directly.
	 */
	private void setTimeOk() {
		mTimePickerZone.setVisibility(View.GONE);
		mModifyTimes.setStart_at(startTime);
		mModifyTimes.setEnd_at(endTime);
		mTimeAdapter.notifyDataSetChanged();
	}

	private void getStartEndTime() {
		int hour = mTimePickerBegine.getCurrentHour();
		int min = mTimePickerBegine.getCurrentMinute();
		startTime = DateUtils.formatMinToInt(hour, min);
		hour = mTimePickerEnd.getCurrentHour();
		min = mTimePickerEnd.getCurrentMinute();
		endTime = DateUtils.formatMinToInt(hour, min);
	}

	private void initView() {
		View view = findViewById(R.id.title);
		// The header text follows the operation extra, in line with the title handling in
		// onCreate.
		if ("edit".equals(getIntent().getStringExtra("operation"))) {
			((TextView) view).setText(getString(R.string.edit_timebucket));
		} else {
			((TextView) view).setText(getString(R.string.add_timebucket));
		}
		view = findViewById(R.id.other);
		view.setVisibility(View.VISIBLE);
		view.setOnClickListener(this);

		((TextView) view).setText(getString(R.string.save));
		view = findViewById(R.id.back);
		((TextView) view).setText(getString(R.string.cancel));
		// Cancel closes the screen without sending anything.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		findViewById(R.id.time_setting).setOnClickListener(this);
		mControlListView = (ListViewMeasure) findViewById(R.id.timectrl_list);
		mTimePickerBegine = (TimePicker) findViewById(R.id.time_begin);
		mTimePickerBegine.setIs24HourView(true);
		mTimePickerEnd = (TimePicker) findViewById(R.id.time_end);
		mTimePickerEnd.setIs24HourView(true);
		mTimePickerZone = (LinearLayout) findViewById(R.id.time_zone);
		supervisionTitle = (EditText) findViewById(R.id.supervisionTitle);

		// Keeps mTimeSupervision's title in step with every edit, trimmed, so the save path never
		// reads the field again.
		supervisionTitle.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mTimeSupervision.setTitle(supervisionTitle.getText().toString()
						.trim());
			}
		});

	}

	/**
	 * Handles the bulk update of conflicting (and, in edit mode, edited) supervisions.
	 */
	class updateSupervisionsCallback extends NetworkHandler<ResultResponse> {
		@Override
		public void failure(RetrofitError error) {
			dismissDialog();
			CommonUtils.networkCommonOnfailure(EditTimeActivity.this, error);
		}

		@Override
		public void success(ResultResponse resultResponse,
				retrofit.client.Response response) {

			if ("success".equals(resultResponse.getResult())) {
				List<Supervision> list = SunflowerApplication.getInstance()
						.getOperatingUser().getmUserSupervision();
				int listSize = list.size();
				int mUpdatedSize = mUpdateSupervisions.size();
				// Replaces entries in the user's list by matching id; updated supervisions with no
				// matching id are not added.
				for (int i = 0; i < listSize; i++) {
					for (int j = 0; j < mUpdatedSize; j++) {
						if (list.get(i).getId()
								.equals(mUpdateSupervisions.get(j).getId())) {
							list.set(i, mUpdateSupervisions.get(j));
						}
					}
				}
				SunflowerApplication.getInstance().getOperatingUser()
						.setmUserSupervision(list);
				// Local persistence runs off the main thread, and the UI flow does not wait for
				// it.
				new Thread(new Runnable() {
					@Override
					public void run() {
						SupervisionOpt.getInstance().UpdateSupervisionList(
								mUpdateSupervisions, id);
					}
				}).start();
				// An edit finishes here. An add continues by sending the new supervision, now that
				// the conflicts are stored.
				if ("edit".equals(getIntent().getStringExtra("operation"))) {
					showNetworkErrorDialog(getString(R.string.store_ok),
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}
							});
				} else if ("add".equals(getIntent().getStringExtra("operation"))) {
					showBlankWaitDialog();
					ClientHttpService.getChildControlService()
							.addChildSupervisions(id, mTimeSupervision,
									new addSupervisionsCallback());
				}
			} else {
				showNetworkErrorDialog(getString(R.string.store_faild),
						new android.content.DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								finish();
							}
						});
			}
		}

	}

	/**
	 * Handles creation of the new supervision in add mode.
	 */
	class addSupervisionsCallback extends
			NetworkHandler<SupervisionResponse> {

		@Override
		public void failure(RetrofitError error) {
			super.failure(error);
			dismissDialog();
			// Once the conflicting supervisions have been adjusted, the next save skips the
			// conflict prompt and retries the add directly.
			addSupervisionSuccess = mUpdateSupervisions == null || mUpdateSupervisions.isEmpty();
			CommonUtils.networkCommonOnfailure(EditTimeActivity.this, error);
		}

		@Override
		public void success(SupervisionResponse supervisionResponse,
                Response response) {
			super.success(supervisionResponse, response);
			dismissDialog();
			// A response without a supervision is treated as a failed save.
			final Supervision supervision = supervisionResponse.getSupervision();
            if (supervision != null) {
                List<Supervision> list = SunflowerApplication.getInstance()
						.getOperatingUser().getmUserSupervision();
                // The server-returned supervision is appended to the user's in-memory list.
                list.add(supervision);

                SunflowerApplication.getInstance().getOperatingUser().setmUserSupervision(list);
				new Thread(new Runnable() {
					@Override
					public void run() {
						SupervisionOpt.getInstance().PersistentSupervision(id, supervision);
					}
				}).start();

                showNetworkErrorDialog("保存成功", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
            } else {
                showNetworkErrorDialog("保存失败", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});
			}
		}
	}

}
