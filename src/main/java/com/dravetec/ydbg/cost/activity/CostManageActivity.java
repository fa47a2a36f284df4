/*
 * Shows the cost management screen and opens the cost application screen when its apply button is
 * tapped. A separate back method closes this screen.
 */
package com.dravetec.ydbg.cost.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;

public class CostManageActivity extends BaseActivity implements View.OnClickListener {
	private Button btn_apply;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cost_manage);
		btn_apply=(Button) findViewById(R.id.btn_cost_apply);
		btn_apply.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Comparing by identity works because btn_apply is the only view registered with this
		// listener.
		if(v==btn_apply){
			startActivity(new Intent(context,CostApplyActivity.class));
		}
	}
	
	public void back(View v){
		finish();
	}
}
