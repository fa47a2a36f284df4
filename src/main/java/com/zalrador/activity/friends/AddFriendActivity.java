/*
 * Lets the user send a friend request to the account passed in the "userid" extra, with an
 * editable verification message prefilled from the saved user name. On the send button, addContact
 * first turns away a blank id, the user's own id and an id already in the contact list, with a
 * separate message when that contact is blacklisted; each refusal starts the AlertDialog activity
 * with a "msg" extra. Otherwise it shows the loading dialog and builds the request text on a
 * background thread before calling EMContactManager.addContact. Success and failure both return to
 * the UI thread to dismiss the loading dialog and show a toast, and only success finishes the
 * activity.
 */
package com.zalrador.activity.friends;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Selection;
import android.text.Spannable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.message.activity.AlertDialog;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;

/** 
 * 添加好友页面
 */
public class AddFriendActivity extends BaseActivity implements View.OnClickListener{
	private EditText remark_et;
	
	private Button send_btn;
	private String userid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend);
		initView();
	}

	private void initView(){
		send_btn = (Button) findViewById(R.id.send_btn);
		remark_et = (EditText) findViewById(R.id.remark_et);
		send_btn.setOnClickListener(this);
		// The id comes from the launching intent and may be null; addContact reports a null or
		// blank id as an empty account.
		userid = getIntent().getStringExtra("userid");
		//获取自己的名字
		Logger.e(TAG, "initView name:"+SharedPreferencesUtil.getMyUserName(context));
		remark_et.setText("我是"+SharedPreferencesUtil.getMyUserName(context));
		CharSequence text = remark_et.getText();
		// Moves the cursor after the prefilled text so typing appends to it; this is done only
		// when the EditText returns a Spannable.
		if ((text instanceof Spannable)) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}
	
	public void back(View view) {
		this.finish();
		// Passing 0 as the enter animation and activity_close as the exit animation plays only the
		// closing animation.
		overridePendingTransition(0, R.anim.activity_close);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.send_btn){
			String reason = String.valueOf(remark_et.getText());
			addContact(userid,reason);
		}
	}
	
	/**
	 * 添加contact
	 * 
	 */
	private void addContact(String userid,String reason) {
		if (StringUtil.isBlank(userid)) {
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "账号不能为空"));
			return;
		}
		if (MyApplication.getInstance().getUserName() != null
				&& MyApplication.getInstance().getUserName().equals(userid)) {
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "不能添加自己"));
			return;
		}

		if (MyApplication.getInstance().getContactList() != null
				&& MyApplication.getInstance().getContactList().containsKey(userid)) {
			// 已是好友，判断是否在黑名单中
			if (EMContactManager.getInstance().getBlackListUsernames() != null
					&& EMContactManager.getInstance().getBlackListUsernames().contains(userid)) {
				startActivity(new Intent(this, AlertDialog.class).putExtra("msg",
						"此用户已是你好友(被拉黑状态)，从黑名单列表中移出即可"));
				return;
			}
			startActivity(new Intent(this, AlertDialog.class).putExtra("msg", "该好友已存在列表"));
			return;
		}
		//发送验证信息需要在异步中进行
		DialogLoading.getInstance().showLoading(this);
		new Thread(new Runnable() {
			public void run() {
				try {
					//可以在此处发送自定义验证信息
					//name66split88faceurl66split88time66split88remark
					//标识从本地读取，没标识先用电话号代替
					String name = SharedPreferencesUtil.getMyUserName(AddFriendActivity.this);
					String avatar = SharedPreferencesUtil.getMyFaceUrl(AddFriendActivity.this);
					long time = System.currentTimeMillis();
					// The captured parameter cannot be reassigned inside the anonymous class, so a
					// local copy takes the default text when the message is blank.
					String myreason_temp = reason;
					if(StringUtil.isBlank(reason)){
						myreason_temp = "请求加你为好友";
					}
					// A blank stored name falls back to the saved phone number.
					if(StringUtil.isBlank(name)){
						name = SharedPreferencesUtil.readPhoneNum(AddFriendActivity.this);
					}
					// The four fields are joined with the fixed separator in the order name,
					// avatar, time in milliseconds, message; for example name "A", avatar "u",
					// time 1000 and message "hi" give "A66split88u66split88100066split88hi".
					String reasonEnd = name+"66split88"+avatar+"66split88"+String.valueOf(time)+"66split88"+myreason_temp;
					EMContactManager.getInstance().addContact(userid, reasonEnd);
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							@SuppressLint("ShowToast") 
							Toast succ = Toast.makeText(getApplicationContext(), "发送请求成功,等待对方验证",Toast.LENGTH_SHORT);
							succ.show();
							finish();
						}
					});
				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							Logger.e(TAG, "请求添加好友失败:" + e.getMessage());
							Toast.makeText(AddFriendActivity.this, "请求添加好友失败!", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}).start();

	}
}
