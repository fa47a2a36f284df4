/*
 * Shows one customer's visit records as a pull-to-refresh list that pages through a server
 * endpoint. getData fires each request using the pageindex and pageSize fields, and
 * updateTrendsList receives the reply by its EventBus tag, parses each visit into mData and
 * advances pageindex. Pull-down restarts at page 0 with 10 items, and pull-up asks for the next
 * page. onPause and onResume share totalSize so that, on returning to the screen, one page as
 * large as everything already paged in is fetched again. The add button opens NewVisitActivity for
 * the same customer.
 */
package com.dravetec.ydbg.dealer.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.adapter.VisitDetailListAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;
import com.zalrador.bean.Visit;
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

/**客户拜访
 * 
 *
 */
public class VisitDetailListActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private TextView s_tv;//标题
	private ImageView img;//发拜访图标
	private ListView listview;
	private VisitDetailListAdapter mAdapter;
	private ArrayList<Visit> mData = new ArrayList<Visit>();
	private String customer_id;
	
   	private PullToRefreshListView mPullListView;
	/**
	 * Next page to request; it stays 0 until a reply parses, and only updateTrendsList moves it
	 * forward.
	 */
	private int pageindex=0;
	private int pageSize = 10;
	private String customer_name;
	/**
	 * Written in onPause as pageindex*pageSize and left at 0 until at least one page has loaded.
	 */
	private int totalSize=0;
	private RelativeLayout rl_publish;
	VisitDetailListActivity instance=null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_logistics_trends);
		EventBus.getDefault().register(this);
		// Must be set before initAdapter, which hands it to the adapter; with the order swapped
		// the adapter would receive null.
		instance=this;
		initViews();
		addListener();
		initAdapter();
	}
	private void initViews() {
		s_tv=(TextView) findViewById(R.id.s_tv);
		img=(ImageView) findViewById(R.id.img);
		img.setImageResource(R.drawable.sign_add_img);
		rl_publish=(RelativeLayout) findViewById(R.id.rl_publish);
		mPullListView = (PullToRefreshListView) findViewById(R.id.listview_logtrends);
		// BOTH enables pull-down and pull-up, which reach the two callbacks of the listener set in
		// addListener.
		mPullListView.setMode(PullToRefreshBase.Mode.BOTH);
		listview = mPullListView.getRefreshableView();
		customer_id=getIntent().getStringExtra("customer_id");
		customer_name=getIntent().getStringExtra("customer_name");
		s_tv.setText(customer_name+"");
		
	}
	private void addListener() {
		rl_publish.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent=new Intent(VisitDetailListActivity.this,NewVisitActivity.class);
				intent.putExtra("customer_id", customer_id);
				startActivity(intent);
			}
		});
		mPullListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Also drops any enlarged pageSize left by onResume, so paging returns to 10 rows.
				pageindex = 0;
				pageSize = 10;
				getData(0,true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// The page fetched comes from pageindex, which the previous reply already
				// advanced.
				getData(mData.size(),true);
			}
		});
	}
	protected void onResume() {
		super.onResume();
		// Example: after three pages of 10, onPause stored 3*10 = 30, so pageSize becomes 30 and
		// page 0 is fetched with limit 30, bringing the same 30 rows back in one reply; later
		// pull-ups then continue in pages of 30.
		if(totalSize!=0){
			pageSize=totalSize;
		}
		pageindex=0;
		getData(0,false);
	};
	
	/**
	 * Reloads from page 0 with the current pageSize and no refresh indicator, as onResume does,
	 * but leaves totalSize alone.
	 */
	public void UpdataData(){
		pageindex=0;
		getData(0,false);
	}
	
	protected void onPause(){
		super.onPause();
		// If no page has parsed yet, totalSize keeps whatever it held before.
		if (pageindex!=0){
			totalSize=pageindex*pageSize;
		}
	}
	
	private void initAdapter() {	
		// The adapter is built once and keeps working on mData, so later loads only change that
		// list.
		if (mAdapter == null) {
			mAdapter = new VisitDetailListAdapter(this,mData,instance);
			listview.setAdapter(mAdapter);
		}
	}
	/**
	 * 获取数据
	 */
	public void getData(int index,boolean isRefresh) {
		// With no network nothing is sent, so mData and pageindex stay as they were; the pull
		// gesture in progress is ended here.
		if (!NetWorkTool.isNetworkAvailable(context)) {
			ToastUtil.showMessage(context, context.getString(R.string.net_err));
			mPullListView.onRefreshComplete(false);
			return;
		}
		// Only pull gestures show the refreshing indicator; onResume and UpdataData load without
		// it.
		if(isRefresh){
			mPullListView.setRefreshing();
		}
		RequestParams params = new RequestParams();
		// The query carries the customer id, page number, page size and the current lat/lng from
		// ScreenLockLocation; the last argument is the tag that updateTrendsList subscribes to.
		HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/customer/visit/?id="+customer_id+"&pages="+pageindex+"&limit="+pageSize+"&lat="+ScreenLockLocation.getInstance().getLat()+"&lng="+ScreenLockLocation.getInstance().getLng(),params,"/customer/visit/list");
	}

	@Subscriber(tag = "/customer/visit/list")
	private void updateTrendsList(HttpRspObject rspObj) {
		mPullListView.onRefreshComplete(false);
		// A page-0 response replaces the list; later pages are appended. The list is cleared, and
		// the list view told, even when the response is an error.
		if (pageindex == 0) {
			mData.clear();
			mAdapter.notifyDataSetChanged();
		}
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();
		Logger.e(TAG,
				new StringBuilder("updateServerInfo status:").append(status)
						.append("   msg:").append(rspObj.getErrMsg()).toString());
		if (status.equals("0")) {
			try {
				JSONObject jsonb = new JSONObject(rspBody);
				JSONArray josnArray = jsonb.getJSONArray("data");
				for (int i = 0; i < josnArray.length(); i++) {
					// Each visit is parsed in its own try, so a record with a missing key is
					// skipped while the rest of the page still appears.
					try {
						Visit itemEntity = new Visit();
						ArrayList<String> urls = new ArrayList<String>();
						ArrayList<String> bigUrls = new ArrayList<String>();
						ArrayList<Praise> praiseList = new ArrayList<Praise>();
						ArrayList<Comment> commentList = new ArrayList<Comment>();

						JSONObject json = josnArray.getJSONObject(i);
						String id = json.getString("id");//id
						String name = json.getString("username");//名字
						String faceurl = json.getString("faceurl");//头像
						String content = json.getString("content");//内容
						String reason = json.getString("reason");//拜访原因
						String address=json.getString("uposition");//地址
						String lng=json.getString("lng");
						String lat=json.getString("lat");
						String area=json.getString("gposition");
						String createtime = json.getString("createtime");//创建时间
						JSONArray imgList=json.getJSONArray("picurl");//图片集合
						for(int j=0;j<imgList.length();j++){
							urls.add(imgList.getString(j));
							// The full-size URL is derived from the text: every "small" in the
							// thumbnail URL becomes "big", e.g. .../small/a.jpg gives
							// .../big/a.jpg.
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
						itemEntity.setName(name);
						itemEntity.setFaceurl(faceurl);
						itemEntity.setContent(content);
						itemEntity.setCreatetime(createtime);
						itemEntity.setImageUrls(urls);
						itemEntity.setBigUrls(bigUrls);
						itemEntity.setReason(reason);
						itemEntity.setAddress(address);
						itemEntity.setArea(area);
						itemEntity.setLat(lat);
						itemEntity.setLng(lng);
						// Both counts are stored as strings, taken from the lengths of the arrays
						// just parsed.
						itemEntity.setPraise_times(praiseArray.length()+"");
						itemEntity.setComment_times(commentArray.length()+"");
						itemEntity.setCommentList(commentList);
						itemEntity.setPraiseList(praiseList);
						mData.add(itemEntity);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (mAdapter != null) {
					mAdapter.notifyDataSetChanged();
				}
				// Reached only after the data array was read; an error status or an unparsable
				// body leaves pageindex unchanged, so the next pull-up requests the same page
				// again.
				pageindex++;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			mPullListView.onRefreshComplete(false);
			// The failure text shown is the message carried in the reply itself.
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	
	}
	@Override
	protected void onDestroy() {
		// Balances the register call in onCreate, so the closed screen stops receiving replies.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	public void back(View view){
		finish();
	}
}
