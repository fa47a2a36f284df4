/*
 * Base for activities that registers each instance with the EventBus and the AppManager's activity
 * list in onCreate and removes it from both in onDestroy. It also offers toast, keyboard-hiding
 * and network-check helpers to subclasses.
 */
package com.zalrador.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zalrador.R;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.utils.AppManager;

import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;

/** The screens' base: on the EventBus and in AppManager while it lives. */
public class BaseActivity extends Activity {
	protected String TAG = getClass().getSimpleName();
	protected Context context;
	protected MessageConverter converter = new JsonMessageConverter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Registering here means every subclass gets bus events from creation on, with no code of
		// its own.
		EventBus.getDefault().register(this);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy so that no bus event reaches an activity being
		// destroyed.
		EventBus.getDefault().unregister(this);
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public void myToast(String msg) {
		ToastUtil.showMessage(this, msg);
	}

	public void myToast(int resId) {
		ToastUtil.showMessage(this, resId);
	}

	public void hideKeyboard() {
		View focus = getCurrentFocus();
		// With no focused view there is no window token to close the keyboard from, so nothing
		// happens.
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Whether the network is there; else says so. */
	public boolean bShowNetWorkOk() {
		if (NetWorkTool.isNetworkAvailable(this)) {
			return true;
		}
		ToastUtil.showMessage(this, R.string.net_err);
		return false;
	}
}
