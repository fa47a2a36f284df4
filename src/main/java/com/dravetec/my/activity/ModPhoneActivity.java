/*
 * Changes the account's phone number in two server steps. onClick checks the new number and
 * requests a code from "/mobileno/change/vericode/", then onBtnOK posts the code, the stored old
 * number and the new number to "/mobileno/change/". Replies come back to the two @Subscriber
 * methods whose tags equal the request tags. A successful code request starts a TimeCount
 * countdown that disables the code button, and a successful change logs the user out and finishes
 * all activities.
 */
package com.dravetec.my.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.AppManager;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/***
 * 修改手机号码
 *
 */
public class ModPhoneActivity extends BaseActivity implements View.OnClickListener {
    private EditText tv_phone;//新的手机号码
    private EditText editview_login_authcode;//验证码
    private Button button_login_getcode;//获取验证码按钮
    private TimeCount time;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_modphone);
        initView();
        // The countdown runs 60000 ms in 1000 ms steps; time must exist before any code reply
        // arrives, since onRspGetVCode starts it and onDestroy cancels it.
        time = new TimeCount(60000, 1000);
    }

    private void initView() {
        button_login_getcode = (Button) findViewById(R.id.button_login_getcode);
        tv_phone = (EditText) findViewById(R.id.tv_phone);
        editview_login_authcode = (EditText) findViewById(R.id.editview_login_authcode);
        button_login_getcode.setOnClickListener(this);
    }

    public void onBtnOK(View v) {
        if (StringUtil.isBlank(tv_phone.getText().toString().trim())) {
            Toast.makeText(getApplicationContext(), "请输入您的手机号", Toast.LENGTH_LONG)
                    .show();
        } else if (StringUtil.isBlank(editview_login_authcode.getText().toString()
                .trim())) {
            Toast.makeText(getApplicationContext(), "请输入手机验证码", Toast.LENGTH_LONG).show();
        } else {
            // The old number is read with readPhoneNum, the same call LoginActivity uses to refill
            // its number field, not taken from this screen.
            modifyMobileNo(editview_login_authcode.getText().toString().trim(), SharedPreferencesUtil.readPhoneNum(context)
                    , tv_phone.getText().toString().trim());
        }
    }

    /**
     * 请求验证码
     */
    public void onGetCode() {
        DialogLoading.getInstance().showLoading(this);
        RequestParams params = new RequestParams();
        // The new number goes in the query string while params stays empty; the path without the
        // query also serves as the reply tag.
        HttpUtilQdbEx
                .getInstance()
                .newGetHttpReq(
                        context, "/mobileno/change/vericode/"+"?mobileno="+tv_phone.getText().toString().trim(),
                        params, "/mobileno/change/vericode/");
    }

    /***
     * 获取验证码
     *
     * @param obj
     */
    @Subscriber(tag = "/mobileno/change/vericode/")
    private void onRspGetVCode(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, Ret + "  Msg:" + Msg);
        // The countdown starts only on status 0, so after a failed request the button stays usable
        // for another try.
        if (Integer.parseInt(Ret) == 0) {
            time.start();
            ToastUtil.showMessage(this, Msg);
        } else {
            ToastUtil.showMessage(this, Msg);
        }
    }

    private void modifyMobileNo(String vericode,String oldmobile,String newmobile) {
        DialogLoading.getInstance().showLoading(this);
        JSONObject jObj = new JSONObject();
        try {
            jObj.put("vericode", vericode);
            jObj.put("oldmobileno", oldmobile);
            jObj.put("newmobileno", newmobile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/mobileno/change/", jObj, "/mobileno/change/");
    }

    @Subscriber(tag = "/mobileno/change/")
    private void onRspModPhone(HttpRspObject obj) {
        DialogLoading.getInstance().dimissLoading();
        String Ret = obj.getStatus();
        String Msg = obj.getErrMsg();
        Logger.e(TAG, "onRspModPhone" + Ret + "  Msg:" + Msg);
        if (Integer.parseInt(Ret) == 0) {
            ToastUtil.showMessage(this, Msg);
            // On success the stored user id is removed, logout runs, and all open activities are
            // finished, including this one.
            SharedPreferencesUtil.delUserID(this);
            //登出
            MyApplication.getInstance().logout(null);
            AppManager.getAppManager().finishAllActivity();
        } else {
            ToastUtil.showMessage(this, Msg);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks that would otherwise keep changing the button after the
        // screen is gone.
        time.cancel();
    }

    public void back(View v) {
        this.finish();
    }

	@Override
	public void onClick(View v) {
		// Only the code button is handled here; the number must be non-blank and pass isMobileNum
		// before a code is requested.
		if(v==button_login_getcode){
		if (StringUtil.isBlank(tv_phone.getText().toString().trim())){
			myToast("请输入您的手机号");
			return;
		} else if (!StringUtil.isMobileNum(tv_phone.getText().toString().trim())) {
			myToast("您输入的手机号格式有误");
			return;
		} else {
			onGetCode();
		}
	}
	}
	
	 /* 定义一个倒计时的内部类 */
    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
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
            // Both clickable and enabled are cleared on every tick, so taps are refused until
            // onFinish restores them.
            button_login_getcode.setClickable(false);
            button_login_getcode.setBackgroundResource(R.drawable.btn_code_gray);
            // Integer division drops the remainder; for example, 42700 ms left gives 42, shown as
            // "42秒".
            long time = millisUntilFinished / 1000;
            button_login_getcode.setText(time + "秒");
            button_login_getcode.setEnabled(false);
        }
    }
}
