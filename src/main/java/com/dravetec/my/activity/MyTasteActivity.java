/*
 * Signs a user into a trial account with a phone number and an SMS code. Tapping the code button
 * checks the number and sends a GET; its reply reaches onRspGetVCode because the request's last
 * argument matches that handler's @Subscriber tag. A zero status there starts a 60-second
 * countdown that keeps the button disabled. onBtnOK posts the code and number to /experience/. On
 * a zero status, onRspTaste stores the returned session through onDisLoginOk, opens MainActivity
 * and closes both this screen and any live LoginActivity.
 */
package com.dravetec.my.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.zalrador.MainActivity;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

import z.ext.wrapper.ZWorkThread;

public class MyTasteActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Countdown created in findViews, started only by a successful code reply and cancelled in
	 * onDestroy.
	 */
	private TimeCount time;
	private EditText tv_phone;
	private EditText editview_login_authcode;
	private Button button_login_getcode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_taste);
		findViews();
	}

	private void findViews() {
		// 60000 ms in 1000 ms steps gives about sixty ticks, one per second, before onFinish
		// re-enables the button.
		time = new TimeCount(60000, 1000);
		button_login_getcode = (Button) findViewById(R.id.button_login_getcode);
		tv_phone = (EditText) findViewById(R.id.tv_phone);
		editview_login_authcode = (EditText)findViewById(R.id.editview_login_authcode);
		button_login_getcode.setOnClickListener(this);
	}
	
	//立即体验
	public void onBtnOK(View v) {
		// Checks run in order and stop at the first blank field; values are trimmed before both
		// the check and the request.
		if(StringUtil.isBlank(tv_phone.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "请输入您的手机号", Toast.LENGTH_LONG).show();
		}else if(StringUtil.isBlank(editview_login_authcode.getText().toString().trim())){
			Toast.makeText(getApplicationContext(), "请输入手机验证码", Toast.LENGTH_LONG).show();
		}else{
			taste(editview_login_authcode.getText().toString().trim(),tv_phone.getText().toString().trim());
		}
	}

	// 发送验证码
	public void onGetCode() {
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		// The number goes into the path itself, e.g. 13800000000 gives
		// /experience/vericode/13800000000/; the last argument is the event tag that routes the
		// reply to onRspGetVCode.
		HttpUtilQdbEx.getInstance().newGetHttpReq(context, "/experience/vericode/" + tv_phone.getText().toString()
						.trim() + "/", params,"/experience/vericode/");
	}

	// 发送验证码 回调
	@Subscriber(tag = "/experience/vericode/")
	private void onRspGetVCode(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// Status arrives as a string, and anything that is not an integer makes parseInt throw.
		// Only 0 starts the countdown; the server message is shown either way.
		if (Integer.parseInt(Ret) == 0) {
			time.start();
			ToastUtil.showMessage(this, Msg);
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}
	
	//体验账号
	private void taste(String vericode,String mobile){
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("vericode", vericode);
			jObj.put("mobileno", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply is routed by the /experience/ tag to onRspTaste, which dismisses the loading
		// dialog shown above.
		HttpUtilQdbEx.getInstance().newPostHttpReq(MyTasteActivity.this, "/experience/", jObj, "/experience/");
	}
	
	// 体验账号
	@Subscriber(tag = "/experience/")
	private void onRspTaste(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			// onDisLoginOk is called before getUserInfoFromServer and before the activity switch,
			// so its saves are issued first.
			Map<String, Object> response = (Map<String, Object>) obj.getRspObj();
			onDisLoginOk(response, obj.getRspBody());
			MyApplication.getInstance().getUserInfoFromServer();
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			// Finishing the login screen too means going back from MainActivity does not return to
			// it.
			if (null != LoginActivity.instance) {
				LoginActivity.instance.finish();
			}
			finish();
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	private void onDisLoginOk(Map<String, Object> response, String rspBody) {
		Logger.e(TAG, "onDisLoginOk:" + rspBody);
		// String.valueOf turns a missing key into the text "null" rather than a null reference, so
		// every value below is a non-null string.
		final String userid = String.valueOf(response.get("userid"));
		final String register_hx_pwd = String.valueOf(response.get("register_hx_pwd"));
		String sessionid = String.valueOf(response.get("sessionid"));
		String roleid = String.valueOf(response.get("myrole"));
		SharedPreferencesUtil.saveMyFaceUrl(this, String.valueOf(response.get("faceurl")));
		SharedPreferencesUtil.saveMyUserName(this, String.valueOf(response.get("name")));
		SharedPreferencesUtil.putString(this, CommKey.key_getuserinfo, rspBody);
		Logger.e(TAG, "onDisLoginOk userid:" + userid);
		MyApplication.getInstance().cleanSharePrefInfo(tv_phone.getText().toString());
		// The trial login passes empty strings in the two slots that RegisterCompayActivity fills
		// with the login password and company id.
		SharedPreferencesUtil.saveQdbPhoneNum(this, tv_phone.getText().toString(), sessionid, userid, register_hx_pwd, "", "", 
				false,roleid);
		MyApplication.getInstance().getPhoneBookFromServer();
		if (!StringUtil.isBlank(register_hx_pwd)) {
			// The anonymous Runnable captures userid and register_hx_pwd, hence final; loginHX
			// runs 10 ms later through ZWorkThread rather than inside this handler.
			ZWorkThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					MyApplication.getInstance().loginHX(userid, register_hx_pwd);
				}
			}, 10);
		}
	}
	
	/* 定义一个倒计时的内部类 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			button_login_getcode.setText(R.string.afresh_get_code);
			button_login_getcode.setBackgroundResource(R.drawable.btn_code_selector);
			button_login_getcode.setClickable(true);
			button_login_getcode.setEnabled(true);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			button_login_getcode.setClickable(false);
			button_login_getcode.setBackgroundResource(R.drawable.btn_code_gray);
			// Integer division truncates, so 45300 ms left shows as "45秒".
			long time = millisUntilFinished / 1000;
			button_login_getcode.setText(time + "秒");
			button_login_getcode.setEnabled(false);
		}
	}
	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops the countdown so its callbacks no longer update the button once the activity is
		// gone.
		time.cancel();
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Only the code button is registered with this listener; the checks mirror onBtnOK but
		// also test the number's format.
		if (v == button_login_getcode) {
			if (StringUtil.isBlank(tv_phone.getText().toString().trim())) {
				myToast("请输入您的手机号");
			} else if (!StringUtil.isMobileNum(tv_phone.getText().toString().trim())) {
				myToast("您输入的手机号格式有误");
			} else {
				onGetCode();
			}
		}
	}


}
