/*
 * Shows one meeting passed in as the serializable "meeting" extra and offers a menu for related
 * screens and for deletion. onCreate binds the views, reads the meeting and fills the text fields.
 * The "more" button opens a popup whose items start the meeting-member, staff or state screens
 * with the meeting's id, or ask to confirm deletion. A confirmed delete sends a DELETE whose
 * reply, delivered to onRspDelMeeting, closes the screen on status 0.
 */
package com.dravetec.meeting.manager;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.MeetingManager;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.view.MeetingEditMorePopWindow;
import com.zalrador.widget.wheel.WheelMain;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 会议详情界面
 */
public class MeetingDetailActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView et_meeting_name;
	private Button more_btn;
	private TextView et_meeting_address;
	private TextView tvNewtaskStarttime;
	private TextView tvNewtaskEndtime;
	private ImageView iv_endTime;
	private ImageView iv_startTime;
	private TextView et_meeting_contact;
	private TextView et_meeting_contact_tel;
	private TextView et_meeting_contact_phone;
	private TextView et_meeting_describe;
	private Button btn_meeting_sure;
	private MeetingEditMorePopWindow popWindow;

	private String timeFormat = "yyyy-MM-dd";
	private MeetingManager meeting;
	private DateFormat dateFormat;
	private WheelMain wheelMain;
	private Dialog dialog;

	/**
	 * Field initializers run before the constructor body, so timeFormat is already set when the
	 * formatter is built.
	 */
	public MeetingDetailActivity() {
		dateFormat = new SimpleDateFormat(timeFormat);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_meeting_detail);
		findViews();
		Init();
	}

	private void findViews() {
		et_meeting_name = (TextView) findViewById(R.id.et_meeting_name);
		more_btn = (Button) findViewById(R.id.more_btn);
		et_meeting_address = (TextView) findViewById(R.id.et_meeting_address);
		tvNewtaskStarttime = (TextView) findViewById(R.id.tv_newtask_starttime);
		tvNewtaskEndtime = (TextView) findViewById(R.id.tv_newtask_endtime);
		iv_endTime = (ImageView) findViewById(R.id.iv_endTime);
		iv_startTime = (ImageView) findViewById(R.id.iv_startTime);
		et_meeting_contact = (TextView) findViewById(R.id.et_meeting_contact);
		et_meeting_contact_tel = (TextView) findViewById(R.id.et_meeting_contact_tel);
		et_meeting_contact_phone = (TextView) findViewById(R.id.et_meeting_contact_phone);
		et_meeting_describe = (TextView) findViewById(R.id.et_meeting_describe);
		btn_meeting_sure = (Button) findViewById(R.id.btn_meeting_sure);
	}

	private void Init() {
		more_btn.setOnClickListener(this);
		btn_meeting_sure.setOnClickListener(this);

		// getExtras() must be non-null; a missing "meeting" leaves the fields blank because
		// updateUI skips a null meeting.
		meeting = (MeetingManager) getIntent().getExtras().getSerializable(
				"meeting");
		updateUI();
	}

	@Override
	public void onClick(View v) {
    	if (v == more_btn) {
			// A new popup is built and given its listener on every tap of the more button.
			popWindow = new MeetingEditMorePopWindow(MeetingDetailActivity.this,
					R.layout.popupwindow_meeting_edit_more);
			popWindow.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The popup closes on every item tap, including taps that match no branch
					// below.
					popWindow.dismiss();
					if (v == popWindow.getRe_set_meeting_member()) {
						// 设置会议人员
						Intent intent = new Intent(
								MeetingDetailActivity.this,
								MeetingMembersListActivity.class);
						// These keys match what ConferenceMemberActivity reads in onCreate.
						intent.putExtra("meeting_id", meeting.getId());
						intent.putExtra("meeting_name", meeting.getName());
						startActivity(intent);
					} else if (v == popWindow.getRe_set_conference_member()) {
						// 设置会务人员
						Intent intent = new Intent(
								MeetingDetailActivity.this,
								ConferenceMemberActivity.class);
						intent.putExtra("meeting_id", meeting.getId());
						intent.putExtra("meeting_name", meeting.getName());
						startActivity(intent);
					} else if (v == popWindow.getRe_set_meeting_state()) {
						// 设置会议状态
						Intent intent = new Intent(
								MeetingDetailActivity.this,
								SetMeetingStateActivity.class);
						intent.putExtra("meeting_id", meeting.getId());
						intent.putExtra("meeting_state", meeting.getState());
						startActivity(intent);
					} else if (v == popWindow.getRe_del_meeting()) {
						// 删除会议
						delDialog();
					}
				}
			});

			popWindow.showPopupWindow(more_btn);

		}
	}
    protected void delDialog() {
    	// Kept in a field so the anonymous button listeners can dismiss it.
    	dialog = new Dialog(MeetingDetailActivity.this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定删除该会议?");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}

		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirmation closes before the request starts, and doDelMeeting then shows
				// its own loading dialog.
				dialog.dismiss();
				doDelMeeting(meeting.getId());
	
			}
		});
		dialog.show();
	}
	
	private void updateUI() {
		if (meeting != null) {
			et_meeting_name.setText(meeting.getName());
			tvNewtaskStarttime.setText(meeting.getDatestart());
			tvNewtaskEndtime.setText(meeting.getDateend());
			et_meeting_contact.setText(meeting.getLinkman());
			et_meeting_contact_tel.setText(meeting.getLinkphone());
			et_meeting_contact_phone.setText(meeting.getLinkmobile());
			et_meeting_address.setText(meeting.getAddress());
			et_meeting_describe.setText(meeting.getContent());

		}
	}

	


	private void doDelMeeting(int _id) {
		DialogLoading.getInstance().showLoading(MeetingDetailActivity.this);
		// 提交json数据
		JSONObject jObj = new JSONObject();
		try {
           
			// The request body carries only the meeting id.
			jObj.put("id", _id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply tag is URL+"del", which is "/meeting/del", and it must equal the @Subscriber
		// tag of onRspDelMeeting.
		String URL="/meeting/";
		HttpUtilQdbEx.getInstance().newDelHttpReq(MeetingDetailActivity.this, URL, jObj,
			URL+"del");

	}
	
	@Subscriber(tag = "/meeting/del")
	private void onRspDelMeeting(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspDelMeeting" + Ret + "  Msg:" + Msg);
		// The status string is parsed as an int; on 0 the screen shows a fixed success text and
		// closes, otherwise it shows the server message and stays open.
		if (Integer.parseInt(Ret) == 0) {
			//删除成功
			ToastUtil.showMessage(context, "删除会议成功");
			finish();
		} else {
			ToastUtil.showMessage(MeetingDetailActivity.this, Msg);
		}
	}


	
	public void back(View v) {
		finish();
	}

	
}
