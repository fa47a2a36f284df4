/*
 * Shows the time, title and content of one to-do item, taken from a HashMap passed as a
 * serializable intent extra under CommKey.key_data.
 */
package com.dravetec.ydbg.task.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;

import java.util.HashMap;

/**
 * @val 待办事项的详细内容
 *
 */
public class TaskDaiBanDetailActivity extends BaseActivity {

	HashMap<String,Object> taskinfoHashMap;
	private TextView tvAddtaskTime,tvAddtaskTitle,tvAddtaskcontent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_daiban_detail);
		// The intent must carry extras holding a HashMap under this key, or this line throws.
		taskinfoHashMap = (HashMap<String, Object>) getIntent().getExtras().getSerializable(CommKey.key_data);
		// initView must run first, because initData writes into the TextViews it looks up.
		initView();
		initData();
	}
	
	private void initView() {
		tvAddtaskTime = (TextView) findViewById(R.id.tv_addtask_time);
		tvAddtaskTitle = (TextView) findViewById(R.id.tv_addtask_title);
		tvAddtaskcontent = (TextView) findViewById(R.id.tv_addtask_content);
		
	}
	private void initData() {
		// "begintime", "subject" and "desc" must all be present and non-null, since toString() is
		// called on each of them.
		tvAddtaskTime.setText(taskinfoHashMap.get("begintime").toString());
		tvAddtaskTitle.setText(taskinfoHashMap.get("subject").toString());
		tvAddtaskcontent.setText(taskinfoHashMap.get("desc").toString());
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		finish();
	}
}
