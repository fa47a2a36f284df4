/*
 * Lets the user pick one of four meeting statuses and send it to the server. onCreate reads the
 * meeting id and current status from the launching intent and marks the matching option. onClick
 * keeps the pick in state until the save button is pressed. doSave then posts the id and status.
 * The reply comes back through the event bus to onRspSetState, which closes the screen on success
 * and otherwise stays open.
 */
package com.dravetec.meeting.manager;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 会议列表会议状态设置
 */
public class SetMeetingStateActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Selected status code (0, 1, 2 or -1). onCreate and onClick write it, and doSave sends it.
	 */
	private int state;
	/**
	 * Meeting id from the intent, sent unchanged as meetingid.
	 */
	private int id;
	private Button save_btn;
	private RelativeLayout no_start_rl, start_rl, end_rl, cancel_rl;
	private ImageView no_start_iv, start_iv, end_iv, cancel_iv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_meeting_state);
		
		save_btn = (Button) findViewById(R.id.save_btn);
		
		no_start_rl = (RelativeLayout) findViewById(R.id.no_start_rl);
		start_rl = (RelativeLayout) findViewById(R.id.start_rl);
		end_rl = (RelativeLayout) findViewById(R.id.end_rl);
		cancel_rl = (RelativeLayout) findViewById(R.id.cancel_rl);
		 
		no_start_iv = (ImageView) findViewById(R.id.no_start_iv);
		start_iv = (ImageView) findViewById(R.id.start_iv);
		end_iv = (ImageView) findViewById(R.id.end_iv);
		cancel_iv = (ImageView) findViewById(R.id.cancel_iv);
		
		save_btn.setOnClickListener(this);
		
		no_start_rl.setOnClickListener(this);
		start_rl.setOnClickListener(this);
		end_rl.setOnClickListener(this);
		cancel_rl.setOnClickListener(this);
		 
		no_start_iv.setOnClickListener(this);
		start_iv.setOnClickListener(this);
		end_iv.setOnClickListener(this);
		cancel_iv.setOnClickListener(this);
		
		// The launching intent must carry extras, because getExtras() is dereferenced directly. A
		// missing key makes getInt return 0, so both id and state default to 0.
		id = this.getIntent().getExtras().getInt("meeting_id");
		state = this.getIntent().getExtras().getInt("meeting_state");
		
		// Exactly one check icon is shown per known code, e.g. state 2 shows only end_iv. Any
		// other value leaves the icons as the layout declares them.
		if(state == 0) {
			no_start_iv.setVisibility(View.VISIBLE);
			start_iv.setVisibility(View.GONE);
			end_iv.setVisibility(View.GONE);
			cancel_iv.setVisibility(View.GONE);
		}else if(state == 1) {
			no_start_iv.setVisibility(View.GONE);
			start_iv.setVisibility(View.VISIBLE);
			end_iv.setVisibility(View.GONE);
			cancel_iv.setVisibility(View.GONE);
		}else if(state == 2) {
			no_start_iv.setVisibility(View.GONE);
			start_iv.setVisibility(View.GONE);
			end_iv.setVisibility(View.VISIBLE);
			cancel_iv.setVisibility(View.GONE);
		}else if(state == -1) {
			no_start_iv.setVisibility(View.GONE);
			start_iv.setVisibility(View.GONE);
			end_iv.setVisibility(View.GONE);
			cancel_iv.setVisibility(View.VISIBLE);
		}
		
	}
	
	public void back(View v){
		finish();
	}

	/**
	 * The row and its icon both select the same code. Selecting only changes the local state and
	 * icons, and nothing is sent until save_btn.
	 */
	@Override
	public void onClick(View v) {
		if(v == no_start_rl || v == no_start_iv) {
			state = 0;
			no_start_iv.setVisibility(View.VISIBLE);
			start_iv.setVisibility(View.GONE);
			end_iv.setVisibility(View.GONE);
			cancel_iv.setVisibility(View.GONE);
		}else if(v == start_rl || v == start_iv) {
			state = 1;
			no_start_iv.setVisibility(View.GONE);
			start_iv.setVisibility(View.VISIBLE);
			end_iv.setVisibility(View.GONE);
			cancel_iv.setVisibility(View.GONE);
		}else if(v == end_rl || v == end_iv) {
			state = 2;
			no_start_iv.setVisibility(View.GONE);
			start_iv.setVisibility(View.GONE);
			end_iv.setVisibility(View.VISIBLE);
			cancel_iv.setVisibility(View.GONE);
		}else if(v == cancel_rl || v == cancel_iv) {
			state = -1;
			no_start_iv.setVisibility(View.GONE);
			start_iv.setVisibility(View.GONE);
			end_iv.setVisibility(View.GONE);
			cancel_iv.setVisibility(View.VISIBLE);
		}else if(v == save_btn){
			doSave();
		}
	}
	
	/**
	 * Shows the loading dialog, builds {"meetingid": id, "statusid": state} and posts it.
	 * onRspSetState dismisses the dialog.
	 */
	private void doSave() {
		DialogLoading.getInstance().showLoading(this);

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("meetingid", id);
			jObj.put("statusid", state);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The last argument is the reply tag, so the response is delivered to the @Subscriber
		// method with the same tag.
		HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/meeting/status/", jObj,"/meeting/status/");
	}
	
	@Subscriber(tag = "/meeting/status/")
	private void onRspSetState(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspSetState" + Ret + "  Msg:" + Msg);

		// Status "0" is success. A status that is not an integer string makes parseInt throw. Both
		// branches show the server message.
		if (Integer.parseInt(Ret) == 0) {
			
			ToastUtil.showMessage(this, Msg);
			
			// Only success closes the screen, so after a failure the user can retry with the same
			// selection.
			finish();
			
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

}
