/*
 * Login screen that checks the phone number and password, posts them as JSON to "/login/", and
 * handles the reply in onRspLogin through the event-bus tag "login". initData refills the form
 * from SharedPreferences, and onDisLoginOk writes those values back after a successful login. A
 * status of 0 stores the session and opens MainActivity, a status of 1 reveals the company-code
 * row, and any other status only shows the server message. Unless the screen reports 320x480, a
 * global-layout listener also scrolls the root view so the login button stays above the soft
 * keyboard.
 */
package com.dravetec.my.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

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

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ScreenUtil;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

import z.ext.wrapper.ZWorkThread;

/***
 * 登录界面
 * 
 */
public class LoginActivity extends BaseActivity {
	/**
	 * Static handle to the live screen, set in onCreate and cleared in onDestroy, so getInstance
	 * returns null when no login screen exists.
	 */
	static LoginActivity instance = null;

	private LinearLayout company_id_ll;
	private CheckBox ckRembernumb;//记住密码
	private EditText etCompanyid;//公司码
	private EditText etPassw;//密码
	private EditText etNumb;//手机号码
	private Button btnLogin;
	private Button btnTaste;//体验按钮
	private Button btnRegComany;//注册公司按钮

	private TextView tvRegister;
	private TextView tv_forgotpwd;
	/**
	 * True while the layout is scrolled up for the keyboard, which stops onGlobalLayout from
	 * scrolling again on every layout pass while the keyboard stays open.
	 */
	boolean bShow=false;
	LinearLayout rootview;

	public static LoginActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sign_login);
		instance = this;

		findViews();
		initData();
		
		// The keyboard-scroll listener is skipped when the screen pixel string equals "320x480";
		// findViews must run first because it sets rootview and btnLogin.
		if(!ScreenUtil.getScreenPixel(LoginActivity.this).equals("320x480")){
		controlKeyboardLayout(rootview, btnLogin);
		}
	}

	private void findViews() {
		rootview=(LinearLayout)findViewById(R.id.ll_rootview);
		etNumb = (EditText) findViewById(R.id.et_numb);
		etPassw = (EditText) findViewById(R.id.et_passw);
		etCompanyid = (EditText) findViewById(R.id.et_companyid);
		company_id_ll = (LinearLayout) findViewById(R.id.company_id_ll);
		ckRembernumb = (CheckBox) findViewById(R.id.ck_rembernumb1);
		
		tvRegister=(TextView)findViewById(R.id.textview_login_register);
		btnLogin = (Button) findViewById(R.id.btn_login);
		btnTaste = (Button) findViewById(R.id.btn_taste);
		btnRegComany = (Button) findViewById(R.id.btn_reg_company);
		btnRegComany.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_forgotpwd= (TextView) findViewById(R.id.textview_forgot_password);
		tv_forgotpwd.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线

		btnTaste.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(LoginActivity.this, MyTasteActivity.class);
				startActivity(intent);
			}
		});
		
		tvRegister.setOnClickListener(new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(LoginActivity.this, RegisterCompayActivity.class);
				startActivity(intent);
			}
		});
	}

	public void onBtnRegCompany(View v) {
		// 跳转到注册界面
		Intent intent = new Intent(this, RegisterCompayActivity.class);
		startActivity(intent);
	}

	public void onClickForgotPwd(View v) {
		// 跳转到忘记密码界面
		Intent intent = new Intent(this, ForgotPwdActivity.class);
		startActivity(intent);
	}
	
	private void initData(){
		String mobile = SharedPreferencesUtil.readPhoneNum(this);
		// The saved phone number gates the rest: if none is stored, neither the password nor the
		// company code is restored, even if preferences hold them.
		if (!StringUtil.isBlank(mobile)) {
			etNumb.setText(SharedPreferencesUtil.readPhoneNum(this));
			etNumb.setSelection(etNumb.getText().length(), etNumb.getText().length());
			boolean bRember=SharedPreferencesUtil.getBoolean(this,CommKey.key_bremberpwd);
			String companyid=SharedPreferencesUtil.getString(this, CommKey.key_companyid);
			String pwd=SharedPreferencesUtil.getString(this,CommKey.key_pwd_qdb);
			// The password is filled in only when the remember flag was saved as true;
			// saveQdbPhoneNum stores that flag together with the password after a login.
			if(bRember){
				ckRembernumb.setChecked(bRember);
				etPassw.setText(pwd);
			}
			if(companyid!=null){
				etCompanyid.setText(companyid);
			}
		}
		
		// 焦点监听
		etNumb.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				Logger.e(TAG, "onFocusChange:" + hasFocus);
			}
		});
		// 手机号码监听
		etNumb.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * 登录按钮点击事件
	 * 
	 * @param view
	 */
	public void onClickLogin(View view) {
		// Checks run in order: blank number, number format, blank password. The first failure
		// shows a toast and stops. The company code is not checked, because its row may be hidden.
		if (StringUtil.isBlank(etNumb.getText().toString())) {
			myToast("请先输入您的手机号");
			return;
		}
		if (!StringUtil.isMobileNum(etNumb.getText().toString())) {
			myToast("您输入的手机号格式有误");
			return;
		}
		if (StringUtil.isBlank(etPassw.getText().toString())) {
			myToast("请先输入您的密码");
			return;
		}
		onBtnLogin();
	}

	/**
	 * 登录按钮点击
	 */
	private void onBtnLogin() {
		try {
			DialogLoading.getInstance().showLoading(this,"正在登录...",false);
			JSONObject jObj = new JSONObject();
			// Values are trimmed before sending, but onDisLoginOk later stores the untrimmed field
			// text.
			jObj.put("code", etCompanyid.getText().toString().trim());
			jObj.put("mobileno", etNumb.getText().toString().trim());
			jObj.put("password", etPassw.getText().toString().trim());
			// The last argument "login" is the same tag onRspLogin subscribes to, which pairs the
			// reply with that handler.
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/login/", jObj, "login");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Subscriber(tag="login")
	private void onRspLogin(HttpRspObject obj){
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret+"  Msg:"+Msg);
		// The status string is parsed as an integer, so "0" and "00" both count as success.
		if (Integer.parseInt(Ret)== 0) {
			Map<String, Object> response = (Map<String, Object>) obj.getRspObj();
			// 登录成功
			onDisLoginOk(response,obj.getRspBody());
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
			// Finishing removes the login screen, so Back from MainActivity does not return here.
			finish();
		}else if(Integer.parseInt(Ret) == 1){
			// 显示公司码
			company_id_ll.setVisibility(View.VISIBLE);
			ToastUtil.showMessage(this,Msg);
		}else{
			ToastUtil.showMessage(this,Msg);
		}
	}

	/**
	 * 登录成功
	 * 
	 * @param response
	 * @param rspBody
	 */
	private void onDisLoginOk(Map<String, Object> response, String rspBody) {
		Logger.e(TAG, "onDisLoginOk");
		// Each field is converted with String.valueOf, so every stored value is a String whatever
		// type the map holds.
		String userid = String.valueOf(response.get("userid"));
		final String register_hx_pwd = String.valueOf(response
				.get("register_hx_pwd"));
		String sessionid = String.valueOf(response.get("sessionid"));
		String roleid = String.valueOf(response.get("myrole"));
		SharedPreferencesUtil.saveMyFaceUrl(this, String.valueOf(response.get("faceurl")));
		SharedPreferencesUtil.saveMyUserName(this, String.valueOf(response.get("name")));
		SharedPreferencesUtil.putString(this, CommKey.key_getuserinfo, rspBody);//保存getuserinfo
		Logger.e(TAG, "onDisLoginOk userid:" + userid);
		
		// The cleanup call gets the typed number and runs before saveQdbPhoneNum stores the new
		// session id, user id, password, company code, remember flag and role.
		MyApplication.getInstance().cleanSharePrefInfo(etNumb.getText().toString());
		SharedPreferencesUtil.saveQdbPhoneNum(this, etNumb.getText().toString(), sessionid,
				userid, register_hx_pwd,etPassw.getText().toString(),etCompanyid.getText().toString(),ckRembernumb.isChecked(),roleid);
		// 获取通讯录列表
		MyApplication.getInstance().getPhoneBookFromServer();
		// loginHX is scheduled only when register_hx_pwd is not blank, and it runs through
		// ZWorkThread.postDelayed with a delay argument of 10 instead of being called inline.
		if (!StringUtil.isBlank(register_hx_pwd)) {
			ZWorkThread.postDelayed(new Runnable() {
				@Override
				public void run() {
					MyApplication.getInstance().loginHX(userid, register_hx_pwd);
				}
			}, 10);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		instance = null;
	}
	
	 private void controlKeyboardLayout(final View root, final View scrollToView) {
	        root.getViewTreeObserver().addOnGlobalLayoutListener(
	                new ViewTreeObserver.OnGlobalLayoutListener() {
						@Override
	                    public void onGlobalLayout() {
	                        Rect rect = new Rect();
	                        root.getWindowVisibleDisplayFrame(rect);
	                        // The root view height minus the bottom of the visible frame is the
	                        // part covered by the keyboard; a value above 100 counts as the
	                        // keyboard being shown.
	                        int rootInvisibleHeight = root.getRootView().getHeight() - rect.bottom;
	                        if (rootInvisibleHeight > 100 && !bShow) {
	                            // 软键盘显示：上移布局
	                            Logger.e(TAG, "controlKeyboardLayout if");
	                            int[] location = new int[2];
	                            scrollToView.getLocationInWindow(location);
	                            // Example: a root height of 1920, a visible-frame bottom of 1100,
	                            // and a button top at 1200 with a height of 100 give 1200 + 100 −
	                            // 1100 = 200, so the root scrolls up 200 pixels and the button's
	                            // bottom edge meets the frame's bottom.
	                            int srollHeight = (location[1] + scrollToView.getHeight()) 
	                                    - rect.bottom;
	                            root.scrollTo(0, srollHeight);
	                            bShow=true;
	                        } else if(rootInvisibleHeight < 100){
	                            // 软键盘隐藏：复原
	                            root.scrollTo(0, 0);
	                            bShow=false;
	                        }
	                    }

	                });
	    }

}
