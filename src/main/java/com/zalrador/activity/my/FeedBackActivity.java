/*
 * Sends the trimmed feedback text as {"content": ...} to the FEEDBACK address, with the same
 * constant as the reply tag that onRspFeedBack subscribes to. A loading dialog shows until the
 * reply arrives. The reply's message is always shown, and the screen closes only when the status
 * is "0".
 */
package com.zalrador.activity.my;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.http.UrlConstantQdb;
import com.zalrador.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.Subscriber;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity {
	private EditText et_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		et_content = (EditText) findViewById(R.id.et_content);
	}

	public void onClickSend(View v) {
		String content = et_content.getText().toString().trim();
		// Blank input is refused with a toast before any dialog or request.
		if (StringUtil.isBlank(content)) {
			myToast("请输入反馈内容");
			return;
		}
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("content", content);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newPostHttpReq(this, UrlConstantQdb.FEEDBACK, jObj, UrlConstantQdb.FEEDBACK);
	}

	@Subscriber(tag = UrlConstantQdb.FEEDBACK)
	private void onRspFeedBack(HttpRspObject obj) {
		// The dialog is dismissed on every reply, whether it succeeded or failed.
		DialogLoading.getInstance().dimissLoading();
		myToast(obj.getErrMsg());
		if ("0".equals(obj.getStatus())) {
			finish();
		}
	}

	public void back(View v) {
		finish();
	}
}
