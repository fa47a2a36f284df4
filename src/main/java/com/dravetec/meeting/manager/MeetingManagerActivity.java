/*
 * Lists every meeting returned by GET /meeting/ and leads to creating or inspecting one. onResume
 * shows the loading dialog and sends the request. The reply comes back through updateMeetingList
 * on the EventBus, which refills mData in place and refreshes the adapter built on it. A row tap
 * sends the chosen MeetingManager to MeetingDetailActivity, and onClickNew opens
 * NewMeetingActivity. EventBus registration spans onCreate to onDestroy, the window in which
 * replies are received.
 */
package com.dravetec.meeting.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.MeetingManager;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.dravetec.adapter.MeetingManagerAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MeetingManagerActivity extends BaseActivity {

	private PullToRefreshListView mPullListView;
	private ListView listView;

	// 代办数据
	private MeetingManagerAdapter mAdapter;
	/**
	 * The single list shared with mAdapter; refreshes change it in place instead of assigning a
	 * new list, so the adapter keeps showing the current rows.
	 */
	private ArrayList<MeetingManager> mData = new ArrayList<MeetingManager>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_manager);
		// Must come before the first request, which onResume sends after onCreate returns.
		EventBus.getDefault().register(this);

		initViews();
		initAdapter();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetches again each time the screen comes back, so a meeting created in
		// NewMeetingActivity shows up on return without a manual refresh.
		initGetData();
	}

	private void initViews() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_meeting);
		// Pull gestures are disabled; reloading happens only through onResume.
		mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = mPullListView.getRefreshableView();
	}

	/*
	 * 添加监听
	 */
	public void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listV = (ListView) parent;
				MeetingManager meeting = (MeetingManager) listV
						.getItemAtPosition(position);
				Intent intent = new Intent(MeetingManagerActivity.this,
						MeetingDetailActivity.class);
				// Put under the key "meeting", the same key MeetingListActivity uses when it opens
				// MeetingSignActivity.
				intent.putExtra("meeting", meeting);
				startActivity(intent);
			}
		});
	}

	/**
	 * 适配
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new MeetingManagerAdapter(this, mData);
			listView.setAdapter(mAdapter);
		}
	}

	/**
	 * 初始化获取数据
	 */
	protected void getData() {
		if (!NetWorkTool.isNetworkAvailable(context)) {
			// No reply comes when offline, so the dialog shown by initGetData is dismissed here
			// instead of in the handler.
			DialogLoading.getInstance().dimissLoading();
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
		} else {
			RequestParams params = new RequestParams();
			// Unlike the status=1 query in MeetingListActivity, no filter is sent. The tag differs
			// too, so a reply is taken only by the handler that asked for it.
			HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/meeting/", params,
					"/meeting/list");
		}
	}

	@Subscriber(tag = "/meeting/list")
	private void updateMeetingList(HttpRspObject rspObj) {
		// Dismissed before the status check so both the success and the error path close it.
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "MeetingList status:" + status + "   msg:"
				+ rspObj.getErrMsg());

		// Only "0" counts as success; other statuses toast getErrMsg and keep the rows already
		// shown.
		if (status.equals("0")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> response = (Map<String, Object>) rspObj
					.getRspObj();
			JSONObject jsonb = new JSONObject(response);
			JSONArray josnArray = jsonb.getJSONArray("data");

			// Each reply replaces the rows, so an empty array leaves none.
			mData.clear();
			if (josnArray.size() > 0) {
				for (int i = 0; i < josnArray.size(); i++) {
					MeetingManager meetingManager = new MeetingManager();
					JSONObject jsonObject = josnArray.getJSONObject(i);
					int id = jsonObject.getInteger("id");
					String name = jsonObject.getString("name");
					String datestart = jsonObject.getString("datestart");
					String dateend = jsonObject.getString("dateend");
					String addtime = jsonObject.getString("addtime");
					String content = jsonObject.getString("content");
					String linkman = jsonObject.getString("linkman");
					String linkmobile = jsonObject.getString("linkmobile");
					String linkphone = jsonObject.getString("linkphone");
					String address = jsonObject.getString("address");
					// The server key status is mapped onto the bean's state property.
					int state = jsonObject.getInteger("status");

					meetingManager.setId(id);
					meetingManager.setName(name);
					meetingManager.setState(state);
					meetingManager.setAddress(address);
					meetingManager.setDateend(dateend);
					meetingManager.setDatestart(datestart);
					meetingManager.setAddtime(addtime);
					meetingManager.setContent(content);
					meetingManager.setLinkman(linkman);
					meetingManager.setLinkmobile(linkmobile);
					meetingManager.setLinkphone(linkphone);

					mData.add(meetingManager);
				}
				mAdapter.setData(mData);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

			} else {
				// Reached with mData already cleared, so the list empties on screen.
				mAdapter.notifyDataSetChanged();
			}
		} else {
			ToastUtil.showMessage(MeetingManagerActivity.this, rspObj.getErrMsg());
		}
	}

	/**
	 * 显示加载框并获取数据
	 */
	private void initGetData() {
		DialogLoading.getInstance().showLoading(MeetingManagerActivity.this);
		getData();
	}
	
	/**
	 * 创建会议
	 * @param v
	 */
	public void onClickNew(View v){
		// Returning from NewMeetingActivity triggers onResume, which reloads the list.
		startActivity(new Intent(context,NewMeetingActivity.class));
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		finish();
	}


}
