/*
 * Loads a meeting's participant list from the server each time the fragment resumes and shows it
 * in a non-pulling list. getData sends a GET whose reply the event bus routes to updateMemberList.
 * That method rebuilds mData from either the "data0" or "data1" array, chosen by m_ReqType,
 * refreshes the adapter and reposts the parsed reply under "meeting_sign". The fragment registers
 * with the event bus in onCreate and unregisters in onDestroy. Tapping a row opens
 * MeetingSignDetailActivity for that member.
 */
package com.dravetec.meeting.manager;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.base.BaseFragment;
import com.zalrador.bean.Member;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.dravetec.adapter.MeetingMembersAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SignBaseListFragment extends BaseFragment {
	
	/**
	 * Selects the reply array: 0 reads "data0" and any other value reads "data1".
	 */
	protected int m_ReqType = 0;

	protected PullToRefreshListView mPullListView;
	protected ListView listView;

	protected String TAG = "SignBaseListFragment";

	protected int meetingid = 0;

	/** 创建空数据列表 **/
	private ArrayList<Member> mData = new ArrayList<Member>();
	/**
	 * Created once by initAdapter and bound to mData, which is cleared and refilled in place on
	 * every reply.
	 */
	private MeetingMembersAdapter mAdapter;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_costomer_manager);
        // Registration is needed for updateMemberList to receive replies, and it is paired with
        // unregister in onDestroy.
        EventBus.getDefault().register(this);
        initAdapter();
        Logger.e(TAG, "onCreate");
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews() {
    	mPullListView = (PullToRefreshListView)findViewById(R.id.listview);
		// Pulling is disabled, so reloads come only from onResume and receiveMessage.
		mPullListView.setMode(PullToRefreshBase.Mode.DISABLED);
		
		listView = mPullListView.getRefreshableView();
    }
    
    @Override
	public void addListener() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listV = (ListView) parent;
				Member member = (Member)listV.getItemAtPosition(position);
				Intent intent = new Intent(getActivity(), MeetingSignDetailActivity.class);
				// The detail screen receives the tapped member's id under "memberId".
				intent.putExtra("memberId", member.getId());
				startActivity(intent);
			}
		});
	}

	/**
     * 初始化Adapter
     */
    private void initAdapter() {
    	// The null check makes repeated calls keep the first adapter.
    	if (mAdapter == null) {
			mAdapter = new MeetingMembersAdapter(getActivity(),mData);
			listView.setAdapter(mAdapter);
		}
    }
    
    /**
	 * 网络请求数据的方法
	 */
	protected void getData() {
        // With no network no reply will arrive, so the loading dialog shown by onResume is
        // dismissed here before the error toast.
        if (!NetWorkTool.isNetworkAvailable(getActivity())) {
    		DialogLoading.getInstance().dimissLoading();
    		ToastUtil.showMessage(getActivity(), getActivity().getString(R.string.net_err));
    		return;
    	}
    	RequestParams params = new RequestParams();
		// The meeting id comes from MeetingSignActivity's static id field. The reply tag adds
		// "list" to the path so that only this subscriber handles the reply.
		HttpUtilQdbEx.getInstance().newGetHttpReq(this.getActivity(), "/meeting/participant/staff/"+"?meetingid="+MeetingSignActivity.id, params, "/meeting/participant/staff/list");
	}
	
	@Subscriber(tag = "/meeting/participant/staff/list")
	private void updateMemberList(HttpRspObject rspObj) {
		// Dismissed before any branch, so both success and failure close the dialog.
		DialogLoading.getInstance().dimissLoading();
		JSONArray josnArray;
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		if (status.equals("0")) {
			JSONObject jsonb;
			try {
				jsonb = new JSONObject(rspBody);
				if(m_ReqType == 0){
					josnArray = jsonb.getJSONArray("data0");
				}else {
					josnArray = jsonb.getJSONArray("data1");
				}
				
				// Clearing first makes each reload replace the list rather than append to it. An
				// empty array leaves the list empty.
				mData.clear();
				if (josnArray.length() > 0) {
					for (int i = 0; i < josnArray.length(); i++) {
						Member member = new Member();
						/** 添加一个元素 **/
						JSONObject jsonObject = josnArray.getJSONObject(i);
						// Every key read below must be present. getInt or getString throws
						// JSONException on a missing key, which skips the remaining rows and the
						// adapter refresh, and leaves the rows read so far in mData.
						int id = jsonObject.getInt("id");
						String name = jsonObject.getString("name");
						String optime = jsonObject.getString("optime");
						String caddr = jsonObject.getString("caddr");
						
						String mobile = jsonObject.getString("mobile");
						String sex = jsonObject.getString("sex");
						String email = jsonObject.getString("email");
						String cname = jsonObject.getString("cname");
						String position = jsonObject .getString("position");
						String arrtime = jsonObject.getString("arrtime");
						
						String remark = jsonObject.getString("remark");
						int opuserID = jsonObject.getInt("opuserID");
						int meetingID = jsonObject.getInt("meetingID");
						int ptuser = jsonObject.getInt("ptuser");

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
					
				}
				
				mAdapter.setData(mData);
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// Reposts the whole parsed reply under the "meeting_sign" tag for other
				// subscribers.
				EventBus.getDefault().post(jsonb,"meeting_sign");

			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		} else {
			ToastUtil.showMessage(getActivity(), rspObj.getErrMsg());
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Showing the dialog and then fetching means every return to the fragment reloads the
		// list. receiveMessage reloads without the dialog.
		DialogLoading.getInstance().showLoading(getActivity());
		this.getData();
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	
	

	@Override
	protected void receiveMessage() {
		this.getData();
	}

}
