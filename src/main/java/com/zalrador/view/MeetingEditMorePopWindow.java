/*
 * Drop-down popup with four meeting action rows: meeting members, attendees, meeting state and
 * delete. Window setup is the same as in EditMorePopWindow. The caller supplies one listener for
 * all four rows through setOnClickListener, finds the clicked row by comparing it with the getters
 * and opens or closes the popup with showPopupWindow.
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

import com.zalrador.R;
import com.zalrador.utils.Logger;

public class MeetingEditMorePopWindow extends PopupWindow {
	private View conentView;
	String TAG = MeetingEditMorePopWindow.class.getName();
	Activity mActivity = null;
	private RelativeLayout re_set_meeting_member;// 设置会议与会人
	private RelativeLayout re_set_conference_member;// 设置参会人员
	private RelativeLayout re_set_meeting_state;// 设置会议状态
	private RelativeLayout re_del_meeting;// 删除会议

	public MeetingEditMorePopWindow(Activity act, int resid) {
		// The layout given by resid must define all four row ids; each is looked up once in
		// initView and cast to RelativeLayout.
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
		re_set_meeting_member = (RelativeLayout) conentView.findViewById(R.id.re_set_meeting_member);
		re_set_conference_member = (RelativeLayout) conentView.findViewById(R.id.re_set_conference_member);
		re_set_meeting_state = (RelativeLayout) conentView.findViewById(R.id.re_set_meeting_state);
		re_del_meeting = (RelativeLayout) conentView.findViewById(R.id.re_del_meeting);
	}

	/**
	 * The rows react to taps only after this call; passing null clears their listeners. The popup
	 * is not dismissed here, so the listener must close it if needed.
	 */
	public void setOnClickListener(View.OnClickListener listener) {
		re_set_meeting_member.setOnClickListener(listener);
		re_set_conference_member.setOnClickListener(listener);
		re_set_meeting_state.setOnClickListener(listener);
		re_del_meeting.setOnClickListener(listener);
	}

	/**
	 * Getters expose the rows so a shared listener can tell which one was clicked by identity.
	 */
	public RelativeLayout getRe_set_meeting_member() {
		return re_set_meeting_member;
	}

	public RelativeLayout getRe_set_conference_member() {
		return re_set_conference_member;
	}

	public RelativeLayout getRe_set_meeting_state() {
		return re_set_meeting_state;
	}

	public RelativeLayout getRe_del_meeting() {
		return re_del_meeting;
	}

	public void showPopupWindow(View parent) {
		// When the popup is hidden, it drops down under the anchor with no offset. Calling again
		// while it shows closes it.
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
}
