/*
 * Shows one daily work report (today's work, tomorrow's plan, pictures, praises and comments) and
 * lets the user praise it, comment on it or delete their own comments. Each request goes out
 * through HttpUtilQdbEx with a tag string, and the reply comes back through EventBus to the
 * @Subscriber method carrying the same tag, so the activity must stay registered between onCreate
 * and onDestroy. onResume rebuilds both adapters and then asks for the detail. onRspDayDetail
 * fills praiseList, commentList, urls and bigurls, which the praise, delete and click handlers
 * later read or replace. flagTag records which tab (praises or comments) to reopen after returning
 * from another screen.
 */
package com.dravetec.ydbg.activity.daily;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.activity.workteam.CollapsibleTextView;
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.adapter.CommentAdapter;
import com.zalrador.adapter.PraiseAdapter;
import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.dravetec.ydbg.activity.FriendsDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class DailyDetailsActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private ImageView iv_detail_avatar;
	private LinearLayout ll_detail;
	private TextView tv_detail_title;
	private TextView tv_detail_time;
	private TextView tv_detail_tsan;
	private TextView tv_detail_comment;
	private ImageView iv_detail_tsan;
	private ImageView iv_detail_comment;
	private CollapsibleTextView tv_content;
	private CollapsibleTextView tv_content2;
	private NoScrollGridView noScrollGridView;
	private TextView prise_tv;
	private TextView comment_tv;
	private GridView prise_gridview;
	private PullToRefreshListView mPullListView;
	private ListView listview;
	private LinearLayout prise_listview_ll;
	private LinearLayout prise_gridview_ll;
	private String id;
	/**
	 * Log tag used by the Logger.e calls in the three reply handlers.
	 */
	String TAG = DailyDetailsActivity.class.getSimpleName();
	private PraiseAdapter praiseAdapter;
	private CommentAdapter commentAdapter;
	private DisplayImageOptions options;
	/**
	 * Created up front, so updatePraise and changeTextColor can work on it before any detail
	 * reply; commentList, by contrast, stays null until onRspDayDetail assigns it.
	 */
	private ArrayList<Praise> praiseList = new ArrayList<Praise>();
	private ArrayList<Comment> commentList;
	private String userid;
	/**
	 * Thumbnail addresses shown in the picture grid; bigurls holds the same entries at the same
	 * positions with "small" swapped for "big", so a grid position indexes both lists.
	 */
	private ArrayList<String> urls;
	private ArrayList<String> bigurls;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private Dialog dialog;
	/**
	 * 0 selects the praise tab and any other value the comment tab. onItemClick sets it before it
	 * opens another screen, so the initData call in onResume reopens the tab the user left from.
	 */
	private int flagTag = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_details);
		EventBus.getDefault().register(this);

		// One options object is shared by the avatar, praise, comment and picture loaders. Entries
		// with an empty address fall back to default_avatar, and images are cached in memory and
		// on disk.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		initViews();
		addListener();
	}

	private void initViews() {
		iv_detail_avatar = (ImageView) findViewById(R.id.iv_detail_avatar);
		tv_detail_title = (TextView) findViewById(R.id.tv_detail_title);
		tv_detail_time = (TextView) findViewById(R.id.tv_detail_time);
		tv_detail_tsan = (TextView) findViewById(R.id.tv_detail_tsan);
		tv_detail_comment = (TextView) findViewById(R.id.tv_detail_comment);
		iv_detail_tsan = (ImageView) findViewById(R.id.iv_detail_tsan);
		iv_detail_comment = (ImageView) findViewById(R.id.iv_detail_comment);
		tv_content = (CollapsibleTextView) findViewById(R.id.tv_detail_content);
		tv_content2 = (CollapsibleTextView) findViewById(R.id.tv_detail_content2);
		ll_detail = (LinearLayout) findViewById(R.id.ll_detail);
		noScrollGridView = (NoScrollGridView) findViewById(R.id.gridview_detail_logtr);
		prise_tv = (TextView) findViewById(R.id.prise_tv);
		comment_tv = (TextView) findViewById(R.id.comment_tv);
		prise_gridview = (GridView) findViewById(R.id.prise_gridview);
		mPullListView = (PullToRefreshListView) findViewById(R.id.prise_listview);
		// Clicks and long clicks are attached to the inner ListView, not to the pull-to-refresh
		// wrapper, because the rows live in the inner view.
		listview = mPullListView.getRefreshableView();
		prise_listview_ll = (LinearLayout) findViewById(R.id.prise_listview_ll);
		prise_gridview_ll = (LinearLayout) findViewById(R.id.prise_gridview_ll);
	}

	private void addListener() {
		prise_tv.setOnClickListener(this);
		comment_tv.setOnClickListener(this);
		tv_detail_tsan.setOnClickListener(this);
		iv_detail_comment.setOnClickListener(this);
		tv_detail_comment.setOnClickListener(this);
		// The three adapter views share one onItemClick, which tells them apart by comparing the
		// parent argument.
		noScrollGridView.setOnItemClickListener(this);
		prise_gridview.setOnItemClickListener(this);
		listview.setOnItemLongClickListener(null);
		listview.setOnItemClickListener(this);
		iv_detail_tsan.setOnClickListener(this);

		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only comments whose userid matches the stored current user id get the delete
				// dialog. Returning true consumes every long click, including on other users'
				// comments, so a long press is not also handled as an item click.
				Comment comm = (Comment) parent.getItemAtPosition(position);
				if (comm.getUserid().equals(
						SharedPreferencesUtil
								.readUserid(DailyDetailsActivity.this))) {
					delDialog(position, comm.getId());
				}
				return true;
			}
		});
		iv_detail_avatar.setOnClickListener(this);
	}

	private void initData() {
		// Read again on each resume and used as the report id in every request and in the extras
		// sent to SendDailyCommentActivity.
		id = getIntent().getStringExtra("dynamic_id");
		// On the first resume both adapters are still null here, so only the tab colours and
		// visibility change; the null checks in changeTextColor prevent a crash.
		changeTextColor(flagTag);
		praiseAdapter = new PraiseAdapter(this, praiseList, imageLoader,
				options);
		prise_gridview.setAdapter(praiseAdapter);
		commentAdapter = new CommentAdapter(this, commentList, imageLoader,
				options);
		listview.setAdapter(commentAdapter);
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, not just the first. Both adapters are rebuilt from the current
		// lists; before the first detail reply praiseList is empty and commentList is null. The
		// tab chosen in flagTag is restored, and the report is fetched again so that comments
		// added in SendDailyCommentActivity appear.
		initData();
		getData();
	}

	/**
	 * The dialog is kept in a field so the two button listeners, created later, can dismiss it.
	 */
	protected void delDialog(int position, final String comment_id) {
		dialog = new Dialog(this, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button) dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定删除本条评论?");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The loading indicator stays up until delComment receives the reply tagged
				// "/report/comment/del".
				DialogLoading.getInstance().showLoading(
						DailyDetailsActivity.this);
				JSONObject jObj = new JSONObject();
				try {
					jObj.put("reportid", id);
					jObj.put("commentid", comment_id);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The last argument is the EventBus tag, and it must match the @Subscriber tag on
				// delComment or the reply is never handled.
				HttpUtilQdbEx.getInstance().newDelHttpReq(
						DailyDetailsActivity.this, "/report/comment/",
						jObj, "/report/comment/del");
			}
		});
		dialog.show();
	}

	/**
	 * The reply holds the comments that remain after the delete, and commentList is rebuilt from
	 * them in place. For example, 3 remaining comments set the counter to "3" and the tab to "评论
	 * 3", while 0 resets both labels to "评论".
	 */
	@Subscriber(tag = "/report/comment/del")
	private void delComment(HttpRspObject rspObj) {
		String status = rspObj.getStatus();
		DialogLoading.getInstance().dimissLoading();

		Logger.e(TAG,
				"updateServerInfo status:" + status + "   msg:"
						+ rspObj.getErrMsg());
		// "0" is the only status treated as success; any other status just shows the server's
		// error text.
		if (status.equals("0")) {
			Map<String, Object> response = (Map<String, Object>) rspObj
					.getRspObj();
			// Unlike onRspDayDetail, which parses the raw body with org.json, this handler wraps
			// the already-parsed map in a fastjson object.
			com.alibaba.fastjson.JSONObject jb = new com.alibaba.fastjson.JSONObject(response);
			JSONArray commentArray = jb.getJSONArray("comment");
			commentList.clear();
			for (int j = 0; j < commentArray.size(); j++) {
				Comment comment = new Comment();
				comment.setId(commentArray.getJSONObject(j).getString(
						"commentid"));
				comment.setUserid(commentArray.getJSONObject(j).getString(
						"userid"));
				comment.setName(commentArray.getJSONObject(j).getString(
						"username"));
				comment.setReply_userid(commentArray.getJSONObject(j).getString(
						"replyid"));
				comment.setReply_name(commentArray.getJSONObject(j).getString(
						"replyname"));
				comment.setContent(commentArray.getJSONObject(j).getString(
						"comment"));
				comment.setFace_url(commentArray.getJSONObject(j).getString(
						"face_url"));
				commentList.add(comment);
			}
			if (commentArray.size() == 0) {
				tv_detail_comment.setText("评论");
				comment_tv.setText("评论");
			} else {
				tv_detail_comment.setText(commentArray.size() + "");
				comment_tv.setText("评论 " + commentArray.size());
			}
			if (commentAdapter != null) {
				commentAdapter.setItems(commentList);
				commentAdapter.notifyDataSetChanged();
			}
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	/** 请求网络获得日志 **/
	private void getData() {
		RequestParams params = new RequestParams();
		HttpUtilQdbEx.getInstance().newGetHttpReq(
				this,
				"/report/?id=" + id + "&lat="
						+ ScreenLockLocation.getInstance().getLat() + "&lng="
						+ ScreenLockLocation.getInstance().getLng(), params,
				"/report/detail");
	}

	/**
	 * Everything on screen is filled from the "data" object. org.json's getString and getJSONArray
	 * throw when a key is missing, and the catch below then swallows the error. Fields already
	 * assigned before the failure keep their new values, while the views further down keep their
	 * old ones.
	 */
	@Subscriber(tag = "/report/detail")
	private void onRspDayDetail(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String rspBody = rspObj.getRspBody();

		Logger.e(TAG,
				"updateSubmit status:" + status + "   msg:" + rspObj.getErrMsg());
		if (status.equals("0"))
			try {
				JSONObject jsonObject = new JSONObject(rspBody);
				JSONObject jsonb = jsonObject.getJSONObject("data");
				String content = jsonb.getString("todaycontent");
				String content2 = jsonb.getString("tomorcontent");
				userid = jsonb.getString("userID");
				String name = jsonb.getString("username");
				String createtime = jsonb.getString("createtime");
				String face_url = jsonb.getString("faceurl");
				org.json.JSONArray josnArray = jsonb.getJSONArray("picurl");
				urls = new ArrayList<String>();
				bigurls = new ArrayList<String>();
				for (int j = 0; j < josnArray.length(); j++) {
					urls.add(josnArray.getString(j));
					// String.replace changes every "small" in the address. For example, an entry
					// ending in small/1.jpg becomes big/1.jpg in bigurls, and that larger copy is
					// what the picture pager opens.
					bigurls.add(josnArray.getString(j).replace("small", "big"));
				}
				josnArray = jsonb.getJSONArray("praise");
				// A new list is assigned instead of clearing the old one, so the adapters only see
				// it through the setItems calls further down.
				praiseList = new ArrayList<Praise>();
				for (int j = 0; j < josnArray.length(); j++) {
					Praise praise = new Praise();
					praise.setUserid(josnArray.getJSONObject(j).getString(
							"userid"));
					praise.setName(josnArray.getJSONObject(j).getString(
							"username"));
					praise.setFace_url(josnArray.getJSONObject(j).getString(
							"face_url"));
					praiseList.add(praise);
				}
				josnArray = jsonb.getJSONArray("comment");
				// This is the first point at which commentList becomes non-null.
				commentList = new ArrayList<Comment>();
				for (int j = 0; j < josnArray.length(); j++) {
					Comment comment = new Comment();
					comment.setId(josnArray.getJSONObject(j).getString(
							"commentid"));
					comment.setUserid(josnArray.getJSONObject(j).getString(
							"userid"));
					comment.setName(josnArray.getJSONObject(j).getString(
							"username"));
					comment.setReply_userid(josnArray.getJSONObject(j)
							.getString("replyid"));
					comment.setReply_name(josnArray.getJSONObject(j).getString(
							"replyname"));
					comment.setContent(josnArray.getJSONObject(j).getString(
							"comment"));
					comment.setFace_url(josnArray.getJSONObject(j).getString(
							"face_url"));
					commentList.add(comment);
				}
				imageLoader.displayImage(face_url, iv_detail_avatar, options);
				// The label prefix is added before the emptiness checks, so an empty section is
				// hidden by setting it GONE, not by showing blank text.
				tv_content.setDesc("今日工作:" + content, TextView.BufferType.NORMAL);
				tv_content2.setDesc("明日计划:" + content2, TextView.BufferType.NORMAL);
				tv_detail_title.setText(name);
				tv_detail_time.setText(createtime);
				if (content.equals(""))
					tv_content.setVisibility(View.GONE);
				if (content2.equals(""))
					tv_content2.setVisibility(View.GONE);
				// Counter text follows the list size. For example, 2 praises give "2" and "赞 2",
				// and none gives "点赞" and "赞".
				if (praiseList.size() == 0) {
					tv_detail_tsan.setText("点赞");
					prise_tv.setText("赞");
				} else {
					tv_detail_tsan.setText(praiseList.size() + "");
					prise_tv.setText("赞 " + praiseList.size());
				}
				if (commentList.size() == 0) {
					tv_detail_comment.setText("评论");
					comment_tv.setText("评论");
				} else {
					tv_detail_comment.setText(commentList.size() + "");
					comment_tv.setText("评论 " + commentList.size());
				}
				if (urls == null || urls.size() == 0) {
					noScrollGridView.setVisibility(View.GONE);
				} else {
					noScrollGridView.setVisibility(View.VISIBLE);
					// The grid gets the small addresses; the large ones are used only when a
					// picture is clicked.
					noScrollGridView.setAdapter(new NoScrollGridAdapter(this,
							urls, imageLoader, options));
				}
				// Both adapters already exist by this point when the reply follows an onResume.
				// The null checks cover a reply that arrives before initData has created them.
				if (praiseAdapter != null) {
					praiseAdapter.setItems(praiseList);
					praiseAdapter.notifyDataSetChanged();
				}
				if (commentAdapter != null) {
					commentAdapter.setItems(commentList);
					commentAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	/** 日志点赞 **/
	private void praise() {
		DialogLoading.getInstance().showLoading(DailyDetailsActivity.this);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("reportid", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpUtilQdbEx.getInstance().newPostHttpReq(this,
				"/report/praise/", jObj, "/report/praise/");
	}

	/**
	 * The reply carries the complete praise list after the change. The counts and praiseList are
	 * rebuilt from it rather than adjusted by one. praiseList exists (empty) before the first
	 * onRspDayDetail, so a praise sent before the detail reply is taken too.
	 */
	@Subscriber(tag = "/report/praise/")
	private void updatePraise(HttpRspObject rspObj) {
		// The indicator is dismissed before the status is checked, so it closes on failure as
		// well.
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG,
				"updateServerInfo status:" + status + "   msg:"
						+ rspObj.getErrMsg());
		if (status.equals("0")) {
			Map<String, Object> response = (Map<String, Object>) rspObj
					.getRspObj();
			com.alibaba.fastjson.JSONObject jb = new com.alibaba.fastjson.JSONObject(response);
			JSONArray josnArray = jb.getJSONArray("praise");
			if (josnArray.size() == 0) {
				tv_detail_tsan.setText("点赞");
				prise_tv.setText("赞");
			} else {
				tv_detail_tsan.setText(josnArray.size() + "");
				prise_tv.setText("赞 " + josnArray.size());
			}
			// Cleared in place so the adapter, which may hold this same list, sees the new entries
			// once setItems and notifyDataSetChanged run.
			praiseList.clear();
			for (int i = 0; i < josnArray.size(); i++) {
				Praise praise = new Praise();
				praise.setUserid(josnArray.getJSONObject(i).getString(
						"userid"));
				praise.setName(josnArray.getJSONObject(i).getString(
						"username"));
				praise.setFace_url(josnArray.getJSONObject(i).getString(
						"face_url"));
				praiseList.add(praise);
			}
			if (praiseAdapter != null) {
				praiseAdapter.setItems(praiseList);
				praiseAdapter.notifyDataSetChanged();
			}
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	@Override
	protected void onDestroy() {
		// Unregistering comes first, so no reply can be delivered to this activity after it is
		// destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Views are compared by reference, so each branch matches exactly one view field, or a
		// pair of them.
		if (v == prise_tv) {
			changeTextColor(0);
		} else if (v == comment_tv) {
			changeTextColor(1);
		} else if (v == tv_detail_tsan || v == iv_detail_tsan) {
			praise();
		} else if (v == tv_detail_comment || v == iv_detail_comment) {
			// Without "reply_userid" the new comment is not addressed to anyone; compare the row
			// click in onItemClick, which adds it.
			Intent intent = new Intent(this, SendDailyCommentActivity.class);
			intent.putExtra("dynamic_id", id);
			intent.putExtra("type", 0);
			startActivity(intent);
		} else if (v == iv_detail_avatar) {
			// The profile screen opens only when the reported userid differs from the value
			// MyApplication returns from getUserName.
			if (!MyApplication.getInstance().getUserName().equals(userid)) {
				Intent intent = new Intent(DailyDetailsActivity.this,
						FriendsDetailActivity.class);
				intent.putExtra(CommKey.key_userid, userid);
				startActivity(intent);
			}
		}
	}

	/**
	 * Switches between the praise grid and the comment list and highlights the chosen tab. It also
	 * hands the current list to that tab's adapter, because onRspDayDetail may have replaced the
	 * list.
	 */
	private void changeTextColor(int flag) {
		if (flag == 0) {
			prise_tv.setTextColor(getResources().getColor(R.color.comment_text));
			comment_tv.setTextColor(getResources().getColor(R.color.black));
			prise_gridview_ll.setVisibility(View.VISIBLE);
			prise_listview_ll.setVisibility(View.GONE);
			if (praiseAdapter != null) {
				praiseAdapter.setItems(praiseList);
				praiseAdapter.notifyDataSetChanged();
			}
		} else {
			comment_tv.setTextColor(getResources().getColor(R.color.comment_text));
			prise_tv.setTextColor(getResources().getColor(R.color.black));
			prise_listview_ll.setVisibility(View.VISIBLE);
			prise_gridview_ll.setVisibility(View.GONE);
			if (commentAdapter != null) {
				commentAdapter.setItems(commentList);
				commentAdapter.notifyDataSetChanged();
			}
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (parent == prise_gridview) {
			// Recorded before leaving this screen so onResume reopens the praise tab.
			flagTag = 0;
			Praise praise = (Praise) parent.getItemAtPosition(position);
			String praiseId = praise.getUserid();
			if (!MyApplication.getInstance().getUserName().equals(praiseId)) {
				Intent intent = new Intent(DailyDetailsActivity.this,
						FriendsDetailActivity.class);
				intent.putExtra(CommKey.key_userid, praiseId);
				startActivity(intent);
			}
		} else if (parent == listview) {
			// Opening the reply screen passes the clicked comment's author as reply_userid. On
			// return, onResume reloads the report with the comment tab selected.
			flagTag = 1;
			Comment comm = (Comment) parent.getItemAtPosition(position);
			Intent intent = new Intent(this, SendDailyCommentActivity.class);
			intent.putExtra("dynamic_id", this.id);
			intent.putExtra("type", 0);
			intent.putExtra("reply_userid", comm.getUserid());
			startActivity(intent);
		} else if (parent == noScrollGridView) {
			// Each large address is wrapped in a map under "filePath", and the clicked grid
			// position is passed along so ImagePager starts at that picture.
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			for (int i = 0; i < bigurls.size(); i++) {
				String url = bigurls.get(i);

				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("filePath", url);
				list.add(map);
			}
			Intent intent = new Intent(this, ImagePager.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("piclist", list);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

}
