/*
 * Shows the travel management layout. Its apply button starts TravelApplyActivity, and back closes
 * the screen.
 */
package com.dravetec.ydbg.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;

/**
 * 出差管理: its apply button opens the travel application form.
 */
public class TravelManageActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_apply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_manage);
		btn_apply = (Button) findViewById(R.id.btn_travel_apply);
		btn_apply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The activity is the button's own listener, so the clicked view is matched by identity.
		// Any other view passed here does nothing.
		if (v == btn_apply) {
			startActivity(new Intent(context, TravelApplyActivity.class));
		}
	}

	public void back(View v) {
		finish();
	}
}
