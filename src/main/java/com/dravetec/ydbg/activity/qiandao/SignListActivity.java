/*
 * Shows a paged list of sign-in records fetched from the server with the device's current latitude
 * and longitude. Requests go out through getData, and the reply arrives on the event-bus
 * subscriber for the "/sign/list" tag, which parses each record into an ItemEntity for the
 * adapter. pageindex is shared state: it selects the page in the request URL, is reset to 0 by
 * pull-down and onResume, and advances after each successful reply. onPause and onResume together
 * keep the amount already loaded across a pause by reloading it as one larger page.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.activity.workteam.ItemEntity;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.Logger;
import com.zalrador.widget.pull.PullToRefreshBase;
import com.zalrador.widget.pull.PullToRefreshListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pack.utils.NetWorkTool;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * @Description:签到列表
 */
public class SignListActivity extends BaseActivity implements View.OnClickListener {
	private PullToRefreshListView mPullListView;
	private ListView listView;
	private ArrayList<ItemEntity> mData = new ArrayList<ItemEntity>();
	private SignListAdapter mAdapter;
	/**
	 * Next page to request. A value of 0 also tells updateSignList to clear the list before adding
	 * rows.
	 */
	private int pageindex = 0;
	private int pageSize = 10;
	/**
	 * Item count saved by onPause and reused as the page size on resume; it stays 0 until the
	 * first pause after a load.
	 */
	private int totalSize = 0;
	SignListActivity instance = null;
	private ImageButton ib_add;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signlist);
		// Registered here and unregistered in onDestroy, so list replies reach updateSignList for
		// the activity's whole life.
		EventBus.getDefault().register(this);
		instance = this;
		initViews();
		initAdapter();
		addListener();
	}

	public void initViews() {
		ib_add = (ImageButton) findViewById(R.id.imgbtn_sign_add);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_signpoi);
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listView = mPullListView.getRefreshableView();
		ib_add.setOnClickListener(this);
	}

	public void addListener() {
		mPullListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// Pull-down restores the default page size of 10, undoing any larger size
						// set in onResume.
						pageindex = 0;
						pageSize = 10;
						getData(0, true);
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						// The request URL is built from pageindex, not from this argument, so the
						// next page follows from the count of successful replies.
						getData(mData.size(), true);
					}
				});
	}

	private void initAdapter() {
		if (mAdapter == null) {
			mAdapter = new SignListAdapter(this, mData, instance);
			listView.setAdapter(mAdapter);
		}
	}


	@Override
	public void onClick(View view) {
	}

	public void back(View v) {
		finish();
	}

	protected void getData(int index, boolean isRefresh) {
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
		} else {
			if (isRefresh) {
				mPullListView.setRefreshing();
			}
			RequestParams params = new RequestParams();
			// Page, limit and the location from the location singleton all go in the query string;
			// the params object stays empty.
			HttpUtilQdbEx.getInstance().newGetHttpReq(SignListActivity.this,
					"/sign/?pages=" + pageindex + "&limit="
							+ pageSize + "&lat=" +
							ScreenLockLocation.getInstance().getLat()+ "&lng=" + ScreenLockLocation.getInstance().getLng(), params, "/sign/list");
		}
	}

	@Subscriber(tag = "/sign/list")
	private void updateSignList(HttpRspObject rspObj) {
		mPullListView.onRefreshComplete(false);
		// Page 0 is a fresh load, so old rows are dropped before parsing; later pages append.
		if (pageindex == 0) {
			mData.clear();
		}
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG, "updateSignList status:" + status + "   msg:" + rspObj.getErrMsg() );
		if (status.equals("0")) {
			try {
				JSONObject jsonb = new JSONObject(rspBody);
				JSONArray josnArray = jsonb.getJSONArray("data");
				// Each record's picurl list yields thumbnail URLs as given and full-size URLs with
				// every "small" replaced by "big". Any parse error stops the loop and keeps the
				// rows already added.
				for (int i = 0; i < josnArray.length(); i++) {
					ItemEntity itemEntity = new ItemEntity();
					ArrayList<String> urls = new ArrayList<String>();
					ArrayList<String> bigUrls = new ArrayList<String>();
					JSONObject json = josnArray.getJSONObject(i);
					String content = json.getString("content");
					String username = json.getString("username");
					String type = json.getString("atype");
					String createtime = json.getString("createtime");
					String face_url = json.getString("faceurl");
					String area = json.getString("uposition");
					String lat = json.getString("lat");
					String lng = json.getString("lng");
					JSONArray imgList = json.getJSONArray("picurl");
					for (int j = 0; j < imgList.length(); j++) {
						urls.add(imgList.getString(j));
						bigUrls.add(imgList.getString(j).replace("small", "big"));
					}
					itemEntity.setContent(content);
					itemEntity.setCreatetime(createtime);
					itemEntity.setFace_url(face_url);
					itemEntity.setImageUrls(urls);
					itemEntity.setBigUrls(bigUrls);
					itemEntity.setSign_type(type);
					itemEntity.setAddress(area);
					itemEntity.setLat(lat);
					itemEntity.setLng(lng);
					itemEntity.setName(username);
					mData.add(itemEntity);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (mAdapter != null) {
				mAdapter.notifyDataSetChanged();
			}
			// Advances only on success, so a failed page is requested again next time.
			pageindex++;
		} else {
			mPullListView.onRefreshComplete(false);
			mAdapter.notifyDataSetChanged();
			// 操作失败
			ToastUtil.showMessage(SignListActivity.this, rspObj.getErrMsg());
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// After a pause, the whole previously loaded set is fetched as one page. This reload runs
		// without the pull-to-refresh indicator.
		if (totalSize != 0) {
			pageSize = totalSize;
		}
		pageindex = 0;
		getData(0, false);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (pageindex != 0) {
			// Example: three pages of 10 loaded give pageindex 3 and totalSize 30, so the next
			// onResume asks for page 0 with limit 30 and restores all rows in one request.
			totalSize = (pageindex) * pageSize;
		}
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);//反注册
		super.onDestroy();
	}
}
