/*
 * Shows a paged list of daily logs loaded from the "/report/" endpoint. Pull-down reloads from the
 * first page, pull-up fetches the next page, and a button opens WriteDailyActivity. Requests leave
 * through doGetList, and replies come back through the EventBus subscriber updateReportList, which
 * listens on the same "/report/" tag; the activity registers in onCreate and unregisters in
 * onDestroy. The refresh listeners, the lifecycle methods and the reply handler all share
 * pageindex, pageSize and totalSize, which together decide which rows a request asks for and
 * whether a reply replaces or extends mData.
 */
package com.dravetec.ydbg.activity.daily;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.Logger;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.dravetec.bean.DailyItemEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 日志列表页
 */
public class DailyListActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	private ListView listview;// 列表控件
	private DailyListAdapter mAdapter;
	private PullToRefreshListView mPullListView;// 下拉刷新控件
	private ArrayList<DailyItemEntity> mData = new ArrayList<DailyItemEntity>();// 动态列表数据
	/**
	 * Next page number to request; it is reset to 0 for every reload and raised only after a reply
	 * is parsed without error.
	 */
	private int pageindex = 0;// 维护下拉刷新
	private int pageSize = 10;
	/**
	 * Rows loaded before the last pause, kept so onResume can reload all of them in one request.
	 */
	private int totalSize = 0;
	/******* 布局控件 ******/
	private Button pub_btn;// 发布按钮
	/******* 布局控件 ******/
	DailyListActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dailylist);
		EventBus.getDefault().register(this);
		instance = this;
		initViews();
		addListener();
		initAdapter();
	}

	/**
	 * 初始化布局
	 */
	private void initViews() {
		pub_btn = (Button) findViewById(R.id.pub_btn);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_logtrends);
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullListView.getRefreshableView();
	}

	/**
	 * 监听
	 */
	private void addListener() {
		pub_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DailyListActivity.this,WriteDailyActivity.class));
			}
		});
		// 监听下拉刷新事件
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// A pull-down goes back to the first page and to pages of 10, undoing any
						// larger size set by onResume.
						pageindex = 0;
						pageSize = 10;
						doGetList(0, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> rsefreshView) {
						// The page requested is pageindex, which the last successful reply
						// advanced; because pageindex is not 0, the reply is appended rather than
						// replacing the list.
						doGetList(mData.size(), true);
					}

				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: three pages of 10 were shown, so onPause stored 30; here pageSize becomes 30,
		// and the single request from page 0 brings back all 30 rows instead of only the first 10.
		if(totalSize!=0){
			pageSize=totalSize;
		}
		pageindex = 0;
		doGetList(0, false);
	}
	
	/**
	 * Reloads from the first page and keeps the current pageSize; the reply replaces mData because
	 * pageindex is 0.
	 */
	public void UpdataData(){
		pageindex = 0;
		doGetList(0, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// pageindex counts successful pages, so pageindex*pageSize is the number of rows requested
		// so far; nothing is stored if no page has arrived.
		if(pageindex!=0){
			totalSize = pageindex*pageSize;
		}
	}

	/**
	 * 初始化适配器
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			// The adapter shares mData, so the clears and appends in updateReportList only need
			// notifyDataSetChanged to show; it also receives this activity as its third argument.
			mAdapter = new DailyListAdapter(DailyListActivity.this, mData,instance);
			listview.setAdapter(mAdapter);
		}
	}

	/**
	 * 获取日志列表
	 * 
	 * @param startIndex
	 *            起始索引
	 */
	private void doGetList(int startIndex, boolean isRefresh) {
		// Without a network the pull spinner is stopped, and no loading dialog or request is
		// started.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
			return;
		}
		if (isRefresh) {
			mPullListView.setRefreshing();
		}
		DialogLoading.getInstance().showLoading(this);
		RequestParams params = new RequestParams();
		// The query is built from pageindex, pageSize and the current location; the last argument
		// is the tag that routes the reply to updateReportList.
		HttpUtilQdbEx.getInstance().newGetHttpReq(
				DailyListActivity.this,
				"/report/?pages=" + pageindex + "&limit=" + pageSize+"&lat="+ScreenLockLocation.getInstance().getLat()+"&lng="+ScreenLockLocation.getInstance().getLng(), params,
				"/report/");
	}

	/**
	 * 日志列表查询
	 * 
	 * @param rspObj
	 */
	@Subscriber(tag = "/report/")
	private void updateReportList(HttpRspObject rspObj) {
		mPullListView.onRefreshComplete(false);
		// A reply for page 0 replaces the whole list; replies for later pages are appended.
		if (pageindex == 0)
			mData.clear();
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:"+ rspObj.getErrMsg());
		if (status.equals("0")) {
			try {
				// A missing key or a wrong type in any item throws. Items added before it stay in
				// mData, but the adapter is not notified and pageindex is not advanced, so the
				// next pull-up asks for the same page again.
				JSONObject jsonb = new JSONObject(rspBody);
				JSONArray josnArray = jsonb.getJSONArray("data");
				for (int i = 0; i < josnArray.length(); i++) {
					DailyItemEntity itemEntity = new DailyItemEntity();
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> bigUrls = new ArrayList<String>();
					ArrayList<Praise> praiseList = new ArrayList<Praise>();
					ArrayList<Comment> commentList = new ArrayList<Comment>();
					JSONObject json = josnArray.getJSONObject(i);
					String id = json.getString("id");
					String content = json.getString("todaycontent");
					String content_tomorrow = json.getString("tomorcontent");
					String userid = json.getString("userID");
					String name = json.getString("username");
					String createtime = json.getString("createtime");
					String face_url = json.getString("faceurl");
					JSONArray imgList = json.getJSONArray("picurl");
					for (int j = 0; j < imgList.length(); j++) {
						urls.add(imgList.getString(j));
						// The full-size URL comes from replacing every "small" with "big", e.g.
						// ".../small/a.jpg" becomes ".../big/a.jpg".
						bigUrls.add(imgList.getString(j).replace("small", "big"));
					}
					JSONArray praiseArray = json.getJSONArray("praise");
					for (int j = 0; j < praiseArray.length(); j++) {
						Praise praise = new Praise();
						praise.setUserid(praiseArray.getJSONObject(j).getString("userid"));
						praise.setName(praiseArray.getJSONObject(j).getString("username"));
						praiseList.add(praise);
					}
					JSONArray commentArray = json.getJSONArray("comment");
					for (int j = 0; j < commentArray.length(); j++) {
						Comment comment = new Comment();
						comment.setId(commentArray.getJSONObject(j).getString("commentid"));
						comment.setUserid(commentArray.getJSONObject(j).getString("userid"));
						comment.setName(commentArray.getJSONObject(j).getString("username"));
						comment.setReply_userid(commentArray.getJSONObject(j).getString("replyid"));
						comment.setReply_name(commentArray.getJSONObject(j).getString("replyname"));
						comment.setContent(commentArray.getJSONObject(j).getString("comment"));
						commentList.add(comment);
					}
					itemEntity.setId(id);
					itemEntity.setContent(content);
					itemEntity.setContent_tomorrow(content_tomorrow);
					itemEntity.setUserid(userid);
					itemEntity.setName(name);
					itemEntity.setCreatetime(createtime);
					// The counts are not read from the server; they are the lengths of the praise
					// and comment arrays stored as strings, e.g. 3 praises gives "3".
					itemEntity.setPraise_times(""+praiseArray.length());
					itemEntity.setComment_times(""+commentArray.length());
					itemEntity.setFace_url(face_url);
					itemEntity.setPraise_type("");
					itemEntity.setImageUrls(urls);
					itemEntity.setBigUrls(bigUrls);
					itemEntity.setPraiseList(praiseList);
					itemEntity.setCommentList(commentList);
					mData.add(itemEntity);
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// Advanced only after a fully parsed reply, so onPause and pull-up see the number
				// of pages actually shown.
				pageindex++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mPullListView.onRefreshComplete(false);
			// For a failed first-page reply mData was already cleared above, so this empties the
			// list on screen.
			mAdapter.notifyDataSetChanged();
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	@Override
	protected void onDestroy() {
		// Unregistering before super stops replies to requests still in flight from reaching this
		// finished activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 点返回
	 * 
	 * @param view
	 */
	public void back(View view) {
		finish();
	}

}
