/*
 * Drop-down popup with a delete row, an edit row and a text view that callers can reach. Unlike
 * AddPopWindow, it attaches no behaviour itself. The caller passes one shared listener through
 * setOnClickListener, tells the rows apart with the getters and toggles the popup with
 * showPopupWindow.
 */
package com.zalrador.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.utils.Logger;

public class EditMorePopWindow extends PopupWindow {
	private View conentView;
	String TAG = EditMorePopWindow.class.getName();
	Activity mActivity = null;
	private RelativeLayout re_del;// 删除好友
	private RelativeLayout re_edit_employee;// 编辑公司交友
	private TextView notify_tv;

	public EditMorePopWindow(Activity act, int resid) {
		// The layout given by resid must define re_del, re_edit_employee and notify_tv, because
		// initView casts each result directly.
		super(LayoutInflater.from(act).inflate(resid, null), LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		Logger.e(TAG, "AddPopWindow:" + act);
		mActivity = act;
		initView();
	}

	private void initView() {
		conentView = this.getContentView();
		this.setWidth(LayoutParams.WRAP_CONTENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);// 让PopupWindow获取焦点,只有获取焦点后，上方OutSideTouch才有效
		this.setOutsideTouchable(true);// PopupWindow框以外区域设置可以相应单击和触摸
		this.update();// 刷新状态
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);// 设置透明
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);// 设置动画效果
		re_del = (RelativeLayout) conentView.findViewById(R.id.re_del);
		re_edit_employee = (RelativeLayout) conentView.findViewById(R.id.re_edit_employee);
		notify_tv = (TextView) conentView.findViewById(R.id.notify_tv);
	}

	/**
	 * One listener serves both rows, so it should compare the clicked view with getRe_del or
	 * getRe_edit_employee. Dismissing the popup is left to that listener.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		re_del.setOnClickListener(listener);// 删除好友
		re_edit_employee.setOnClickListener(listener);// 编辑好友
	}

	public TextView getNotify_tv() {
		return notify_tv;
	}

	/**
	 * Replaces only the stored reference; the view inside the popup layout stays as it was.
	 */
	public void setNotify_tv(TextView notify_tv) {
		this.notify_tv = notify_tv;
	}

	public RelativeLayout getRe_del() {
		return re_del;
	}

	public RelativeLayout getRe_edit_employee() {
		return re_edit_employee;
	}

	public void showPopupWindow(View parent) {
		// A second call while the popup is showing hides it, so one anchor click handler can open
		// and close the menu.
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
