/*
 * Shows and edits the staff list of one meeting, drawn as a grid of avatars followed by two fixed
 * control cells. onCreate reads the meeting id and name from the intent, loads the local phone
 * book and sends a GET. onRspGet matches the returned staff IDs against phone book entries to
 * rebuild members, which GridAdapter renders. Deleting sends one DELETE per user and then fetches
 * again, picked contacts arrive through the "updateselflag" event, and Save posts every member's
 * user ID. Each request names a reply tag that must equal the @Subscriber tag of the method that
 * handles its reply.
 */
package com.dravetec.meeting.manager;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.Logger;
import com.zalrador.widget.ExpandGridView;
import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

//会议成员管理
public class ConferenceMemberActivity extends  BaseActivity implements View.OnClickListener {
		
	private ExpandGridView gridview;
	private GridAdapter adapter;

	/**
	 * Loaded once in onCreate with empty filters and used only to turn server staff IDs into
	 * displayable entries; a staff ID with no match here is not shown.
	 */
	private List<PhoneBookInfo> phoneBookList; //通讯录列表
	/**
	 * The list the grid shows; it is cleared and refilled by onRspGet and replaced as a whole by
	 * updateSelData_PhoneBook, so other code must not keep an old reference to it.
	 */
	private List<PhoneBookInfo> members;//所有会议成员
	private Button save_btn;
	private int meetingId ;
	private String meeting_name;
	private TextView meeting_name_tv;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_add_conference_member);
		
		// Every avatar state (loading, failed, empty URI) falls back to the default avatar, so a
		// member without a face URL still gets an image.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_avatar) // 设置图片在下载期间显示的图片
				.showImageOnFail(R.drawable.default_avatar) // 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true) // 设置下载的图片是否缓存在内存中
				.cacheOnDisk(true) // 设置下载的图片是否缓存在SD卡中
				.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
					.showImageForEmptyUri(R.drawable.default_avatar)
					.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build();// 构建完成

		gridview = (ExpandGridView) findViewById(R.id.gridview);
		
		meeting_name_tv = (TextView) findViewById(R.id.meeting_name_tv);
		members = new ArrayList<PhoneBookInfo>();
		// The adapter holds this same list instance, so later clear/add calls on members show up
		// after notifyDataSetChanged.
		adapter = new GridAdapter(ConferenceMemberActivity.this, R.layout.grid, members);

		gridview.setAdapter(adapter);		
		
		save_btn = (Button) findViewById(R.id.save_btn);
		save_btn.setOnClickListener(this);
		
		// getExtras() must be non-null, and the caller must supply "meeting_id" and
		// "meeting_name"; MeetingDetailActivity puts both.
		meetingId = getIntent().getExtras().getInt("meeting_id");
		meeting_name = getIntent().getExtras().getString("meeting_name");
		meeting_name_tv.setText(meeting_name);
		
		// The phone book must be loaded before initData, because the GET reply is matched against
		// it.
		phoneBookList = SQLiteManager.getInstance().getPhoneBookList("", "");
		initData();
		
		
		// 按下时退出删除模式
		gridview.setOnTouchListener(new View.OnTouchListener() {
			// A press on the grid while in delete mode leaves that mode and redraws the cells; the
			// event is consumed only in that case, so normal presses still reach the cells.
			public boolean onTouch(View v, MotionEvent event){
				boolean ret=false;
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:					
					if (adapter.isInDeleteMode) {
						adapter.isInDeleteMode = false;
						adapter.notifyDataSetChanged();
						ret=true;
					}				
					break;
				}
				return ret;
			}
		});
		
	}

	private void initData() {
		doGet();
	}

	/**
	 * 返回
	 * @param view
	 */
	public void back(View view) {
		finish();
	}	
	
	/*
	 * 设置选中人员标志
	 */
	@Subscriber(tag = "updateselflag")
	public void updateSelData_PhoneBook(List<PhoneBookInfo> listData) {
    	Logger.e(TAG, "updateSelData_PhoneBook:" + (listData==null?0:listData.size()));
    	if(listData!=null){
	    	members = listData; 
	    	adapter.setListData(members);
			adapter.notifyDataSetChanged();
    	}
    }
	
	@Override
	public void onClick(View v) {
		if(v==save_btn){
			// Saving needs at least one member; an empty list only shows a prompt and sends
			// nothing.
			if(members!=null && members.size()>0){
				doSave();
			}else{
				ToastUtil.showMessage(ConferenceMemberActivity.this, "请先添加会务人员");
			}
		}
	}	

	//=============================================================//

	/**
	 * 保存会务人员
	 */
	private void doSave() {
		
		DialogLoading.getInstance().showLoading(ConferenceMemberActivity.this);
		// 提交json数据
		JSONObject jObj = new JSONObject();
		try {
			JSONArray jarry = new JSONArray();
			for(int i=0;i<members.size();i++){
				// Each userid must parse as an int; a non-numeric one throws
				// NumberFormatException, which the JSONException catch does not handle.
				jarry.put(Integer.parseInt(members.get(i).getUserid()));
			}
			jObj.put("meetingid", meetingId);
			jObj.put("staffsid", jarry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The reply tag "/meeting/staff/" routes the response to onRspSave.
		HttpUtilQdbEx.getInstance().newPostHttpReq(ConferenceMemberActivity.this, "/meeting/staff/", jObj, "/meeting/staff/");
	
	}
	
	@Subscriber(tag = "/meeting/staff/")
	private void onRspSave(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspSave" + Ret + "  Msg:" + Msg);
		// The status string is parsed as an int; 0 means success and closes the screen, any other
		// value shows the server message and keeps the screen open.
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(ConferenceMemberActivity.this, Msg);
			finish();
		} else {
			ToastUtil.showMessage(ConferenceMemberActivity.this, Msg);
		}
	}
	
	
	//查询会议人员
	private void doGet() {
		DialogLoading.getInstance().showLoading(ConferenceMemberActivity.this);
		RequestParams params = new RequestParams();
		
		// The meeting id goes in the query string while params stays empty; the reply goes to
		// onRspGet through the "/meeting/staff/get" tag.
		HttpUtilQdbEx.getInstance().newGetHttpReq(ConferenceMemberActivity.this, "/meeting/staff/"+"?meetingid="+meetingId , params, "/meeting/staff/get");
	}
	
	@Subscriber(tag = "/meeting/staff/get")
	private void onRspGet(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspGet" + Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {			
			try {
				@SuppressWarnings("unchecked")
				Map<String, Object> response = (Map<String, Object>) obj.getRspObj();				
				// The reply map is wrapped as a fastjson object, and its "data" array is expected
				// to hold objects with an integer "staffID".
				com.alibaba.fastjson.JSONArray josnArray = new com.alibaba.fastjson.JSONObject(response).getJSONArray("data");
				members.clear();
 				// For each staff entry, every phone book entry with the same userid is added, in
 				// server order; e.g. data [{staffID:7},{staffID:9}] with only user 9 in the phone
 				// book gives members [9].
 				if(josnArray.size()>0){	
					for(int i = 0;i<josnArray.size();i++){							
						com.alibaba.fastjson.JSONObject jsonObject = josnArray.getJSONObject(i);	
						for(int j=0;j<phoneBookList.size();j++){
							PhoneBookInfo phoneBookInfo = phoneBookList.get(j);
							if(Integer.parseInt(phoneBookInfo.getUserid())==jsonObject.getInteger("staffID")){
								members.add(phoneBookInfo);
							}
						}
					}									
					// A fresh adapter resets delete mode to false. In the empty branch the old
					// adapter is only notified, so delete mode stays as it was. An exception here
					// is only printed, which can leave members cleared.
					adapter = new GridAdapter(ConferenceMemberActivity.this, R.layout.grid, members);
					gridview.setAdapter(adapter);					
 				} else {
 					adapter.notifyDataSetChanged();
 				}
			} catch (Exception e) {
				e.printStackTrace();
			}			
		} else {
			ToastUtil.showMessage(ConferenceMemberActivity.this, Msg);
		}
	}
	
	
	private void doDel(String  userid) {
		DialogLoading.getInstance().showLoading(ConferenceMemberActivity.this);
		// 提交json数据
		JSONObject jObj = new JSONObject();
		try {
			JSONArray jarry = new JSONArray();			
			// Each delete request removes exactly one user.
			jarry.put(Integer.parseInt(userid));
			jObj.put("meetingid", meetingId);
			jObj.put("ids", jarry);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newDelHttpReq(ConferenceMemberActivity.this, "/meeting/staff/", jObj, "/meeting/staff/del");
	
	}
	
	@Subscriber(tag = "/meeting/staff/del")
	private void onRspDel(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspDel" + Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			//重新查询会议人员
			doGet();
			ToastUtil.showMessage(ConferenceMemberActivity.this, Msg);
			
		} else {
			ToastUtil.showMessage(ConferenceMemberActivity.this, Msg);
		}
	}
	
	
	private static class ViewHolder{
		ImageView imageView_owner;
		ImageView imageView;
		TextView textView;
		ImageView badgeDeleteView;
	}

	/**
	 * getCount is members plus two: positions 0..n-1 are members, n is the add cell and n+1 the
	 * delete-mode toggle; e.g. 3 members give 5 cells, with add at 3 and the toggle at 4.
	 */
	private class GridAdapter extends BaseAdapter {

		private int res;
	
		private List<PhoneBookInfo> listData = new ArrayList<PhoneBookInfo>();

		private Context mContext;
		// 是否显示“-”图标
		public boolean isInDeleteMode;
		
		

		public GridAdapter(Context context, int textViewResourceId, List<PhoneBookInfo> objects) {
					
			mContext = context;
			this.listData = objects;
			res = textViewResourceId;
			isInDeleteMode=false;
		}
		
		/**
		 * Clears the current list object before pointing at the new one; until then that object is
		 * the one the activity shares, so its contents are emptied too.
		 */
		public void setListData(List<PhoneBookInfo> listData)
		{			
			this.listData.clear();			
			this.listData = listData;			
		}
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;			
			// Cells are recycled through ViewHolder, so every branch below must reset visibility,
			// text and image.
			if (convertView == null) {

				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(res, null);
				holder.imageView = (ImageView) convertView.findViewById(R.id.iv_avatar);
				holder.imageView_owner = (ImageView) convertView.findViewById(R.id.group_owner);
				holder.textView = (TextView) convertView.findViewById(R.id.tv_name);				
				holder.badgeDeleteView = (ImageView) convertView.findViewById(R.id.badge_delete);				
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
            // Looked up on every call rather than cached, and gets a new click listener for the
            // role this position has now.
            LinearLayout  button = (LinearLayout ) convertView.findViewById(R.id.button_avatar);

			
			if (position == getCount() - 1) {
				// 最后一项：进入删除模式按钮
				holder.imageView_owner.setVisibility(View.GONE);
				holder.textView.setText("");
				// Binding the ImageView to a new URI through the loader detaches any avatar load
				// started for this recycled cell, so the fixed icon set next is not overwritten.
				imageLoader.displayImage("", holder.imageView, options);
				holder.imageView.setImageResource(R.drawable.smiley_minus_btn);
				// In delete mode both control cells turn INVISIBLE, so they keep their grid slot
				// while hidden.
				if (isInDeleteMode) {
					convertView.setVisibility(View.INVISIBLE);
				} else {
					convertView.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				}
		
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						isInDeleteMode = true;
						notifyDataSetChanged();
					}
				});

			} else if (position == getCount() - 2) {
				// 倒数第二项：添加人员按钮
				holder.imageView_owner.setVisibility(View.GONE);
				holder.textView.setText("");
				imageLoader.displayImage("", holder.imageView, options);
				holder.imageView.setImageResource(R.drawable.smiley_add_btn);
				if (isInDeleteMode) {
					convertView.setVisibility(View.INVISIBLE);
				} else {
					convertView.setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				}						
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(ConferenceMemberActivity.this, SelectPhoneBookActivity.class);
						// Passes the current members so the picker can show them; its result comes
						// back through the "updateselflag" event, not an activity result.
						intent.putExtra(CommKey.key_data, (Serializable)members);
						intent.putExtra("mode",SelectPhoneBookActivity.MODE_SINGLE_PHONEBOOK);
						startActivity(intent);
					}
				});
				
			}else{
				final PhoneBookInfo phoneBookInfo = listData.get(position);
				holder.textView.setText(phoneBookInfo.getUsername());
				imageLoader.displayImage(phoneBookInfo.getFaceurl(), holder.imageView, options);
				convertView.setVisibility(View.VISIBLE);
				// Reset because a recycled cell may have been hidden while it served as a control
				// cell.
				button.setVisibility(View.VISIBLE);
				if (isInDeleteMode) {
					convertView.findViewById(R.id.badge_delete).setVisibility(View.VISIBLE);
				} else {
					convertView.findViewById(R.id.badge_delete).setVisibility(View.INVISIBLE);
				}				
			
				button.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// A tap deletes only in delete mode; otherwise member cells do nothing.
						if (isInDeleteMode) {
							// clearness mode, click to delete current contact
							doDel(phoneBookInfo.getUserid());
						}
					}
				});
						
			}
			
			
			
			return convertView;
		}

		@Override
		public int getCount() {
			return listData.size()+2;
		}

		@Override
		public Object getItem(int position) {
			if (listData == null)
				return null;
			else
				return listData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

	}

	
	
	
}
