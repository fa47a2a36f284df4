/*
 * Shows a pull-to-refresh list of work-team posts fetched page by page from the server, with a
 * button that opens WriteWorkTeamActivity. doGetList sends a GET built from pageindex, pageSize
 * and the current location. The response arrives through EventBus at updateReportList, which
 * parses each post with its pictures, praises and comments into mData and refreshes the adapter.
 * pageindex, pageSize and totalSize are shared by the pull listeners, onPause and onResume:
 * pulling down starts over at page 0, pulling up asks for the next page, and returning to the
 * screen reloads everything already seen in one request.
 */
package com.zalrador.activity.workteam;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.adapter.WorkTeamListAdapter;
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

public class WorkTeamActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {
	/**
	 * Backing list handed to the adapter; updateReportList clears and fills this same list in
	 * place, so the adapter always sees the current items.
	 */
	private ArrayList<ItemEntity> mData = new ArrayList<ItemEntity>();
	/**
	 * Index of the next page to request; it goes up by one after each fully parsed response and
	 * back to 0 on pull-down, resume and UpdataData.
	 */
	private int pageindex = 0;
	private int pageSize = 10;
	/**
	 * Number of items loaded when the screen was last paused; onResume uses it as the page size.
	 */
	private int totalSize = 0;
	private ListView listview;
	private RelativeLayout rl_publish;
	private WorkTeamListAdapter mAdapter;
	private PullToRefreshListView mPullListView;
	WorkTeamActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_trends);
		EventBus.getDefault().register(this);
		// instance must be set before initAdapter runs, because initAdapter passes it to the
		// adapter.
		instance = this;
		initViews();
		addListener();
		initAdapter();
	}

	private void initViews() {
		rl_publish = (RelativeLayout) findViewById(R.id.rl_publish);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_logtrends);
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullListView.getRefreshableView();
	}

	private void addListener() {
		rl_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(WorkTeamActivity.this,
						WriteWorkTeamActivity.class));
			}
		});
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down starts over from the first page at the default size of 10,
						// undoing any larger size set by onResume.
						pageindex = 0;
						pageSize = 10;
						doGetList(0, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						doGetList(mData.size(), true);
					}
				});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: after three pages of 10, onPause stored totalSize 30, so this reload asks for
		// page 0 with limit 30 and brings back all 30 items at once; pageindex then becomes 1, so
		// a later pull-up asks for page 1 of size 30.
		if (totalSize != 0)
			pageSize = totalSize;
		pageindex = 0;
		doGetList(0, false);
	}

	public void UpdataData() {
		pageindex = 0;
		doGetList(0, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// totalSize only changes once at least one page has loaded; otherwise the value from an
		// earlier pause is kept.
		if (pageindex != 0) {
			totalSize = pageindex * pageSize;
		}
	}

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new WorkTeamListAdapter(this, mData, instance);
			listview.setAdapter(mAdapter);
		}
	}

	private void doGetList(int index, boolean isRefresh) {
		// Without a network only a toast is shown and the pull indicator is released; no request
		// is sent and pageindex is unchanged.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
		} else {
			if (isRefresh)
				mPullListView.setRefreshing();
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			// The final argument matches the @Subscriber tag of updateReportList, which is where
			// the response is handled.
			HttpUtilQdbEx.getInstance().newGetHttpReq(
					this,
					"/workteam/?pages=" + pageindex + "&limit=" + pageSize
							+ "&lat="
							+ ScreenLockLocation.getInstance().getLat()
							+ "&lng="
							+ ScreenLockLocation.getInstance().getLng(),
					params, "/workteam/");
		}
	}

	@Subscriber(tag = "/workteam/")
	private void updateReportList(HttpRspObject rspObj) {
		mPullListView.onRefreshComplete(false);
		// A response for page 0 replaces the list instead of appending to it. The clearing happens
		// before the status is checked, and the list view is told at once.
		if (pageindex == 0) {
			mData.clear();
			mAdapter.notifyDataSetChanged();
		}
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG,"updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		// Only status "0" is parsed; any other status leaves the list as it was, or as cleared
		// above for page 0, shows the server message, and keeps pageindex.
		if (status.equals("0")) {
			try {
				JSONObject jsonb = new JSONObject(rspBody);
				JSONArray josnArray = jsonb.getJSONArray("data");
				ArrayList<String> urls = null;
				ArrayList<String> bigUrls = null;
				for (int i = 0; i < josnArray.length(); i++) {
					DailyItemEntity itemEntity = new DailyItemEntity();
					urls = new ArrayList<String>();
					bigUrls = new ArrayList<String>();
					ArrayList<Praise> praiseList = new ArrayList<Praise>();
					ArrayList<Comment> commentList = new ArrayList<Comment>();
					JSONObject json = josnArray.getJSONObject(i);
					String id = json.getString("id");
					String content = json.getString("todaycontent");
					String content_tomorrow = "";
					String userid = json.getString("userID");
					String name = json.getString("username");
					String createtime = json.getString("createtime");
					String face_url = json.getString("faceurl");
					// Each picture URL goes into urls as is, and a copy with every "small"
					// replaced by "big" goes into bigUrls, so .../small/a.jpg becomes
					// .../big/a.jpg.
					JSONArray imgList = json.getJSONArray("picurl");
					for (int j = 0; j < imgList.length(); j++) {
						urls.add(imgList.getString(j));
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
						comment.setName(commentArray.getJSONObject(j)	.getString("username"));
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
					// Praise and comment counts come from the lengths of the arrays just read and
					// are stored as strings.
					itemEntity.setPraise_times(String.valueOf(praiseArray.length()));
					itemEntity.setComment_times(String.valueOf(commentArray.length()));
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
				// pageindex advances only after the whole page parsed. After a JSON error the same
				// page is requested next time, while items parsed before the error stay in mData
				// and are shown.
				pageindex++;
			} catch (Exception e) {
				e.printStackTrace();
				mAdapter.notifyDataSetChanged();
			}
		} else {
			mPullListView.onRefreshComplete(false);
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void back(View v) {
		finish();
	}

}
