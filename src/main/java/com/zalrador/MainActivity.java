package com.zalrador;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.zalrador.utils.AppManager;

/** The main screen, with its title bar and bottom bar. */
public class MainActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}
}
