/*
 * Resets a password with an SMS code. The user enters a mobile number and asks for a code with a
 * GET request that puts the number in the path; a successful reply starts a 60-second TimeCount
 * that greys out and relabels the code button each second and restores it at the end. Confirm
 * checks the fields in order and POSTs the mobile, new password and code. Replies come back
 * through event-bus subscribers matched by tag, and a successful reset closes the screen.
 */
package com.dravetec.my.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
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
import org.simple.eventbus.Subscriber;

/**
 * 忘记密码的界面
 */
public class ForgotPwdActivity extends BaseActivity {
	String TAG = "ForgotPwdActivity";
	private EditText tv_mobile;
	private EditText tv_code;
	private EditText tv_pwd;
	private TextView tv_voicecode;
	private Button btn_getcode;
	/**
	 * Created in onCreate and started only by a successful code reply; onDestroy cancels it.
	 */
	private TimeCount time;
	private EditText tv_renewpwd;
	private TextView tv_title;
	private Button btn_ok;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgotpwd);
		initView();
		// 60 s in total with a tick each second, so the button label counts down from about 60 to
		// 0.
		time = new TimeCount(60 * 1000, 1000);
		initData();
	}

	private void initData() {
		tv_title.setText("忘记密码");
		btn_ok.setText("确定");
		// The voice-code link is hidden from the start, and onClickCode and onTick hide it again.
		tv_voicecode.setVisibility(View.GONE);
	}

	private void initView() {
		tv_mobile = (EditText) findViewById(R.id.tv_mobile);
		tv_code = (EditText) findViewById(R.id.tv_code);
		tv_pwd = (EditText) findViewById(R.id.tv_newpwd);
		tv_voicecode = (TextView) findViewById(R.id.tv_voicecode);
		tv_renewpwd = (EditText) findViewById(R.id.tv_renewpwd);
		btn_getcode = (Button) findViewById(R.id.button_login_getcode);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_ok = (Button) findViewById(R.id.btn_ok);
	}

	/**
	 * The first failing check shows its toast and stops. The passwords are compared untrimmed
	 * here, while onOk sends trimmed values, so "abc " and "abc " match and are sent as "abc".
	 */
	public void onBtnRegister(View v) {

		if (tv_mobile.getText().toString().equals("")) {
			Toast.makeText(this, "请输入您的手机号", Toast.LENGTH_LONG).show();
		} else if (!StringUtil.isMobileNum(tv_mobile.getText().toString())) {
			Toast.makeText(this, "您的手机号不正确", Toast.LENGTH_LONG).show();
		} else if (tv_code.getText().toString().equals("")) {
			Toast.makeText(this, "请输入验证码", Toast.LENGTH_LONG).show();
		} else if (tv_pwd.getText().toString().equals("")) {
			Toast.makeText(this, "请输入您的密码", Toast.LENGTH_LONG).show();
		} else if (tv_renewpwd.getText().toString().equals("")) {
			Toast.makeText(this, "请输入您的确认密码", Toast.LENGTH_LONG).show();
		} else if (!tv_pwd.getText().toString().equals(tv_renewpwd.getText().toString())) {
			Toast.makeText(this, "您的密码和确认密码不一致", Toast.LENGTH_LONG).show();
		} else {
			onOk();
		}
	}

	public void onOk() {
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("mobileno", tv_mobile.getText().toString().trim());
			jObj.put("password", tv_pwd.getText().toString().trim());
			jObj.put("vericode", tv_code.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The path itself is used as the reply tag that onRspOK subscribes to.
		HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/password/reset/", jObj,
				"/password/reset/");
	}

	@Subscriber(tag = "/password/reset/")
	private void onRspOK(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();

		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspRegOK Ret" + Ret + "  Msg:" + Msg);

		// On 0 the server message is shown and the screen closes; on any other status only the
		// message is shown.
		if (Integer.parseInt(Ret) == 0) {
			Logger.e(TAG, "onRspOK:" + obj.getRspBody());
			ToastUtil.showMessage(this, Msg);
			finish();
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	public void onClickCode(View v) {
		if (StringUtil.isBlank(tv_mobile.getText().toString())) {
			myToast("请先输入您的手机号");
		} else if (!StringUtil.isMobileNum(tv_mobile.getText().toString())) {
			myToast("您输入的手机号格式有误");
		} else {
			getCode(0);
			tv_voicecode.setVisibility(View.GONE);
		}
	}

	/**
	 * The trimmed mobile goes into the path, giving "/password/reset/vericode/<mobile>/"; the
	 * reply tag leaves out the number so that one subscriber gets every reply.
	 */
	public void getCode(int type) {
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		HttpUtilQdbEx.getInstance().newGetHttpReq(context,
				"/password/reset/vericode/" + tv_mobile.getText().toString().trim() + "/", params,
				"/password/reset/vericode/");
	}

	@Subscriber(tag = "/password/reset/vericode/")
	private void onRspGetVCode(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			// The countdown starts only on success, so after a failed request the button stays
			// usable.
			time.start();
			ToastUtil.showMessage(this, Msg);
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	public void onClickVoiceCode(View v) {
		if (StringUtil.isBlank(tv_mobile.getText().toString())) {
			myToast("请先输入您的手机号");
		} else if (!StringUtil.isMobileNum(tv_mobile.getText().toString())) {
			myToast("您输入的手机号格式有误");
		} else {
			getCode(1);
		}
	}

	public void back(View v) {
		this.finish();
	}

	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			btn_getcode.setText(R.string.afresh_get_code);
			btn_getcode.setBackgroundResource(R.drawable.btn_code_selector);

			btn_getcode.setClickable(true);
			btn_getcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			btn_getcode.setClickable(false);
			btn_getcode.setBackgroundResource(R.drawable.btn_code_gray);
			long time = millisUntilFinished / 1000;
			btn_getcode.setText(time + "秒");
			if (time == 50) {
				tv_voicecode.setVisibility(View.GONE);
			}
			btn_getcode.setEnabled(false);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelled so that no tick or finish callback reaches the button after the activity is
		// destroyed.
		time.cancel();
	}

}
