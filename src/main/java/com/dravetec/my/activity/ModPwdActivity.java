/*
 * Changes the login password. onBtnOK checks the three fields, doModPwd posts the old and new
 * passwords as JSON to "/password/change/", and onRspModPwd handles the reply tagged with that
 * same path. On status 0, the new password replaces the one kept under CommKey.key_pwd_qdb, which
 * LoginActivity reads to refill its password field, and the screen closes.
 */
package com.dravetec.my.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 修改密码
 * 
 */
public class ModPwdActivity extends BaseActivity {
	private TextView tv_oldpwd;
	private TextView tv_newpwd;
	private TextView tv_renewpwd;//再次输入新密码

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signin_modpwd);
		initView();
	}

	private void initView(){
		tv_oldpwd = (TextView) findViewById(R.id.tv_oldpwd);
		tv_newpwd = (TextView) findViewById(R.id.tv_newpwd);
		tv_renewpwd = (TextView) findViewById(R.id.tv_renewpwd);
	}
	
	public void onBtnOK(View v) {
		// Fields are compared to "" without trimming, so a value of only spaces passes these
		// checks; the first empty field or a mismatch shows a toast and nothing is sent.
		if (tv_oldpwd.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入您的旧密码",
					Toast.LENGTH_LONG).show();
		} else if (tv_newpwd.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请输入您的新密码",
					Toast.LENGTH_LONG).show();
		} else if (tv_renewpwd.getText().toString().equals("")) {
			Toast.makeText(getApplicationContext(), "请再次输入您的密码",
					Toast.LENGTH_LONG).show();
		} else if (!tv_newpwd.getText().toString()
				.equals(tv_renewpwd.getText().toString())) {
			Toast.makeText(getApplicationContext(), "请确认两次输入的新密码相同",
					Toast.LENGTH_LONG).show();
		}else {
			doModPwd(tv_oldpwd.getText().toString(),
					tv_newpwd.getText().toString());
		}
	}

	private void doModPwd(String oldPwd, String newPwd) {
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("oldpassword", oldPwd);
			jObj.put("newpassword", newPwd);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/password/change/", jObj,"/password/change/");
	}

	@Subscriber(tag = "/password/change/")
	private void onRspModPwd(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspModPwd" + Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			// The new password is read again from the field when the reply arrives, not from the
			// value that was sent.
			SharedPreferencesUtil.putString(this, CommKey.key_pwd_qdb, tv_newpwd.getText().toString());
			this.finish();
		} else {
			// On failure the screen stays open with the fields as typed, so the user can correct
			// them and retry.
			ToastUtil.showMessage(this,Msg);
		}
	}

	public void back(View v) {
		this.finish();
	}
}
