/*
 * Shows a paged, pull-to-refresh list of sign points near the device's current location, fetched
 * from the "/signpoint/" endpoint. Requests go out through HttpUtilQdbEx, and replies come back
 * asynchronously on EventBus under the "/signpoint/list" tag, handled by updateSignPoiList. That
 * handler parses the JSON into SignPoiItemEntity objects in mData, the list SignPoiListAdapter
 * renders. The fields pageindex, pageSize and totalSize are shared by the refresh callbacks, the
 * lifecycle methods and the reply handler to decide which page to ask for and whether to replace
 * or append rows.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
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
import com.dravetec.bean.SignPoiItemEntity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class SignPoiListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private PullToRefreshListView mPullListView;
	private ArrayList<SignPoiItemEntity> mData = new ArrayList<SignPoiItemEntity>();
    private SignPoiListAdapter mAdapter; 
	private ListView listview;
	/**
	 * Next page number to request; it is reset to 0 before a full reload and incremented only
	 * after a successful reply.
	 */
	private int pageindex = 0;
	private int pageSize = 10;
	/**
	 * Number of rows loaded when the screen was last paused, so onResume can reload them all in
	 * one request.
	 */
	private int totalSize = 0;
	SignPoiListActivity instance = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signpoi_list);
		// Must happen before any request is sent, or the tagged reply would have no subscriber; it
		// is undone in onDestroy.
		EventBus.getDefault().register(this);
		instance = this;
		initViews();

		addListener();

		initAdapter();
	}

	private void initViews() {
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_logtrends);

		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullListView.getRefreshableView();
	}

	private void addListener() {
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				pageindex = 0;
				pageSize = 10;
				// The first argument is not placed in the request; only pageindex and pageSize
				// choose the page.
				getData(0, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> rsefreshView) {
				// Relies on pageindex having been advanced by the previous successful reply, since
				// mData.size() is not sent.
				getData(mData.size(), true);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if(totalSize!=0)
		{
			// Example: after three pages of 10, onPause stored 30, so page 0 is now requested with
			// limit 30, bringing back all rows seen before.
			pageSize = totalSize;
		}
		pageindex=0;
		getData(0,false);
	}
	public void initData()
	{
		pageindex = 0;
		getData(0,false);
	}
	@Override
	protected void onPause() {
		super.onPause();
		if(pageindex!=0)
		{
			// Pages loaded times rows per page, e.g. pageindex 3 and pageSize 10 give 30.
			totalSize = pageindex*pageSize;
		}
	}
	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new SignPoiListAdapter(this, mData, instance);
			listview.setAdapter(mAdapter); 
		}
	}
	public void getData(int index, boolean isRefresh) {

		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
			return;
		}if (isRefresh) {
			mPullListView.setRefreshing();
		}
		RequestParams params = new RequestParams();
		
		// The last argument is the EventBus tag the reply is posted under, matching the
		// @Subscriber tag on updateSignPoiList.
		HttpUtilQdbEx.getInstance().newGetHttpReq(this,
				"/signpoint/?" + "pages=" + pageindex + "&limit="+pageSize+"&lat="+ScreenLockLocation.getInstance().getLat()+"&lng="+ScreenLockLocation.getInstance().getLng(),
				params, "/signpoint/list");
	}
	
	@Subscriber(tag = "/signpoint/list")
	private void updateSignPoiList(HttpRspObject rspObj) {// 获取列表信息
		mPullListView.onRefreshComplete(false);
		// A reply for page 0 replaces the list; later pages append to it.
		if (pageindex == 0) {
			mData.clear();
		}
		DialogLoading.getInstance().dimissLoading();
		
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG, "updateSignPoiList status:"+status+"   msg:"+rspObj.getErrMsg());
		// Status "0" is the success case; any other status shows the server's error message and
		// leaves pageindex unchanged.
		if (status.equals("0")) {
			try {
				JSONObject jsonb = new JSONObject(rspBody);
				
				JSONArray josnArray = jsonb.getJSONArray("data");
				for(int i=0;i<josnArray.length();i++)
				{
					SignPoiItemEntity itemEntity = new SignPoiItemEntity();
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> bigUrls = new ArrayList<String>();
					JSONObject json = josnArray.getJSONObject(i);
					String content = json.getString("content");
					String face_url = json.getString("faceurl");
					String name = json.getString("name");
					String time = json.getString("createtime");
					String place = json.getString("uposition");
					String mobileno = json.getString("mobileno");
					String contact = json.getString("linkman");
					String lat = json.getString("lat");
					String lng = json.getString("lng");
					JSONArray imgList = json.getJSONArray("picurl");
					for(int j=0;j<imgList.length();j++)
					{
						urls.add(imgList.getString(j));
						// The full-size image URL is the thumbnail URL with every "small" replaced
						// by "big".
						bigUrls.add(imgList.getString(j).replace("small", "big"));
					}
					itemEntity.setContent(content);
					itemEntity.setFace_url(face_url);
					itemEntity.setImageUrls(urls);
					itemEntity.setBigUrls(bigUrls);
					itemEntity.setName(name);
					itemEntity.setCreatetime(time);
					itemEntity.setPlace(place);
					itemEntity.setMobileno(mobileno);
					itemEntity.setContact(contact);
					itemEntity.setLat(lat);
					itemEntity.setLng(lng);
					
					mData.add(itemEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			pageindex++;
		} else {
			mPullListView.onRefreshComplete(false);
			mAdapter.notifyDataSetChanged();
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}
	public void back(View view)
	{
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}
	
	public void onClickAdd(View v)
	{
		Intent intent = new Intent(this,NewSignPoiActivity.class);
		startActivity(intent);
	}
	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
