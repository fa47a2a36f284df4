/*
 * Shows one person's profile, combining a phone-book row read from SQLite in onCreate with a fresh
 * copy fetched from the server on every onResume. The GET reply arrives on an event-bus subscriber
 * whose tag matches the string passed with the request. That subscriber fills the shared info
 * object, redraws through updateUI and writes the row back to SQLite. updateUI decides from the
 * app's contact list, the login role and the phone_book extra whether the chat or add-friend
 * controls and the edit button show. Deletion goes through a confirmation dialog, then either a
 * server DELETE for employees or a chat-contact removal on a worker thread for friends.
 */
package com.dravetec.ydbg.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMContactManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.activity.friends.AddFriendActivity;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.activity.ChatActivity;
import com.zalrador.message.db.UserDao;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.zalrador.view.EditMorePopWindow;
import com.zalrador.view.RoundImageView;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.EditEmployeeActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.PinYinManager;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class FriendsDetailActivity extends BaseActivity implements View.OnClickListener{

	/**
	 * Shared singleton loader; the display options built in onCreate are passed with each call.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	
	private ImageButton imagebuttonDetailCall;
	private RoundImageView imageviewDetailHead;
	private TextView textviewDetailName;
	private TextView textviewDetail05;
	private TextView textviewDetail06;
	/**
	 * Id of the person shown, taken from the intent; used for the local lookup, the server
	 * request, the contact-list checks and both kinds of deletion.
	 */
	private String userid;
    private LinearLayout chat_btn;
    private Button edit_btn,save_btn,del_btn;
    private ImageButton imagebuttonDetailChat;
    private ImageButton imagebutton_detail_chat03;
	
    String TAG = "FriendsDetailActivity";
    private EditMorePopWindow ePopWindow;
    
	private LinearLayout add_friend_ll;
	
    /**
     * Set on each updateUI from whether userid is a key in the app's contact map; it decides
     * edit_btn visibility for viewers outside the admin branch.
     */
    private boolean isFriend = false;
    /**
     * Filled from info in updateUI and passed as the chat nickname; stays empty until some info
     * has loaded.
     */
    private String userName = "";
	private String phoneBook = "";
	/**
	 * True only when the phone_book extra is exactly "1"; it switches the delete wording and
	 * chooses employee deletion over friend removal.
	 */
	private boolean isPhoneBook = false;
    
	private ImageButton imagebuttonDetailCall02;
	private TextView tv_mobile;
	private TextView tv_mobile_ex;
	private TextView tv_department;
	private TextView tv_rank;
	/**
	 * Profile on screen; starts as the local row, can be null, and is overwritten in place by each
	 * successful server reply.
	 */
	private PhoneBookInfo info;
	private ImageButton imagebuttonDetailChat02;
	private ImageButton imagebutton_detail_msg;
	private ImageButton imagebutton_email;
	private TextView tvAccountPhoneNumber;
	private String loginRole;
	private LinearLayout r_ll;
	private Dialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_friends_detail);
		
		// Images are cached in memory and on disk, rotated by EXIF data and stretched to the
		// view's exact size; an empty URL shows the default avatar.
		options =    new DisplayImageOptions.Builder()
			     .cacheInMemory(true)
			     .cacheOnDisk(true)
			     .considerExifParams(true)
			     .showImageForEmptyUri(R.drawable.default_avatar)
			     .imageScaleType(ImageScaleType.EXACTLY_STRETCHED) 
			     .build();
		
		// Views must be bound before updateUI runs, because it touches them all.
		findViews();
		
		userid = getIntent().getStringExtra(CommKey.key_userid);
		phoneBook = getIntent().getStringExtra("phone_book");
		// A missing extra gives null, which the constant-first equals treats as not "1" without
		// throwing.
		if ("1".equals(phoneBook)) {
			isPhoneBook = true;
		}else{
			isPhoneBook = false;
		}
		// This may be null when no local row exists. updateUI then leaves the profile fields as
		// laid out and only sets the buttons until the server's reply fills them.
		info = SQLiteManager.getInstance().getPhoneBookInfoByID(userid);
		updateUI();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Runs on every resume, so returning from the edit screen refetches and redraws the
		// profile.
		getFriendDtail();
	}
	
	/**
	 * Applies info to the text and image views, skipping that while info is null, then sets the
	 * chat/add controls and the edit buttons. It runs from onCreate and again after each
	 * successful fetch, so each branch sets every visibility it depends on rather than relying on
	 * layout defaults.
	 */
	private void updateUI(){
		if(null != info){
			imageLoader.displayImage(info.getFaceurl(), imageviewDetailHead,options);
			
			userName = info.getUsername();
			textviewDetailName.setText("姓名:" + userName);
			tvAccountPhoneNumber.setText("电话:" + info.getMobile());
			tv_mobile.setText(info.getMobile());
			tv_mobile_ex.setText(info.getMobile_ex1());
			tv_department.setText("部门:" + info.getDepartmentname());
			tv_rank.setText(info.getRank());
			// An empty email hides the mail button and leaves textviewDetail05 unchanged.
			if(StringUtil.isBlank(info.getEmail())){
				imagebutton_email.setVisibility(View.GONE);
			}else{
				imagebutton_email.setVisibility(View.VISIBLE);
				textviewDetail05.setText(info.getEmail());
			}
			textviewDetail06.setText(info.getDesc());
		}
		
		// The contact map is keyed by user id; for example, an id present there shows the chat
		// row, hides add-friend and marks the person as a friend.
		if(MyApplication.getInstance().getContactList().containsKey(userid)){
			imagebuttonDetailChat.setImageResource(R.drawable.btn_chat);
			imagebuttonDetailChat02.setImageResource(R.drawable.btn_chat);
			chat_btn.setVisibility(View.VISIBLE);
			add_friend_ll.setVisibility(View.GONE);
		
			isFriend = true;
		}else{
			imagebuttonDetailChat.setImageResource(R.drawable.found_contact_add_normal);
			imagebuttonDetailChat02.setImageResource(R.drawable.found_contact_add_normal);
			chat_btn.setVisibility(View.GONE);
			add_friend_ll.setVisibility(View.VISIBLE);
			isFriend = false;
		}
		
        loginRole = MyApplication.getInstance().getLoginRole();
        Logger.e(TAG, "onCreate loginRole" + loginRole);
        // Role "1" viewing a phone-book entry gets the edit and save buttons; everyone else sees
        // edit only for a friend, and never save.
        if(loginRole.equals("1") && isPhoneBook){
        	edit_btn.setVisibility(View.VISIBLE);
        	save_btn.setVisibility(View.VISIBLE);
        	r_ll.setVisibility(View.GONE);
        }else{
        	if(isFriend){
        		edit_btn.setVisibility(View.VISIBLE);
        	}else{
        		edit_btn.setVisibility(View.GONE);
        	}
        	save_btn.setVisibility(View.GONE);
        	r_ll.setVisibility(View.GONE);
        }
	}
	
	/**
	 * Builds a GET path with the id as a query parameter, e.g. userid 42 gives "/user/?id=42". The
	 * last argument is the event tag onRspGetPhoneBook subscribes to, so both strings must change
	 * together.
	 */
	public void getFriendDtail() {
		String req = "/user/" + "?id="
				+ userid;
		RequestParams params = new RequestParams();
		HttpUtilQdbEx.getInstance().newGetHttpReq(this, req , params, "/user/FriendsDetailActivity");
	}
	
	@Subscriber(tag = "/user/FriendsDetailActivity")
	public void onRspGetPhoneBook(HttpRspObject obj) {
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspGetFriendsDetail" + Ret + "  Msg:" + Msg);
		if(Integer.parseInt(Ret)  == 0) {
			String json = obj.getRspBody();
			try {
				JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
				// A person with no local row (info null since onCreate) gets a new one from the reply.
				if (null == info) {
					info = new PhoneBookInfo();
				}
				info.set_id(jsonObject.getString("id"));
				info.setbCheck(false);
				info.setDepartmentid(jsonObject.getString("deparidID"));
				info.setDepartmentname(jsonObject.getString("departname"));
				info.setDesc(jsonObject.getString("remark"));
				info.setEmail(jsonObject.getString("email"));
				info.setFaceurl(jsonObject.getString("faceurl"));
				info.setHeader(jsonObject.getString("name"));
				info.setJobno(jsonObject.getString("jobno"));
				info.setMobile(jsonObject.getString("mobileno"));
				info.setMobile_ex1(jsonObject.getString("mobileno"));
				info.setMyrights(jsonObject.getString("myrights"));
				info.setMyrole(jsonObject.getString("myrole"));
				// Full and initial-letter pinyin of the department and the name are stored with
				// the row.
				info.setPy_all_departmentname(PinYinManager.getInstance().getFullPinYin(jsonObject.getString("departname")));
				info.setPy_all_username(PinYinManager.getInstance().getFullPinYin(jsonObject.getString("name")));
				info.setPy_first_departname(PinYinManager.getInstance().getFirstPinYin(jsonObject.getString("departname")));
				info.setPy_first_username(PinYinManager.getInstance().getFirstPinYin(jsonObject.getString("name")));
				info.setRank(jsonObject.getString("rank"));
				info.setSex(jsonObject.getString("sex"));
				info.setUserid(jsonObject.getString("id"));
				info.setUsername(jsonObject.getString("name"));
				// The redraw comes first, then the merged row is persisted so the next onCreate
				// finds it locally.
				updateUI();
				SQLiteManager.getInstance().savePhoneBookInfo(info);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else{
			ToastUtil.showMessage(context, obj.getErrMsg());
		}
	}

	/**
	 * Binds every view and registers this activity as the single click listener; onClick tells the
	 * sources apart by reference comparison.
	 */
	private void findViews(){
		imageviewDetailHead = (RoundImageView) findViewById(R.id.imageview_detail_head);
		textviewDetailName = (TextView) findViewById(R.id.textview_detail_name);
		
		edit_btn = (Button) findViewById(R.id.edit_btn);
		
		chat_btn = (LinearLayout) findViewById(R.id.chat_btn);
		add_friend_ll = (LinearLayout) findViewById(R.id.add_friend_ll);
		r_ll = (LinearLayout) findViewById(R.id.r_ll);
		save_btn = (Button) findViewById(R.id.save_btn);
		
		del_btn = (Button) findViewById(R.id.del_btn);
		
		tvAccountPhoneNumber = (TextView) findViewById(R.id.tv_account_phoneNumber);
		tv_mobile = (TextView) findViewById(R.id.tv_mobile);
		
		
		
		imagebuttonDetailCall = (ImageButton) findViewById(R.id.imagebutton_detail_call);
		imagebutton_detail_msg = (ImageButton) findViewById(R.id.imagebutton_detail_msg);
		
		imagebuttonDetailChat = (ImageButton) findViewById(R.id.imagebutton_detail_chat);
		
		imagebuttonDetailCall02 = (ImageButton) findViewById(R.id.imagebutton_detail_call02);
		imagebuttonDetailChat02 = (ImageButton) findViewById(R.id.imagebutton_detail_chat02);
		imagebutton_detail_chat03 = (ImageButton) findViewById(R.id.imagebutton_detail_chat03);
		imagebutton_email = (ImageButton) findViewById(R.id.imagebutton_email);
		tv_mobile_ex = (TextView) findViewById(R.id.tv_mobile_ex);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_rank = (TextView) findViewById(R.id.tv_rank);

		textviewDetail05 = (TextView) findViewById(R.id.textview_detail_05);
		textviewDetail06 = (TextView) findViewById(R.id.textview_detail_06);
	
        imagebuttonDetailCall.setOnClickListener(this);
        imagebutton_detail_msg.setOnClickListener(this);
        edit_btn.setOnClickListener(this);
        chat_btn.setOnClickListener(this);
        r_ll.setOnClickListener(this);
        add_friend_ll.setOnClickListener(this);
        save_btn.setOnClickListener(this);
        del_btn.setOnClickListener(this);
        imagebuttonDetailChat.setOnClickListener(this);
        
        imagebuttonDetailCall02.setOnClickListener(this);
	    imagebuttonDetailChat02.setOnClickListener(this);
	    imagebutton_detail_chat03.setOnClickListener(this);
	    imagebutton_email.setOnClickListener(this);
	    
	    imageviewDetailHead.setOnClickListener(this);
	}
	
	/**
	 * Dispatches on which stored view was clicked. The chat buttons recheck the contact map at
	 * click time instead of reading isFriend, so a friendship changed since the last redraw still
	 * routes to chat or add-friend correctly.
	 */
	@Override
	public void onClick(View v) {
		if(v == imagebuttonDetailCall){
			makePhoneCall(tv_mobile.getText().toString());
		}else if(v == imagebuttonDetailChat){
			if(MyApplication.getInstance().getContactList().containsKey(userid)){
				gotoChat();
			}else{
				gotoAddFriend();
			}
		}else if(v == imagebuttonDetailCall02){
	    	   makePhoneCall(tv_mobile_ex.getText().toString());
	    }else if(v == imagebuttonDetailChat02){
	        if(MyApplication.getInstance().getContactList().containsKey(userid)){
		    	  gotoChat();
	        }else{
				gotoAddFriend();
			}
	    } else if (v == imageviewDetailHead) {
        	
        } else if (v == imagebutton_detail_msg) { // 发送短信跳转
        	// Opens an SMS composer addressed to the number shown in tv_mobile, with an empty
        	// body.
        	Uri smsToUri = Uri.parse("smsto:"+tv_mobile.getText());
            Intent       intent   = new Intent(Intent.ACTION_SENDTO, smsToUri);
            intent.putExtra("sms_body", "");
            startActivity(intent);         
		}else if(v == imagebutton_detail_chat03){
			// Opens an SMS composer with no recipient and an empty body.
			Uri smsToUri = Uri.parse("smsto:");
	        Intent       intent   = new Intent(Intent.ACTION_SENDTO, smsToUri);
	        intent.putExtra("sms_body", "");
	        startActivity(intent);   
		}else if(v == edit_btn){
			// A new pop-up is built on each click; for an employee it offers delete and edit, for
			// a friend only unfriend.
			ePopWindow = new EditMorePopWindow(this, R.layout.popupwindow_edit_more);
			if(isPhoneBook){
				ePopWindow.getNotify_tv().setText("删除员工");
				ePopWindow.getRe_edit_employee().setVisibility(View.VISIBLE);
			}else{
				ePopWindow.getNotify_tv().setText("解除好友");
				ePopWindow.getRe_edit_employee().setVisibility(View.GONE);
			}
			ePopWindow.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(v == ePopWindow.getRe_del()){
						ePopWindow.dismiss();
						
						delDialog(userid);
				    	
			    	}else if(v == ePopWindow.getRe_edit_employee()){
			    		ePopWindow.dismiss();
    					Intent intent = new Intent(context, EditEmployeeActivity.class);
    					// The current info object goes along as an extra, so PhoneBookInfo has to
    					// be Serializable or Parcelable for putExtra to accept it.
    					intent.putExtra("employee", info);
    					startActivity(intent);
			    	}
				}
			});
			ePopWindow.showPopupWindow(edit_btn);
		}else if(v == chat_btn){
			if(MyApplication.getInstance().getContactList().containsKey(userid)){
				gotoChat();
			}else{
				gotoAddFriend();
			}
		}else if(v == save_btn){
		}else if(v == del_btn){
			delDialog(userid);
		}else if (v == add_friend_ll) {
        	//添加好友
			 if(userid.equals(SharedPreferencesUtil.readUserid(this))){
					ToastUtil.showMessage(this, "不能添加自己为好友");
				}else{
					gotoAddFriend();
				}
		}else if (v == imagebutton_email) {
        	
			// Builds a mailto URI from info's address with a preset subject and body and lets the
			// user pick a mail app through a chooser.
			Uri uri = Uri.parse("mailto:" + info.getEmail());
			Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
			intent.putExtra(Intent.EXTRA_SUBJECT, "这是标题");
			intent.putExtra(Intent.EXTRA_TEXT, "这是内容");
			startActivity(Intent.createChooser(intent, "请选择邮件类应用"));
		}
	}
	
	/**
	 * Shows a confirm dialog whose title and OK action follow isPhoneBook; cancel only dismisses.
	 * The dialog is kept in a field so the anonymous listeners can dismiss it.
	 */
	protected void delDialog(final String _userid) {
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		if(isPhoneBook){
			tv_title.setText("您确定删除该员工?");
		}else{
			tv_title.setText("您确定要解除好友关系?");
		}
		tv_title.setTextSize(16f);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if (isPhoneBook) {
					delUser(_userid);
				}else{
					deleteContact(_userid);
				}
			}
		});
		dialog.show();
	}
	
	/**
	 * Shows the loading overlay, then sends a DELETE whose body is {"id": id}; the reply arrives
	 * at onRspDelEmployee through the "/user/del" tag, which hides the overlay.
	 */
	private void delUser(String delete_userid) {
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
            jObj.put("id", delete_userid);
          	} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newDelHttpReq(this, "/user/", jObj, "/user/del");
	}
	
	@Subscriber(tag = "/user/del")
	private void onRspDelEmployee(HttpRspObject rspObj){
		DialogLoading.getInstance().dimissLoading();
		// On success the local row is removed as well and the screen closes; on failure the screen
		// stays open and shows the server's message.
		if(rspObj.getStatus().equals("0")){
			Logger.e(TAG,"onRspEditEmployee:" + rspObj.getRspObj());
			SQLiteManager.getInstance().deletePhoneBookInfoByID(userid);
			ToastUtil.showMessage(this, rspObj.getErrMsg());
			finish();
		} else{
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}
	
	private void gotoChat(){
		// Chatting with one's own id is refused before any intent is built.
		if(userid.equals(SharedPreferencesUtil.readUserid(this))){
			Toast.makeText(getApplicationContext(), "不能和自己聊天。。", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent =new Intent();
		intent.putExtra("userId", userid);
		intent.putExtra("userNick", userName);
		intent.setClass(FriendsDetailActivity.this, ChatActivity.class);
		startActivity(intent);
	}
	
	private void gotoAddFriend(){
		Intent intent =new Intent(this, AddFriendActivity.class);
		intent.putExtra("userid", userid);
		startActivity(intent);
		// Plays the open animation for the incoming screen and none for this one.
		overridePendingTransition(R.anim.activity_open,0);
	}
	
	private void makePhoneCall(String mobileno){
		// ACTION_DIAL puts the number into the dialer without placing the call.
		Intent phoneCall = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+mobileno));
		phoneCall.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		FriendsDetailActivity.this.startActivity(phoneCall);
	}
	public void back(View view){
		finish();
	}
	/**
	 * On a worker thread, removes the friend from the chat service, the local contact table and
	 * the in-memory contact map, then returns to the UI thread to hide the overlay and close. Both
	 * outcomes close the screen; on failure a toast appends the exception message to the localized
	 * failure text.
	 */
	public void deleteContact(final String _userId){
		// The strings are read on the UI thread before the worker starts, and the inner classes
		// can use them because they are final.
		final String deleteFailed = getResources().getString(R.string.Delete_failed);
		final String deleting = "正在删除...";
		DialogLoading.getInstance().showLoading(this, deleting, false);
		new Thread(new Runnable() {
			public void run() {
				try {
			        EMContactManager.getInstance().deleteContact(_userId);
			        UserDao dao = new UserDao(FriendsDetailActivity.this);
			        dao.deleteContact(userid);
			        MyApplication.getInstance().getContactList().remove(_userId);
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							finish();
                        }
                    });

				} catch (final Exception e) {
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							finish();
							Toast.makeText(FriendsDetailActivity.this, deleteFailed + e.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    });
				}
			}
		}).start();
	}
}
