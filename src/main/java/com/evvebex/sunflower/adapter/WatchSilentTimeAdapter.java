/*
 * Shows a watch's silent time buckets, one row each, with a start-to-end time range, the repeat
 * days and an on/off toggle. The delete icon opens a confirmation dialog, and confirming sends a
 * delete request with the operating user's phone and the bucket id. The toggle writes the new ison
 * and the user's phone into the bucket, then sends the bucket in an edit request. A non-zero
 * response code or a failure puts the old ison back.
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
import com.evvebex.sunflower.model.response.WatchSilentTimesResponse;
import com.evvebex.sunflower.model.response.WatchSilentTimesResponse.Bucket;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.retrofit.http_api.WatchRemoteManagerApi;
import com.evvebex.sunflower.utils.CommonUtils;
import com.evvebex.sunflower.utils.Logger;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class WatchSilentTimeAdapter extends ListAdapter {

	/**
	 * Weekday labels from Sunday at index 0 to Saturday at index 6. getWeeks picks them by
	 * character position in the repeat string.
	 */
	String[] weeks = {"周日","周一","周二","周三","周四","周五","周六"};

	public WatchSilentTimeAdapter(Context context, List<Bucket> dataList) {
		super(context, dataList);
		mContext = context;
		mDataList = dataList;
	}

	@Override
	protected View createViewItem(int position, View contentView, ViewGroup parent) {
		// The bucket is captured as a final object, so the listeners act on this bucket even if
		// positions shift later.
		final Bucket item = (Bucket) mDataList.get(position);
		final View convertView;
		// A recycled view is reused directly, and each child view is found again by id on every
		// bind.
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
		// Start and end are each formatted from minutes since midnight. For example, 480 and 720
		// give "08 : 00-12 : 00". The order of start and end is not checked.
		tv_time.setText(toTimeString(item.getStart())+"-"+toTimeString(item.getEnd()));
		// Each bind installs a new click listener, replacing the one left on a recycled view.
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
								// Only the phone and the bucket id are sent; the bucket object
								// itself is not.
								mApi.delSilentBucket(mUser.getPhone(),item.getId(),new Callback<CommonResponse<WatchSilentTimesResponse>>() {
									@Override
									public void success(CommonResponse<WatchSilentTimesResponse> commonResponse,
														Response response) {
										// The bucket leaves the list only after the delete request
										// succeeds; a failure is logged and reported.
										mDataList.remove(item);
										// The removal matches by object through equals, not by the
										// position captured at bind time. Notifying then makes the
										// list rebuild its rows without this bucket.
										notifyDataSetChanged();
									}

									@Override
									public void failure(RetrofitError error) {
										Logger.info(error.toString());
										// The error is logged and passed to the shared network
										// failure handler.
										CommonUtils.networkCommonOnfailure(mContext, error);
									}
								});

							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// Cancelling only closes the dialog; no request is sent.
								dialog.cancel();
							}
						}).create();
				dialog.show();
			}
		});
		// Attached after setChecked above, so showing the stored state does not trigger an edit
		// request.
		button.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The item is updated before the request goes out, so its old value is kept for a
				// rollback when the server answers with a non-zero code or the request fails.
				final int checkStateOri = item.getIson();
				// Maps the toggle to 1 when on and 0 when off. This is the same encoding the bind
				// reads back, where only 1 shows as on.
				final int checkState = isChecked?1:0;
				WatchRemoteManagerApi mApi = ClientHttpService.getRestAdapter()
						.create(WatchRemoteManagerApi.class);
				item.setIson(checkState);
				User mUser = SunflowerApplication.getInstance().getOperatingUser();
				// The operating user's phone goes into the bucket's eid before the bucket is sent.
				item.setEid(mUser.getPhone());
				mApi.editSilentBucket(item,new Callback<CommonResponse<WatchSilentTimesResponse>>() {
					@Override
					public void success(CommonResponse<WatchSilentTimesResponse> commonResponse, Response response) {
						// Only code 0 keeps the new value.
						if(commonResponse.getCode() != 0){
							item.setIson(checkStateOri);
						}
					}
					@Override
					public void failure(RetrofitError error) {
						// On a failed request the old value is restored and the error only logged.
						// No message is passed to the failure handler here.
						item.setIson(checkStateOri);
						Logger.info(error.toString());
					}
				});
			}
		});
		tv_week.setText(getWeeks(item.getRepeat()));
		return convertView;
	}

	/**
	 * Divides minutes into hours and minutes, each padded to two digits. For example, 65 gives "01
	 * : 05". Values of 1440 or more keep counting hours, so 1440 gives "24 : 00".
	 */
	private String toTimeString(int time){
		int hour = time/60;
		int minute = time % 60;
		String hourStr = toTwo(String.valueOf(hour));
		String minuteStr = toTwo(String.valueOf(minute));
		return hourStr+" : "+minuteStr;
	}

	/**
	 * Adds a leading zero only to one-character strings; longer ones pass unchanged.
	 */
	private String toTwo(String stringOri){
		return stringOri.length()==1?"0"+stringOri:stringOri;
	}

	/**
	 * Only the first seven characters are read, each '1' adding that day's label and a space. For
	 * example, "0111110" gives the Monday to Friday labels. Strings shorter than seven give an
	 * empty text.
	 */
	private String getWeeks(String weekDate){
		StringBuilder sb = new StringBuilder();
		if(weekDate.length()>=7){
			for(int i=0;i<7;i++){
				if("1".equals(weekDate.substring(i, i+1))){
					sb.append(weeks[i]);
					sb.append(" ");
				}
			}
		}

		return sb.toString();
	}
}
