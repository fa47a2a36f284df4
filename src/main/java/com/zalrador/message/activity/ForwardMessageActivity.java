/*
 * Lets the user pick a contact and forward either a chat message or a bill to them, after
 * confirming in a dialog. onCreate reads the message id, bill type and bill number from the
 * launching intent and registers for event-bus delivery. A list tap stores the chosen user and
 * opens the confirm dialog. On confirmation, a blank bill type reopens the chat with that user and
 * passes the message id; otherwise a forward request is posted, and its reply reaches the tagged
 * subscriber.
 */
package com.zalrador.message.activity;

import android.content.Intent;
import android.os.Bundle;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.comm.UrlConstant;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.domain.User;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;

import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ForwardMessageActivity extends PickContactNoCheckboxActivity {

	private User selectUser;
	private String forward_msg_id;
	private String bill_type;
	private String billno;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		EventBus.getDefault().register(this);
		forward_msg_id = getIntent().getStringExtra("forward_msg_id");
		bill_type = getIntent().getStringExtra("bill_type");
		billno = getIntent().getStringExtra("billno");
	}

	@Override
	protected void onListItemClick(int position) {
		// Kept in a field because onActivityResult needs it after the dialog returns.
		selectUser = ((User) contactAdapter.getItem(position));
		Intent intent = new Intent(this, AlertDialog.class);
		intent.putExtra("cancel", true);
		intent.putExtra("titleIsCancel", true);
		intent.putExtra("msg", getString(R.string.confirm_forward_to,StringUtil.getUserName(selectUser)));
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			try{
				// Closes any chat screen already open before a new one is started; any exception
				// thrown here is ignored, so the forward still goes ahead.
				ChatActivity.activityInstance.finish();
			}catch(Exception e){
			}
			Intent intent = new Intent(this, ChatActivity.class);
			if(selectUser==null){
				return;
			}
			// With no bill type, the extras name the target user and the message to forward;
			// otherwise the server forwards the bill and this screen stays open.
			if (StringUtil.isBlank(bill_type)){
				intent.putExtra("userId", selectUser.getUsername());
				intent.putExtra("userNick", StringUtil.getUserName(selectUser));
				intent.putExtra("forward_msg_id", forward_msg_id);
				startActivity(intent);
				finish();
			}else{
				forwardingTheOrder();
			}
			
			
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/***
	 * 转发信息
	 * 
	 * @param rspObj
	 */
	@Subscriber(tag = "/repeat_bill/ForwardMessageActivity")
	private void updateServerInfo(HttpRspObject rspObj) {
		// Runs when the response posted under this tag arrives, so the tag must equal the one
		// passed in forwardingTheOrder. Status "0" counts as success.
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:"+ rspObj.getErrMsg());
		if (status.equals("0")) {
			ToastUtil.showMessage(this.getApplicationContext(), "转发成功");
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}
	
	/**
	 * 转发工单和车辆通知单
	 */
	private void forwardingTheOrder(){
		if (bShowNetWorkOk()) {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			params.put("receive_userid", selectUser.getUsername());
			params.put("bill_type",bill_type);
			params.put("billno_or_vehicleno", billno);
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, UrlConstant.REPEAT_BILL, params, "/repeat_bill/ForwardMessageActivity");
		}

	}

	@Override
	protected void onDestroy() {
		// Pairs with the register call in onCreate.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

}
