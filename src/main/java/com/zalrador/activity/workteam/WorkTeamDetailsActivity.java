/*
 * Shows one work-circle post in detail: the author's avatar, name and time, the text, a picture
 * grid, and a tab bar that switches between the praise list and the comment list. Each resume
 * fetches the post by the id taken from the intent. Requests go out through HttpUtilQdbEx with a
 * tag string, and the reply comes back later to the EventBus subscriber with the same tag, so
 * registering in onCreate must happen before any request and unregistering ends delivery. The
 * detail callback replaces praiseList and commentList and pushes them into the adapters made in
 * initData; the praise and delete callbacks rebuild one list each and update its count labels.
 */
package com.zalrador.activity.workteam;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.adapter.CommentAdapter;
import com.zalrador.adapter.PraiseAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.dravetec.ydbg.activity.FriendsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * Serves as its own click and item-click listener; onClick and onItemClick tell the sources apart
 * by comparing the view or parent with the fields set in initViews.
 */
public class WorkTeamDetailsActivity extends BaseActivity implements
		OnClickListener,OnItemClickListener {
	String TAG = "WorkTeamDetailsActivity";

	private PullToRefreshListView mPullListView;
	private ListView listview;
	private LinearLayout prise_listview_ll;// 评论列表区域
	private LinearLayout ll_detail;
	private LinearLayout prise_gridview_ll;
	private TextView prise_tv;
	private TextView comment_tv;
	private GridView prise_gridview;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private CollapsibleTextView tv_content;
	private NoScrollGridView noScrollGridView;
	/**
	 * Picture addresses in the order the server sent them; NoScrollGridAdapter is built from this
	 * list.
	 */
	private ArrayList<String> urls;
	/**
	 * The same addresses with every "small" replaced by "big", kept index-aligned with urls, so a
	 * grid position also indexes this list; for example ".../small/a.jpg" becomes ".../big/a.jpg".
	 */
	private ArrayList<String> bigurls;
    //点赞   评论数量
	private TextView tv_detail_tsan;
	private TextView tv_detail_comment;
    
    private CommentAdapter commentAdapter;
    private PraiseAdapter praiseAdapter;
    
    /**
     * Starts empty so the first PraiseAdapter gets a real list; updateSubmit replaces the
     * reference, while updatePraise clears and refills it in place.
     */
    private ArrayList<Praise> praiseList = new ArrayList<Praise>();
    /**
     * Stays null until the first detail response arrives, and is still handed to CommentAdapter in
     * initData before then.
     */
    private ArrayList<Comment> commentList;
    
    private ImageView iv_detail_avatar;
    private TextView tv_detail_title;
    private TextView tv_detail_time;
    private ImageView iv_detail_tsan;
    private ImageView iv_detail_comment;
	/**
	 * Read from the "dynamic_id" extra on each resume and sent with every request and to
	 * SendCommentActivity.
	 */
	private String id; // 工作圈ID
    private Dialog dialog;
    /**
     * Author id from the detail response; null until that response is parsed.
     */
    private String userid;
    /**
     * Tab that initData selects on resume, 0 for praise and 1 for comments; only onItemClick sets
     * it, just before leaving for another screen, so coming back shows the tab the user left from,
     * while header taps in onClick leave it unchanged.
     */
    private int flagTag = 0;
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_trends_details);
		EventBus.getDefault().register(this);

		// One option set shared by the avatar, the picture grid and both adapters: memory and disk
		// caching, EXIF orientation honoured, and the default avatar when the URI is empty.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		// initViews must run first because addListener attaches to the fields it fills.
		initViews();
		addListener();

	}

	private void initViews() {
		iv_detail_avatar = (ImageView) findViewById(R.id.iv_detail_avatar);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_time = (TextView) findViewById(R.id.tv_detail_time);
		tv_detail_tsan = (TextView) findViewById(R.id.tv_detail_tsan);
		tv_detail_comment = (TextView) findViewById(R.id.tv_detail_comment);
		iv_detail_tsan = (ImageView) findViewById(R.id.iv_detail_tsan);
		iv_detail_comment = (ImageView) findViewById(R.id.iv_detail_comment);
		
		tv_content = (CollapsibleTextView) findViewById(R.id.tv_detail_content);
		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		noScrollGridView = (NoScrollGridView) findViewById(R.id.gridview_detail_logtr);
		prise_tv = (TextView) findViewById(R.id.prise_tv);
		comment_tv = (TextView) findViewById(R.id.comment_tv);
		prise_gridview = (GridView) findViewById(R.id.prise_gridview);

		mPullListView = (PullToRefreshListView) findViewById(R.id.prise_listview);
		// Listeners go on this inner ListView rather than the pull wrapper, so the parent passed
		// to onItemClick and the long-click handler is this field.
		listview = mPullListView.getRefreshableView();
		prise_listview_ll = (LinearLayout) findViewById(R.id.prise_listview_ll);// 列表评论区域
		prise_gridview_ll = (LinearLayout) findViewById(R.id.prise_gridview_ll);

	}

	private void addListener() {
		prise_tv.setOnClickListener(this);
		comment_tv.setOnClickListener(this);
		tv_detail_tsan.setOnClickListener(this);
		iv_detail_comment.setOnClickListener(this);
		tv_detail_comment.setOnClickListener(this);
		noScrollGridView.setOnItemClickListener(this);

		prise_gridview.setOnItemClickListener(this);
		listview.setOnItemClickListener(this);

		iv_detail_tsan.setOnClickListener(this);

		// Offers deletion only when the comment's userid equals the stored user id; returning true
		// in every case consumes the press, so a long press never also counts as a normal tap that
		// would open the reply screen.
		listview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1,int position, long arg3) {
					ListView list = (ListView) parent;
					Comment comm = (Comment)list.getItemAtPosition(position);
					if(comm.getUserid().equals(SharedPreferencesUtil.readUserid(WorkTeamDetailsActivity.this))){
							delDialog(position,comm.getId());	
					}
				return true;
			}
		});
		iv_detail_avatar.setOnClickListener(this);
	}

	private void initData() {
		// Read here instead of onCreate, so each resume uses whatever intent the activity holds at
		// that time.
		id = getIntent().getStringExtra("dynamic_id");
		
		// On the first resume the adapters are still null, so this only sets header colours and
		// visibility.
		changeTextColor(flagTag);	
		
		praiseAdapter = new PraiseAdapter(this, praiseList, imageLoader, options);
		prise_gridview.setAdapter(praiseAdapter);
		
		commentAdapter = new CommentAdapter(this, commentList, imageLoader,options);
		listview.setAdapter(commentAdapter);
		
	}

	/**
	 * Takes a View so it can serve as a click handler; it simply closes the screen.
	 */
	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// initData runs on every resume, not once, so returning from SendCommentActivity rebuilds
		// the adapters and getData fetches the detail again, which shows a newly posted comment.
		// commentList is only assigned in updateSubmit and praiseList starts empty, so on the first
		// resume the adapters are built before any data has arrived; the callbacks later push the
		// lists in through setItems.
		initData();
		getData();
	}

	@Override
	protected void onDestroy() {
		// Unregistering before super stops tagged replies from reaching this activity once it is
		// being destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if (v == prise_tv) {
			// Header taps only switch the visible tab and colours; no request is sent.
			changeTextColor(0);
		} else if (v == comment_tv) {
			changeTextColor(1);
		} else if (v == tv_detail_tsan || v ==iv_detail_tsan) {// 点赞
			// Only sends the request; labels and the praise grid change in updatePraise when the
			// reply arrives.
			praise();// 点赞数据接口
		} else if (v == tv_detail_comment || v ==iv_detail_comment) {// 评论       发表评论页面
			Intent intent = new Intent(WorkTeamDetailsActivity.this,SendCommentActivity.class);
			intent.putExtra("dynamic_id", id); // 开启新界面，传送数据
			startActivity(intent);
		}else if(v == iv_detail_avatar){
			// A tap on one's own avatar does nothing; any other author opens the friend profile
			// with the author id.
			if(!MyApplication.getInstance().getUserName().equals(userid)){
				Intent intent = new Intent(this,FriendsDetailActivity.class);
				intent.putExtra(CommKey.key_userid, userid);
				startActivity(intent);
			}
		}
	}

	/**
	 * 删除评论
	 * 
	 */
	protected void delDialog(final int position, final String comment_id) {
		// A new dialog is made on each long press and kept in the field so both button listeners
		// can dismiss it.
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定删除本条评论?");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();		
			}
		});
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();	  
				// This loading indicator is closed in delComment, on success and on error alike.
				DialogLoading.getInstance().showLoading(WorkTeamDetailsActivity.this);
				//发送删除评论的接口请求
			    JSONObject jObj = new JSONObject();
				try {
					jObj.put("workteamid", id);
					jObj.put("commentid", comment_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The reply is posted under the tag "/workteam/comment/del", which routes it to
				// delComment.
				HttpUtilQdbEx.getInstance().newDelHttpReq(WorkTeamDetailsActivity.this, "/workteam/comment/",
						jObj, "/workteam/comment/del");
			}
		});
		dialog.show();
	}
	/**
	 * 删除评论回调
	 * 
	 * @param rspObj
	 */
	@SuppressWarnings("unchecked")
	@Subscriber(tag = "/workteam/comment/del")
	private void delComment(HttpRspObject rspObj) {
		// The reply's map carries the remaining comments under "comment"; the list is rebuilt from
		// it instead of removing one row locally.
		String status = rspObj.getStatus();
		DialogLoading.getInstance().dimissLoading();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:"
				+ rspObj.getErrMsg());
		if (status.equals("0")) {
			Map<String, Object> response = (Map<String, Object>) rspObj.getRspObj();
			com.alibaba.fastjson.JSONObject obj = new com.alibaba.fastjson.JSONObject(response);
			JSONArray commentArray = obj.getJSONArray("comment");
			// Cleared and refilled in place, so the list the adapter already holds changes too
			// before setItems and notify.
			commentList.clear();
			  for (int j = 0; j < commentArray.size(); j++) {

	    		        	Comment comment = new Comment();
	    		        	comment.setId(commentArray.getJSONObject(j).getString("commentid")); 
	    		        	comment.setUserid(commentArray.getJSONObject(j).getString("userid"));
	    		        	comment.setName(commentArray.getJSONObject(j).getString("username"));
	    		        	comment.setReply_userid(commentArray.getJSONObject(j).getString("replyid"));
	    		        	comment.setReply_name(commentArray.getJSONObject(j).getString("replyname"));
	    		        	comment.setContent(commentArray.getJSONObject(j).getString("comment"));
	    		        	comment.setFace_url(commentArray.getJSONObject(j).getString("face_url"));
	    		        	commentList.add(comment);
			  }
			 // With no comments the labels show the plain word; otherwise, for three comments,
			 // tv_detail_comment shows "3" and comment_tv shows "评论 3".
			 if(commentArray.size() ==0){
	    		       tv_detail_comment.setText("评论");
	    		       comment_tv.setText("评论");
	    		    }
	    		else{
	    		       tv_detail_comment.setText(commentArray.size()+"");
	    		       comment_tv.setText("评论 "+commentArray.size());
	    		}
			if(commentAdapter != null){
				commentAdapter.setItems(commentList);
				commentAdapter.notifyDataSetChanged();
			}
		} else {
			ToastUtil.showMessage(WorkTeamDetailsActivity.this, rspObj.getErrMsg());
		} 
	}

	/**
	 * 点赞
	 */
	private void praise(){
		// No local count change is made; the server answers with the full praise list and
		// updatePraise redraws the grid and labels from it.
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("workteamid", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/workteam/praise/", jObj,"/workteam/praise/");
	}
	/**
	 * 点赞-回调
	 * @param rspObj
	 */
	@SuppressWarnings("unchecked")
	@Subscriber(tag = "/workteam/praise/")
	private void updatePraise(HttpRspObject rspObj) {
		// Dismissed before the status check so the indicator closes on both branches.
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		if (status.equals("0")) {
			final Map<String, Object> response =  (Map<String, Object>) rspObj.getRspObj();
			com.alibaba.fastjson.JSONObject object = new com.alibaba.fastjson.JSONObject(response);
			JSONArray josnArray = object.getJSONArray("praise");
			// Same label rule as comments: an empty array shows "点赞" and "赞", two praises show "2"
			// and "赞 2".
			if(josnArray.size() ==0){
				  tv_detail_tsan.setText("点赞");
				  prise_tv.setText("赞");
			   }
			else{
				   tv_detail_tsan.setText(josnArray.size()+"");
				   prise_tv.setText("赞 "+josnArray.size());
			  }
			// Cleared in place because praiseAdapter may hold this same list object.
			praiseList.clear();
			for (int i = 0; i < josnArray.size(); i++) {
		        		        	Praise praise = new Praise();
		        		        	praise.setUserid(josnArray.getJSONObject(i).getString("userid"));
		        		        	praise.setName(josnArray.getJSONObject(i).getString("username"));
		        		        	praise.setFace_url(josnArray.getJSONObject(i).getString("face_url"));
		        		        	praiseList.add(praise);
			}
			if(praiseAdapter != null){
				praiseAdapter.setItems(praiseList);
				praiseAdapter.notifyDataSetChanged();
			}
		} else {
			ToastUtil.showMessage(WorkTeamDetailsActivity.this, rspObj.getErrMsg());
		} 
	}
	private void getData() {
		RequestParams params = new RequestParams();
		// The post id and the current latitude and longitude from ScreenLockLocation are joined
		// into the query string; the RequestParams stay empty, and the reply goes to updateSubmit
		// via "/workteam/detail".
		HttpUtilQdbEx.getInstance().newGetHttpReq(this,
				"/workteam/?id="+id+"&lat="+ScreenLockLocation.getInstance().getLat()+ "&lng="+
				ScreenLockLocation.getInstance().getLng(), params, "/workteam/detail");
	}

	/**
	 * 工作朋友圈 线程返回
	 * 
	 * @param rspObj
	 */
	@Subscriber(tag = "/workteam/detail")
	private void updateSubmit(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		// Parsed from the raw body with org.json, unlike the praise and delete callbacks, which
		// read the decoded map.
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG, "updateSubmit status:" + status + "   msg:" + rspObj.getErrMsg());
		if (status.equals("0")) {
			try {
				// Any missing key throws and lands in the catch below; views are only touched
				// after all parsing, so a failed parse leaves the screen as it was, though fields
				// assigned before the failing key keep their new values.
				JSONObject jsonObject = new JSONObject(rspBody);
				JSONObject jsonb = jsonObject.getJSONObject("data");
				String content = jsonb.getString("todaycontent");
				userid = jsonb.getString("userID");
				String name = jsonb.getString("username");
				String createtime = jsonb.getString("createtime");
				String face_url = jsonb.getString("faceurl");// 头像
				org.json.JSONArray josnArray = jsonb.getJSONArray("picurl"); // 图片地址
				urls = new ArrayList<String>();
				bigurls = new ArrayList<String>();
				for (int j = 0; j < josnArray.length(); j++) {
					urls.add(josnArray.getString(j));
					bigurls.add(josnArray.getString(j).replace("small", "big"));
				}
				josnArray = jsonb.getJSONArray("praise");// 点赞人员列表
				// A fresh list each time; the adapters see it only through the setItems calls
				// further down.
				praiseList = new ArrayList<Praise>();
				for (int j = 0; j < josnArray.length(); j++) {
					Praise praise = new Praise();
					    praise.setUserid(josnArray.getJSONObject(j).getString("userid"));
					    praise.setName(josnArray.getJSONObject(j).getString("username"));
					    praise.setFace_url(josnArray.getJSONObject(j).getString("face_url"));
					    praiseList.add(praise);
				}
				josnArray = jsonb.getJSONArray("comment");// 评论内容列表
				commentList = new ArrayList<Comment>();
				 int commentLength = josnArray.length();
	    		    for (int j = 0; j < commentLength; j++) {
	    		        	Comment comment = new Comment();
	    		        	comment.setId(josnArray.getJSONObject(j).getString("commentid")); 
	    		        	comment.setUserid(josnArray.getJSONObject(j).getString("userid"));
	    		        	comment.setName(josnArray.getJSONObject(j).getString("username"));
	    		        	comment.setReply_userid(josnArray.getJSONObject(j).getString("replyid"));
	    		        	comment.setReply_name(josnArray.getJSONObject(j).getString("replyname"));
	    		        	comment.setContent(josnArray.getJSONObject(j).getString("comment"));
	    		        	comment.setFace_url(josnArray.getJSONObject(j).getString("face_url"));
	    		        	commentList.add(comment);
	    		    }			
				imageLoader.displayImage(face_url, iv_detail_avatar, options);// 加载图片
				tv_content.setDesc(content, BufferType.NORMAL);
				tv_detail_title.setText(name);
				tv_detail_time.setText(createtime);
				// An empty text hides the content view; nothing here makes it visible again.
				if(content.equals("")){
					tv_content.setVisibility(View.GONE);
				}
				if(praiseList.size() ==0){
					  tv_detail_tsan.setText("点赞");
					  prise_tv.setText("赞");
				   }
				else{
					  tv_detail_tsan.setText(praiseList.size() +"");
					  prise_tv.setText("赞 "+praiseList.size());
				}
				 if(commentList.size() ==0){
					 tv_detail_comment.setText("评论");
					 comment_tv.setText("评论");
		    		    }
		    		else{
		    			tv_detail_comment.setText(commentList.size() +"");
		               comment_tv.setText("评论 "+commentList.size());
		    		}
				// With no pictures the grid is hidden; otherwise a new NoScrollGridAdapter is
				// built from urls for each response.
				if (urls != null && urls.size() != 0) {
					noScrollGridView.setVisibility(View.VISIBLE);
					NoScrollGridAdapter adapter = new NoScrollGridAdapter(this,urls, imageLoader, options);
					noScrollGridView.setAdapter(adapter);// 设置九宫格
				} else {
					noScrollGridView.setVisibility(View.GONE);
				}
				
				// The adapters are null only if this reply arrives before initData has run.
				if(praiseAdapter != null){
					praiseAdapter.setItems(praiseList);
					praiseAdapter.notifyDataSetChanged();
				}
				if(commentAdapter != null){
					commentAdapter.setItems(commentList);
	    			commentAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else {
			ToastUtil.showMessage(WorkTeamDetailsActivity.this, rspObj.getErrMsg());
		} // 接口返回结果，判断 方式结束

	}
	
	/**
	 * Flag 0 selects the praise tab and any other value selects comments: the chosen header gets
	 * the comment_text colour, the other turns black, its area is shown, the other hidden, and its
	 * adapter is refreshed.
	 */
	private void changeTextColor(int flag){
		if(flag == 0){
			prise_tv.setTextColor(getResources().getColor(R.color.comment_text));
			comment_tv.setTextColor(getResources().getColor(R.color.black));
			prise_gridview_ll.setVisibility(View.VISIBLE);// 点赞区域  的显示
			prise_listview_ll.setVisibility(View.GONE);
			if(praiseAdapter != null){
				praiseAdapter.setItems(praiseList);
				praiseAdapter.notifyDataSetChanged();
			}
		}else{
			comment_tv.setTextColor(getResources().getColor(R.color.comment_text));
			prise_tv.setTextColor(getResources().getColor(R.color.black));
			prise_listview_ll.setVisibility(View.VISIBLE); // 评论区域显示
			prise_gridview_ll.setVisibility(View.GONE);
			if(commentAdapter != null){
				commentAdapter.setItems(commentList);
				commentAdapter.notifyDataSetChanged();
			}
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
		// A tap on a praise avatar opens that user's profile unless the userid equals the current
		// user name.
		if(parent == prise_gridview){
			flagTag = 0;
			GridView list_prise = (GridView)parent;
			Praise praise = (Praise)list_prise.getItemAtPosition(position);
			String p = praise.getUserid();  
			  if(!MyApplication.getInstance().getUserName().equals(p)){
					Intent intent = new Intent(WorkTeamDetailsActivity.this,FriendsDetailActivity.class);
					intent.putExtra(CommKey.key_userid, p);
					startActivity(intent);
			      }
		}else if(parent == listview){
			// A tap on a comment opens SendCommentActivity with that comment's userid as
			// reply_userid, so the new comment is a reply to it.
			flagTag = 1;
			ListView list = (ListView)parent;
			Comment comm = (Comment)list.getItemAtPosition(position);
			Intent intent = new Intent(WorkTeamDetailsActivity.this,SendCommentActivity.class);
			intent.putExtra("dynamic_id", id); // 开启新界面，传送数据
			intent.putExtra("reply_userid", comm.getUserid()); // 开启新界面，传送数据
			startActivity(intent);
		}else if(parent == noScrollGridView){
			// list<map>  存放图片  intent   点击传递图片路径
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			
			// Each big address is wrapped in a map under "filePath", and the tapped position is
			// passed along; this relies on bigurls keeping the grid's order.
			for (int i = 0; i < bigurls.size(); i++) {
				String url = bigurls.get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("filePath", url);
				list.add(map);
			}
			Intent intent = new Intent(this, ImagePager.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("piclist", list);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}
}
