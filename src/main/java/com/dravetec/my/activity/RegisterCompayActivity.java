/*
 * Registers a company account and logs it in. onClickCode requests an SMS code and
 * onClickVoiceCode a voice call; each is a GET whose reply reaches the @Subscriber with the
 * matching tag. Only an SMS success starts the 60-second countdown, which reveals the voice option
 * ten seconds in. onClickReg validates the form and posts it to /company/. On success,
 * onRspRegComany stores the session through onDisRegOk, refreshes user info and shows a dialog
 * whose button opens MainActivity. EventBus registration in onCreate and removal in onDestroy
 * bound when the handlers can fire.
 */
package com.dravetec.my.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.zalrador.MainActivity;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.dravetec.bean.LoginUserInfo;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import z.ext.wrapper.ZWorkThread;

/**注册企业*/
public class RegisterCompayActivity extends BaseActivity {
	private EditText et_companyname;
	private EditText et_company_website;
	private EditText et_mail;
	private EditText et_personname;
	private EditText et_mobile;
	private EditText et_code;
	private EditText et_loginpwd;
	private TimeCount time;
	private Button btn_getcode;
	/**
	 * Voice-code row: hidden on create and after each SMS request, and shown by the countdown at
	 * 50 seconds left.
	 */
	private LinearLayout voicecode_ll;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_register);
		time = new TimeCount(60000, 1000);
		// This registration lets the @Subscriber handlers below receive replies; it is undone in
		// onDestroy.
		EventBus.getDefault().register(this);
		findViews();
		voicecode_ll.setVisibility(View.GONE);
	}

	private void findViews() {
		et_companyname = (EditText) findViewById(R.id.et_companyname);
		et_company_website= (EditText) findViewById(R.id.et_company_website);
		et_personname = (EditText) findViewById(R.id.et_personname);
		et_mobile = (EditText) findViewById(R.id.et_phonenum);
		et_code = (EditText) findViewById(R.id.et_code);
		et_mail = (EditText) findViewById(R.id.et_mail);
		et_loginpwd = (EditText) findViewById(R.id.et_loginpwd);
		btn_getcode = (Button) findViewById(R.id.btn_getcode);
		voicecode_ll = (LinearLayout) findViewById(R.id.voicecode_ll);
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
		    // With a 60-second countdown this fires about ten seconds after the SMS succeeds, e.g.
		    // 50400 ms left truncates to 50. Hiding the row again is left to onClickCode.
		    if (time == 50) {   
		      voicecode_ll.setVisibility(View.VISIBLE);
		    }   
		    btn_getcode.setEnabled(false);
		}
	}

	/**发送已收码*/ 
	public void onClickCode(View v) {
		// These checks use the untrimmed text; getCode trims it before building the URL.
		if (StringUtil.isBlank(et_mobile.getText().toString())) {
			myToast("请先输入您的手机号");
			et_mobile.requestFocus();
		} else if (!StringUtil.isMobileNum(et_mobile.getText().toString())) {
			myToast("您输入的手机号格式有误");
		} else {
			getCode(0);
			// Hidden as soon as the request is sent, not on reply, so the voice option comes back
			// only when the next countdown reaches 50.
			voicecode_ll.setVisibility(View.GONE);
		}
	}
	public void getCode(int voice){
		// With no network the method returns before showing the loading dialog, so no dismiss is
		// left pending.
		if (!bShowNetWorkOk()) {
			return;
		}
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		// 0 picks the SMS route. Any other value adds ?voice=1 and a distinct tag, so the voice
		// reply goes to onRspGetVCode and does not restart the countdown.
		if(voice==0){
			HttpUtilQdbEx.getInstance().newGetHttpReq(context, "/company/vericode/" + et_mobile.getText().toString().trim() + "/", params,"/company/vericode/");
		}else{
			HttpUtilQdbEx.getInstance().newGetHttpReq(context, "/company/vericode/" + et_mobile.getText().toString().trim() + "/?voice=1", params,"/company/vericode/voice");
		}
	}
	@Subscriber(tag = "/company/vericode/voice")
	private void onRspGetVCode(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// Either status just shows the server message; a non-integer status makes parseInt throw.
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(this, Msg);
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}
	
	@Subscriber(tag = "/company/vericode/")
	private void onRspGetCode(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			// Only a successful SMS request starts the countdown that disables btn_getcode.
			time.start();
			Logger.e(TAG, "onRspGetVCode:"+obj.getRspBody());
			ToastUtil.showMessage(this, Msg);
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	/**语音已收码*/ 
	public void onClickVoiceCode(View v){
		if (StringUtil.isBlank(et_mobile.getText().toString())) {
			myToast("请先输入您的手机号");
		} else if (!StringUtil.isMobileNum(et_mobile.getText().toString())) {
			myToast("您输入的手机号格式有误");
		} else {
			getCode(1);
		}
	}
	//注册
	public void onClickReg(View v) {
		// Fields are checked in this order, and the first blank one gets a toast and focus. Email
		// and website are not required and are sent as typed, possibly empty.
		if(StringUtil.isBlank(et_companyname.getText().toString().trim())){
			ToastUtil.showMessage(context, "请输入公司名称");
			et_companyname.requestFocus();
			return;
		}
		if(StringUtil.isBlank(et_personname.getText().toString().trim())){
			ToastUtil.showMessage(context, "请输入联系人");
			et_personname.requestFocus();
			return;
		}
		if(StringUtil.isBlank(et_mobile.getText().toString().trim())){
			ToastUtil.showMessage(context, "请输入手机号");
			et_mobile.requestFocus();
			return;
		}
		if(StringUtil.isBlank(et_code.getText().toString().trim())){
			ToastUtil.showMessage(context, "请输入验证码");
			et_code.requestFocus();
			return;
		}
		if(StringUtil.isBlank(et_loginpwd.getText().toString().trim())){
			ToastUtil.showMessage(context, "请输入登录密码");
			et_loginpwd.requestFocus();
			return;
		}
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("name", et_companyname.getText().toString().trim());
			jObj.put("linkman", et_personname.getText().toString().trim());
			jObj.put("mobileno", et_mobile.getText().toString().trim());
			jObj.put("vericode", et_code.getText().toString().trim());
			jObj.put("password", et_loginpwd.getText().toString().trim());
			// Coordinates come from the application's stored values at the moment of submitting.
			jObj.put("lng", MyApplication.getInstance().m_longitude);
			jObj.put("lat", MyApplication.getInstance().m_latitude);
			jObj.put("email", et_mail.getText().toString().trim());
			jObj.put("company_website", et_company_website.getText().toString().trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newPostHttpReq(context, "/company/", jObj, "/company/");
	}
	
	/**
	 * Company id from the last successful registration, written by onDisRegOk and read by
	 * notifyDialog.
	 */
	String m_companyid;
	@Subscriber(tag = "/company/")
	private void onRspRegComany(HttpRspObject obj){
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		String rspBody = obj.getRspBody();
		Logger.e(TAG, "onRspRegComany"+Ret + "  Msg:" + Msg);

		if (Integer.parseInt(Ret) == 0) {
			Map<String, Object> response = (Map<String, Object>) obj.getRspObj();
			// Must run before notifyDialog, since it sets m_companyid, which the dialog text
			// shows.
			onDisRegOk(response,rspBody);
			MyApplication.getInstance().getUserInfoFromServer();
			notifyDialog();
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}
	
	
	private void notifyDialog() {
		// For company name N and id 7 the message reads 恭喜您企业[N]注册成功, then on a new line 企业id:7.
		String content = "恭喜您企业["+et_companyname.getText().toString()
				+"]注册成功\r\n企业id:"+m_companyid;
		final Dialog dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.dlg_tip_message);
		TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
		TextView tv_title = (TextView) dialog.findViewById(R.id.tv_title);
		Button btn_ok = (Button) dialog.findViewById(R.id.img_submit);
		tv_title.setText("提示");
		tv_message.setText(content);
		btn_ok.setText("开始体验");
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dismisses first, then closes any live login screen, opens MainActivity and
				// finishes this one, so going back from MainActivity skips both forms.
				dialog.dismiss();
				if (null != LoginActivity.getInstance()) {
					LoginActivity.getInstance().finish();
				}
				Intent intent = new Intent();
				intent.setClass(RegisterCompayActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
		});
		dialog.show();

	}
	
	
	private void onDisRegOk(Map<String,Object> response, String rspBody){
		Logger.e(TAG, "onDisRegOk");
		final String userid = String.valueOf(response.get("userid"));
		final String register_hx_pwd = String.valueOf(response.get("register_hx_pwd"));
		String sessionid = String.valueOf(response.get("sessionid"));
		// A missing key becomes the string "null", which then appears in the dialog and is saved
		// as the company id.
		m_companyid = String.valueOf(response.get("sys_company_id"));
		String roleid = String.valueOf(response.get("myrole"));
		Logger.e(TAG, "onDisRegOk userid:"+userid);
		MyApplication.getInstance().cleanSharePrefInfo(et_mobile.getText().toString());
        SharedPreferencesUtil.putString(this,CommKey.key_getuserinfo, rspBody);
        // The whole body is parsed again with Gson only to read the display name; the raw body is
        // also kept under key_getuserinfo.
        LoginUserInfo rspuserinfo_tmp = new Gson().fromJson(rspBody,   
				new TypeToken<LoginUserInfo>(){}.getType()); 
      SharedPreferencesUtil.saveMyUserName(this,rspuserinfo_tmp.getName());
	    // Unlike the trial login, this stores the entered password and the company id in the two
	    // slots after the HX password.
	    SharedPreferencesUtil.saveQdbPhoneNum(this, et_mobile.getText().toString(),sessionid,userid,
				register_hx_pwd,et_loginpwd.getText().toString(),m_companyid,false,roleid);
		MyApplication.getInstance().getPhoneBookFromServer();
		if (!StringUtil.isBlank(register_hx_pwd)) {
			// The Runnable needs final userid and password; loginHX runs about 10 ms later through
			// ZWorkThread rather than inside the reply handler.
			ZWorkThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					MyApplication.getInstance().loginHX(userid, register_hx_pwd);
				}
			}, 10);
		}
	}
	public void back(View v) {
		finish();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the countdown and unregisters, so neither timer ticks nor later HTTP replies
		// reach the destroyed activity.
		time.cancel();
		EventBus.getDefault().unregister(this);
	}

}
