/*
 * Shows one child's location history on a map and lets the user pick a day to reload it. On
 * create, any position list passed in the intent is drawn as markers plus a dotted path, and its
 * first point sets where the date picker opens. Then a history request for the child in "item_id"
 * is sent with an empty date. Each later date choice sends the same request with a yyyy-MM-dd
 * date, and the shared callback clears the map and redraws the markers and path from the response.
 * Drawing, clamping and the map itself come from MapHandlerActivity, so initMapView must run
 * before anything touches getaMap().
 */
package com.evvebex.sunflower.activity.manage;

import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.PolylineOptions;
import com.evvebex.sunflower.R;
import com.evvebex.sunflower.SunflowerApplication;
import com.evvebex.sunflower.dao.Location;
import com.evvebex.sunflower.model.response.ChildHistoryPosResponse;
import com.evvebex.sunflower.retrofit.ClientHttpService;
import com.evvebex.sunflower.utils.DateUtils;
import com.evvebex.sunflower.utils.ExToast;
import com.evvebex.sunflower.utils.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import retrofit.RetrofitError;
import retrofit.client.Response;

public class HistoryPathActivity extends MapHandlerActivity implements View.OnClickListener, AMap.OnMapClickListener {

	/**
	 * Built once in setCallBack and reused for the first request and for every date-picked
	 * request, so all responses go through the same redraw path.
	 */
	private ChildHistoryPosCallback childHistoryPosCallback;

	/**
	 * Year, zero-based month and day used to open the date picker; filled by setDateArr at start
	 * and overwritten by each chosen date.
	 */
	private int[] mDate = new int[3];

	private TextView msgTitle;

	private String eid;

	/**
	 * First point of the intent's position list; set only in getLocationsList, and read by
	 * onMapLoaded.
	 */
	private LatLng mNowPosition;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history_path);
		MapView mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		super.initMapView(mapView);// 调用父类初始化
		// The callback and views must exist before the request below is sent and before initMap
		// writes to msgTitle.
		setCallBack();
		initView();
		initMap();

		// The first request passes empty date strings; its response is redrawn over whatever
		// initMap drew.
		String childId = getIntent().getExtras().getString("item_id", "");
		// The operating user's phone is sent as eid with every request from this screen.
		eid = SunflowerApplication.getInstance().getOperatingUser().getPhone();
		ClientHttpService.getPositionService().getChildHistoryLocationsWithNum(childId, "", "",
				eid, childHistoryPosCallback);
	}

	@Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                finish();
                break;
            case R.id.other:
                // The "other" header view doubles as the date button and shows the chosen date.
                chooseDate((TextView)v);
                break;
            default:
                break;
        }
    }

	public void chooseDate(final TextView view) {
		DatePickerDialog.OnDateSetListener dateListener = new DatePickerDialog.OnDateSetListener() {

			@Override
			public void onDateSet(DatePicker dp, int year, int month,
					int dayOfMonth) {
				mDate[0] = year;
				// DatePicker months are zero-based, as Calendar's are, so the raw value is stored
				// and only the text below adds one.
				mDate[1] = month;
				mDate[2] = dayOfMonth;
				String strMonth = String.valueOf((month + 1));
				String strDay = String.valueOf(dayOfMonth);
				// Pads to two digits: month index 2 and day 7 give "03" and "07".
				if ((month + 1) < 10)
					strMonth = "0" + (month + 1);

				if (dayOfMonth < 10)
					strDay = "0" + strDay;

				String date = year + "-" + strMonth + "-" + strDay;
				view.setText(date);
				String childId = getIntent().getExtras().getString("item_id",
						"");
				ClientHttpService.getPositionService()
						.getChildHistoryLocationsWithNum(
								childId, date, "",eid,
								childHistoryPosCallback);
				// The wait dialog is dismissed on both success and failure of
				// childHistoryPosCallback.
				showBlankWaitDialog();
			}
		};

		DatePickerDialog dialog = new DatePickerDialog(this, dateListener,
				mDate[0], mDate[1], mDate[2]);
		// Days after today cannot be picked.
		dialog.getDatePicker().setMaxDate(Calendar.getInstance().getTimeInMillis());
        dialog.getDatePicker().setSpinnersShown(true);
		dialog.show();
	}

	@Override
	public void onMapLoaded() {
		// Only registered through setAmapEventListener, which initMap calls only for a non-empty
		// list, after getLocationsList has set mNowPosition.
		LatLng latLng = mNowPosition;
		CameraUpdate mUpdate = CameraUpdateFactory
				.newCameraPosition(new CameraPosition(latLng, ZOOM_LEVEL, 30, 0));
		getaMap().moveCamera(mUpdate);
	}

	@SuppressWarnings("unchecked")
	private void initMap() {

		ArrayList<Location> positionList = (ArrayList<Location>) getIntent().getSerializableExtra(
				"position_list");
		// With no intent data nothing is drawn and no map listeners are registered here; the
		// picker starts from today's date as parsed by setDateArr.
		if (positionList == null || positionList.isEmpty()) {
		    msgTitle.setText(getString(R.string.history_path_no_data));
		    setDateArr(getCurDay());
		} else {
            Logger.info(positionList.toString());
            msgTitle.setText(getString(R.string.history_path_get_data));
            // The picker opens on the day of the first recorded point.
            setDateArr(positionList.get(0).getUpdate_at());

            List<LatLng> latLngs = getLocationsList(positionList);
            setHistoryMarker(positionList, R.drawable.marker);

            setHistoryPath(latLngs);

            // The style is built before setAmapEventListener applies it and turns the my-location
            // layer on.
            setMyLocation(R.drawable.coordinate_point);
            setAmapEventListener();
		}
	}

	private String getCurDay() {
	    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
        return formatter.format(curDate);
	}

	/**
	 * Starts at year 1980, month index 1, day 1; these stay when updateTime is null or does not
	 * parse with DateUtils.TIME_FORMAT_3.
	 */
	private void setDateArr(String updateTime) {
        mDate[0] = 1980;
        mDate[1] = 1;
        mDate[2] = 1;

        if(updateTime != null) {
            Date date = null;
            try {
                date = new SimpleDateFormat(DateUtils.TIME_FORMAT_3).parse(updateTime);
                Calendar cal = Calendar.getInstance();
                cal.setTime(date);
                mDate[0] = cal.get(Calendar.YEAR);
                mDate[1] = cal.get(Calendar.MONTH);
                mDate[2] = cal.get(Calendar.DATE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}

	private void setHistoryPath(List<LatLng> latLngList) {
		PolylineOptions p = new PolylineOptions();
        // Draws one dotted red line through the points in list order; null entries are skipped,
        // and each point is clamped again by newLatLng.
        p.setDottedLine(true);
        if(!latLngList.isEmpty() && latLngList != null) {
            try {
                for (LatLng latLng : latLngList) {
                    if (latLng != null) {
                        p.color(Color.RED).add(newLatLng(latLng.latitude, latLng.longitude));
                    }
                }
                getaMap().addPolyline(p);
            } catch (IllegalStateException e) {
                Logger.error("经纬度数据出错");
                ExToast.getInstance().show("获取数据异常");
            } catch (Exception e) {
                Logger.error("未知错误");
            }
        }
	}

    private List<LatLng> getLocationsList(ArrayList<Location> positionList) {
        List<LatLng> listLatLng = new ArrayList<LatLng>();
        for (Location location : positionList) {
            // Each coordinate is clamped to ±90 or ±180, and missing values become 0.
            listLatLng.add(new LatLng(latLngFilter(location.getLat(), TYPE_LAT), latLngFilter(location.getLng(), TYPE_LNG)));
        }
        // Throws on an empty list; initMap calls this only when the list is non-empty.
        mNowPosition = listLatLng.get(0);

        return listLatLng;
    }

	private void initView(){
		TextView title = (TextView) findViewById(R.id.title);
		View back = findViewById(R.id.back);
		TextView other = (TextView) findViewById(R.id.other);
		msgTitle = (TextView) findViewById(R.id.address_title);
		title.setText(getString(R.string.manage_position_history));
		back.setOnClickListener(this);
		// The date button shows today's date until a day is chosen.
		other.setVisibility(View.VISIBLE);
		other.setText(getCurDay());
		other.setOnClickListener(this);
	}

	private void setCallBack() {
        childHistoryPosCallback = new ChildHistoryPosCallback();
        childHistoryPosCallback.setListener(new ChildHistoryPosCallback.ChildHistoryPosCallbackListener() {

            @Override
            public void success(ChildHistoryPosResponse childHistoryPosResp, Response response) {
                dismissDialog();
                List<Location> listLatLng = new ArrayList<Location>();
                // A null response or null location list is treated as empty, so setMarkersWithDate
                // still clears the map and shows the no-data message.
                if (childHistoryPosResp != null && childHistoryPosResp.getLocation() != null) {
                    listLatLng = childHistoryPosResp.getLocation();
                }
                setMyLocation(R.drawable.coordinate_point);
                // Re-applies the my-location style and turns the layer on after each response.
                getaMap().setMyLocationStyle(getMyLocationStyle());// 设置我的地址位置标志
                getaMap().setMyLocationEnabled(true);
                setMarkersWithDate(listLatLng);
            }

            @Override
            public void failure(RetrofitError error) {
                dismissDialog();
                showCallbackErrDialog(error);
            }
        });
	}

	private void setMarkersWithDate(List<Location> listLatLng) {
		List<LatLng> tempLatLngList = new ArrayList<LatLng>();
		for (Location latLng : listLatLng) {
			LatLng tempLatLng = new LatLng(latLngFilter(latLng.getLat(), TYPE_LAT), latLngFilter(latLng.getLng(), TYPE_LNG));
			tempLatLngList.add(tempLatLng);
		}

		if (listLatLng.isEmpty())
			msgTitle.setText("当前日期没有孩子数据");
		else
			msgTitle.setText("已获取到孩子历史轨迹");

		// Clearing first removes the previous day's polyline and markers before the new ones are
		// added.
		getaMap().clear();
		setHistoryMarker(listLatLng, R.drawable.marker);
		setHistoryPath(tempLatLngList);

		// The camera only moves when the day has points; otherwise it keeps its last position.
		if(tempLatLngList.size() > 0) {
            LatLng latLng = tempLatLngList.get(0);
            CameraUpdate mUpdate = CameraUpdateFactory
                    .newCameraPosition(new CameraPosition(latLng, ZOOM_LEVEL, 30, 0));
            getaMap().moveCamera(mUpdate);
        }
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (getmListener() != null && aLocation != null) {
		}
	}

	@Override
	public boolean onMarkerClick(final Marker marker) {
		// Only markers from the latest setHistoryMarker call get their info window shown, but the
		// camera zooms to any clicked marker at level 20.
		if (getmMarkers().contains(marker)) {
			marker.setAnchor(0.5f, 0.5f);
			marker.showInfoWindow();
		}
		updateCamera(marker.getPosition(), 20);
		// Returning false leaves the event unconsumed, so the map's own marker handling still
		// runs.
		return false;
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Hides every history marker's info window on any tap on the map.
		for (Marker m : getmMarkers()) {
			m.hideInfoWindow();
		}
	}
}
