/*
 * Shows one meeting participant's details and switches their sign-in state for the meeting whose
 * id is held in MeetingSignActivity.id. Started with extras, it looks the participant up right
 * away: by "capture_memberid" sent as a qrcode query, or, when that is blank, by the int
 * "memberId" sent as an id query. Started without extras, it shows a search row whose typed text
 * is sent as the qrcode query. Every lookup reply comes back on the event-bus tag
 * "/meeting/participant/qrcode/get" to onRspGet, which fills the fields, stores the server's id
 * and sign status, and sets the button. The button then sends a PUT with status 1, or status 0
 * after a confirmation dialog, and onRspSign closes the screen when the server returns status 0.
 */
package com.dravetec.meeting.manager;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.zalrador.view.MyEditText;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class MeetingSignDetailActivity extends BaseActivity implements
		OnClickListener {
	private Button sign_btn, getcode_btn;
	private MyEditText myEditText;
	/**
	 * Set only once the code field has been touched; onDestroy checks it for null before hiding
	 * the keyboard.
	 */
	InputMethodManager imm;
	private LinearLayout find_ll, detail_ll;
	private TextView et_name, et_company, et_tel, et_remark;
	/**
	 * Stays -1 until it comes from the extras or from a lookup reply; doSign sends whatever value
	 * it holds.
	 */
	private int memberId = -1;
	/**
	 * Holds whether the last lookup reported status 1, and decides whether a tap on the sign
	 * button signs in or asks to cancel.
	 */
	private boolean isSign = false;
	/**
	 * Null when no extras were passed; doGet and doCaptureGet choose their query on whether it is
	 * null.
	 */
	private Bundle bundle;
	private Dialog deldialog;
	private String capture_memberid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_sign_detail);
		findViews();
		Init();
	}

	private void findViews() {
		sign_btn = (Button) findViewById(R.id.sign_btn);
		getcode_btn = (Button) findViewById(R.id.getcode_btn);
		myEditText = (MyEditText) findViewById(R.id.qrcode_et);
		find_ll = (LinearLayout) findViewById(R.id.find_ll);
		detail_ll = (LinearLayout) findViewById(R.id.detail_ll);
		et_name = (TextView) findViewById(R.id.et_name);
		et_company = (TextView) findViewById(R.id.et_company);
		et_tel = (TextView) findViewById(R.id.et_tel);
		et_remark = (TextView) findViewById(R.id.et_remark);
		sign_btn.setOnClickListener(this);
		getcode_btn.setOnClickListener(this);
		// Forces focus and the soft keyboard on touch, and returns false so the touch is not
		// consumed and the edit field still handles it itself.
		myEditText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				myEditText.requestFocus();
				imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
				return false;
			}
		});
	}

	private void Init() {
		bundle = this.getIntent().getExtras();
		if (bundle != null) {
			capture_memberid = bundle.getString("capture_memberid");
			// A blank capture id means the caller passed a numeric member id instead; for example
			// memberId 42 becomes "42" and is sent as id=42.
			if (StringUtil.isBlank(capture_memberid)) {
				memberId = bundle.getInt("memberId");
				doGet(memberId + "");
			}else{
				doCaptureGet(capture_memberid);
			}
			// The participant is already chosen, so the manual search row is hidden.
			find_ll.setVisibility(View.GONE);
		} else {
			find_ll.setVisibility(View.VISIBLE);

		}

	}

	private void doGet(String _qrcode) {
		DialogLoading.getInstance().showLoading(this);
		final RequestParams params = new RequestParams();
		// With extras the key is a member id and is sent as id=; without extras it is the typed
		// text and is sent as qrcode=. Both replies share one tag, so both land in onRspGet.
		if (bundle != null) {
			HttpUtilQdbEx.getInstance().newGetHttpReq(
					this,
					"/meeting/participant/qrcode/?id=" + _qrcode
							+ "&meetingid=" + MeetingSignActivity.id, params,
					"/meeting/participant/qrcode/get");
		} else {
			HttpUtilQdbEx.getInstance().newGetHttpReq(
					this,
					"/meeting/participant/qrcode/?qrcode=" + _qrcode
							+ "&meetingid=" + MeetingSignActivity.id, params,
					"/meeting/participant/qrcode/get");
		}

	}

	private void doCaptureGet(String _qrcode) {
		DialogLoading.getInstance().showLoading(this);
		final RequestParams params = new RequestParams();
		// Unlike doGet, this query carries no meetingid, and it sends only when extras exist,
		// which is always the case when Init calls it.
		if (bundle != null) {
			HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/meeting/participant/qrcode/?qrcode="+_qrcode, params,
					"/meeting/participant/qrcode/get");
		}

	}

	@Subscriber(tag = "/meeting/participant/qrcode/get")
	private void onRspGet(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "meeting_participant_qrcode" + Ret + "  Msg:" + Msg);

		// Status 0 means success; any other value hides the button and shows the server message.
		if (Integer.parseInt(Ret) == 0) {
			Map<String, Object> response = (Map<String, Object>) obj
					.getRspObj();
			try {
				// optString yields an empty string for a missing key, while getInt for "id" and
				// "status" throws; that throw is caught below and leaves the button as it was.
				JSONObject jsonObject = new JSONObject(response)
						.getJSONObject("data");
				et_name.setText(String.valueOf(jsonObject.optString("name")));
				et_company.setText(String.valueOf(jsonObject
						.optString("cname")));
				et_tel.setText(String.valueOf(jsonObject.optString("mobile")));
				et_remark
						.setText(String.valueOf(jsonObject.optString("remark")));
				// From here on, doSign targets the server's id for this participant, however the
				// lookup was made.
				memberId = jsonObject.getInt("id");
				int status = jsonObject.getInt("status");
				if (status == 1) {
					isSign = true;
					sign_btn.setText("取消签到");
				} else {
					isSign = false;
					sign_btn.setText("签到");
				}
				// A failed lookup before may have hidden it.
				sign_btn.setVisibility(View.VISIBLE);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			sign_btn.setVisibility(View.GONE);
			ToastUtil.showMessage(MeetingSignDetailActivity.this, Msg);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == getcode_btn) {
			String qrcode = myEditText.getText().toString().trim();
			if (StringUtil.isBlank(qrcode)) {
				ToastUtil
						.showMessage(MeetingSignDetailActivity.this, "请输入会议号或手机号");
			} else {
				doGet(qrcode);
			}
		} else if (v == sign_btn) {
			// A signed-in participant gets the confirmation dialog, which leads to doSign(0);
			// otherwise the tap signs in with doSign(1).
			if (isSign) {
				cancelSignDialog();

			} else {
				doSign(1);
			}
		}
	}

	/**
	 * Sends a PUT such as {meetingid, id: 42, status: 1}; 1 signs in, 0 cancels. The reply arrives
	 * at onRspSign.
	 */
	private void doSign(int _status) {
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("meetingid", MeetingSignActivity.id);
			jObj.put("id", memberId);
			jObj.put("status", _status);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newPutHttpReq(this, "/meeting/sign/", jObj,
				"/meeting/sign/");

	}

	/**
	 * Builds a new dialog on each call; OK dismisses it and sends status 0, while Cancel only
	 * dismisses it.
	 */
	protected void cancelSignDialog() {
		deldialog = new Dialog(this, R.style.MyDialogStyle);
		deldialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) deldialog.findViewById(R.id.title);
		Button btn_cancel = (Button) deldialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) deldialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定要取消签到吗？");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");

		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deldialog.dismiss();

			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				deldialog.dismiss();
				doSign(0);
			}
		});
		deldialog.show();

	}

	@Subscriber(tag = "/meeting/sign/")
	private void onRspSign(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspSign" + Ret + "  Msg:" + Msg);

		// On success the screen closes and still shows the server message; on failure it stays
		// open with the message.
		if (Integer.parseInt(Ret) == 0) {
			finish();
			ToastUtil.showMessage(MeetingSignDetailActivity.this, Msg);
		} else {
			ToastUtil.showMessage(MeetingSignDetailActivity.this, Msg);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (imm != null) {
			imm.hideSoftInputFromWindow(myEditText.getWindowToken(), 0);
		}
	}

	public void back(View v) {
		finish();
	}
}
