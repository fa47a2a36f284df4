/*
 * Shows the cost application screen from its layout; back closes it and returns to whichever
 * screen started it.
 */
package com.dravetec.ydbg.cost.activity;

import android.os.Bundle;
import android.view.View;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;

/**
 * 费用申请
 */
public class CostApplyActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cost_apply);
	
		
	}

	public void back(View v){
		finish();
	}
}
