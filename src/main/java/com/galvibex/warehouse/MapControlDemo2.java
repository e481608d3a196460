/*
 * Centres the map on the latitude and longitude passed as string extras and marks that point, or
 * reports that there is no position.
 */
package com.galvibex.warehouse;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;

/**
 * Shows on the map the position (extras "lat" and "lng") that the product page hands over.
 */
public class MapControlDemo2 extends BaseActivity implements View.OnClickListener {
	Button left_bt;
	TextView title_tx, state;
	MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mapcontrol);
		left_bt = (Button) findViewById(R.id.head_left_bt);
		title_tx = (TextView) findViewById(R.id.head_tx);
		state = (TextView) findViewById(R.id.state);
		mapView = (MapView) findViewById(R.id.bmapView);
		title_tx.setText("货品位置");
		visibleView(left_bt);
		String lat = getIntent().getStringExtra("lat");
		String lng = getIntent().getStringExtra("lng");
		// A missing extra gives null and a malformed one fails to parse; both land in the catch,
		// so lat "abc" shows the no-position text. Values out of range are not checked.
		try {
			LatLng position = new LatLng(Double.parseDouble(lat), Double.parseDouble(lng));
			mapView.setCenter(position);
			mapView.setMarker(position);
			// The raw extra strings are shown, not the parsed numbers, so the text keeps the
			// format they came in.
			state.setText("纬度:" + lat + " 经度:" + lng);
		} catch (Exception e) {
			state.setText("没有位置信息");
		}
	}

	@Override
	public void onClick(View v) {
		if (v == left_bt) {
			finish();
		}
	}
}
