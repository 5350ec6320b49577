/*
 * Lets the user choose, for each of seven periods, whether the "time_segment_term" or the
 * "time_segment_holiday" supervision entry is enabled, edit either entry in SupervisionActivity,
 * flip the "one_key" entry with a switch, and save. Two lists are kept: mSupervisions is the
 * working copy, taken from the launching intent and replaced by the editor's result, and
 * mOriginalSupervisions is the baseline, re-read from the operating user on every onResume. Clicks
 * and the switch only change enable flags in the working copy. Nothing is sent until other()
 * compares that copy with the baseline by id. timeBucketSave then uploads the changed entries,
 * after a confirmation when the switch disagrees with the saved one-key state. On success the
 * working list becomes the user's new baseline and the changed entries are also written locally on
 * a background thread.
 */
package com.evvebex.sunflower.activity.manage;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.activity.BaseActivity;
import com.evvebex.sunflower.dao.Supervision;
import com.evvebex.sunflower.model.opt.SupervisionOpt;
import com.evvebex.sunflower.model.response.ResultResponse;
import com.evvebex.sunflower.model.response.SupervisionListResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.NetworkHandler;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.ExUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The activity is itself the click listener for fourteen day icons and fourteen edit buttons, all
 * registered in initView. onClick tells them apart only by view id.
 */
public class TimeBucketActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Id of the operating user, read once in onCreate. It is sent with the save request and passed
	 * to the local update after a successful save.
	 */
	private String id;
	/**
	 * Baseline for the diff in other(). It is reloaded from the operating user on every onResume
	 * and dropped in onDestroy.
	 */
	private List<Supervision> mOriginalSupervisions; // 原始数据
	/**
	 * Working list. Icon clicks and the switch change enable flags on its entries in place, and it
	 * is the list stored on the user after a successful save.
	 */
	private List<Supervision> mSupervisions; // 监管时间段数据
	/**
	 * Last "one_key" entry found in mSupervisions. Its enable flag is the inverse of the switch:
	 * switch checked means one-key disabled.
	 */
	private Supervision mOneKeySupervision; // 一键时间管理
	/**
	 * Last "one_key" entry in the baseline. other() reads its flag to decide which confirmation,
	 * if any, to show before saving.
	 */
	private Supervision mOriginalOneKeySupervision;
	/**
	 * Checked shows the per-period view; unchecked shows the one-key view.
	 */
	private ToggleButton mTimeManageSwitch = null;

	/**
	 * Shown when the switch is checked and hidden otherwise. mOneKeyEnableView below always takes
	 * the opposite visibility.
	 */
	private View mTimeBucketEnableView = null;
	private View mOneKeyEnableView = null;

	/**
	 * Holds the same value as the literal request code 0 that onClick sends and onActivityResult
	 * matches.
	 */
	private final int TIME_BUCKET_REQUEST = 0;

	// 正常时段
	private ImageView ic_normal1;
	/**
	 * Each icon with suffix N shows whether the term entry with period N is enabled. Its special
	 * twin with the same N is selected in the opposite case.
	 */
	private ImageView ic_normal2;
	private ImageView ic_normal3;
	private ImageView ic_normal4;
	private ImageView ic_normal5;
	private ImageView ic_normal6;
	private ImageView ic_normal7;
	// 假日时段
	private ImageView ic_special1;
	/**
	 * Selected when the holiday entry of the same period is enabled.
	 */
	private ImageView ic_special2;
	private ImageView ic_special3;
	private ImageView ic_special4;
	private ImageView ic_special5;
	private ImageView ic_special6;
	private ImageView ic_special7;

	/**
	 * Must run before onResume, which reads the switch, the two container views and the icons that
	 * initView finds.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timebucket);
		id = SunflowerApplication.getInstance().getOperatingUser().getId();
		// 获取父界面的监管对象
		mSupervisions = (List<Supervision>) getIntent().getSerializableExtra("supervision");
		// A missing or empty extra leaves mOneKeySupervision null, so onResume skips the switch
		// refresh and the switch keeps its layout default.
		if (mSupervisions != null && mSupervisions.size() > 0)
		{
			for (Supervision supervision : mSupervisions)
			{
				// No break: when several entries have type "one_key", the last one in list order
				// wins.
				if ("one_key".equals(supervision.getType()))
				{
					mOneKeySupervision = supervision;
				}
			}
		}
		// initView also attaches the switch listener, which from then on writes to mSupervisions
		// and mOneKeySupervision.
		initTitle();
		initView();

	}

	/**
	 * onResume also runs after onActivityResult, so the baseline is re-read and the icons are
	 * redrawn from whatever list the editor returned.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		// After a successful save this is the list set by timeBucketSave, so the baseline matches
		// the saved state.
		mOriginalSupervisions = SunflowerApplication.getInstance().getOperatingUser().getmUserSupervision();
		if (mOriginalSupervisions != null && mOriginalSupervisions.size() > 0)
		{
			for (Supervision supervision : mOriginalSupervisions)
			{
				if ("one_key".equals(supervision.getType()))
				{
					mOriginalOneKeySupervision = supervision;
				}
			}
		}
		// 刷新
		if (mOneKeySupervision != null)
		{
			// setChecked fires the switch listener only when the state actually changes. The
			// listener writes !isChecked back to the one_key flags, which is the value just read
			// here, so the refresh leaves the data unchanged.
			if (mOneKeySupervision.getEnable())
			{
				mTimeManageSwitch.setChecked(false);
				mOneKeyEnableView.setVisibility(View.VISIBLE);
				mTimeBucketEnableView.setVisibility(View.GONE);
			}
			else
			{
				mTimeManageSwitch.setChecked(true);
				mOneKeyEnableView.setVisibility(View.GONE);
				mTimeBucketEnableView.setVisibility(View.VISIBLE);
			}
		}
		// Each period from 1 to 7 is checked for both types, and only the first entry returned
		// decides the icon. For example, if the first term entry for period 3 is enabled,
		// ic_normal3 is selected. When nothing is returned the icon keeps its current state.
		if (mSupervisions != null)
		{
			List<Supervision> todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 1,
					"time_segment_term");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_normal1.setSelected(true);
				}
				else
				{
					ic_normal1.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 1, "time_segment_holiday");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_special1.setSelected(true);
				}
				else
				{
					ic_special1.setSelected(false);
				}
			}
			// Periods 2 to 7 below repeat the same pair of look-ups with their own number.
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 2, "time_segment_term");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_normal2.setSelected(true);
				}
				else
				{
					ic_normal2.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 2, "time_segment_holiday");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_special2.setSelected(true);
				}
				else
				{
					ic_special2.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 3, "time_segment_term");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_normal3.setSelected(true);
				}
				else
				{
					ic_normal3.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 3, "time_segment_holiday");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_special3.setSelected(true);
				}
				else
				{
					ic_special3.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 4, "time_segment_term");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_normal4.setSelected(true);
				}
				else
				{
					ic_normal4.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 4, "time_segment_holiday");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_special4.setSelected(true);
				}
				else
				{
					ic_special4.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 5, "time_segment_term");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_normal5.setSelected(true);
				}
				else
				{
					ic_normal5.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 5, "time_segment_holiday");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_special5.setSelected(true);
				}
				else
				{
					ic_special5.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 6, "time_segment_term");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_normal6.setSelected(true);
				}
				else
				{
					ic_normal6.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 6, "time_segment_holiday");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_special6.setSelected(true);
				}
				else
				{
					ic_special6.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 7, "time_segment_term");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_normal7.setSelected(true);
				}
				else
				{
					ic_normal7.setSelected(false);
				}
			}
			todayTypeSupervisions = ExUtils.TodayTypeSupervision(mSupervisions, 7, "time_segment_holiday");
			if (todayTypeSupervisions.size() > 0)
			{
				if (todayTypeSupervisions.get(0).getEnable())
				{
					ic_special7.setSelected(true);
				}
				else
				{
					ic_special7.setSelected(false);
				}
			}
		}
	}

	/**
	 * Icon cases change data and selection at once. Edit cases only set type and week, and the
	 * editor is launched after the switch.
	 */
	@Override
	public void onClick(View v)
	{
		Intent intent = new Intent();
		String type = null;
		// -1 marks "no edit button pressed", so icon clicks and unknown ids never start the
		// editor.
		int week = -1;
		switch (v.getId())
		{
		// Selecting normal N enables every term entry with period N and disables every holiday
		// entry with period N. Entries of other periods or types are left alone. Example: tapping
		// ic_normal1 when holiday 1 was on flips both period-1 flags, so other() later finds two
		// changed entries.
		case R.id.ic_normal1:
			ic_normal1.setSelected(true);
			ic_special1.setSelected(false);
			// The loop sets every match, whereas onResume shows only the first match per period
			// and type.
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 1 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
				else if (supervision.getPeriod() == 1 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
			}
			break;
		// Opens the editor for the term entry of period 1.
		case R.id.ic_normal1_edit:
			type = "time_segment_term";
			week = 1;
			break;
		// Mirror of the normal case: holiday entries of period 1 are enabled and term entries are
		// disabled.
		case R.id.ic_special1:
			ic_special1.setSelected(true);
			ic_normal1.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 1 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
				else if (supervision.getPeriod() == 1 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
			}
			break;
		case R.id.ic_special1_edit:
			type = "time_segment_holiday";
			week = 1;
			break;

		// Periods 2 to 7 repeat the same four cases, swapping in their own period number.
		case R.id.ic_normal2:
			ic_normal2.setSelected(true);
			ic_special2.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 2 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
				else if (supervision.getPeriod() == 2 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
			}
			break;
		case R.id.ic_normal2_edit:
			type = "time_segment_term";
			week = 2;
			break;
		case R.id.ic_special2:
			ic_special2.setSelected(true);
			ic_normal2.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 2 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
				else if (supervision.getPeriod() == 2 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
			}
			break;
		case R.id.ic_special2_edit:
			type = "time_segment_holiday";
			week = 2;
			break;

		case R.id.ic_normal3:
			ic_normal3.setSelected(true);
			ic_special3.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 3 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
				else if (supervision.getPeriod() == 3 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
			}
			break;
		case R.id.ic_normal3_edit:
			type = "time_segment_term";
			week = 3;
			break;
		case R.id.ic_special3:
			ic_special3.setSelected(true);
			ic_normal3.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 3 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
				else if (supervision.getPeriod() == 3 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
			}
			break;
		case R.id.ic_special3_edit:
			type = "time_segment_holiday";
			week = 3;
			break;

		case R.id.ic_normal4:
			ic_normal4.setSelected(true);
			ic_special4.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 4 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
				else if (supervision.getPeriod() == 4 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
			}
			break;
		case R.id.ic_normal4_edit:
			type = "time_segment_term";
			week = 4;
			break;
		case R.id.ic_special4:
			ic_special4.setSelected(true);
			ic_normal4.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 4 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
				else if (supervision.getPeriod() == 4 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
			}
			break;
		case R.id.ic_special4_edit:
			type = "time_segment_holiday";
			week = 4;
			break;

		case R.id.ic_normal5:
			ic_normal5.setSelected(true);
			ic_special5.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 5 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
				else if (supervision.getPeriod() == 5 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
			}
			break;
		case R.id.ic_normal5_edit:
			type = "time_segment_term";
			week = 5;
			break;
		case R.id.ic_special5:
			ic_special5.setSelected(true);
			ic_normal5.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 5 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
				else if (supervision.getPeriod() == 5 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
			}
			break;
		case R.id.ic_special5_edit:
			type = "time_segment_holiday";
			week = 5;
			break;

		case R.id.ic_normal6:
			ic_normal6.setSelected(true);
			ic_special6.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 6 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
				else if (supervision.getPeriod() == 6 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
			}
			break;
		case R.id.ic_normal6_edit:
			type = "time_segment_term";
			week = 6;
			break;
		case R.id.ic_special6:
			ic_special6.setSelected(true);
			ic_normal6.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 6 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
				else if (supervision.getPeriod() == 6 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
			}
			break;
		case R.id.ic_special6_edit:
			type = "time_segment_holiday";
			week = 6;
			break;

		// Period 7 follows the same pattern as the earlier periods.
		case R.id.ic_normal7:
			ic_normal7.setSelected(true);
			ic_special7.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 7 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
				else if (supervision.getPeriod() == 7 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
			}
			break;
		case R.id.ic_normal7_edit:
			type = "time_segment_term";
			week = 7;
			break;
		case R.id.ic_special7:
			ic_special7.setSelected(true);
			ic_normal7.setSelected(false);
			for (int i = 0; i < mSupervisions.size(); i++)
			{
				Supervision supervision = mSupervisions.get(i);
				if (supervision.getPeriod() == 7 && "time_segment_term".equals(supervision.getType()))
				{
					supervision.setEnable(false);
				}
				else if (supervision.getPeriod() == 7 && "time_segment_holiday".equals(supervision.getType()))
				{
					supervision.setEnable(true);
				}
			}
			break;
		case R.id.ic_special7_edit:
			type = "time_segment_holiday";
			week = 7;
			break;

		default:
			break;
		}
		// The editor gets the type and day as "request_type" and "week_day". Its result comes back
		// through onActivityResult with request code 0.
		if (type != null && week != -1)
		{
			intent.putExtra("request_type", type);
			intent.putExtra("week_day", week);
			intent.setClass(this, SupervisionActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * On RESULT_OK for request 0, the editor's list replaces the working list. Any other result
	 * leaves the working list and icon selections untouched.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		super.onActivityResult(requestCode, resultCode, intent);
		switch (resultCode)
		{
		case RESULT_OK:
			switch (requestCode)
			{
			case 0:
				// Icon choices made before opening the editor survive only if the returned list
				// carries them, because the old working list is discarded here.
				mSupervisions = (List<Supervision>) intent.getSerializableExtra("supervision");
				// Carries the current switch state into every one_key entry of the returned list.
				// Without this, an unsaved switch toggle made before opening the editor would be
				// lost.
				if (mOneKeySupervision != null)
				{
					for (int i = 0; i < mSupervisions.size(); i++)
					{
						if ("one_key".equals(mSupervisions.get(i).getType()))
						{
							mSupervisions.get(i).setEnable(mOneKeySupervision.getEnable());
						}
					}
				}
				// Rebinds to the entry in the new list, so later switch toggles change the object
				// that will actually be saved.
				for (Supervision supervision : mSupervisions)
				{
					if ("one_key".equals(supervision.getType()))
					{
						mOneKeySupervision = supervision;
					}
				}
				break;
			}
			break;

		default:
			break;
		}

	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Releases the baseline reference.
		mOriginalSupervisions = null;
	}

	/**
	 * Leaves without saving; changes in the working list are simply discarded.
	 */
	public void back(View view)
	{
		finish();
	}

	/**
	 * When the diff is empty, nothing happens: no dialog and no request.
	 */
	public void other(View view)
	{
		final List<Supervision> updateSupervisions = new ArrayList<Supervision>();
		// Entries are paired by id across both lists, and only those whose enable flag differs are
		// collected. Entries whose id is missing from the baseline are never sent. Example: a
		// period switched from term to holiday yields two entries, and toggling the switch adds
		// the one_key entry.
		for (int i = 0; i < mSupervisions.size(); i++)
		{
			for (int j = 0; j < mOriginalSupervisions.size(); j++)
			{
				if (mSupervisions.get(i).getId().equals(mOriginalSupervisions.get(j).getId()))
				{
					if (!mSupervisions.get(i).getEnable().equals(mOriginalSupervisions.get(j).getEnable()))
					{
						updateSupervisions.add(mSupervisions.get(i));
					}
				}
			}
		}
		if (updateSupervisions.size() > 0)
		{
			// 开启状态
			if (!mTimeManageSwitch.isChecked() && !mOriginalOneKeySupervision.getEnable())
			{
				// The switch is now unchecked, so one-key is on, but it was off in the baseline.
				// The user is asked first, and only the positive button saves.
				showAlertDialog(R.string.close_timeseg_save_msg, R.string.prompt, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							// 执行保存动作
							timeBucketSave(updateSupervisions);
						}
					}
				});
			}
			else if (mTimeManageSwitch.isChecked() && mOriginalOneKeySupervision.getEnable())
			{

				// The reverse case: the switch is now checked, so one-key is off, while it was on
				// in the baseline. This also needs confirmation.
				showAlertDialog(R.string.open_timeseg_save_msg, R.string.prompt, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						if (which == DialogInterface.BUTTON_POSITIVE)
						{
							// 执行保存动作
							timeBucketSave(updateSupervisions);
						}
					}
				});
			}
			else
			{
				// The switch agrees with the saved one-key state, so the save goes ahead without a
				// prompt.
				timeBucketSave(updateSupervisions);
			}

		}
	}

	/**
	 * Only the changed entries are sent, wrapped in a SupervisionListResponse together with the
	 * user id.
	 */
	private void timeBucketSave(final List<Supervision> updateSupervisions)
	{
		// Both callbacks dismiss this dialog before showing their result.
		showBlankWaitDialog();
		SupervisionListResponse supervisionListResponse = new SupervisionListResponse();
		supervisionListResponse.setSupervisions(updateSupervisions);
		ClientHttpService.getChildControlService().updateChildAllSupervision(id, supervisionListResponse,
				new NetworkHandler<ResultResponse>()
				{

					@Override
					public void failure(RetrofitError error)
					{
						super.failure(error);
						dismissDialog();
						// On failure the activity stays open with the working list intact, so
						// saving again resends the same diff.
						CommonUtils.networkCommonOnfailure(mContext, error);
					}

					@Override
					public void success(ResultResponse result, Response response)
					{
						super.success(result, response);
						dismissDialog();
						// A missing result field counts as a failure.
						if ("success".equals(result.getResult()))
						{
							// The dialog's button finishes the activity. The baseline update and
							// local write below run right away, without waiting for that tap.
							showNetworkErrorDialog(getString(R.string.store_ok), new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									finish();
								}
							});
							// The whole working list, not just the diff, becomes the operating
							// user's list and so the next baseline.
							SunflowerApplication.getInstance().getOperatingUser()
									.setmUserSupervision(mSupervisions);
							// The local write covers only the changed entries and runs off the
							// main thread. It is not awaited, so the activity may finish first.
							new Thread(new Runnable()
							{
								@Override
								public void run()
								{
									SupervisionOpt.getInstance().UpdateSupervisionList(updateSupervisions, id);
								}
							}).start();
						}
						else
						{
							// The result was not "success": nothing is stored on the user or
							// locally, and the dialog closes the activity.
							showNetworkErrorDialog(getString(R.string.store_faild), new DialogInterface.OnClickListener()
							{

								@Override
								public void onClick(DialogInterface dialog, int which)
								{
									finish();
								}
							});
						}

					}
				});

	}

	/**
	 * Sets the header title and shows the header's other view, labelled as save.
	 */
	private void initTitle()
	{
		TextView title = (TextView) findViewById(R.id.title);
		findViewById(R.id.back);
		TextView other = (TextView) findViewById(R.id.other);
		title.setText(getString(R.string.time_management));
		other.setText(getString(R.string.save));
		other.setVisibility(View.VISIBLE);
	}

	/**
	 * Binds the views that onResume and onClick use. The switch listener is attached last, after
	 * the views it toggles have been found.
	 */
	private void initView()
	{
		mTimeBucketEnableView = findViewById(R.id.time_manage_detail);
		mOneKeyEnableView = findViewById(R.id.time_manage_close);

		// Each icon is kept in a field so its selection can be set. Each edit button only needs
		// the shared listener.
		ic_normal1 = (ImageView) findViewById(R.id.ic_normal1);
		ic_normal1.setOnClickListener(this);
		findViewById(R.id.ic_normal1_edit).setOnClickListener(this);
		ic_special1 = (ImageView) findViewById(R.id.ic_special1);
		ic_special1.setOnClickListener(this);
		findViewById(R.id.ic_special1_edit).setOnClickListener(this);

		ic_normal2 = (ImageView) findViewById(R.id.ic_normal2);
		ic_normal2.setOnClickListener(this);
		findViewById(R.id.ic_normal2_edit).setOnClickListener(this);
		ic_special2 = (ImageView) findViewById(R.id.ic_special2);
		ic_special2.setOnClickListener(this);
		findViewById(R.id.ic_special2_edit).setOnClickListener(this);

		ic_normal3 = (ImageView) findViewById(R.id.ic_normal3);
		ic_normal3.setOnClickListener(this);
		findViewById(R.id.ic_normal3_edit).setOnClickListener(this);
		ic_special3 = (ImageView) findViewById(R.id.ic_special3);
		ic_special3.setOnClickListener(this);
		findViewById(R.id.ic_special3_edit).setOnClickListener(this);

		ic_normal4 = (ImageView) findViewById(R.id.ic_normal4);
		ic_normal4.setOnClickListener(this);
		findViewById(R.id.ic_normal4_edit).setOnClickListener(this);
		ic_special4 = (ImageView) findViewById(R.id.ic_special4);
		ic_special4.setOnClickListener(this);
		findViewById(R.id.ic_special4_edit).setOnClickListener(this);

		ic_normal5 = (ImageView) findViewById(R.id.ic_normal5);
		ic_normal5.setOnClickListener(this);
		findViewById(R.id.ic_normal5_edit).setOnClickListener(this);
		ic_special5 = (ImageView) findViewById(R.id.ic_special5);
		ic_special5.setOnClickListener(this);
		findViewById(R.id.ic_special5_edit).setOnClickListener(this);

		ic_normal6 = (ImageView) findViewById(R.id.ic_normal6);
		ic_normal6.setOnClickListener(this);
		findViewById(R.id.ic_normal6_edit).setOnClickListener(this);
		ic_special6 = (ImageView) findViewById(R.id.ic_special6);
		ic_special6.setOnClickListener(this);
		findViewById(R.id.ic_special6_edit).setOnClickListener(this);

		ic_normal7 = (ImageView) findViewById(R.id.ic_normal7);
		ic_normal7.setOnClickListener(this);
		findViewById(R.id.ic_normal7_edit).setOnClickListener(this);
		ic_special7 = (ImageView) findViewById(R.id.ic_special7);
		ic_special7.setOnClickListener(this);
		findViewById(R.id.ic_special7_edit).setOnClickListener(this);

		mTimeManageSwitch = (ToggleButton) findViewById(R.id.switchToggleButton);
		// The listener also fires for setChecked calls in onResume whenever the state changes, not
		// only for user taps.
		mTimeManageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				if (!isChecked)
				{
					mOneKeyEnableView.setVisibility(View.VISIBLE);
					mTimeBucketEnableView.setVisibility(View.GONE);
				}
				else
				{
					mOneKeyEnableView.setVisibility(View.GONE);
					mTimeBucketEnableView.setVisibility(View.VISIBLE);
				}
				// Every one_key entry in the working list gets the inverse of the switch, not only
				// the one held in mOneKeySupervision.
				for(int i = 0;i < mSupervisions.size();i ++){
					Supervision supervision = mSupervisions.get(i);
					if ("one_key".equals(supervision.getType()))
					{
						supervision.setEnable(!isChecked);
					}
				}
				// 更新整体设置
				mOneKeySupervision.setEnable(isChecked?false:true);
			}
		});
	}
}
