/*
 * Handles the text decoded from a QR code, passed in the "msg" extra. Text containing the friend
 * marker opens the friend detail screen with the rest of the text as the user id. Any other
 * non-blank text opens the meeting sign-in detail as a member id. Both cases close this screen.
 */
package com.zalrador.activity.friends;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.utils.StringUtil;
import com.dravetec.meeting.manager.MeetingSignDetailActivity;
import com.dravetec.ydbg.activity.FriendsDetailActivity;

/**
 * 解析二维码的显示结果界面
 */
public class CaptureResultActivity extends BaseActivity {

	private TextView txt1;
	private LinearLayout imagebutton_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_capture_result);
		initView();
		initIntent();
	}
	
	private void initView() {
		txt1 = (TextView) findViewById(R.id.txt1);
		imagebutton_back = (LinearLayout) findViewById(R.id.imagebutton_back);
		imagebutton_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
	}
	
	private void initIntent(){
		Bundle bundle = getIntent().getExtras();
		if(bundle != null && !StringUtil.isBlank(bundle.getString("msg"))){
			if(bundle.getString("msg").contains("qrcode_makefrends")){
				// replace removes every occurrence of the marker: "qrcode_makefrends42" gives user
				// id "42".
				String userId = bundle.getString("msg").replace("qrcode_makefrends", "");
				Intent intent = new Intent(this,FriendsDetailActivity.class);
				intent.putExtra(CommKey.key_userid, userId);
				startActivity(intent);
				finish();
			}else{
				String memberId = bundle.getString("msg");
				Intent intent = new Intent(this,MeetingSignDetailActivity.class);
				intent.putExtra("capture_memberid", memberId);
				startActivity(intent);
				finish();
			}
		}
		// Runs even after a redirect, because finish only schedules the close; with a blank msg
		// this is the only visible effect.
		if(bundle != null){
			txt1.setText(bundle.getString("msg"));	
		}
	}
	
	
}
