/*
 * Shows the participants of one meeting, whose id and name come from the launching Intent extras
 * "meeting_id" and "meeting_name". On each onResume it shows the loading dialog and requests
 * /meeting/participant/?meetingid= with that id. updateMemberList receives the reply over the
 * EventBus, copies each element into a Member in mData and refreshes MeetingMembersAdapter.
 * onClickNew opens NewMeetingMemberActivity with the same meeting id, and the next onResume
 * reloads the list. The EventBus registration lasts from onCreate to onDestroy.
 */
package com.dravetec.meeting.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.Member;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.dravetec.adapter.MeetingMembersAdapter;

import java.util.ArrayList;
import java.util.Map;

import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MeetingMembersListActivity extends BaseActivity {
	
	/**
	 * Read once in initViews and reused for every request and for onClickNew; Bundle.getInt yields
	 * 0 if the extra is absent.
	 */
	private int meetingId;
	
	private TextView meeting_name_tv;
	private String meeting_name;
	private PullToRefreshListView mPullListView;
	private ListView listView;

	// 代办数据
	private MeetingMembersAdapter mAdapter;
	/**
	 * Passed to the adapter once; updateMemberList edits this same list in place.
	 */
	private ArrayList<Member> mData = new ArrayList<Member>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_members_list);
		EventBus.getDefault().register(this);

		initViews();
		initAdapter();
		addListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initGetData();
	}

	private void initViews() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.lv_meeting);
		meeting_name_tv = (TextView) findViewById(R.id.meeting_name_tv);
		mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		listView = mPullListView.getRefreshableView();
		// getExtras() must be non-null here, so this screen has to be started with an Intent
		// carrying extras.
		meetingId = getIntent().getExtras().getInt("meeting_id");
		meeting_name = getIntent().getExtras().getString("meeting_name");
		// The title comes from the launching extra, not from the server reply.
		meeting_name_tv.setText(meeting_name);
	}

	/*
	 * 添加监听
	 */
	public void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	/**
	 * 适配
	 */
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new MeetingMembersAdapter(this, mData);
			listView.setAdapter(mAdapter);
		}
	}

	/**
	 * 初始化获取数据
	 */
	protected void getData() {
		if (!NetWorkTool.isNetworkAvailable(context)) {
			DialogLoading.getInstance().dimissLoading();
			// The handler never runs when offline, so the dialog is closed here.
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
		} else {
			RequestParams params = new RequestParams();
			// The id is appended to the path, so meetingId 12 requests
			// /meeting/participant/?meetingid=12 while params stays empty. The last argument
			// equals the @Subscriber tag on updateMemberList.
			HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/meeting/participant/?meetingid="+meetingId, params,
					"/meeting/participant/list");
		}
	}

	@Subscriber(tag = "/meeting/participant/list")
	private void updateMemberList(HttpRspObject rspObj) {
		// Closed before the status check so success and error both remove the dialog.
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "MeetingList status:" + status + "   msg:"
				+ rspObj.getErrMsg());

		if (status.equals("0")) {
			@SuppressWarnings("unchecked")
			Map<String, Object> response = (Map<String, Object>) rspObj
					.getRspObj();
			JSONObject jsonb = new JSONObject(response);
			JSONArray josnArray = jsonb.getJSONArray("data");

			// Rows are cleared only inside this branch. A reply with an empty data array leaves
			// the members already shown on screen, unlike the two meeting lists, which clear
			// first.
			if (josnArray.size() > 0) {
				mData.clear();
				for (int i = 0; i < josnArray.size(); i++) {
					Member member = new Member();
					JSONObject jsonObject = josnArray.getJSONObject(i);
					int id = jsonObject.getInteger("id");
					String name = jsonObject.getString("name");
					String optime = jsonObject.getString("optime");
					String caddr = jsonObject.getString("caddr");
					String mobile = jsonObject.getString("mobile");
					String sex = jsonObject.getString("sex");
					String email = jsonObject.getString("email");
					String cname = jsonObject.getString("cname");
					String position = jsonObject.getString("position");
					// Every text field is copied as a string; id, opuserID, meetingID and ptuser
					// are read as integers.
					String arrtime = jsonObject.getString("arrtime");
					String remark = jsonObject.getString("remark");
					int opuserID = jsonObject.getInteger("opuserID");
					int meetingID = jsonObject.getInteger("meetingID");
					int ptuser = jsonObject.getInteger("ptuser");
					
					
					member.setArrtime(arrtime);
					member.setCaddr(caddr);
					member.setCname(cname);
					member.setEmail(email);
					member.setId(id);
					member.setMeetingID(meetingID);
					member.setMobile(mobile);
					member.setName(name);
					member.setOptime(optime);
					member.setOpuserID(opuserID);
					member.setPosition(position);
					member.setPtuser(ptuser);
					member.setRemark(remark);
					member.setSex(sex);
					
					mData.add(member);
				}
				mAdapter.setData(mData);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}

			}
		} else {
			// Any status other than "0" shows the server message and keeps the current rows.
			ToastUtil.showMessage(MeetingMembersListActivity.this, rspObj.getErrMsg());
		}
	}

	/**
	 * 显示加载框并获取数据
	 */
	private void initGetData() {
		DialogLoading.getInstance().showLoading(MeetingMembersListActivity.this);
		getData();
	}
	
	/**
	 * 创建会议人员
	 * @param v
	 */
	public void onClickNew(View v){
		Intent intent = new Intent(context,NewMeetingMemberActivity.class);
		// Passes the same meeting id so the new participant belongs to the meeting shown here.
		intent.putExtra("meeting_id", meetingId);
		startActivity(intent);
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
