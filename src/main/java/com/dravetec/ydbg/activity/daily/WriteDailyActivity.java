/*
 * Composes a daily log with today's text, tomorrow's text and optional photos, then posts it to
 * "/report/". On send, the photos held by MyApplication are uploaded to "/upload/", one request
 * each. Each returned URL is collected, and once their count equals the photo count the log is
 * published with those URLs and the stored location. Without photos, the log is published at once.
 * The publish reply arrives on the tag "/report/publish" in onRspdoPublishDynamic, while each
 * upload reply goes to its own handler.
 */
package com.dravetec.ydbg.activity.daily;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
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

public class WriteDailyActivity extends BasePhotoActivity implements View.OnClickListener {
	
	String TAG = "WriteDailyActivity";
	
	private EditText edit_text;
	private TextView max_num_tv;
	private EditText edit_text_tomorrow;
	private TextView max_num_tv_tomorrow;
	
	private GridView noScrollgridview;
	
	private Button activity_selectimg_send;
	/**
	 * Taken when send is pressed; its size is the count imagUrlList must reach before publishing.
	 */
	private ArrayList<String> photoDataList;
	
	/**
	 * URLs returned by successful uploads, in the order their replies arrive.
	 */
	private List<String> imagUrlList = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writedaily);
		Init();
	}
	
	/**
	 * 点返回按钮
	 * 
	 * @param v
	 */
	public void back(View v) {
		// doDestroy runs before finish, the same call made after a successful publish.
		doDestroy();
		finish();
	}
	
	public void Init(){
		
		edit_text = (EditText) findViewById(R.id.edit_text);
        edit_text.addTextChangedListener(new EditTextWatcher());
        max_num_tv = (TextView)findViewById(R.id.max_num_tv);
        max_num_tv_tomorrow = (TextView)findViewById(R.id.max_num_tv_tomorrow);
        
        edit_text_tomorrow = (EditText) findViewById(R.id.edit_text_tomorrow);
        edit_text_tomorrow.addTextChangedListener(new EditTextWatcher_tomorrow());
		
        noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
        noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		initGridView(noScrollgridview,1);
		
		activity_selectimg_send = (Button) findViewById(R.id.send_btn);
		activity_selectimg_send.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		if (v==activity_selectimg_send) {
			photoDataList = MyApplication.getInstance().getPhotoDataList();
			// With no photos the dialog is shown here, since no upload will show it.
			if(photoDataList.size()==0){
				DialogLoading.getInstance().showLoading(this);
				doNewPublishDynamic();
			}else{
				doUploadPic();
			}
		}
	}
	
	private void doUploadPic() {
		// Cleared so URLs from an earlier, partly failed send are not counted again.
		imagUrlList.clear();
		if(photoDataList!=null&&photoDataList.size()>0){
			for(int i=0;i<photoDataList.size();i++){
				uploadLogo(photoDataList.get(i));
			}
		}
		
	}
	
	private void doNewPublishDynamic() {
		JSONObject jObj = new JSONObject();
		JSONArray jArray = new JSONArray();
		try {
			// Both texts are trimmed; empty text is sent as it is, with no check here.
			jObj.put("todaycontent", edit_text.getText().toString().trim());
			jObj.put("tomorcontent", edit_text_tomorrow.getText().toString().trim());
			jObj.put("lng", MyApplication.getInstance().m_longitude);
			jObj.put("lat", MyApplication.getInstance().m_latitude);
			jObj.put("position", MyApplication.getInstance().m_address);
			if(imagUrlList.size()>0){
				for (int i = 0; i < imagUrlList.size(); i++) {
					jArray.put(imagUrlList.get(i));
				}
			}
			// picurl is always present, as an empty array when no photo was uploaded.
			jObj.put("picurl", jArray);
			// The tag differs from the list screen's "/report/" tag, so the publish reply is kept
			// apart from list replies.
			HttpUtilQdbEx.getInstance().newPostHttpReq(WriteDailyActivity.this, "/report/", jObj, "/report/publish");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}
	
	@Subscriber(tag = "/report/publish")
	private void onRspdoPublishDynamic(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		// On success the message is shown and doDestroy runs, but the activity is not finished
		// here.
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(WriteDailyActivity.this, Msg);
			doDestroy();
		} else {
			ToastUtil.showMessage(WriteDailyActivity.this, Msg);
		}
	}

	/**
	 * 上传图片
	 * @param path
	 */
	public void uploadLogo(String path) {
		try {
			// The dialog is shown once per photo. A failed or refused upload dismisses it; on
			// success it stays until the publish reply.
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			File file = new File(path);
			// The photo goes as a multipart part named "file" with a generic binary type.
			params.put("file", file, "application/octet-stream");// 文件名：文件
			// A repeatable entity can be sent again if the library retries the request.
			params.setHttpEntityIsRepeatable(true);
			// Turning off the JSON streamer keeps the body a multipart form.
			params.setUseJsonStreamer(false);
			HttpUtilQdbEx.newPostParams(context, "/upload/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context,R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Map<String, Object> response) {
							if(response!=null){
								// Only resid "0" adds a URL. If any upload fails, imagUrlList
								// never reaches the photo count and the log is not posted; the
								// next send starts the list again.
								if(String.valueOf(response.get("resid")).equals("0")){
									imagUrlList.add(String.valueOf(response.get("imgurl")));
									// 全部图片上传完成后再发布日志
									if(photoDataList.size()==imagUrlList.size()){
										doNewPublishDynamic();
									}
								}else{
									DialogLoading.getInstance().dimissLoading();
									ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
								}
							}else{
								DialogLoading.getInstance().dimissLoading();
								ToastUtil.showMessage(context,R.string.connect_failure);
							}
							
						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							// converter turns the raw reply text into the map that onSuccess and
							// onFailure receive as response.
							return converter
									.convertStringToMap(rawJsonData);
						}
					});

		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public class EditTextWatcher implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int number = s.length();
            // Shows the characters left out of 300, e.g. 120 typed leaves 180; past 300 the
            // counter keeps its last value.
            if (number <= 300) {
                int num = 300 - number;
                max_num_tv.setText(""+num);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }
	public class EditTextWatcher_tomorrow implements TextWatcher {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            int number = s.length();
            // The same counter for tomorrow's text, with a limit of 100, e.g. 40 typed shows 60.
            if (number <= 100) {
                int num = 100 - number;
                max_num_tv_tomorrow.setText(""+num);
            }

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }



}
