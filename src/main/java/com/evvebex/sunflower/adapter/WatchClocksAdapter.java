/*
 * Shows a watch's alarm clocks, one row each, with the time (stored as minutes since midnight),
 * the repeat days and an on/off toggle. Tapping the delete icon asks for confirmation, then sends
 * a delete request with the operating user's phone and the clock's id. The clock is dropped from
 * the list only when that request succeeds. Flipping the toggle first sets the clock's ison and
 * eid fields and then sends the whole clock in an edit request. The old ison is restored if the
 * server answers with a non-zero code or the request fails.
 */
package com.evvebex.sunflower.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.User;
import com.evvebex.sunflower.model.response.CommonResponse;
import com.evvebex.sunflower.model.response.WatchClocksResponse;
import com.evvebex.sunflower.model.response.WatchClocksResponse.Clock;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.Logger;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchClocksAdapter extends ListAdapter  {

	/**
	 * Weekday labels from Sunday at index 0 to Saturday at index 6, indexed by character position
	 * in the repeat string.
	 */
	String[] weeks = {"周日","周一","周二","周三","周四","周五","周六"};
	public WatchClocksAdapter(Context context, List<Clock> dataList) {
		super(context, dataList);
		mContext = context;
		mDataList = dataList;
	}
	@Override
	protected View createViewItem(int position, View contentView, ViewGroup parent) {
		// The item is final so the click and toggle listeners below can capture it. They keep the
		// object itself, not the position.
		final Clock item = (Clock) mDataList.get(position);
		final View convertView;
		// There is no holder here, so a recycled view is reused as is and its child views are
		// looked up again on every bind.
		if(contentView == null){
			convertView = View.inflate(mContext, R.layout.row_watch_silent_bucket, null);
		}else{
			convertView = contentView;
		}
		ImageView iv = (ImageView) convertView.findViewById(R.id.iv_delete);
		TextView tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tv_week = (TextView) convertView.findViewById(R.id.tv_week);
		ToggleButton button = (ToggleButton) convertView.findViewById(R.id.iv_switch);
		// Only ison == 1 shows as on; any other value shows as off. A recycled row still holds the
		// listener of the item it showed before, which must not hear this.
		button.setOnCheckedChangeListener(null);
		if(1 == item.getIson()){
			button.setChecked(true);
		}else{
			button.setChecked(false);
		}
		tv_time.setText(toTimeString(item.getTime()));
		// Setting a listener replaces the one the recycled view had for its previous clock.
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AlertDialog dialog = new AlertDialog.Builder(mContext)
						.setTitle("删除提醒")
						.setMessage("确定删除？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								WatchRemoteManagerApi mApi = ClientHttpService.getRestAdapter()
										.create(WatchRemoteManagerApi.class);
								User mUser = SunflowerApplication.getInstance().getOperatingUser();
								// The request carries only the operating user's phone and the
								// clock id.
								mApi.delClock(mUser.getPhone(),item.getId(),new Callback<CommonResponse<WatchClocksResponse>>() {
									@Override
									public void success(CommonResponse<WatchClocksResponse> commonResponse,
														Response response) {
										// Removes the clock by object through equals, not by the
										// position captured at bind time. Notifying afterwards
										// makes the list drop the row.
										mDataList.remove(item);
										notifyDataSetChanged();
									}
									@Override
									public void failure(RetrofitError error) {
										Logger.info(error.toString());
										// The error is both logged and handed to the shared
										// network failure handler.
										CommonUtils.networkCommonOnfailure(mContext, error);
									}
								});

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.cancel();
							}
						}).create();
				dialog.show();
			}
		});
		// Installed only after setChecked above, so the bind itself sends no request.
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The old value is kept because the item is changed locally before the request is
				// sent. A non-zero response code or a failed request restores it.
				final int checkStateOri = item.getIson();
				final int checkState = isChecked ? 1:0;
				WatchRemoteManagerApi mApi = ClientHttpService.getRestAdapter()
						.create(WatchRemoteManagerApi.class);
				item.setIson(checkState);
				User mUser = SunflowerApplication.getInstance().getOperatingUser();
				// Writes the operating user's phone into the clock, so the edit request carries
				// it.
				item.setEid(mUser.getPhone());
				mApi.editClock(item,new Callback<CommonResponse<WatchClocksResponse>>() {
					@Override
					public void success(CommonResponse<WatchClocksResponse> commonResponse, Response response) {
						// A code of 0 counts as success; any other code restores the saved value.
						if(commonResponse.getCode() != 0){
							item.setIson(checkStateOri);
						}
					}

					@Override
					public void failure(RetrofitError error) {
						Logger.info(error.toString());
						item.setIson(checkStateOri);
					}
				});
			}
		});
		tv_week.setText(getWeeks(item.getRepeat()));
		return convertView;
	}

	/**
	 * Splits minutes into hours and minutes, padding each part to two digits. For example, 485
	 * gives 8 and 5, which becomes "08 : 05". Hours are not wrapped, so 1500 gives "25 : 00".
	 */
	private String toTimeString(int time){
		int hour = time/60;
		int minute = time % 60;
		String hourStr = toTwo(String.valueOf(hour));
		String minuteStr = toTwo(String.valueOf(minute));
		return hourStr+" : "+minuteStr;
	}

	/**
	 * Pads only single-character strings: "7" becomes "07", while "12" is left as it is.
	 */
	private String toTwo(String stringOri){
		return stringOri.length()==1?"0"+stringOri:stringOri;
	}
	/**
	 * Reads only the first seven characters. A shorter string yields an empty text, and a null
	 * string throws NullPointerException at length().
	 */
	private String getWeeks(String weekDate){
		StringBuilder sb = new StringBuilder();
		if(weekDate.length()>=7){
			for(int i=0;i<7;i++){
				// Only the character '1' marks a day. For example, "1000001" gives "周日 周六 ", with
				// a trailing space.
				if("1".equals(weekDate.substring(i, i+1))){
					sb.append(weeks[i]);
					sb.append(" ");
				}
			}
		}

		return sb.toString();
	}
}
