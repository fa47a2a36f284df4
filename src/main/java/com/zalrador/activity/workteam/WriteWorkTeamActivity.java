/*
 * Composes a work-team post from a text body with a 300-character counter, photos picked through
 * the grid set up by the base photo activity, and the location held by the application singleton.
 * On send, a post with no photos is published at once; otherwise each photo path is uploaded
 * separately and every returned URL is gathered in imagUrlList, sent as picurl once the counts
 * match. The publish reply arrives through the event-bus subscriber tagged "/workteam/publish",
 * which hides the loading dialog and toasts the server message.
 */
package com.zalrador.activity.workteam;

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

/**
 * 编辑发表
 */
public class WriteWorkTeamActivity extends BasePhotoActivity implements View.OnClickListener{
	String TAG = "WriteWorkTeam";
	/** 主编辑区 */
	private EditText edit_text;

	private TextView max_num_tv;
	
	private GridView  noScrollgridview;

	/**
	 * Copy of the application's selected photo paths, re-read on every send tap; its size is the
	 * target the upload callbacks compare imagUrlList against.
	 */
	private ArrayList<String> photoDataList;

	/** 图片域名地址完全路径 */
	private List<String> imagUrlList = new ArrayList<String>();

	private Button  activity_selectimg_send;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_write_workteam);
		Init();
	}

	/**
	 * Calls the same doDestroy used after a successful publish before closing the screen.
	 */
	public void back(View v) {
		doDestroy();
		finish();
	}


	public void Init() {
		edit_text = (EditText) findViewById(R.id.edit_text);
		edit_text.addTextChangedListener(new EditTextWatcher());

		max_num_tv = (TextView) findViewById(R.id.max_num_tv);

		//noScrollgridview gridview image
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));//取消单击highligh高亮色
		
		initGridView(noScrollgridview, 1);

		activity_selectimg_send = (Button) this
				.findViewById(R.id.send_btn);
		activity_selectimg_send.setOnClickListener(this);
		
	}

	public class EditTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Shows the characters left: 120 typed gives 300 - 120 = 180. Past 300 the label is
			// not updated and keeps its last value.
			int num = 300;
			int count_num = s.length();
			if (count_num <= 300) {
				num -= count_num;
				max_num_tv.setText(num + "");
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	}

	@Override
	public void onClick(View v) {
		if (v==activity_selectimg_send){
			// Read at click time so photos added or removed since the screen opened are included.
			photoDataList = MyApplication.getInstance().getPhotoDataList();
			if (photoDataList.size() == 0){
				// Only the no-photo path shows the dialog here; with photos, uploadLogo shows it
				// once per upload.
				DialogLoading.getInstance().showLoading(this);
				/*没图片情况*/
				doNewPublishDynamic();
			}else {
				/*有图片情况*/
				doUploadPic();
			}
		}
	}

	/**
	 * The tag matches the one passed to newPostHttpReq in doNewPublishDynamic. Ret must be numeric
	 * text, since parseInt throws otherwise; status 0 counts as success, and both branches toast
	 * the server message.
	 */
	@Subscriber(tag = "/workteam/publish")
	private void onRspdoPublishDynamic(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(this, Msg);
			doDestroy();
		} else {
    		ToastUtil.showMessage(this, Msg); 
		}
	}

	/**
	 * 上传图片
	 */
	private void doUploadPic() {
		if (photoDataList != null && photoDataList.size() > 0) {
			// All uploads start at once, so URLs are added to imagUrlList in the order responses
			// arrive, not in the order the photos were picked. Each send starts a new list.
			imagUrlList.clear();
			for (int i = 0; i < photoDataList.size(); i++) {
				uploadLogo(photoDataList.get(i).toString());
			}
		}
	}

	/*
	 * 发布操作
	 */
	private void doNewPublishDynamic() {
		// The body carries the trimmed text, the longitude, latitude and address from the
		// application singleton, and picurl. picurl is always sent, as an empty array when there
		// are no photos; with two uploaded photos it holds both URLs in the order their replies
		// arrived.
		JSONObject jObj = new JSONObject();
		JSONArray jArray = new JSONArray();
		try {
			jObj.put("todaycontent", edit_text.getText().toString().trim());
			jObj.put("lng", MyApplication.getInstance().m_longitude);
			jObj.put("lat", MyApplication.getInstance().m_latitude);
			jObj.put("position", MyApplication.getInstance().m_address);
			if (imagUrlList.size() > 0){
				for (int i = 0; i < imagUrlList.size(); i++) {
					jArray.put(imagUrlList.get(i).toString());
				}
			}
			jObj.put("picurl", jArray);
			HttpUtilQdbEx.getInstance().newPostHttpReq(this,"/workteam/", jObj,
					"/workteam/publish");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void uploadLogo(String path) {
		try {
			// Runs once per photo, so the loading dialog is shown again for each upload, and any
			// single failure hides it even while other uploads are still running.
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			File file = new File(path);
			// Sends the file as a multipart part named file; the reply is turned into a map by
			// parseResponse below before either callback sees it.
			params.put("file", file, "application/octet-stream");
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			HttpUtilQdbEx.newPostParams(context,"/upload/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> errorResponse) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(WriteWorkTeamActivity.this.context,
									R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse, Map<String, Object> response) {
							if (response != null) {
								// String.valueOf turns a missing resid into the text null, which
								// takes the error branch like any nonzero code.
								String RetCode = String.valueOf(response
										.get("resid"));
								if (RetCode.equals("0")) {
									// 获取地址
									imagUrlList.add(String.valueOf(response
											.get("imgurl")));

									// Publishing starts only once every selected photo has
									// returned a URL. An upload that fails or answers a nonzero
									// resid adds nothing, so the counts don't match and the post
									// is not sent until send is tapped again.
									if (photoDataList.size() == imagUrlList
											.size()) {
										doNewPublishDynamic();
									}
								} else {
									DialogLoading.getInstance().dimissLoading();
									ToastUtil.showMessage(WriteWorkTeamActivity.this.context,
											String.valueOf(response
													.get("resmsg")));
								}

							} else {
								DialogLoading.getInstance().dimissLoading();
								ToastUtil.showMessage(WriteWorkTeamActivity.this.context,
										R.string.connect_failure);
							}
						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							// Uses the base activity's converter so that onSuccess and onFailure
							// receive the JSON reply as a key/value map.
							return WriteWorkTeamActivity.this.converter.convertStringToMap(rawJsonData);
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}

	}
}
