/*
 * Collects a new customer's name, address, contact, phone, type and notes, uploads any photos held
 * by MyApplication, then posts the customer as JSON to "/customer/". On submit the code checks the
 * name and type, empties imagUrlList, and then either publishes at once or calls uploadLogo for
 * each photo path. Each accepted upload appends its returned URL, and the publish is sent once the
 * URL count matches the photo count. The publish request passes the tag "/customer/publish", which
 * is the @Subscriber tag on onRspdoNewCustomer; that method closes the loading dialog and shows
 * the server message. The type list comes from DealerManageActivity.CUSTOMER_TYPE, preselected at
 * DealerManageActivity.position and changed through a popup list.
 */
package com.dravetec.ydbg.dealer.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.adapter.MyspinnerAdapter;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.dravetec.ydbg.activity.base.BasePhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class NewCustomerActivity extends BasePhotoActivity implements View.OnClickListener{
	private EditText etFragmentName;
	private EditText etFragmentAddre;
	private EditText etFragmentContact;		//负责人
	private EditText etFragmentTel;
	private EditText etFragmentText;
	private TextView maxNumTvFragment;
	private GridView gdFragment;
	private Button btnSure;
	private TextView type_et;
	private ImageView role_sp;
	String TAG = "NewSignPoiActivity";
	private PopupWindow popupWindow;
	private MyspinnerAdapter adapter;
	private LinearLayout layout;
	private ListView listView;
	/**
	 * Customer type labels shown in the popup; findViews replaces this with a fixed-size view of
	 * CUSTOMER_TYPE, so it cannot be added to or removed from.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Index of the chosen type in list; it is only checked against -1, while the request sends the
	 * label text from type_et.
	 */
	private int position = 0;
	private ArrayList<String> photoDataList;
	/**
	 * URLs returned by the upload endpoint, added in the order the replies are handled; cleared on
	 * every submit so a second submit starts counting from zero.
	 */
	private List<String> imagUrlList =  new ArrayList<String>();//图片urllist
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_customer);
		findViews();
	}
	public void findViews(){
		etFragmentName = (EditText) findViewById(R.id.et_fragment_name);
		etFragmentAddre = (EditText) findViewById(R.id.et_fragment_addre);
		etFragmentContact = (EditText) findViewById(R.id.et_fragment_contact);
		etFragmentTel = (EditText) findViewById(R.id.et_fragment_tel);
		etFragmentText = (EditText) findViewById(R.id.et_fragment_text);
		btnSure = (Button) findViewById(R.id.btn_sure);
		maxNumTvFragment= (TextView) findViewById(R.id.max_num_tv_fragment);
		gdFragment = (GridView) findViewById(R.id.gd_fragment);
		btnSure.setOnClickListener(this);
		etFragmentText.addTextChangedListener(new EditTextWatcher());
		
		// Prefilled from the app-wide address; doNewCustomer also sends m_address as area, so
		// editing this field changes address but not area.
		etFragmentAddre.setText(MyApplication.getInstance().m_address);
		
		type_et = (TextView) findViewById(R.id.type_et);
		role_sp = (ImageView) findViewById(R.id.role_sp);
		type_et.setOnClickListener(this);
		role_sp.setOnClickListener(this);
		
		initGridView(gdFragment, 1);
		// Arrays.asList never returns null, so only the size test matters; with an empty
		// CUSTOMER_TYPE the label is left unset and position stays 0.
		list = Arrays.asList(DealerManageActivity.CUSTOMER_TYPE);
		if(list!=null && list.size()>0){
			position = DealerManageActivity.position;
			type_et.setText(DealerManageActivity.CUSTOMER_TYPE[DealerManageActivity.position]);
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v==type_et){
			showWindow(role_sp,type_et);
		}else if(v==role_sp){
			showWindow(role_sp,type_et);
		}else if(v == btnSure){
			// Trimming first makes a whitespace-only name such as "   " count as empty.
			if(String.valueOf(etFragmentName.getText().toString().trim()).equals("")){
				ToastUtil.showMessage(context, "请填写客户名称");
			}else if(position == -1){
				ToastUtil.showMessage(context, "请选择客户类型");
			}else{
				// Photo paths are read fresh from MyApplication on each submit rather than cached
				// from an earlier one.
				photoDataList = MyApplication.getInstance().getPhotoDataList();
				imagUrlList.clear();
				// With no photos the request goes out at once; with photos it waits until every
				// upload of this round has replied.
				if(photoDataList.size()==0){//不传图片
					DialogLoading.getInstance().showLoading(this);
					doNewCustomer();
				}else{//上传图片
					doUploadPic();
				}
			}
		}
	}
	/**
	 * 网络请求接受
	 * 
	 * @param obj
	 */
	@Subscriber(tag = "/customer/publish")
	private void onRspdoNewCustomer(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// The status string must be numeric; "0" means the customer was saved. On success
		// doDestroy runs but, unlike back, finish is not called here.
		int code = Integer.parseInt(Ret);
		if (code == 0) {
			ToastUtil.showMessage(this,Msg);
			doDestroy();
		} else {
			ToastUtil.showMessage(this, Msg);
		}
		return;
	}
	public void back(View v){
		doDestroy();
		finish();
	}
	/**
	 * Builds a new adapter, layout and PopupWindow on every call, anchored on v and centred on
	 * screen. The height follows the list size: with 4 types it wraps its content, and with 8 it
	 * is fixed at 600 pixels and the list scrolls. The width is always 400.
	 */
	public void showWindow(final View v, final TextView et) {  
	    // 一个自定义的布局，作为显示的内容  
	    adapter = new MyspinnerAdapter(this,list);
	    layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mypinner_dropdown,null);
	    listView = (ListView) layout.findViewById(R.id.listView);
	    listView.setAdapter(adapter);
	    popupWindow = new PopupWindow(v);
	    popupWindow.setWidth(400);
	    if(list.size()<6){
	    	popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);  
	    }else{
	    	popupWindow.setHeight(600);
	    }
	    // A background drawable plus outside-touchable and focusable lets a touch outside the
	    // popup or the back key close it.
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());  
	    popupWindow.setOutsideTouchable(true);  
	    popupWindow.setFocusable(true);  
	    popupWindow.setContentView(layout);  
	    popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);  
	    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				// The tapped index and its label are kept together, so position always points at
				// the text shown in et.
				position = pos;
				String txt = list.get(pos);
				et.setText(txt);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}
	
	/**
	 * 调用接口发布
	 */
	private void doNewCustomer(){
		// Builds the publish body from trimmed form fields and the app-wide location; picurl is
		// always present and is an empty array when no photo was sent. A JSONException is only
		// printed, so no request goes out and the loading dialog stays open.
		JSONObject jObj = new JSONObject();
		JSONArray jArray = new JSONArray();
		try {
			jObj.put("name", etFragmentName.getText().toString().trim());
			jObj.put("address", etFragmentAddre.getText().toString().trim());
			jObj.put("mobileno", etFragmentTel.getText().toString().trim());
			jObj.put("leader", etFragmentContact.getText().toString().trim());
			jObj.put("atype", type_et.getText().toString().trim());
			jObj.put("content", etFragmentText.getText().toString().trim());
			jObj.put("lng", MyApplication.getInstance().m_longitude);
			jObj.put("lat", MyApplication.getInstance().m_latitude);
			jObj.put("area", MyApplication.getInstance().m_address);
			if(imagUrlList.size()>0){
				for(int i=0;i<imagUrlList.size();i++){
					jArray.put(imagUrlList.get(i).toString());
				}
			}
			jObj.put("picurl", jArray);
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/customer/", jObj, "/customer/publish");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 上传图片
	 */
	private void doUploadPic(){
		// Starts one upload per photo path at once without waiting for replies; each call shows
		// the loading dialog again.
		if(photoDataList!=null && photoDataList.size()>0){
			for(int i = 0; i < photoDataList.size(); i++){
				uploadLogo(photoDataList.get(i).toString());
			}
		}
	}

	/**
	 * 
	 * 上传图片
	 * 
	 * @param path
	 */
	public void uploadLogo(String path) {
		try {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			File file = new File(path);
			// The file goes out as a multipart part named "file"; turning off the JSON streamer
			// keeps the body multipart, and the repeatable entity lets the client resend it on
			// retry.
			params.put("file", file, "application/octet-stream");
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			HttpUtilQdbEx.newPostParams(context, "/upload/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
			
						@Override
						public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData, Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context,
									R.string.connect_failure);
						}
			
						@Override
						public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse,
								Map<String, Object> response) {
							// resid is compared as text, so a numeric 0 and the string "0" both
							// pass, while a missing resid becomes "null" and is rejected with
							// resmsg.
							if (response != null) {
								if (String.valueOf(
										response.get("resid")).equals("0")) {
									imagUrlList.add(String.valueOf(response.get("imgurl")));
									// The publish call fires only when the number of URLs reaches
									// the number of photos. A failed or rejected upload adds no
									// URL and drops the loading dialog, so nothing is published
									// until the user submits again.
									if(photoDataList.size()==imagUrlList.size()){
										doNewCustomer();
									}
								} else {
									DialogLoading.getInstance().dimissLoading();
									ToastUtil.showMessage(context,
											String.valueOf(response.get("resmsg")));
								}
							} else {
								DialogLoading.getInstance().dimissLoading();
								ToastUtil.showMessage(context,
										R.string.connect_failure);
							}
						}
			
						@Override
						protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
							// Turns the raw body into the map that the library hands to onSuccess
							// or onFailure as response.
							return converter.convertStringToMap(rawJsonData);
						}
						
			
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public class EditTextWatcher implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Shows how many of the 300 allowed characters remain, e.g. 120 typed gives "180";
			// above 300 the label keeps its last value.
			int len = s.length();
			if(len<=300){
				maxNumTvFragment.setText("" + (300-len));
			}
	    }
	}
}
