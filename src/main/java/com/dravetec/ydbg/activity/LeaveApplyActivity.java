/*
 * Shows the leave application layout, and back(View) closes the screen by finishing the activity.
 */
package com.dravetec.ydbg.activity;

import android.os.Bundle;
import android.view.View;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;

/**
 * 请假申请: a titled screen with a back button.
 */
public class LeaveApplyActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_apply);
	}

	/**
	 * Has the public void name(View) form that a layout click attribute can name.
	 */
	public void back(View v) {
		finish();
	}
}
