/*
 * Shows one project task's details and remarks, and lets the user pick the people in charge and
 * the participants. onCreate binds the views, sets listeners and the remark adapter, and registers
 * with EventBus. Each onResume reads the task id from the intent and sends a GET whose reply comes
 * back under the "/cron/detail" tag. onRspdoGetTaskDetail then rebuilds the task from the JSON and
 * fills the text, image grid, both person pickers and remark list. A picker's add button opens
 * SelectPhoneBookActivity, and bSel_fuze decides which picker receives the contacts that come back
 * under "updateselflag".
 */
package com.dravetec.ydbg.projecttask.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.AddMark;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.utils.Logger;
import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.adapter.YdbgTask_RemarkListAdapter;
import com.dravetec.bean.JoinPersonInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.bean.ProjectTaskItemEntity;
import com.dravetec.db.SQLiteManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.pack.ui.ShowPhoneSelB_add_PhoneBook;
import org.pack.utils.TimeUtils;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/**
 * 项目任务
 */

public class ProjectTaskDetailsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, ShowPhoneSelB_add_PhoneBook.OnPhoneBottomClickListener {
	/**
	 * Log tag passed to every Logger.e call in this class.
	 */
	String TAG = "ProjectTaskDetailsActivity";
	private NoScrollGridView noScrollGridView;

	/**
	 * Comes from the intent, and is replaced by a freshly built entity on each successful detail
	 * response; the display methods read it only after that.
	 */
	private ProjectTaskItemEntity itemEntity;

	private TextView tv_projecttime;
	private TextView tv_projectname;
	private TextView tv_projectdesc;

	private ShowPhoneSelB_add_PhoneBook showphone_selfuze; // 实现多选；负责人
	private ShowPhoneSelB_add_PhoneBook showphone_canyuzhe; // 参与者；

	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Intent extra holding a bare task id string, read only when no entity is passed under
	 * CommKey.key_data.
	 */
	public static final String KEY_TASKID = "key_taskid";

	/**
	 * Task id sent in the detail request, refreshed on every onResume.
	 */
	String cronid = "";

	private ImageView flag_im;
	private LinearLayout more_ll;
	private YdbgTask_RemarkListAdapter remarkListAdapter;
	private ListView listview;
	/**
	 * Shared with remarkListAdapter, so clearing and refilling it and then notifying the adapter
	 * updates the list in place.
	 */
	private List<AddMark> addMarkList = new ArrayList<AddMark>();
	/**
	 * True while more_ll is expanded; it starts collapsed and onClick toggles it.
	 */
	private boolean flag = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_projecttask_details);
		EventBus.getDefault().register(this);
		// Grid thumbnails are cached in memory and on disk, and an empty URI shows the default
		// avatar.
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

		// Views must be found before addListener attaches listeners and the adapter to them.
		initProjectView();

		initViews();

		addListener();

	}

	/**
	 * Runs from onResume, so the detail is fetched again whenever the screen returns to the front,
	 * for example after AddReMarkActivity closes.
	 */
	private void getDetailData() {
		itemEntity = (ProjectTaskItemEntity) getIntent().getSerializableExtra(
				CommKey.key_data);
		// A passed entity supplies the id; otherwise the plain id extra is used.
		if (itemEntity == null) {
			cronid = getIntent().getStringExtra(KEY_TASKID);
		} else {
			cronid = itemEntity.getId();
		}
		doGetTaskDetail(cronid);
	}

	/**
	 * Needs itemEntity fully populated by the response; start and end times are converted with
	 * TimeUtils.time2Date before display.
	 */
	private void initProjectData() {

		tv_projectdesc.setText("任务描述 " + itemEntity.getContent());

		String strBeginTime = TimeUtils.time2Date(itemEntity.getBeginTime());
		String strEndTime = TimeUtils.time2Date(itemEntity.getEndTime());

		tv_projecttime.setText("项目时间 " + strBeginTime + " 至  " + strEndTime);
		tv_projectname.setText("任务名称 " + itemEntity.getProjectName());
		itemEntity.getCreatePerson();

		// The grid is hidden when there are no image URLs; otherwise it gets a new adapter over
		// the current URL list on each response.
		if (itemEntity.getImageUrls() == null
				|| itemEntity.getImageUrls().size() == 0) {
			noScrollGridView.setVisibility(View.GONE);

		} else {
			noScrollGridView.setVisibility(View.VISIBLE);
			noScrollGridView.setAdapter(new NoScrollGridAdapter(this,
					itemEntity.getImageUrls(), imageLoader, options));
		}
	}

	private void initProjectView() {
		noScrollGridView = (NoScrollGridView) findViewById(R.id.gridview_detail_logtr);

		tv_projecttime = (TextView) findViewById(R.id.tv_projecttime);
		tv_projectname = (TextView) findViewById(R.id.tv_projectname);
		tv_projectdesc = (TextView) findViewById(R.id.tv_projectdesc);
		showphone_selfuze = (ShowPhoneSelB_add_PhoneBook) findViewById(R.id.showphone_selfuze);
		showphone_canyuzhe = (ShowPhoneSelB_add_PhoneBook) findViewById(R.id.showphone_canyuzhe);

	}

	private void initViews() {
		flag_im = (ImageView) findViewById(R.id.flag_im);
		more_ll = (LinearLayout) findViewById(R.id.more_ll);

		listview = (ListView) findViewById(R.id.lv_net);

	}

	private void addListener() {
		noScrollGridView.setOnItemClickListener(this);
		listview.setOnItemClickListener(this);
		flag_im.setOnClickListener(this);
		// The adapter is created only once; later responses reuse it through the shared
		// addMarkList.
		if (remarkListAdapter == null) {
			remarkListAdapter = new YdbgTask_RemarkListAdapter(
					ProjectTaskDetailsActivity.this, addMarkList);
			listview.setAdapter(remarkListAdapter);
		}
	}

	/**
	 * Turns each participant and person-in-charge user id into a PhoneBookInfo from the local
	 * SQLite store and hands the lists to the matching picker; a null list leaves that picker
	 * untouched.
	 */
	private void initData() {

		List<JoinPersonInfo> listData_canyu = itemEntity.getListCanyu();
		List<PhoneBookInfo> canyuList = new ArrayList<PhoneBookInfo>();
		if (listData_canyu != null) {
			for (int i = 0; i < listData_canyu.size(); i++) {
				PhoneBookInfo info = SQLiteManager.getInstance().getPhoneBookInfoByID(listData_canyu.get(i).getUserid());
				canyuList.add(info);
			}
		
			showphone_canyuzhe.addListData(canyuList);
		}
		List<JoinPersonInfo> listData_fuze = itemEntity.getListFuze();
		List<PhoneBookInfo> fuzeList = new ArrayList<PhoneBookInfo>();
		if (listData_fuze != null) {
			
			for (int i = 0; i < listData_fuze.size(); i++) {
				PhoneBookInfo info2 = SQLiteManager.getInstance().getPhoneBookInfoByID(listData_fuze.get(i).getUserid());
				fuzeList.add(info2);
			}
		
			showphone_selfuze.addListData(fuzeList);
		}
	}

	/**
	 * Hands the current task entity to AddReMarkActivity; the refreshed remarks arrive through the
	 * onResume refetch.
	 */
	public void onBtnJiading(View view) {
		Intent intent = new Intent();
		intent.putExtra(CommKey.key_data, itemEntity);
		intent.setClass(this, AddReMarkActivity.class);
		startActivity(intent);
	}

	public void back(View view) {
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		getDetailData();
	}

	@Override
	protected void onDestroy() {
		// Balances the register in onCreate, so the bus stops delivering events to this finished
		// activity.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		// Swaps both the panel visibility and the arrow icon, keeping them consistent with flag.
		if (v == flag_im) {

			if (flag) {
				flag = false;
				more_ll.setVisibility(View.GONE);
				flag_im.setImageResource(R.drawable.down_more_bg);
			} else {
				flag = true;
				more_ll.setVisibility(View.VISIBLE);
				flag_im.setImageResource(R.drawable.up_more_bg);
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only grid taps are handled; taps on remark rows fall through and do nothing.
		if (parent == noScrollGridView) {
			ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
			// Each small image URL is wrapped in a map under "filePath", and the tapped position
			// is passed so ImagePager opens on that image.
			for (int i = 0; i < this.itemEntity.getImageUrls().size(); i++) {
				String url = this.itemEntity.getImageUrls().get(i);
				HashMap<String, Object> map = new HashMap<String, Object>();
				map.put("filePath", url);
				list.add(map);
			}
			Intent intent = new Intent(ProjectTaskDetailsActivity.this,
					ImagePager.class);
			Bundle bundle = new Bundle();
			bundle.putInt("position", position);
			bundle.putSerializable("piclist", list);
			intent.putExtras(bundle);

			startActivity(intent);
		}
	}

	// 获取任务详情
	private void doGetTaskDetail(String cron_id) {
		// The loading dialog is dismissed in onRspdoGetTaskDetail when the response event arrives.
		DialogLoading.getInstance().showLoading(context);
		RequestParams params = new RequestParams();

		// The id travels in the query string, so params stays empty.
		String url = "/cron/?id=" + cron_id;

		// The last argument is the event tag the response is posted under, and it must match the
		// @Subscriber tag below.
		HttpUtilQdbEx.getInstance().newGetHttpReq(context, url, params,
				"/cron/detail");
	}

	/**
	 * A status of 0 means success; any other status shows the server's error message as a toast.
	 */
	@Subscriber(tag = "/cron/detail")
	private void onRspdoGetTaskDetail(final HttpRspObject result) {

		DialogLoading.getInstance().dimissLoading();

		String Ret = result.getStatus();
		String Msg = result.getErrMsg();
		String rspBody = result.getRspBody();

		Logger.e(TAG, Ret + "  Msg:" + Msg);

		if (Integer.parseInt(Ret) == 0) {
			try {
				// A new entity replaces the old one, so nothing from a previous response survives.
				itemEntity = new ProjectTaskItemEntity();

				List<JoinPersonInfo> leaderListData = new ArrayList<JoinPersonInfo>();
				List<JoinPersonInfo> joinListData = new ArrayList<JoinPersonInfo>();

				ArrayList<String> urls = new ArrayList<String>();
				ArrayList<String> bigUrls = new ArrayList<String>();

				JSONObject jsonb = new JSONObject(rspBody);

				JSONObject json = jsonb.getJSONObject("data");
				// Remarks come from the top-level "mark" array, a sibling of "data".
				JSONArray jsonArray = jsonb.getJSONArray("mark");
				// Cleared first so repeated resumes do not append duplicate remarks.
				addMarkList.clear();
				for (int i = 0; i < jsonArray.length(); i++) {
					AddMark addMark = new AddMark();
					JSONObject markObj = jsonArray.getJSONObject(i);

					String addtime = markObj.getString("createtime");
					addMark.setAddtime(addtime);
					String content = markObj.getString("content");
					addMark.setContent(content);
					String faceurl = markObj.getString("faceurl");
					addMark.setFaceurl(faceurl);

					String username = markObj.getString("username");
					addMark.setName(username);

					addMarkList.add(addMark);
				}
				if (json != null) {
					String id = json.getString("id");
			
					
					String content = json.getString("content");
					String startTime = json.getString("starttime");
					String endTime = json.getString("endtime");
					String createtime = json.getString("createtime");
				
					String name = json.getString("username");
					String projectname = json.getString("name");

					JoinPersonInfo createPerson = new JoinPersonInfo();
					createPerson.setUsername(name);

					itemEntity.setId(id);
					itemEntity.setProjectName(projectname);
					itemEntity.setContent(content);
					itemEntity.setCreatetime(createtime);
					itemEntity.setBeginTime(startTime);
					itemEntity.setEndTime(endTime);
					itemEntity.setCreatePerson(createPerson);
				}

				// "leader" entries become the people in charge (listFuze), and "joiner" entries
				// below become the participants (listCanyu).
				JSONArray leaderList = json.getJSONArray("leader");
				for (int i = 0; i < leaderList.length(); i++) {
					JoinPersonInfo info = new JoinPersonInfo();
					String tmpUserid = leaderList.getJSONObject(i).getString("userid");
					String tmpUserName = leaderList.getJSONObject(i).getString(
							"username");
					String tmpFaceUrl = leaderList.getJSONObject(i).getString("faceurl");
					if (tmpFaceUrl == null) {
						tmpFaceUrl = "";
					}
					info.setFace_url(tmpFaceUrl);
					info.setUserid(tmpUserid);
					info.setUsername(tmpUserName);
					leaderListData.add(info);
				}
				JSONArray joinerList = json.getJSONArray("joiner");
				for (int i = 0; i < joinerList.length(); i++) {
					JoinPersonInfo info = new JoinPersonInfo();
					String tmpUserid = joinerList.getJSONObject(i).getString("userid");
					String tmpUserName = joinerList.getJSONObject(i).getString(
							"username");
					String tmpFaceUrl = joinerList.getJSONObject(i).getString("faceurl");
					if (tmpFaceUrl == null) {
						tmpFaceUrl = "";
					}
					info.setFace_url(tmpFaceUrl);
					info.setUserid(tmpUserid);
					info.setUsername(tmpUserName);
					joinListData.add(info);
				}
				JSONArray imgList = json.getJSONArray("picurl");
				for (int i = 0; i < imgList.length(); i++) {
					urls.add(imgList.getString(i));
					// The large-image URL comes from replacing every "small" with "big", e.g.
					// ".../small/a.jpg" becomes ".../big/a.jpg".
					bigUrls.add(imgList.getString(i).replace("small", "big"));
				}

				itemEntity.setImageUrls(urls);
				itemEntity.setBigUrls(bigUrls);
				itemEntity.setListFuze(leaderListData);
				itemEntity.setListCanyu(joinListData);

				// UI updates run only after the whole body parses; any JSON exception skips all of
				// them and just prints the stack trace.
				initProjectData();
				initData();

				remarkListAdapter.setData(addMarkList);
				remarkListAdapter.notifyDataSetChanged();

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	/**
	 * Records which picker launched the last selection, so updateSelData_PhoneBook routes the
	 * result to it; the default true means the person-in-charge picker.
	 */
	boolean bSel_fuze = true;
	@Override
	public void onClickBottomAdd(ShowPhoneSelB_add_PhoneBook view) {

		Intent intent = new Intent();
		intent.setClass(this, SelectPhoneBookActivity.class);

		// The picker's current contacts are sent as the starting selection, and mode 4 is passed
		// to SelectPhoneBookActivity.
		if (view == showphone_selfuze) {
			Logger.e(TAG, "onClickBottomAdd fuze");
			bSel_fuze = true;
			intent.putExtra(CommKey.key_data, (Serializable) showphone_selfuze
					.getListData());
		} else if (view == showphone_canyuzhe) {
			Logger.e(TAG, "onClickBottomAdd canyu");
			bSel_fuze = false;
			intent.putExtra(CommKey.key_data, (Serializable) showphone_canyuzhe
					.getListData());
		}

		intent.putExtra("mode", 4);
		startActivity(intent);

	}

	/**
	 * Adds the returned contacts to whichever picker last opened the selector; a null list is
	 * logged as size 0 and ignored.
	 */
	@Subscriber(tag = "updateselflag")
	public void updateSelData_PhoneBook(List<PhoneBookInfo> listData) {


		Logger.e(TAG, "updateSelData_PhoneBook:" + (listData == null ? 0 : listData.size()));

		if (listData != null) {
			if (bSel_fuze) {
				showphone_selfuze.addListData(listData);
			} else {
				showphone_canyuzhe.addListData(listData);
			}
		}

	}

	/**
	 * Tapping an existing person in either picker does nothing.
	 */
	@Override
	public void onClickBottomItem(PhoneBookInfo info) {
	}
}
