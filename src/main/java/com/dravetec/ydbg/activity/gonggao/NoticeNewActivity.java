/*
 * Lets the user compose a notice with a content type, title, author, body, optional logo picture,
 * target departments and up to five sub-notices, then posts it as JSON to the server. Picking a
 * logo uploads it at once and keeps the returned address in bigIconUrl. Sub-notices come back from
 * AddSubNoticeActivity through onActivityResult and are drawn into five fixed rows by
 * initSubNotice. On save, onClick validates the fields and either posts directly through
 * doSendNewNotice or first uploads pending sub-notice pictures in doUploadPic, whose last
 * successful callback triggers the post. Publish answers and department selections arrive over
 * EventBus, so the activity registers in onCreate and unregisters in onDestroy.
 */
package com.dravetec.ydbg.activity.gonggao;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.adapter.MyspinnerAdapter;
import com.zalrador.base.BasePhotoActivity;
import com.zalrador.bean.SubNotice;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.bean.DepartMentInfo;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.ui.ShowPhoneSelB_add_DepartMent;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class NoticeNewActivity extends BasePhotoActivity implements View.OnClickListener,ShowPhoneSelB_add_DepartMent.OnPhoneBottomClickListener,AdapterView.OnItemClickListener {
	/**
	 * Log tag used by the Logger.e calls in the response and department handlers.
	 */
	String TAG = "NoticeNewActivity";

	private EditText etNewnoticeTitle;
	private EditText etNewnoticeWriter;
	private EditText etDescribe;
	private Button btn_save;//保存按钮
	private TextView type_et;
	private ImageView type_sp;
	/**
	 * Bottom strip holding the chosen departments; its list supplies departids in doSendNewNotice
	 * and is handed to the picker in onClickBottomAdd.
	 */
	private ShowPhoneSelB_add_DepartMent view_selectBottom;
	/**
	 * Set when the last selection arrived on the "all" EventBus tag and cleared on
	 * "updateselflag"; while set, the department picker is opened with key_type "-1" instead of
	 * the current list.
	 */
	private boolean bSelDepartMentAll = false;

  	private MyspinnerAdapter adapter;
	private ListView listView;
	private PopupWindow popupWindow;
	private LinearLayout layout;
	/**
	 * Choices for the content type popup, filled in findViews; the tapped index goes into position
	 * and the chosen text into type_et, which is sent as atype.
	 */
	private List<String> list = new ArrayList<String>();

	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;

	private ImageView add_im;//添加logo

	//添加子公告
	private LinearLayout add_sub_ll;
	/**
	 * Five fixed rows for sub-notices: row n shows element n-1 of listSubNotice, and its clear
	 * button removes that element.
	 */
	private RelativeLayout sub_rl1;
	private ImageButton sub_clear_ib1;
	private ImageView sub_title_img1;
	private TextView sub_title_tv1;
	private RelativeLayout sub_rl2;
	private ImageButton sub_clear_ib2;
	private ImageView sub_title_img2;
	private TextView sub_title_tv2;
	private RelativeLayout sub_rl3;
	private ImageButton sub_clear_ib3;
	private ImageView sub_title_img3;
	private TextView sub_title_tv3;
	private RelativeLayout sub_rl4;
	private ImageButton sub_clear_ib4;
	private ImageView sub_title_img4;
	private TextView sub_title_tv4;
	private RelativeLayout sub_rl5;
	private ImageButton sub_clear_ib5;
	private ImageView sub_title_img5;
	private TextView sub_title_tv5;
	/**
	 * Sub-notices in display order, never more than five because add_sub_ll refuses a sixth. Each
	 * icon holds a local path until doUploadPic replaces it with the server address.
	 */
	private List<SubNotice> listSubNotice = new ArrayList<SubNotice>();

	/**
	 * Set only by a successful uploadLogo callback and sent as picurl; stays empty if no logo was
	 * picked or its upload did not succeed.
	 */
	private String bigIconUrl="";//大图的url
	/**
	 * Worked out on each save: whether a listed sub-notice still has a picture to upload; it
	 * decides whether saving uploads images first or posts the notice directly.
	 */
	private boolean subHasPic = false;//子公告是否有图片


	/**
	 * Index into list chosen in the type popup; -1 means nothing chosen yet, which blocks saving.
	 */
	private int position=-1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_notice);
		// Registration must precede any request that answers through EventBus; onDestroy undoes
		// it.
		EventBus.getDefault().register(this);
		// Shared display options for the logo and sub-notice thumbnails: cached in memory and on
		// disk, EXIF orientation respected, image stretched to the view.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				// 设置下载的图片是否缓存在内存中
				.showImageForEmptyUri(R.drawable.chat_takepic_pressed)// 设置图片Uri为空或是错误的时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.build(); // 创建配置过的DisplayImageOption对象
		// Must follow setContentView, since findViews looks up views in
		// R.layout.activity_new_notice.
		findViews();

	}
	/**
	 * Server URLs returned by sub-notice image uploads.
	 */
	private List<String> imagUrlList = new ArrayList<String>();
	/**
	 * Local paths of the listed sub-notices' pictures not uploaded yet. The notice is posted once
	 * it is empty.
	 */
	private List<String> subUrlList = new ArrayList<String>();


	/**
	 * Looks up the form's views, makes this activity the click listener for save, logo, type, the
	 * add area and each of the five clear buttons, and fills the four content type labels.
	 */
	private void findViews(){
		add_im = (ImageView) findViewById(R.id.add_im);
		add_im.setOnClickListener(this);

		etNewnoticeTitle = (EditText) findViewById(R.id.et_newnotice_title);
		etNewnoticeWriter = (EditText) findViewById(R.id.et_newnotice_writer);
		etDescribe = (EditText) findViewById(R.id.et_describe);
		btn_save = (Button) findViewById(R.id.btn_save);

		type_sp = (ImageView) findViewById(R.id.type_sp);
		type_et = (TextView) findViewById(R.id.type_et);
		btn_save.setOnClickListener(this);

		view_selectBottom = (ShowPhoneSelB_add_DepartMent) findViewById(R.id.activity_select_bottom_view);
		view_selectBottom.setOnConfBottomClickListener(this);
		view_selectBottom.addListData(null);

		//添加子公告
		add_sub_ll = (LinearLayout) findViewById(R.id.add_sub_ll);
		add_sub_ll.setOnClickListener(this);

		sub_rl1 = (RelativeLayout) findViewById(R.id.sub_rl1);
		sub_clear_ib1 = (ImageButton) findViewById(R.id.sub_clear_ib1);
		sub_clear_ib1.setOnClickListener(this);
		sub_title_img1 = (ImageView) findViewById(R.id.sub_title_img1);
		sub_title_tv1 = (TextView) findViewById(R.id.sub_title_tv1);

		sub_rl2 = (RelativeLayout) findViewById(R.id.sub_rl2);
		sub_clear_ib2 = (ImageButton) findViewById(R.id.sub_clear_ib2);
		sub_clear_ib2.setOnClickListener(this);
		sub_title_img2 = (ImageView) findViewById(R.id.sub_title_img2);
		sub_title_tv2 = (TextView) findViewById(R.id.sub_title_tv2);

		sub_rl3 = (RelativeLayout) findViewById(R.id.sub_rl3);
		sub_clear_ib3 = (ImageButton) findViewById(R.id.sub_clear_ib3);
		sub_clear_ib3.setOnClickListener(this);
		sub_title_img3 = (ImageView) findViewById(R.id.sub_title_img3);
		sub_title_tv3 = (TextView) findViewById(R.id.sub_title_tv3);

		sub_rl4 = (RelativeLayout) findViewById(R.id.sub_rl4);
		sub_clear_ib4 = (ImageButton) findViewById(R.id.sub_clear_ib4);
		sub_clear_ib4.setOnClickListener(this);
		sub_title_img4 = (ImageView) findViewById(R.id.sub_title_img4);
		sub_title_tv4 = (TextView) findViewById(R.id.sub_title_tv4);

		sub_rl5 = (RelativeLayout) findViewById(R.id.sub_rl5);
		sub_clear_ib5 = (ImageButton) findViewById(R.id.sub_clear_ib5);
		sub_clear_ib5.setOnClickListener(this);
		sub_title_img5 = (ImageView) findViewById(R.id.sub_title_img5);
		sub_title_tv5 = (TextView) findViewById(R.id.sub_title_tv5);

		type_sp.setOnClickListener(this);//内容类型
		type_et.setOnClickListener(this);//内容类型

		// The order matters: the popup index stored in position refers to this order.
		list.add("公告");
		list.add("会议");
		list.add("资料");
		list.add("通知");

	}
	@Override
	public void onClick(View v) {
		if (v==btn_save){//保存
			if (position==-1){
				ToastUtil.showMessage(context, "请选择公告类型");
			}else if(etNewnoticeTitle.getText().toString().equals("")) {
				ToastUtil.showMessage(context, "请填写标题");
			}else if(etNewnoticeWriter.getText().toString().equals("")) {
				ToastUtil.showMessage(context, "请填写作者");
			}else if(etDescribe.getText().toString().equals("")) {
				ToastUtil.showMessage(context, "请填写公告内容");
			}else{
				// With no sub-notices there is nothing to upload, so the notice is posted
				// directly.
				if(listSubNotice.size()!=0){
					// Reset on each save, since an earlier save may have set it and finished
					// uploads may since have emptied subUrlList.
					subHasPic = false;
					//判断list集合中是否有图片
					for (SubNotice subNotice:listSubNotice){
						// A sub-notice counts as pending while its icon is still a path in
						// subUrlList; after its upload the icon becomes the server address and no
						// longer matches.
						if(subUrlList.contains(subNotice.getIcon())){
							subHasPic = true;
							break;
						}
					}

					if(subHasPic){//子图有图片
						//子图上传图片
						doUploadPic();
					}else {
						// Shown here because doSendNewNotice does not show it;
						// onRspdoPublishDynamic dismisses it.
						DialogLoading.getInstance().showLoading(this);
						doSendNewNotice();
					}

				}else {
					DialogLoading.getInstance().showLoading(this);
					doSendNewNotice();
				}
			}

		}else if(v==type_sp||v==type_et){//内容类型
			showWindow(type_sp,type_et);
		}else if(v==add_sub_ll){
			// Caps sub-notices at five, matching the five fixed rows.
			if(listSubNotice.size()==5){
				ToastUtil.showMessage(context,"最多添加5个公告");
			}else{
				Intent intent=new Intent(this,AddSubNoticeActivity.class);
				// Request code 200 is the only one onActivityResult acts on.
				startActivityForResult(intent,200);
			}

		}else if(v==sub_clear_ib1){
			// Removing from listSubNotice shifts later entries up, and the removed icon path
			// leaves subUrlList so saving no longer waits for that upload; initSubNotice then
			// redraws every row. Example: with three entries, clearing row 2 moves the old third
			// entry into row 2 and hides row 3.
			subUrlList.remove(listSubNotice.remove(0).getIcon());
			initSubNotice(listSubNotice);

		}else if(v==sub_clear_ib2){
			subUrlList.remove(listSubNotice.remove(1).getIcon());
			initSubNotice(listSubNotice);

		}else if(v==sub_clear_ib3){
			subUrlList.remove(listSubNotice.remove(2).getIcon());
			initSubNotice(listSubNotice);

		}else if(v==sub_clear_ib4){
			subUrlList.remove(listSubNotice.remove(3).getIcon());
			initSubNotice(listSubNotice);

		}else if(v==sub_clear_ib5){
			subUrlList.remove(listSubNotice.remove(4).getIcon());
			initSubNotice(listSubNotice);

		}else if(v==add_im){//添加logo logo=add_im
			choosePic(add_im,0,true);
		}
	}
	@Override
	public void updateResource(String mDstPath) {//图片更新callback
		imageLoader.displayImage("file://"+mDstPath, add_im, options, null);
		uploadLogo(mDstPath);
	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == Activity.RESULT_OK && requestCode == 200) {
			String [] source= data.getStringArrayExtra("result");
			SubNotice subNotice = new SubNotice();
			subNotice.setIcon(source[1]);
			subNotice.setName(source[0]);
			subNotice.setWeburl(source[2]);
			listSubNotice.add(subNotice);
			// Only entries with an image are counted; the clear buttons and each finished upload
			// take their path out again.
			if(!StringUtil.isBlank(source[1]))
			subUrlList.add(source[1]);
			initSubNotice(listSubNotice);

		}
	}
	//添加子公告
	private void initSubNotice(List<SubNotice> list){
		int size=list.size();
		// An empty list hides every row, as after clearing the last entry.
		if(size==0){
			sub_rl1.setVisibility(View.GONE);
			sub_rl2.setVisibility(View.GONE);
			sub_rl3.setVisibility(View.GONE);
			sub_rl4.setVisibility(View.GONE);
			sub_rl5.setVisibility(View.GONE);
		}else if(size==1){
			sub_title_tv1.setText(list.get(0).getName());
			// A blank icon hides the image view so only the title shows.
			if(StringUtil.isBlank(list.get(0).getIcon())){
				sub_title_img1.setVisibility(View.GONE);
			}else {
				sub_title_img1.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(0).getIcon(), sub_title_img1, options, null);
			}

			sub_rl1.setVisibility(View.VISIBLE);
			sub_rl2.setVisibility(View.GONE);
			sub_rl3.setVisibility(View.GONE);
			sub_rl4.setVisibility(View.GONE);
			sub_rl5.setVisibility(View.GONE);

		}else if(size==2) {
			sub_title_tv1.setText(list.get(0).getName());
			if (StringUtil.isBlank(list.get(0).getIcon())) {
				sub_title_img1.setVisibility(View.GONE);
			} else {
				sub_title_img1.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(0).getIcon(), sub_title_img1, options, null);

			}
			sub_title_tv2.setText(list.get(1).getName());
			if (StringUtil.isBlank(list.get(1).getIcon())) {
				sub_title_img2.setVisibility(View.GONE);
			} else {
				sub_title_img2.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(1).getIcon(), sub_title_img2, options, null);
			}

			sub_rl1.setVisibility(View.VISIBLE);
			sub_rl2.setVisibility(View.VISIBLE);
			sub_rl3.setVisibility(View.GONE);
			sub_rl4.setVisibility(View.GONE);
			sub_rl5.setVisibility(View.GONE);

		}else if(size==3){
			sub_title_tv1.setText(list.get(0).getName());
			if (StringUtil.isBlank(list.get(0).getIcon())) {
				sub_title_img1.setVisibility(View.GONE);
			} else {
				sub_title_img1.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(0).getIcon(), sub_title_img1, options, null);
			}
			sub_title_tv2.setText(list.get(1).getName());
			if (StringUtil.isBlank(list.get(1).getIcon())) {
				sub_title_img2.setVisibility(View.GONE);
			} else {
				sub_title_img2.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(1).getIcon(), sub_title_img2, options, null);
			}
			sub_title_tv3.setText(list.get(2).getName());
			if (StringUtil.isBlank(list.get(2).getIcon())) {
				sub_title_img3.setVisibility(View.GONE);
			} else {
				sub_title_img3.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(2).getIcon(), sub_title_img3, options, null);
			}
			sub_rl1.setVisibility(View.VISIBLE);
			sub_rl2.setVisibility(View.VISIBLE);
			sub_rl3.setVisibility(View.VISIBLE);
			sub_rl4.setVisibility(View.GONE);
			sub_rl5.setVisibility(View.GONE);

		}else if(size==4){
			sub_title_tv1.setText(list.get(0).getName());
			if (StringUtil.isBlank(list.get(0).getIcon())) {
				sub_title_img1.setVisibility(View.GONE);
			} else {
				sub_title_img1.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(0).getIcon(), sub_title_img1, options, null);
			}
			sub_title_tv2.setText(list.get(1).getName());
			if (StringUtil.isBlank(list.get(1).getIcon())) {
				sub_title_img2.setVisibility(View.GONE);
			} else {
				sub_title_img2.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(1).getIcon(), sub_title_img2, options, null);
			}
			sub_title_tv3.setText(list.get(2).getName());
			if (StringUtil.isBlank(list.get(2).getIcon())) {
				sub_title_img3.setVisibility(View.GONE);
			} else {
				sub_title_img3.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(2).getIcon(), sub_title_img3, options, null);
			}
			sub_title_tv4.setText(list.get(3).getName());
			if (StringUtil.isBlank(list.get(3).getIcon())) {
				sub_title_img4.setVisibility(View.GONE);
			} else {
				sub_title_img4.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(3).getIcon(), sub_title_img4, options, null);
			}

			sub_rl1.setVisibility(View.VISIBLE);
			sub_rl2.setVisibility(View.VISIBLE);
			sub_rl3.setVisibility(View.VISIBLE);
			sub_rl4.setVisibility(View.VISIBLE);
			sub_rl5.setVisibility(View.GONE);
		}else if(size==5){
			sub_title_tv1.setText(list.get(0).getName());
			if (StringUtil.isBlank(list.get(0).getIcon())) {
				sub_title_img1.setVisibility(View.GONE);
			} else {
				sub_title_img1.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(0).getIcon(), sub_title_img1, options, null);
			}
			sub_title_tv2.setText(list.get(1).getName());
			if (StringUtil.isBlank(list.get(1).getIcon())) {
				sub_title_img2.setVisibility(View.GONE);
			} else {
				sub_title_img2.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(1).getIcon(), sub_title_img2, options, null);
			}
			sub_title_tv3.setText(list.get(2).getName());
			if (StringUtil.isBlank(list.get(2).getIcon())) {
				sub_title_img3.setVisibility(View.GONE);
			} else {
				sub_title_img3.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(2).getIcon(), sub_title_img3, options, null);
			}
			sub_title_tv4.setText(list.get(3).getName());
			if (StringUtil.isBlank(list.get(3).getIcon())) {
				sub_title_img4.setVisibility(View.GONE);
			} else {
				sub_title_img4.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(3).getIcon(), sub_title_img4, options, null);
			}
			sub_title_tv5.setText(list.get(4).getName());
			if (StringUtil.isBlank(list.get(4).getIcon())) {
				sub_title_img5.setVisibility(View.GONE);
			} else {
				sub_title_img5.setVisibility(View.VISIBLE);
				imageLoader.displayImage("file://"+list.get(4).getIcon(), sub_title_img5, options, null);
			}

			sub_rl1.setVisibility(View.VISIBLE);
			sub_rl2.setVisibility(View.VISIBLE);
			sub_rl3.setVisibility(View.VISIBLE);
			sub_rl4.setVisibility(View.VISIBLE);
			sub_rl5.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Builds a new popup on each call with the type choices, centred over v at a fixed width of
	 * 400 px; up to five choices wrap their height, six or more are capped at 600 px. A tap sets
	 * position, writes the choice into et and dismisses the popup.
	 */
	public void showWindow(View v,final TextView et){
		adapter = new MyspinnerAdapter(this, list);

		// 点击后显示一个LinearLayout，其中包含有显示下拉菜单的ListView
		layout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.mypinner_dropdown, null);
		// 然后在layout中找到一个已命名好的ListView
		listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);

		//创建窗口对象
		popupWindow = new PopupWindow(v);
		popupWindow.setWidth(400);
		if(list.size()<6){
			popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		}else {
			popupWindow.setHeight(600);
		}

		//设置显示内容
		popupWindow.setContentView(layout);
		// A background drawable is set so that, together with setOutsideTouchable and
		// setFocusable, a touch outside dismisses the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		//点击外面是否消失
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		//指定窗口放置的位置
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);

		  listView.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index,
									long id) {
				// 获取选中的项选项
				position=index;
				String txt = list.get(index);
				//向TextView中填充内容
				et.setText(txt);
				// 将选择框关闭
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}
	/**
	 * Assembles the request body: atype, trimmed author, title and content, departids from the
	 * bottom strip in strip order, picurl from bigIconUrl, and body as one {picurl, clickurl,
	 * title} object per sub-notice in list order. Example: two departments in the strip give a
	 * departids array with those two ids.
	 */
	private void doSendNewNotice() {
		List<DepartMentInfo> listData = view_selectBottom.getListData();
		JSONObject jObj = new JSONObject();
		JSONArray jArray = new JSONArray();

		JSONArray  bArray = new JSONArray();
		try {
			jObj.put("atype",type_et.getText().toString());
			jObj.put("author", etNewnoticeWriter.getText().toString().trim());
			jObj.put("title", etNewnoticeTitle.getText().toString().trim());
			jObj.put("content", etDescribe.getText().toString().trim());

			for (int i = 0; i < listData.size(); i++) {
				DepartMentInfo info = listData.get(i);
				jArray.put(info.getDepartmentid());
			}

			jObj.put("departids",jArray);
			jObj.put("picurl", bigIconUrl);

			for(int i=0;i<listSubNotice.size();i++){
				SubNotice subNotice = listSubNotice.get(i);
				JSONObject obj = new JSONObject();
				// On the upload path, icons that needed uploading already hold server addresses
				// here; a sub-notice without a picture sends its blank icon.
				obj.put("picurl", subNotice.getIcon());
				obj.put("clickurl", subNotice.getWeburl());
				obj.put("title", subNotice.getName());
				bArray.put(obj);
			}

			jObj.put("body", bArray);

			// The last argument is the EventBus tag that onRspdoPublishDynamic subscribes to.
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/publisher/", jObj, "/publisher/publish");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	@Subscriber(tag = "/publisher/publish")
	private void onRspdoPublishDynamic(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(this, Msg);
			finish();
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}
	/**
	 * Closes the screen without saving.
	 */
	public void back(View v){
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	public void onClickBottomItem(DepartMentInfo info) {
		Logger.e(TAG, "onClickBottomItem:" + info.getDepartmentname());
	}

	@Override
	public void onClickBottomAdd() {
		Intent intent = new Intent();
		intent.setClass(this, SelectPhoneBookActivity.class);
		if (bSelDepartMentAll) {
			intent.putExtra(CommKey.key_type, "-1");
		} else {
			// The cast needs getListData to return a Serializable list such as ArrayList;
			// otherwise it throws ClassCastException here.
			intent.putExtra(CommKey.key_data,
					(Serializable) view_selectBottom.getListData());
		}
		intent.putExtra("mode", 3);
		startActivity(intent);
	}
	@Subscriber(tag = "all")
	public void updateSelData_all(List<DepartMentInfo> listData) {
		Logger.e(TAG, "updateSelData_Depart:"
				+ (listData == null ? 0 : listData.size()));
		if (listData != null) {
			view_selectBottom.addListData(listData);
			bSelDepartMentAll = true;

		}
	}
	@Subscriber(tag = "updateselflag")
	public void updateSelData_Depart(List<DepartMentInfo> listData) {
		Logger.e(TAG, "updateSelData_Depart:"
				+ (listData == null ? 0 : listData.size()));
		if (listData != null) {
			view_selectBottom.addListData(listData);
		}
		bSelDepartMentAll = false;
	}
	//上传图片
	private void doUploadPic() {
		//上传子公告图片
		if(listSubNotice!=null&&listSubNotice.size()>0){
			// Starts one upload for each sub-notice whose icon is still in subUrlList, all without
			// waiting; each success swaps the local path for the server address, and only the
			// callback that empties subUrlList posts the notice.
			for (int i=0;i<listSubNotice.size();i++){
				// Copied into a final local so the callback can write the entry back at the same
				// index.
				final int p=i;
				try {
					final SubNotice subNotice=listSubNotice.get(i);
					RequestParams params = new RequestParams();
					// Pictures uploaded by an earlier save already hold their address and are not
					// sent again.
					if(subUrlList.contains(subNotice.getIcon())) {
						// Shown once per started upload on the shared dialog, since onClick does
						// not show it on this path.
						DialogLoading.getInstance().showLoading(this);
						File file = new File(subNotice.getIcon());
						// Sent as the multipart field "file"; setUseJsonStreamer(false) keeps the
						// body as multipart form data rather than a streamed JSON body.
						params.put("file", file, "application/octet-stream");
						// A repeatable entity lets the client resend the file if it retries the
						// request.
						params.setHttpEntityIsRepeatable(true);
						params.setUseJsonStreamer(false);
						HttpUtilQdbEx.newPostParams(context, "/upload/", params,new BaseJsonHttpResponseHandler<Map<String, Object>>
								() {
							@Override
							public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> response) {
								DialogLoading.getInstance().dimissLoading();
								ToastUtil.showMessage(context, R.string.connect_failure);
							}

							@Override
							public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {

								if (response != null) {

									// resid "0" marks success; String.valueOf turns a missing key
									// into "null", which falls into the error branch.
									if (String.valueOf(response.get("resid")).equals("0")) {
										// imagUrlList is only appended to here.
										imagUrlList.add(String.valueOf(response.get("imgurl")));
										subUrlList.remove(subNotice.getIcon());
										subNotice.setIcon(String.valueOf(response.get("imgurl")));
										listSubNotice.set(p,subNotice);
										// The loading dialog stays up until the last expected
										// upload succeeds. A failed upload leaves its path in
										// subUrlList, so the notice waits for a later save.
										if(subUrlList.isEmpty()){
											DialogLoading.getInstance().dimissLoading();
											doSendNewNotice();
										}
									} else {
										DialogLoading.getInstance().dimissLoading();
										ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
									}
								} else {
									DialogLoading.getInstance().dimissLoading();
									ToastUtil.showMessage(context, R.string.connect_failure);
								}
							}

							@Override
							protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
								// Parses the raw body into a map through the inherited converter;
								// that map is the response passed to onSuccess and onFailure.
								return converter.convertStringToMap(rawJsonData);
							}
						});
					}
				} catch (Exception e) {

					// Building the request can throw, for example when the file cannot be opened;
					// the error is shown and the loop goes on with the next entry.
					e.printStackTrace();
					DialogLoading.getInstance().dimissLoading();
					ToastUtil.showMessage(context, R.string.connect_failure);
				}


			}
		}
	}

	/****
	 * 上传图片
	 **/
	public void uploadLogo(final String path){
		// Uploads the logo the same way as sub-notice pictures, but a success only stores the
		// returned address in bigIconUrl and posts nothing. A failed upload keeps the previous
		// bigIconUrl.
		try {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();

			File file = new File(path);
			params.put("file", file,"application/octet-stream");
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			HttpUtilQdbEx.newPostParams(context, "/upload/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
						                      Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context, R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
						                      Map<String, Object> response) {
							// Dismissed first so that every outcome below ends with the dialog
							// closed.
							DialogLoading.getInstance().dimissLoading();
							if (response != null) {

								if (String.valueOf(response.get("resid")).equals("0")) {
									bigIconUrl = String.valueOf(response.get("imgurl"));
								} else {
									ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
								}
							} else {
								ToastUtil.showMessage(context, R.string.connect_failure);
							}
						}

						@Override
						protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {

							return converter.convertStringToMap(rawJsonData);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		// Balances the register call in onCreate, so EventBus stops delivering to this activity
		// once it is destroyed.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}


}
