/*
 * Collects a short note for a task and posts it to the server. The task arrives as a serialized
 * extra. The send button checks the trimmed text before addRemark sends the task's id as cronid
 * together with the content. updateRemark receives the reply by its EventBus tag, dismisses the
 * loading dialog, shows the server message and closes the screen only when the status is "0".
 */
package com.dravetec.ydbg.projecttask.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.dravetec.bean.ProjectTaskItemEntity;

import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**给任务添加加钉内容
 * 
 *
 */
public class AddReMarkActivity extends BaseActivity implements View.OnClickListener{

	private EditText edSendcomment;
	private RelativeLayout ibSendcommentSend;
	private ProjectTaskItemEntity itemEntity;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_remark);
		EventBus.getDefault().register(this);
		// addRemark calls getId on this object, so the caller must supply this extra.
		itemEntity = (ProjectTaskItemEntity) getIntent().getSerializableExtra(CommKey.key_data);
		ibSendcommentSend=(RelativeLayout) findViewById(R.id.ib_sendcomment_send);
		edSendcomment = (EditText) findViewById(R.id.ed_sendcomment);
		ibSendcommentSend.setOnClickListener(this);
	}
	
	public void back(View v){
		finish();
	}
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
	private void addRemark() {
		// The dialog opened here is closed in updateRemark, on success and failure alike.
		DialogLoading.getInstance().showLoading(this);
		try {
			JSONObject jObj = new JSONObject();
			jObj.put("cronid", itemEntity.getId());
			jObj.put("content", edSendcomment.getText().toString().trim());
			// The final argument matches the tag of updateRemark, which handles the reply.
			HttpUtilQdbEx.getInstance().newPostHttpReq(context, "/cron/mark/",jObj, "/cron/mark/");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Subscriber(tag = "/cron/mark/")
	private void updateRemark(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "updateRemark status:" + status + "   msg:"
				+ rspObj.getErrMsg());
		if (status.equals("0")) {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
			// On success the screen closes; on failure it stays open with the typed text kept for
			// another try.
			finish();
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}
	@Override
	public void onClick(View v) {
		if (v == ibSendcommentSend) {
			String content = String.valueOf(edSendcomment.getText()).trim();
			// Blank or whitespace-only input is refused before any request is made.
			if (StringUtil.isBlank(content)) {
				myToast("请输入要加钉的内容");
			}else if(content.length()>100){
				myToast("加钉的内容不要超过100字");
			}else {
				addRemark();
			}		
		}
	}
}
