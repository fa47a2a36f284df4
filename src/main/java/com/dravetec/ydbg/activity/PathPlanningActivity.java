/*
 * Hosts a Baidu MapView and passes the activity's resume, pause and destroy on to it, because the
 * map view follows its host's lifecycle.
 */
package com.dravetec.ydbg.activity;

import android.os.Bundle;
import android.view.View;

import com.baidu.mapapi.map.MapView;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;

/** Map management, from the sign hub: a titled screen with the map. */
public class PathPlanningActivity extends BaseActivity {
	private MapView mapView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_path_planning);
		mapView = (MapView) findViewById(R.id.mapView_path);
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		// The map pauses and is destroyed before the super call, the reverse of onResume, where it
		// resumes after.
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
