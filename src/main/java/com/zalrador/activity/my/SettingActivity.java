package com.zalrador.activity.my;

import android.os.Bundle;
import android.view.View;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;

/**
 * 设置: nothing in the app names what it holds yet, so only its title and the way back.
 */
public class SettingActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
	}

	public void back(View v) {
		finish();
	}
}
