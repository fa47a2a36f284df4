/*
 * Searches for a user by mobile number and shows the result next to a button whose state reflects
 * the relationship with that user. Typing in the numeric query box reveals a search row that
 * echoes the text. Tapping the row saves the text into a comma-separated history in
 * SharedPreferences, hides the keyboard and sends a GET request through HttpUtilQdbEx tagged
 * "/user/AddFriendsActivity". The response arrives through EventBus at updateSearchUserList, which
 * works because the activity registers in onCreate and unregisters in onDestroy. That handler
 * fills in the avatar and name and stores the found id in userid; the indicator button then opens
 * AddFriendActivity with that id. The same history feeds the autocomplete list, which is capped at
 * ten entries.
 */
package com.zalrador.activity.friends;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.utils.GetUserInfo;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class AddFriendsActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Name of the preferences file and the key under which the search history string is kept.
	 */
	public static final String CONFIG_FILES = "config_files";
	public static final String HISTORY = "history";
	
	private LinearLayout ll_user;
	private ImageButton search_clear;
	private ImageView avatar_img;
	private Button indicator;
	private AutoCompleteTextView query;
	private String userid;
	private TextView nickName_tv;
	private String nickName;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	/**
	 * Assigned only when the keyboard timer fires, so hideInput does nothing before that.
	 */
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		options = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.showImageForEmptyUri(R.drawable.default_avatar)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
		.build();
		setContentView(R.layout.activity_addfriends);
		initView();
	}
	
	private void initView(){
		final RelativeLayout re_search = (RelativeLayout) findViewById(R.id.re_search);
		re_search.setOnClickListener(this);
		final TextView tv_search = (TextView) re_search.findViewById(R.id.tv_search);
		query = (AutoCompleteTextView) findViewById(R.id.query);
		query.setInputType(InputType.TYPE_CLASS_NUMBER);
		search_clear = (ImageButton) findViewById(R.id.search_clear);
		search_clear.setOnClickListener(this);
		query.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Non-empty text shows the search row with the trimmed text; empty text hides both
				// the row and the clear button.
				if(s.length()>0){
					re_search.setVisibility(View.VISIBLE);
					search_clear.setVisibility(View.VISIBLE);
					tv_search.setText(query.getText().toString().trim());
				}else{
					re_search.setVisibility(View.GONE);
					search_clear.setVisibility(View.GONE);
					tv_search.setText("");
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		ll_user = (LinearLayout)findViewById(R.id.ll_user);
		indicator = (Button) findViewById(R.id.indicator);
		nickName_tv = (TextView) findViewById(R.id.nickName_tv);
		indicator.setOnClickListener(this);
		avatar_img = (ImageView) findViewById(R.id.avatar_img);
		query = (AutoCompleteTextView) findViewById(R.id.query);
		initAutoComplete(HISTORY, query);
		showInput();
	}
	
	/**
	 * 显示键盘
	 */
	private void showInput(){
		query.requestFocus();
		// Forces the soft keyboard 300 ms after focus is requested; the task runs on the Timer's
		// own thread, not the UI thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(query, InputMethodManager.SHOW_FORCED);
			}
		}, 300);
	}
	
	/**
	 * 隐藏键盘
	 */
	private void hideInput(){
		if(imm != null){
			imm.hideSoftInputFromWindow(query.getWindowToken(), 0);
		}
	}
	
	/**
	 * 自动填充
	 * @param field
	 * @param auto
	 */
	private void initAutoComplete(String field,AutoCompleteTextView auto) {
		SharedPreferences sp = getSharedPreferences(CONFIG_FILES, Context.MODE_PRIVATE);
		String longhistory = sp.getString(HISTORY, "");
		// For example "139,138," splits into "139" and "138", because String.split drops trailing
		// empty strings; an empty preference gives one empty entry.
		String[] hisArrays = longhistory.split(",");
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,R.layout.item_addfriends_list,hisArrays);
		// With more than ten entries only the first ten are offered, and these are the newest
		// because saveHistory prepends.
		if(hisArrays.length > 10){
			String[] newArrays = new String[10];
			System.arraycopy(hisArrays, 0, newArrays, 0, 10);
			adapter = new ArrayAdapter<String>(this,R.layout.item_addfriends_list,newArrays);
		}
		auto.setAdapter(adapter);
		// A threshold of 1 shows suggestions after the first typed character.
		auto.setThreshold(1);
	}
	
	public void back(View view) {
		hideInput();
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.search_clear){
			query.setText("");
			ll_user.setVisibility(View.GONE);
		}else if(v.getId()==R.id.re_search){
			// History is saved on every tap of the search row, but the request is sent only for
			// non-blank trimmed text.
			saveHistory(HISTORY, query);
			final String content = query.getText().toString().trim();
			if(!StringUtil.isBlank(content)){
				hideInput();
				getUserID(content);
			}
		}else if(v.getId() == R.id.indicator){
			hideInput();
			Intent intent = new Intent(this, AddFriendActivity.class);
			// Carries the id from the last successful search response.
			intent.putExtra("userid", userid);
			startActivity(intent);
			overridePendingTransition(R.anim.activity_open, 0);
		}
	}

	/**
	 * 保存搜索框历史
	 * @param field
	 * @param queryView
	 */
	private void saveHistory(String field, AutoCompleteTextView queryView) {
		String text = queryView.getText().toString();
		SharedPreferences sp = getSharedPreferences(CONFIG_FILES, Context.MODE_PRIVATE);
		String longhistory = sp.getString(field, "");
		// An entry is added only when the text followed by a comma does not already occur in the
		// stored string; new entries go to the front, so saving 138 into "139," stores "138,139,".
		if (!longhistory.contains(text + ",")) {
			StringBuilder sb = new StringBuilder(longhistory);
			sb.insert(0, text + ",");
			// commit writes synchronously, so the autocomplete list rebuilt on the next line reads
			// the new string.
			sp.edit().putString("history", sb.toString()).commit();
			initAutoComplete(AddFriendsActivity.HISTORY, queryView);
		}
	}
	
	private void getUserID(String content){
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		// The query goes into the path as mobileno; the last argument is the EventBus tag under
		// which the response is posted to updateSearchUserList.
		HttpUtilQdbEx.getInstance().newGetHttpReq(context, "/user/?mobileno="+content, params, "/user/AddFriendsActivity");
	}
	/**
	 * Dismisses the loading dialog shown by getUserID before anything else; status "0" means
	 * success, and any other status shows the server's error message.
	 */
	@Subscriber(tag = "/user/AddFriendsActivity")
	private void updateSearchUserList(final HttpRspObject rspObj){
			DialogLoading.getInstance().dimissLoading();	
			String status = rspObj.getStatus();
			String rspBody = rspObj.getRspBody();
			Logger.e(TAG, "updateServerInfo status:"+status+"   msg:"+rspObj.getErrMsg());
			if (status.equals("0")) {
				try {
					JSONObject jsonObject = new JSONObject(rspBody).getJSONObject("data");
					Logger.e(TAG, "updateSearchUserList:"+jsonObject.toString());
					// A missing "id", "name" or "faceurl" throws a JSONException. It is caught
					// below, where the result panel is hidden.
					userid = String.valueOf(jsonObject.getInt("id"));
					if(userid == null){
						Logger.e(TAG, "返回结果成功但无数据");
						ToastUtil.showMessage(this, "未搜索到该用户信息");
					}else{
						nickName = String.valueOf(jsonObject.getString("name"));
						ll_user.setVisibility(View.VISIBLE);
						imageLoader.displayImage(String.valueOf(jsonObject.getString("faceurl")), avatar_img, options);
						hideKeyboard();
						// A result that is the user's own account hides the button and shows the
						// nickname, or the id when the nickname is blank.
						if (MyApplication.getInstance().getUserName() != null&& MyApplication.getInstance().getUserName().equals(userid)) {
							indicator.setVisibility(View.GONE);
							if(StringUtil.isBlank(nickName)){
								nickName_tv.setText(userid);
							}else{
								nickName_tv.setText(nickName);
							}
						}else if (MyApplication.getInstance().getContactList() != null&& MyApplication.getInstance().getContactList().containsKey(userid)) {
							// 判断是否已经加入黑名单
							if (EMContactManager.getInstance().getBlackListUsernames() != null&& EMContactManager.getInstance().getBlackListUsernames().contains(userid)) {
								nickName_tv.setText(GetUserInfo.getRemark(context, userid));
								indicator.setBackgroundResource(R.drawable.btn_code_gray);
								indicator.setText("已拉黑");
								indicator.setClickable(false);
								indicator.setVisibility(View.VISIBLE);
								return;
							}
							nickName_tv.setText(GetUserInfo.getRemark(context, userid));
							indicator.setBackgroundResource(R.drawable.btn_code_gray);
							indicator.setText("已添加");
							indicator.setClickable(false);
							indicator.setVisibility(View.VISIBLE);
						} else {
							// The same button is reused across searches, so this branch restores
							// the background, text and clickability that an earlier result may
							// have changed.
							indicator.setBackgroundResource(R.drawable.btn_login_normal);
							indicator.setText("添加好友");
							indicator.setClickable(true);
							indicator.setVisibility(View.VISIBLE);
							if(StringUtil.isBlank(nickName)){
								nickName_tv.setText(userid);
							}else{
								nickName_tv.setText(nickName);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					ll_user.setVisibility(View.GONE);
					ToastUtil.showMessage(this, "未搜索到该用户信息");
				}	
			} else { // 错误
				ToastUtil.showMessage(this, rspObj.getErrMsg());
			}
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters before super.onDestroy so no further responses reach this finished activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
