/*
 * Lets the user write a comment, or a reply when a reply_userid extra is present, on the entry
 * named by the dynamic_id extra, and posts it to the server. A tap on the send button checks the
 * trimmed text and calls submit. submit shows a loading dialog and sends the JSON, and the
 * response comes back through EventBus to updateSubmit, which closes the dialog. The activity
 * stays registered on EventBus from onCreate until onDestroy so that the response can reach it.
 */
package com.zalrador.activity.workteam;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SendCommentActivity extends BaseActivity implements View.OnClickListener {
	private RelativeLayout ibSendcommentSend;
	private EditText edSendcomment;
	private String dynamic_id;
	private String reply_userid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_comment);
		EventBus.getDefault().register(this);
		dynamic_id = getIntent().getStringExtra("dynamic_id");
		reply_userid = getIntent().getStringExtra("reply_userid");
		ibSendcommentSend = (RelativeLayout) findViewById(R.id.ib_sendcomment_send);
		edSendcomment = (EditText) findViewById(R.id.ed_sendcomment);
		ibSendcommentSend.setOnClickListener(this);
		// A non-blank reply_userid marks this as a reply, so only the hint changes here; the same
		// check adds replyid to the request in submit.
		if(!StringUtil.isBlank(reply_userid)){
			edSendcomment.setHint("写回复.....");
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	private void submit(String content) {
		DialogLoading.getInstance().showLoading(context);
		JSONObject jObj = new JSONObject();
		try {
			if(!StringUtil.isBlank(reply_userid)){
				jObj.put("replyid", reply_userid);
			}
			jObj.put("workteamid", dynamic_id);
			jObj.put("comment", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The final argument matches the @Subscriber tag of updateSubmit, which is where the
		// server's answer is handled.
		HttpUtilQdbEx.getInstance().newPostHttpReq(context, "/workteam/comment/",
				jObj, "/workteam/comment/");
	}

	@Subscriber(tag = "/workteam/comment/")
	private void updateSubmit(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "updateSubmit status:" + status + "   msg:" + rspObj.getErrMsg());
		// Status "0" counts as success, so the server message is shown and the screen closes; any
		// other status keeps the typed text so the user can send again.
		if (status.equals("0")){
			ToastUtil.showMessage(context, rspObj.getErrMsg());
			finish();
		}else{
			ToastUtil.showMessage(context, rspObj.getErrMsg());
		}
	}

	@Override
	public void onClick(View v) {
		if (v == ibSendcommentSend) {
			String content = String.valueOf(edSendcomment.getText()).trim();
			if (StringUtil.isBlank(content)) {
				myToast("请写评论");
			} else {
				submit(content);
			}
		}
	}
}
