/*
 * Shows the meetings whose status is 1 and lets the user open one for sign-in. Each onResume shows
 * the loading dialog and sends a GET for /meeting/?status=1. The reply comes through the EventBus
 * handler updateMeetingList, which rebuilds mData, the list the adapter was built on, and
 * refreshes the ListView. Tapping a row passes that MeetingManager to MeetingSignActivity, and
 * manage_btn opens MeetingManagerActivity. Registration with the EventBus lasts from onCreate to
 * onDestroy, and replies are handled only in that window.
 */
package com.dravetec.meeting.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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

public class MeetingListActivity extends BaseActivity implements
		View.OnClickListener {

	private PullToRefreshListView mPullListView;
	private ListView listView;
	private Button manage_btn;

	// 代办数据
	private MeetingManagerAdapter mAdapter;
	/**
	 * Owned by this activity and handed to the adapter once in initAdapter; updateMeetingList
	 * changes this same list in place and never assigns a new one.
	 */
	private ArrayList<MeetingManager> mData = new ArrayList<MeetingManager>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_list);
		// Registered before any request is sent, because onResume, which fires the first request,
		// runs after onCreate.
		EventBus.getDefault().register(this);

		initViews();
		initAdapter();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on the first start and on every return to this screen, e.g. back from
		// MeetingSignActivity, so the list is fetched again each time.
		initGetData();
	}

	private void initViews() {
		manage_btn = (Button) findViewById(R.id.manage_btn);
		manage_btn.setOnClickListener(this);
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_meeting);
		// Pull-to-refresh is off, so onResume is the only trigger for reloading.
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
				Intent intent = new Intent(MeetingListActivity.this,
						MeetingSignActivity.class);
				// The tapped row's MeetingManager goes under the key "meeting", which
				// MeetingSignActivity reads back with getSerializable.
				intent.putExtra("meeting", meeting);
				startActivity(intent);
			}
		});
	}

	/**
	 * 适配
	 */
	private void initAdapter() {
		// Guarded so the adapter is created and attached only once; it keeps the reference to
		// mData.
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
			// When offline no reply will arrive to close the dialog opened in initGetData, so it
			// is closed here.
			DialogLoading.getInstance().dimissLoading();
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
		} else {
			// 只要status等于1的
			RequestParams params = new RequestParams();
			// The last argument is the same string as the @Subscriber tag on updateMeetingList.
			// MeetingManagerActivity uses a different tag, so while both activities are alive each
			// one handles only its own list.
			HttpUtilQdbEx.getInstance().newGetHttpReq(this,
					"/meeting/?status=1", params,
					"/meeting/list-status");
		}
	}

	@Subscriber(tag = "/meeting/list-status")
	private void updateMeetingList(HttpRspObject rspObj) {
		// Dismissed before the status check so the dialog goes away on both success and error.
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "MeetingList status:" + status + "   msg:"
				+ rspObj.getErrMsg());

		// "0" is the success status; any other value only shows the server message in a toast and
		// leaves the current rows.
		if (status.equals("0")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> response = (Map<String, Object>) rspObj
					.getRspObj();
			JSONObject jsonb = new JSONObject(response);
			JSONArray josnArray = jsonb.getJSONArray("data");

			// Each reply replaces the rows, so an empty "data" array leaves none.
			mData.clear();
			if (josnArray.size() > 0) {
				for (int i = 0; i < josnArray.size(); i++) {
					MeetingManager meetingManager = new MeetingManager();
					JSONObject jsonObject = josnArray.getJSONObject(i);
					// Each element of data yields one MeetingManager; the server key status is
					// stored as the bean's state.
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
				// Empty data: mData was already cleared above, so this notify makes the ListView
				// show no rows.
				mAdapter.notifyDataSetChanged();
			}
		} else {
			ToastUtil.showMessage(MeetingListActivity.this, rspObj.getErrMsg());
		}
	}

	/**
	 * 显示加载框并获取数据
	 */
	private void initGetData() {
		DialogLoading.getInstance().showLoading(MeetingListActivity.this);
		getData();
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

	@Override
	public void onClick(View v) {
		// Only manage_btn is wired to this listener, in initViews.
		if(v == manage_btn){
			startActivity(new Intent(MeetingListActivity.this,MeetingManagerActivity.class));
		}
	}

}
