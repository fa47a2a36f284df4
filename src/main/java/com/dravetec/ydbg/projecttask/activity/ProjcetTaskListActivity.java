/*
 * Shows a paged, pull-to-refresh list of project tasks loaded from the "/cron/" endpoint. getData
 * sends a GET request through HttpUtilQdbEx, and the reply comes back asynchronously on the
 * EventBus tag "/cron/getlist" to updateProjectList, which parses the entries into mData and
 * advances pageindex. The fields pageindex, pageSize and totalSize are shared across the
 * lifecycle: onPause records how many rows were loaded, and onResume reloads that many rows as a
 * single page from index 0. The activity registers with EventBus in onCreate, before any request
 * can reply, and unregisters in onDestroy.
 */
package com.dravetec.ydbg.projecttask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.Logger;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.dravetec.bean.JoinPersonInfo;
import com.dravetec.bean.ProjectTaskItemEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class ProjcetTaskListActivity extends BaseActivity {
	private ListView listView;
	private PullToRefreshListView mPullListView;
	private ProjectTastListAdapter mAdapter;
	/**
	 * The adapter holds this same list, so it is changed in place and every change is followed by
	 * notifyDataSetChanged.
	 */
	private ArrayList<ProjectTaskItemEntity> mData = new ArrayList<ProjectTaskItemEntity>();
	/**
	 * The next page number to request. A value of 0 also tells updateProjectList to clear the rows
	 * it already has before adding the reply.
	 */
	private int pageindex = 0;
	private int pageSize = 10;
	/**
	 * The number of rows loaded when the screen was last paused; for example, 3 pages of 10 rows
	 * gives 30.
	 */
	private int totalSize = 0;
	ProjcetTaskListActivity instance = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projecttask_list);
		EventBus.getDefault().register(this);
		instance = this;
		initViews();
		initAdapter();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Example: with totalSize 30, the request asks for page 0 with limit 30, which restores
		// every loaded row in one call. pageSize stays 30 until a pull-down sets it back to 10.
		if (totalSize != 0) {
			pageSize = totalSize;
		}
		pageindex = 0;
		initGetData();
	}

	/**
	 * Joins the usernames with two spaces between them and trims the trailing separator, so users
	 * "A" and "B" give "A  B". A null list gives an empty string.
	 */
	public static String getAllUserName(List<JoinPersonInfo> listData) {
		if (listData != null) {
			String str = "";
			for (int i = 0; i < listData.size(); i++) {
				JoinPersonInfo ob = listData.get(i);
				str += ob.getUsername() + "  ";
			}
			str = str.trim();
			return str;
		} else {
			return "";
		}
	}

	private void initViews() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_projecttask);
		// BOTH enables pull-down to reload from the first page and pull-up to load the next page.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
	}

	public void addListener() {
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Starts again from the first page with the default page size, so the reply
				// replaces the whole list.
				pageindex = 0;
				pageSize = 10;
				getData(0, true);

			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page requested is the current pageindex, which the last successful reply
				// already advanced.
				getData(mData.size(), true);
			}
		});
	}

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new ProjectTastListAdapter(this, mData, instance);
			listView.setAdapter(mAdapter);
		}
	}

	protected void getData(int index, boolean isRefresh) {
		// With no network, no request is sent and the refresh indicator and loading dialog are
		// stopped.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
			DialogLoading.getInstance().dimissLoading();
			return;
		} else {
			// The initial load shows the loading dialog, so the pull indicator is started only for
			// user refreshes.
			if (isRefresh) {
				mPullListView.setRefreshing();
			}
			// The page, limit and device coordinates go in the query string, taken from pageindex,
			// pageSize and the location singleton.
			final RequestParams params = new RequestParams();
			HttpUtilQdbEx
					.getInstance()
					.newGetHttpReq(
							instance,
							"/cron/?pages="
									+ pageindex
									+ "&limit="
									+ pageSize
									+ "&lat="
									+ ScreenLockLocation.getInstance()
											.getLat()
									+ "&lng="
									+ ScreenLockLocation.getInstance()
											.getLng(), params, "/cron/getlist");
		}
	}

	@Subscriber(tag = "/cron/getlist")
	private void updateProjectList(HttpRspObject rspObj) {
		// Every reply, whether it succeeds or fails, stops the pull indicator and the loading
		// dialog.
		mPullListView.onRefreshComplete(false);
		// A first-page reply replaces the old rows instead of adding to them.
		if (pageindex == 0) {
			mData.clear();
			mAdapter.notifyDataSetChanged();
		}
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG,
				"updateProjectList status:" + status + "   msg:"
						+ rspObj.getErrMsg());
		try {
			if (status.equals("0")) {
				JSONObject jsonb = new JSONObject(rspBody);
				JSONArray josnArray = jsonb.getJSONArray("data");
				for (int i = 0; i < josnArray.length(); i++) {
					// Each item is parsed in its own try block, so an entry with a missing key is
					// skipped and the other entries still load.
					try {
						ProjectTaskItemEntity itemEntity = new ProjectTaskItemEntity();
						ArrayList<String> urls = new ArrayList<String>();
						ArrayList<String> bigUrls = new ArrayList<String>();
						List<JoinPersonInfo> leaderListData = new ArrayList<JoinPersonInfo>();
						List<JoinPersonInfo> JoinListData = new ArrayList<JoinPersonInfo>();
						JSONObject json = josnArray.getJSONObject(i);
						String id = json.getString("id");
						String content = json.getString("content");
						String startTime = json.getString("starttime");
						String endTime = json.getString("endtime");
						String createtime = json.getString("createtime");
						String name = json.getString("username");
						String userid = json.getString("userID");
						JoinPersonInfo createPerson = new JoinPersonInfo();
						createPerson.setUsername(name);
						String projectname = json.getString("name");
						JSONArray imgList = json.getJSONArray("picurl");
						for (int j = 0; j < imgList.length(); j++) {
							urls.add(imgList.getString(j));
							// The large image URL replaces each "small" in the URL with "big", so
							// ".../small/a.jpg" becomes ".../big/a.jpg".
							bigUrls.add(imgList.getString(j).replace("small",
									"big"));
						}
						JSONArray leaderList = json.getJSONArray("leader");
						for (int k = 0; k < leaderList.length(); k++) {
							JoinPersonInfo info = new JoinPersonInfo();
							String tmpUserid = leaderList.getJSONObject(k)
									.getString("userid");
							String tmpUserName = leaderList.getJSONObject(k)
									.getString("username");
							String tmpFaceUrl = leaderList.getJSONObject(k)
									.getString("faceurl");
							if (tmpFaceUrl == null) {
								tmpFaceUrl = "";
							}
							info.setFace_url(tmpFaceUrl);
							info.setUserid(tmpUserid);
							info.setUsername(tmpUserName);
							leaderListData.add(info);
						}
						JSONArray joinerList = json.getJSONArray("joiner");
						for (int k = 0; k < joinerList.length(); k++) {
							JoinPersonInfo info = new JoinPersonInfo();
							String tmpUserid = joinerList.getJSONObject(k)
									.getString("userid");
							String tmpUserName = joinerList.getJSONObject(k)
									.getString("username");
							String tmpFaceUrl = joinerList.getJSONObject(k)
									.getString("faceurl");
							if (tmpFaceUrl == null) {
								tmpFaceUrl = "";
							}
							info.setFace_url(tmpFaceUrl);
							info.setUserid(tmpUserid);
							info.setUsername(tmpUserName);
							JoinListData.add(info);
						}
						itemEntity.setId(id);
						itemEntity.setProjectName(projectname);
						itemEntity.setContent(content);
						itemEntity.setCreatetime(createtime);
						itemEntity.setBeginTime(startTime);

						itemEntity.setEndTime(endTime);

						itemEntity.setCreatePerson(createPerson);

						itemEntity.setImageUrls(urls);
						/* 图片的大图 */
						itemEntity.setBigUrls(bigUrls);
						itemEntity.setListFuze(leaderListData);
						itemEntity.setListCanyu(JoinListData);
						mData.add(itemEntity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// pageindex advances only when the status is "0", so after a failed reply the next
				// pull-up asks for the same page again.
				pageindex++;
			} else {
				mPullListView.onRefreshComplete(false);
				ToastUtil.showMessage(this, rspObj.getErrMsg());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initGetData() {
		// The dialog is dismissed by getData when there is no network, or otherwise by
		// updateProjectList when the reply arrives.
		DialogLoading.getInstance().showLoading(this);
		getData(0, false);
	}

	public void onClickNew(View v) {
		startActivity(new Intent(context, NewProjectTaskActivity.class));
	}

	@Override
	protected void onPause() {
		super.onPause();
		// When no page has loaded yet, the earlier totalSize is kept.
		if (pageindex != 0) {
			totalSize = pageindex * pageSize;
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering first stops the handler from getting replies that arrive after the
		// activity is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void back(View v) {
		finish();
	}
}
