/*
 * Opens a map centred on the latitude and longitude passed in the Intent and marks that point;
 * missing extras fall back to 0, 0. The MapView gets each of the Activity's resume, pause and
 * destroy calls.
 */
package com.zalrador.message.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;

/** Shows one place (extras "latitude", "longitude") on the map with a marker. */
public class BaiduMapActivity extends BaseActivity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baidumap);
		mapView = (MapView) findViewById(R.id.bmapView);
		LatLng point = new LatLng(getIntent().getDoubleExtra("latitude", 0),
				getIntent().getDoubleExtra("longitude", 0));
		BaiduMap map = mapView.getMap();
		map.addOverlay(new MarkerOptions().position(point)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.my_position)));
		// newLatLng changes only the centre, so the animation moves the view to the point and
		// leaves the zoom as the map had it.
		map.animateMapStatus(MapStatusUpdateFactory.newLatLng(point));
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map view pauses and is destroyed before the Activity's own pause and destroy, the
		// reverse of resume, where it follows super.
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		mapView.onDestroy();
		super.onDestroy();
	}

	public void back(View v) {
		finish();
	}
}
