/*
 * Collects a new meeting's details and POSTs them to "/meeting/", and the reply comes back on the
 * event-bus tag "/meeting/new" to onRspNewMeeting. That method closes the screen when the status
 * is 0 and otherwise shows the server message. Start and end times are chosen in a wheel date-time
 * dialog that writes its result into the tapped TextView, and doNewMeeting later reads the times
 * back from those TextViews. onClick checks the required fields one after another and reports only
 * the first empty one.
 */
package com.dravetec.meeting.manager;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.zalrador.widget.wheel.ScreenInfo;
import com.zalrador.widget.wheel.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class NewMeetingActivity extends BaseActivity implements OnClickListener {
    private EditText et_meeting_name, et_meeting_address,et_meeting_contact,
			et_meeting_contact_tel,et_meeting_describe,et_meeting_contact_phone;
	private TextView tvNewtaskStarttime, tvNewtaskEndtime;
	private ImageView iv_startTime, iv_endTime;
	/**
	 * The format used to test and parse a time already shown in a TextView, so the picker reopens
	 * at that time; dateFormat is built from it.
	 */
	private String timeFormat = "yyyy-MM-dd HH:mm";
	private DateFormat dateFormat = new SimpleDateFormat(timeFormat);
	/**
	 * Replaced each time the picker opens; that dialog's confirm button reads this instance.
	 */
	private WheelMain wheelMain;
	private Button btn_meeting_sure;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_meeting);
		findViews();
		Init();

	}

	private void findViews() {
		et_meeting_name = (EditText) findViewById(R.id.et_meeting_name);
		et_meeting_address = (EditText) findViewById(R.id.et_meeting_address);
		tvNewtaskStarttime = (TextView) findViewById(R.id.tv_newtask_starttime);
		tvNewtaskEndtime = (TextView) findViewById(R.id.tv_newtask_endtime);
		iv_endTime = (ImageView) findViewById(R.id.iv_endTime);
		iv_startTime = (ImageView) findViewById(R.id.iv_startTime);
		et_meeting_contact = (EditText) findViewById(R.id.et_meeting_contact);
		et_meeting_contact_tel = (EditText) findViewById(R.id.et_meeting_contact_tel);
		et_meeting_contact_phone = (EditText) findViewById(R.id.et_meeting_contact_phone);
		et_meeting_describe = (EditText) findViewById(R.id.et_meeting_describe);
		btn_meeting_sure = (Button) findViewById(R.id.btn_meeting_sure);

	}

	private void Init() {
		btn_meeting_sure.setOnClickListener(this);
		tvNewtaskStarttime.setOnClickListener(this);
		tvNewtaskEndtime.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// Checks run in this order: name (trimmed), address, start, end, contact. Only the name is
		// trimmed before the empty check. Landline, mobile and description may stay empty.
		if (v == btn_meeting_sure) {
			if (String.valueOf(et_meeting_name.getText().toString().trim())
					.equals("")) {
				ToastUtil.showMessage(context, "会议标题不能为空");
			} else if (String.valueOf(et_meeting_address.getText().toString())
					.equals("")) {
				ToastUtil.showMessage(context, "会议所在地不能为空");
			} else if (String.valueOf(tvNewtaskStarttime.getText().toString())
					.equals("")) {
				ToastUtil.showMessage(context, "请选择开始时间");
			}else if (String.valueOf(tvNewtaskEndtime.getText()
					.toString()).equals("")) {
				ToastUtil.showMessage(context, "请选择结束时间");
			}else if (String.valueOf(et_meeting_contact.getText().toString()).equals("")) {
				ToastUtil.showMessage(context, "联系人不能为空");
			} else {
				doNewMeeting();
			}
		}
		// This is a separate if, but the confirm button matches none of these views, so each tap
		// takes at most one branch.
		if (v == tvNewtaskStarttime || v == iv_startTime) {
			showDateDialog(tvNewtaskStarttime);
		} else if (v == tvNewtaskEndtime || v == iv_endTime) {
			showDateDialog(tvNewtaskEndtime);
		}
	}

	private void doNewMeeting() {
		DialogLoading.getInstance().showLoading(this);
		String meetingName = et_meeting_name.getText().toString();
		String beginTime = tvNewtaskStarttime.getText().toString();
		String endTime = tvNewtaskEndtime.getText().toString();
		String contact = et_meeting_contact.getText().toString();
		String tel = et_meeting_contact_tel.getText().toString();
		String address = et_meeting_address.getText().toString();
		String phone = et_meeting_contact_phone.getText().toString();
		String desc = et_meeting_describe.getText().toString();

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("name", meetingName);
			jObj.put("address", address);
			// Times are picked to the minute, and ":00" is appended for seconds. For example, text
			// in "yyyy-MM-dd HH:mm" form gains ":00" at the end.
			jObj.put("datestart", beginTime + ":00");
			jObj.put("dateend", endTime + ":00");
			jObj.put("content", desc);
			jObj.put("linkman", contact);
			jObj.put("linkphone", tel);
			jObj.put("linkmobile", phone);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is posted under "/meeting/new", which routes it to onRspNewMeeting.
		HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/meeting/", jObj,
				"/meeting/new");
	}

	@Subscriber(tag = "/meeting/new")
	private void onRspNewMeeting(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspNewMeeting" + Ret + "  Msg:" + Msg);

		// Status 0 shows the server message and closes the screen; any other status leaves the
		// form filled so it can be corrected.
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(NewMeetingActivity.this, Msg);
			finish();
		} else {
			ToastUtil.showMessage(NewMeetingActivity.this, Msg);
		}
	}

	/**
	 * Opens the wheel picker seeded from the TextView's current text. Confirm writes the picked
	 * time back into that same TextView; cancel leaves it unchanged.
	 */
	@SuppressLint("InflateParams")
	private void showDateDialog(final TextView tv) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		Button btn_cancel = (Button) timepickerview
				.findViewById(R.id.btn_time_cancel);
		Button btn_comfirm = (Button) timepickerview
				.findViewById(R.id.btn_time_confirm);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		// The wheel is given the screen height before it is initialised.
		wheelMain.screenheight = screenInfo.getHeight();
		String time = tv.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// Text that fails the format check, such as the empty text before any choice, leaves the
		// calendar at the current time.
		if (StringUtil.isDate(time, timeFormat)) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0), and it is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hh, mm);
		// show() returns the dialog, so both buttons can dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setView(timepickerview).show();
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
			}
		});
		btn_comfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Whatever getTime returns becomes the text that doNewMeeting later sends with
				// ":00" appended.
				tv.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
