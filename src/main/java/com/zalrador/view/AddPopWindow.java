/*
 * Builds a drop-down popup menu from a layout resource and turns its rows into shortcuts that
 * start other screens from the hosting activity. The constructor inflates the layout as the popup
 * content and keeps the activity. initView then sets the window behaviour and wires every row
 * listener in one pass. showPopupWindow toggles the popup under an anchor view. Two rows, re_black
 * and re_online_service, are hidden at setup, and re_black's listener does nothing.
 */
package com.zalrador.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.zalrador.R;
import com.zalrador.activity.friends.AddFriendsOneActivity;
import com.zalrador.activity.friends.CaptureActivity;
import com.zalrador.message.activity.ChatActivity;
import com.zalrador.message.activity.NewGroupActivity;
import com.zalrador.utils.Logger;
import com.dravetec.my.activity.AddEmployeeActivity;

public class AddPopWindow extends PopupWindow {
	private View conentView;
	String TAG=AddPopWindow.class.getName();
	/**
	 * The hosting activity is the Context for every Intent that the rows start.
	 */
	Activity mActivity=null;
	public AddPopWindow(final Activity act, int resid) {
		// The layout given by resid must define every row id that initView looks up, because each
		// result is cast and given a listener with no null check.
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
		// A background drawable, even a transparent one, is what lets outside touches and the back
		// key dismiss a PopupWindow on older Android versions.
		ColorDrawable dw = new ColorDrawable(Color.TRANSPARENT);// 设置透明
		this.setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.AnimationPreview);// 设置动画效果
		RelativeLayout re_addfriends=(RelativeLayout)conentView.findViewById(R.id.re_addfriends);
		RelativeLayout re_chatroom=(RelativeLayout)conentView.findViewById(R.id.re_chatroom);
		RelativeLayout re_black=(RelativeLayout)conentView.findViewById(R.id.re_black);
		// The row is hidden before its listener is attached, and it still receives an empty
		// listener below.
		re_black.setVisibility(View.GONE);
		RelativeLayout re_saoyisao=(RelativeLayout)conentView.findViewById(R.id.re_saoyisao);
		RelativeLayout re_tel_service=(RelativeLayout)conentView.findViewById(R.id.re_tel_service);
		RelativeLayout re_online_service=(RelativeLayout)conentView.findViewById(R.id.re_online_service);
		re_online_service.setVisibility(View.GONE);
		RelativeLayout re_found_contact=(RelativeLayout)conentView.findViewById(R.id.re_foundcontact);
		
		re_addfriends.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {			
				// Each row starts its screen and then dismisses the popup, so the menu does not
				// stay on top when the user returns.
				mActivity.startActivity(new Intent(mActivity, AddFriendsOneActivity.class));
				dismiss();
			}
		});
		
		re_saoyisao.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {			
				mActivity.startActivity(new Intent(mActivity, CaptureActivity.class));
				dismiss();
			}
		});
		re_chatroom.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {				
				mActivity.startActivity(new Intent(mActivity, NewGroupActivity.class));
				dismiss();
			}
		});
		re_tel_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_DIAL opens the dialer with the number filled in rather than placing the
				// call, so no call permission is needed.
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:4000000000"));
				mActivity.startActivity(intent);
				dismiss();
			}
		});
		re_online_service.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The chat screen receives a fixed userId, a display nickname and chatType 1. This
				// row was set to GONE above, so it cannot be tapped.
				Intent intent = new Intent(mActivity, ChatActivity.class);
				intent.putExtra("userId", "kefu_1");
				intent.putExtra("userNick", "客服系统");
				intent.putExtra("chatType", 1);
				mActivity.startActivity(intent);
				dismiss();
			}
		});
		re_black.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
		
		re_found_contact.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This row dismisses before starting its activity, unlike the others; either order
				// ends with the popup closed.
				dismiss();
				mActivity.startActivity(new Intent(mActivity, AddEmployeeActivity.class));
			}
		});
		
		
	}

	public void showPopupWindow(View parent) {
		// A tap on the anchor while the popup is showing closes it. Otherwise the popup drops down
		// at the anchor's bottom-left with no offset.
		if (!this.isShowing()) {
			this.showAsDropDown(parent, 0, 0);
		} else {
			this.dismiss();
		}
	}
	
}
