/*
 * Records a visit to the customer whose id and name arrive as intent extras, with a reason,
 * address, notes and optional photos. Submit checks reason and address, empties imagUrlList, and
 * then either publishes at once or uploads every photo through uploadLogo and publishes when the
 * URL count matches the photo count. doNewCustomerVisit posts JSON to "/customer/visit/" with the
 * tag "/customer/visit/publish", matching the @Subscriber tag of onRspdoNewCustomerVisit, which
 * closes the loading dialog and shows the server message.
 */
package com.dravetec.ydbg.dealer.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.dravetec.ydbg.activity.base.BasePhotoActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class NewVisitActivity extends BasePhotoActivity implements View.OnClickListener{
	private TextView maxNumTvFragment;
	private EditText etFragmentName;
	private EditText etFragmentAddre;
	private EditText etFragmentText;
	private GridView gdFragment;
	private Button btnSure;
	/**
	 * Sent as customerid; if the extra is missing this is null, and org.json's put with a null
	 * value leaves the key out of the body.
	 */
	private String customer_id;
	private String customer_name;		
	private ArrayList<String> photoDataList;
	String TAG = "NewVisitActivity";
	/**
	 * URLs from accepted uploads for the current submit; the publish waits until this list is as
	 * long as photoDataList.
	 */
	private List<String> imagUrlList =  new ArrayList<String>();//图片urllist
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_visit);
		findViews();
	}
	public void findViews(){
		etFragmentName = (EditText) findViewById(R.id.et_fragment_name);
		etFragmentAddre = (EditText) findViewById(R.id.et_fragment_addre);
		etFragmentText = (EditText) findViewById(R.id.et_fragment_text);
		btnSure = (Button) findViewById(R.id.btn_sure);
		maxNumTvFragment= (TextView) findViewById(R.id.max_num_tv_fragment);
		gdFragment = (GridView) findViewById(R.id.gd_fragment);
		btnSure.setOnClickListener(this);
		etFragmentText.addTextChangedListener(new EditTextWatcher());
		// The address is prefilled from the app-wide location address and can be edited; the
		// request sends this field as uposition.
		etFragmentAddre.setText(MyApplication.getInstance().m_address);
		
		initGridView(gdFragment, 0);
		// The title shows customer_name, so a missing extra leaves the title empty.
		customer_id = this.getIntent().getStringExtra("customer_id");
		customer_name = this.getIntent().getStringExtra("customer_name");
		((TextView) findViewById(R.id.title_tv)).setText(customer_name);
	}
	
	@Override
	public void onClick(View v) {
		if(v == btnSure){
			// Unlike the customer form, the address is required here; both checks trim first, so
			// blanks-only input is refused.
			if(String.valueOf(etFragmentName.getText().toString().trim()).equals("")){
				ToastUtil.showMessage(context, "请填写事由");
			}else if(String.valueOf(etFragmentAddre.getText().toString().trim()).equals("")){
				ToastUtil.showMessage(context, "请填写地址");
			}else{
				// Photo paths are taken from MyApplication at submit time.
				photoDataList = MyApplication.getInstance().getPhotoDataList();
				imagUrlList.clear();
				// With no photos the visit is published at once; otherwise it waits for every
				// upload of this round to reply.
				if(photoDataList.size()==0){//不传图片
					DialogLoading.getInstance().showLoading(this);
					doNewCustomerVisit();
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
	@Subscriber(tag = "/customer/visit/publish")
	private void onRspdoNewCustomerVisit(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// The status must parse as an integer; 0 runs doDestroy but, unlike back, does not call
		// finish.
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
	 * 调用接口发布客户拜访
	 */
	private void doNewCustomerVisit(){
		// Sends the trimmed reason and notes, the app-wide coordinates and both addresses; picurl
		// is an empty array when no photo was uploaded. A JSONException is only printed, leaving
		// the loading dialog open.
		JSONObject jObj = new JSONObject();
		JSONArray jArray = new JSONArray();
		try {
			jObj.put("customerid", customer_id);
			jObj.put("reason", etFragmentName.getText().toString().trim());
			jObj.put("content", etFragmentText.getText().toString().trim());
			jObj.put("lng", MyApplication.getInstance().m_longitude);
			jObj.put("lat", MyApplication.getInstance().m_latitude);
			// gposition is the app-wide location address, uposition the address the user confirmed.
			jObj.put("gposition", MyApplication.getInstance().m_address);
			jObj.put("uposition", etFragmentAddre.getText().toString().trim());
			if(imagUrlList.size()>0){
				for(int i=0;i<imagUrlList.size();i++){
					jArray.put(imagUrlList.get(i).toString());
				}
			}
			jObj.put("picurl", jArray);
			HttpUtilQdbEx.getInstance().newPostHttpReq(this, "/customer/visit/", jObj, "/customer/visit/publish");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/**
	 * 上传图片
	 */
	private void doUploadPic(){
		// All uploads start at once; the URL count, not their order, decides when the visit is
		// published.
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
			// One multipart part named "file" per request; the JSON streamer is off so the body
			// stays multipart.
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
							if (response != null) {
								// Comparing as text accepts resid as 0 or "0"; a missing resid
								// reads "null" and is treated as a rejection.
								if (String.valueOf(
										response.get("resid")).equals("0")) {
									imagUrlList.add(String.valueOf(response.get("imgurl")));
									// The visit is published only once every photo has a URL. A
									// failed or rejected upload adds nothing and drops the loading
									// dialog, so no publish follows.
									if(photoDataList.size()==imagUrlList.size()){
										doNewCustomerVisit();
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
							// Produces the map passed to onSuccess or onFailure as response.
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
			// Remaining characters out of 300, e.g. 45 typed shows "255"; past 300 the label is
			// not updated.
			int len = s.length();
			if(len<=300){
				maxNumTvFragment.setText("" + (300-len));
			}
	    }
	}
}
