/*
 * Adds one participant to the meeting whose id arrives as the int extra "meeting_id". The form is
 * POSTed to "/meeting/participant/" with the tag "/meeting/participant/new", and onRspNewMember
 * shows a success message and closes the screen on status 0. Sex is chosen in a two-option dialog
 * that writes its choice into et_sex. Tapping more_ll shows or hides detail_ll. Only name and
 * mobile are required; every other field is sent as typed, even when empty or hidden.
 */
package com.dravetec.meeting.manager;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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

public class NewMeetingMemberActivity extends BaseActivity implements
		OnClickListener {
	private EditText et_name, et_contact_tel, et_position, et_email,
			et_company_name, et_company_address, et_remark;
	/**
	 * Read once in findViews from the extras and sent with every new participant.
	 */
	private int meetingId;
	private TextView et_sex;
	private Button btn_sure;
	private LinearLayout more_ll;
	private LinearLayout detail_ll;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_meeting_member);
		findViews();
		Init();

	}

	private void findViews() {
		et_name = (EditText) findViewById(R.id.et_name);
		et_sex = (TextView) findViewById(R.id.et_sex);
		et_contact_tel = (EditText) findViewById(R.id.et_contact_tel);
		et_position = (EditText) findViewById(R.id.et_position);
		et_email = (EditText) findViewById(R.id.et_email);
		et_company_name = (EditText) findViewById(R.id.et_company_name);
		et_company_address = (EditText) findViewById(R.id.et_company_address);
		et_remark = (EditText) findViewById(R.id.et_remark);
		btn_sure = (Button) findViewById(R.id.btn_sure);
		more_ll = (LinearLayout) findViewById(R.id.more_ll);
		detail_ll = (LinearLayout) findViewById(R.id.detail_ll);
		// The activity must be started with extras, since getExtras() is dereferenced directly; a
		// missing "meeting_id" key reads as 0.
		meetingId = this.getIntent().getExtras().getInt("meeting_id");
	}

	private void Init() {
		et_sex.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		more_ll.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_sure) {
			// The name is trimmed before the empty check; the mobile number is not.
			if (String.valueOf(et_name.getText().toString().trim()).equals("")) {
				ToastUtil.showMessage(context, "姓名不能为空");
			} else if (String.valueOf(et_contact_tel.getText().toString())
					.equals("")) {
				ToastUtil.showMessage(context, "手机号不能为空");
			} else {
				doNewMember();
			}
		} else if (v == et_sex) {
			showSexDialog();

		} else if (v == more_ll) {
			// Only visibility changes; the fields inside detail_ll are read and sent whether they
			// are shown or not.
			if (detail_ll.getVisibility() == View.GONE) {
				detail_ll.setVisibility(View.VISIBLE);
			} else {
				detail_ll.setVisibility(View.GONE);
			}
		}

	}

	private void doNewMember() {
		DialogLoading.getInstance().showLoading(this);
		String name = et_name.getText().toString();
		String postion = et_position.getText().toString();
		String tel = et_contact_tel.getText().toString();
		// Sends whatever text et_sex holds, which is the layout's own text until a choice is made
		// in the dialog.
		String sex = et_sex.getText().toString();
		String email = et_email.getText().toString();
		String company_name = et_company_name.getText().toString();
		String company_address = et_company_address.getText().toString();
		String desc = et_remark.getText().toString();

		JSONObject jObj = new JSONObject();
		try {
			jObj.put("name", name);
			jObj.put("sex", sex);
			jObj.put("meetingid", meetingId);
			jObj.put("mobile", tel);
			jObj.put("email", email);
			jObj.put("cname", company_name);
			jObj.put("caddr", company_address);
			jObj.put("position", postion);
			jObj.put("remark", desc);

		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newPostHttpReq(this,
				"/meeting/participant/", jObj, "/meeting/participant/new");
	}

	@Subscriber(tag = "/meeting/participant/new")
	private void onRspNewMember(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspNewMember" + Ret + "  Msg:" + Msg);

		// On success a fixed message replaces the server message; on failure the server message is
		// shown and the form stays open.
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(context, "新建会议人员成功");
			finish();
		} else {
			ToastUtil.showMessage(NewMeetingMemberActivity.this, Msg);
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * show() is called before the window's content is set, so the custom layout replaces the one
	 * AlertDialog installs when it is first shown.
	 */
	private void showSexDialog() {
		final AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.show();
		Window window = dlg.getWindow();
		window.setContentView(R.layout.sex_dialog);
		TextView tv_content1 = (TextView) window
				.findViewById(R.id.tv_content1);
		TextView tv_content2 = (TextView) window
				.findViewById(R.id.tv_content2);
		TextView tv_content3 = (TextView) window
				.findViewById(R.id.tv_content3);
		RelativeLayout ll_content2 = (RelativeLayout) window
				.findViewById(R.id.ll_content2);
		RelativeLayout ll_content3 = (RelativeLayout) window
				.findViewById(R.id.ll_content3);
		ImageView iv_iamge2 = (ImageView) window
				.findViewById(R.id.iv_content_selected2);
		ImageView iv_iamge3 = (ImageView) window
				.findViewById(R.id.iv_content_selected3);
		// The checkmark on the row matching the current choice is shown; when neither "男" nor "女"
		// is set, both stay hidden.
		if ("男".equals(et_sex.getText())) {
			iv_iamge2.setVisibility(android.view.View.VISIBLE);
			iv_iamge3.setVisibility(android.view.View.INVISIBLE);
		} else if ("女".equals(et_sex.getText())) {
			iv_iamge3.setVisibility(android.view.View.VISIBLE);
			iv_iamge2.setVisibility(android.view.View.INVISIBLE);
		} else {
			iv_iamge3.setVisibility(android.view.View.INVISIBLE);
			iv_iamge2.setVisibility(android.view.View.INVISIBLE);
		}
		tv_content1.setText("性别");
		tv_content2.setText("男");
		// Tapping a row writes that choice into et_sex and closes the dialog.
		ll_content2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_sex.setText("男");
				dlg.cancel();
			}
		});
		tv_content3.setText("女");
		ll_content3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				et_sex.setText("女");
				dlg.cancel();
			}
		});

	}
}
