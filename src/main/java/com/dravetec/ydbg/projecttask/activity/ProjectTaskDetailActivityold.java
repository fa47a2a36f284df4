/*
 * Shows a project task detail screen by inflating its layout and binding six TextView fields for
 * the task name, principal, actor, start time, end time and description. The back handler closes
 * the screen.
 */
package com.dravetec.ydbg.projecttask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;

public class ProjectTaskDetailActivityold extends BaseActivity{
	private TextView tvTaskdetailTaskname;
	private TextView tvTaskdetailPrincipal;
	private TextView tvTaskdetailActor;
	private TextView tvTaskdetailStarttime;
	private TextView tvTaskdetailEndtime;
	private TextView tvTaskdetailDescribe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projecttask_detail);

		// This must run after setContentView, because findViewById can only find these ids once
		// the layout has been inflated.
		findViews();
	}

	private void findViews() {
		tvTaskdetailTaskname = (TextView) findViewById(R.id.tv_taskdetail_taskname);
		tvTaskdetailPrincipal = (TextView) findViewById(R.id.tv_taskdetail_principal);
		tvTaskdetailActor = (TextView) findViewById(R.id.tv_taskdetail_actor);
		tvTaskdetailStarttime = (TextView) findViewById(R.id.tv_taskdetail_starttime);
		tvTaskdetailEndtime = (TextView) findViewById(R.id.tv_taskdetail_endtime);
		tvTaskdetailDescribe = (TextView) findViewById(R.id.tv_taskdetail_describe);
	}

	/**
	 * Its public signature with a single View parameter lets a layout onClick attribute call it.
	 */
	public void back(View v) {
		finish();		
	}
}
