/*
 * Lets the user create a sign-in point from a form with name, address, contact, phone and text,
 * plus photos picked through the base photo grid. On confirm, the five fields are checked in
 * order. With no photos the point is posted at once; otherwise every photo is uploaded first, and
 * the returned image URLs go into the post once all of them have arrived. The server's answer
 * comes back through the event-bus subscriber for the "/signpoint/" tag, which closes the screen
 * on status 0. A separate path sends cell-tower and Wi-Fi readings to a positioning service and
 * shows the returned address in the location label.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.content.Context;
import android.os.Bundle;
import android.telephony.NeighboringCellInfo;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.bean.TeleBS;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.receiver.ScreenLockLocation;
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
import org.pack.utils.NetWorkTool;
import org.pack.utils.TeleBSUtil;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * @Description:标点
 */
public class NewSignPoiActivity extends BasePhotoActivity implements View.OnClickListener {
	String TAG = "NewSignPoiActivity";

	// 内容
	private EditText etFragmentName;// 名称
	private EditText etFragmentAddre;// 地址
	private EditText etFragmentContact;// 联系人
	private EditText etFragmentTel;// 联系电话
	private TextView maxNumTvFragment;// 最多填写300字
	private EditText etFragmentText;// 填写的内容
	private GridView gdFragment;// 进入相机
	private Button btnSure;// 确定
	/**
	 * Filled from the application's shared photo list on each confirm. Its size is the number of
	 * uploads that must succeed before the point is submitted.
	 */
	private ArrayList<String> photoDataList;

	private RelativeLayout top_location_ll;//当前定位位置
	private TextView current_location_tv;
	/**
	 * Set to the address description from a successful positioning reply.
	 */
	private String gPosition = "";
	/**
	 * True while the location label is collapsed to one ellipsized line; each tap on the location
	 * bar flips it.
	 */
	private boolean flag = true;
	private ImageButton refresh;
	private List<String> imagUrlList = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsign_poi);
		// Location updates start here, before onResume first reads the address from the same
		// singleton.
		ScreenLockLocation.getInstance().initLocationListener();
		findViews();
	}

	public void findViews() {
		etFragmentName = (EditText) findViewById(R.id.et_fragment_name);// 签到点名称
		etFragmentAddre = (EditText) findViewById(R.id.et_fragment_addre);//地址
		etFragmentContact = (EditText) findViewById(R.id.et_fragment_contact);// 联系人
		etFragmentTel = (EditText) findViewById(R.id.et_fragment_tel);// 联系电话
		etFragmentText = (EditText) findViewById(R.id.et_fragment_text);// 填写内容
		btnSure = (Button) findViewById(R.id.btn_sure);// 确定按钮
		maxNumTvFragment = (TextView) findViewById(R.id.max_num_tv_fragment);
		gdFragment = (GridView) findViewById(R.id.gd_fragment);
		top_location_ll = (RelativeLayout) findViewById(R.id.top_location_ll);
		current_location_tv = (TextView) findViewById(R.id.current_location_tv);
		refresh = (ImageButton)findViewById(R.id.refresh);
		refresh.setVisibility(View.GONE);
		btnSure.setOnClickListener(this);
		top_location_ll.setOnClickListener(this);
		refresh.setOnClickListener(this);
		etFragmentText.addTextChangedListener(new EditTextWatcher());
		initGridView(gdFragment, 0);
	}


	@Override
	protected  void onResume(){
		super.onResume();
		// This runs on every resume; the address field takes the located address only while it is
		// empty, so an address the user typed stays.
		current_location_tv.setText(getString(R.string.cur_addr)+ ScreenLockLocation.getInstance().getAddress());
		if (etFragmentAddre.getText().toString().trim().equals("")) {
			etFragmentAddre.setText(ScreenLockLocation.getInstance().getAddress());
		}
	}

	private void initLocation(){
		// Reads the serving GSM cell plus its neighbours. A null result is reported as a failed
		// location in getLocationInfo.
		TeleBS tele = TeleBSUtil.getGSMCellLocationInfo(context);
		getLocationInfo(context,tele);
	}

	@Override
	public void onClick(View v) {
		// Fields are checked in form order and only the first empty one is reported; text that is
		// only whitespace counts as empty.
		if (v == btnSure) {
			if (etFragmentName.getText().toString().trim()
					.equals("")) {
				ToastUtil.showMessage(context, "请填写签到点名称");
			} else if (etFragmentAddre.getText().toString().trim()
					.equals("")) {
				ToastUtil.showMessage(context, "请填写地址");
			} else if (etFragmentContact.getText().toString().trim()
					.equals("")) {
				ToastUtil.showMessage(context, "请填写联系人");
			} else if (etFragmentTel.getText().toString().trim()
					.equals("")) {
				ToastUtil.showMessage(context, "请填写电话");
			} else if (etFragmentText.getText().toString().trim()
					.equals("")) {
				ToastUtil.showMessage(context, "请填写内容");
			} else {
				photoDataList = MyApplication.getInstance().getPhotoDataList();
				// With no photos the loading dialog is shown here. On the upload path each
				// uploadLogo call shows it instead.
				if (photoDataList.size() == 0) {
					DialogLoading.getInstance().showLoading(NewSignPoiActivity.this);
					doSignPoint();
				} else {
					doUploadPic();
				}
			}
		}  else if (v== top_location_ll){
			// The first tap expands the label to several lines with no ellipsis, and the next tap
			// restores a single line cut at the end.
			if (flag){
				flag =false;
				current_location_tv.setEllipsize(null);
				current_location_tv.setSingleLine(flag);
			}else {
				flag = true;
				current_location_tv.setEllipsize(TextUtils.TruncateAt.END);
				current_location_tv.setSingleLine(flag);
			}
		} else if (v == refresh) {
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.refresh_progress);
			refresh.startAnimation(animation);
			initLocation();
		}
	}

	/**
	 * 签到点编辑/添加接口同步
	 */
	@Subscriber(tag = "/signpoint/")
	private void onRspdoSignPointEdit(HttpRspObject obj) {
		// The dialog is dismissed before the status check, so it closes on both outcomes. Status 0
		// shows the server message and closes the form; any other status shows the message and
		// leaves the form open for another try.
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" +Msg);
		if (Integer.parseInt(Ret) == 0) {
			ToastUtil.showMessage(NewSignPoiActivity.this, Msg);
			finish();
		} else {
			ToastUtil.showMessage(NewSignPoiActivity.this, Msg);
		}
	}

	public void back(View v) {
		doDestroy();
		finish();
	}


	private void doUploadPic() {
		// Uploads start together and may finish in any order. Clearing first keeps URLs from an
		// earlier round out of the count. For example, three photos send three requests, and the
		// third successful reply triggers the submit.
		imagUrlList.clear();
		if (photoDataList != null && photoDataList.size() > 0) {
			for (int i = 0; i < photoDataList.size(); i++) {
				uploadLogo(photoDataList.get(i));
			}
		}
	}

	/**
	 * 标点接口
	 */
	private void doSignPoint() {
		// lng, lat and gposition come from application-wide location fields, while uposition is
		// the address as typed. picurl is an empty array when no photos were uploaded.
		JSONObject jObj = new JSONObject();
		JSONArray jArray = new JSONArray();
		try {
			jObj.put("name", etFragmentName.getText().toString().trim());
			jObj.put("linkman", etFragmentContact.getText().toString().trim());
			jObj.put("mobileno", etFragmentTel.getText().toString().trim());
			jObj.put("content", etFragmentText.getText().toString().trim());
			jObj.put("lng", MyApplication.getInstance().m_longitude);
			jObj.put("lat", MyApplication.getInstance().m_latitude);
			jObj.put("uposition", etFragmentAddre.getText().toString().trim());
			jObj.put("gposition", MyApplication.getInstance().m_address);
			if(imagUrlList.size()>0){
				for (int i = 0; i < imagUrlList.size(); i++) {
					jArray.put(imagUrlList.get(i));
				}
			}
			jObj.put("picurl", jArray);
			// The reply is delivered later to the subscriber registered for the same "/signpoint/"
			// tag.
			HttpUtilQdbEx.getInstance().newPostHttpReq(NewSignPoiActivity.this,
					"/signpoint/", jObj, "/signpoint/");

		} catch (JSONException e) {
			// A JSON error is only printed and no request goes out.
			e.printStackTrace();
		}
	}

	public void uploadLogo(String path) {
		try {
			DialogLoading.getInstance().showLoading(NewSignPoiActivity.this);
			RequestParams params = new RequestParams();
			File file = new File(path);
			// The file goes as a multipart part named "file". A repeatable entity lets the client
			// resend the body if it retries, and turning off the JSON streamer keeps the multipart
			// encoding.
			params.put("file", file, "application/octet-stream");
			params.setHttpEntityIsRepeatable(true);
			params.setUseJsonStreamer(false);
			HttpUtilQdbEx.newPostParams(context, "/upload/", params,
					new BaseJsonHttpResponseHandler<Map<String, Object>>() {

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, String rawJsonData,
								Map<String, Object> response) {
							DialogLoading.getInstance().dimissLoading();
							ToastUtil.showMessage(context,
									R.string.connect_failure);
						}

						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							if (null != response) {
								// resid "0" marks success. String.valueOf turns a missing key into
								// the text "null", which takes the error branch.
								if (String.valueOf(response.get("resid")).equals("0")) {
									// Each successful upload appends its URL here, in completion
									// order rather than photo order. An upload that fails or
									// returns a non-zero resid adds nothing, so the counts never
									// match and the point is not submitted from this path; the
									// next confirm starts the list again.
									imagUrlList.add(String.valueOf(response.get("imgurl")));

									// 所有图片上传完成后再提交标点
									if (photoDataList.size() == imagUrlList.size()) {
										doSignPoint();
									}
 
								} else {
									DialogLoading.getInstance().dimissLoading();
									ToastUtil.showMessage(context, String.valueOf(response.get("resmsg")));
								}
							} else {
								DialogLoading.getInstance().dimissLoading();
								ToastUtil.showMessage(context,
										R.string.connect_failure);
							}
						}

						@Override
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							// Both success and failure bodies are turned into a map by converter.
							return converter.convertStringToMap(rawJsonData);
						}

					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private  void getLocationInfo(final Context mContext, final TeleBS teleBS) {
		try {
			// Both early exits stop the refresh spin started in onClick and show a toast instead
			// of sending a request.
			if (!NetWorkTool.isNetworkAvailable(mContext)) {
				refresh.clearAnimation();
				ToastUtil.showMessage(mContext,
						mContext.getString(R.string.net_err));
			}else if (teleBS == null ){
				refresh.clearAnimation();
				ToastUtil.showMessage(context,"获取当前位置失败");
			} else {
				RequestParams params=new RequestParams();
				JSONObject jObj = new JSONObject();
				JSONArray celltowersArray = new JSONArray();
				JSONArray wifiArray = new JSONArray();
				// With no neighbouring cells, one entry describes the serving cell with a fixed
				// signal value. Otherwise one entry is built per neighbour, each carrying the
				// serving cell's id, lac, mcc and mnc with that neighbour's RSSI, so two
				// neighbours give two entries.
				if (teleBS.getInfoLists().size() == 0){
					JSONObject cellTower = new JSONObject();
					cellTower.put("cell_id", teleBS.getCellid());
					cellTower.put("lac", teleBS.getLac());
					cellTower.put("mcc", teleBS.getMcc());
					cellTower.put("mnc", teleBS.getMnc());
					cellTower.put("signalstrength",-76 );
					celltowersArray.put(cellTower);
				}else {
					for (int i = 0; i < teleBS.getInfoLists().size(); i++) {
						JSONObject cellTower = new JSONObject();
						cellTower.put("cell_id", teleBS.getCellid());
						cellTower.put("lac", teleBS.getLac());
						cellTower.put("mcc", teleBS.getMcc());
						cellTower.put("mnc", teleBS.getMnc());
						cellTower.put("signalstrength",((NeighboringCellInfo) teleBS.getInfoLists().get(i)).getRssi() );
						celltowersArray.put(cellTower);
					}
				}
				// A single Wi-Fi entry is always added from the connection info held in the
				// TeleBS.
				JSONObject wifi = new JSONObject();
				wifi.put("macaddress", teleBS.getInfo().getMacAddress());
				wifi.put("time", 0);
				wifi.put("singalstrength", teleBS.getInfo().getRssi());
				wifiArray.put(wifi);
				jObj.put("celltowers", celltowersArray);
				jObj.put("wifilist", wifiArray);
				jObj.put("mnctype", teleBS.getMncType());
				HttpUtilQdbEx.getInstance().newGetPosition(mContext, "http://api.haoservice.com/api/viplbs?requestdata=", jObj, params, new BaseJsonHttpResponseHandler<Map<String,Object>>() {

					@Override
					public void onFailure(int statusCode, Header[] headers,
										  Throwable throwable, String rawJsonData,
										  Map<String, Object> errorResponse) {
						refresh.clearAnimation();

						// 当得到定位反馈结果的时候，关闭进度条
						ToastUtil.showMessage(mContext,
								mContext.getString(R.string.connect_failure));
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
										  String rawJsonResponse, Map<String, Object> response) {
						// The spin is cleared first so that it stops whatever the reply holds.
						refresh.clearAnimation();

						if (response != null) {
							String resid = response.get("ErrCode").toString();
							// Only ErrCode "0" is parsed; any other code is shown raw in a toast.
							// The location is read again from rawJsonResponse, and its address
							// description becomes both gPosition and the label text.
							if (resid.equals("0")) {
								try {
									// 解析定位接口返回的json字符串
									JSONObject jsonb = new JSONObject(rawJsonResponse);
									if (jsonb != null) {
										JSONObject jsonObject = jsonb.getJSONObject("location");
										String addressDescription = jsonObject.getString("addressDescription");
										double longitude = jsonObject.getDouble("longitude");
										double latitude = jsonObject.getDouble("latitude");
										int accuracy = jsonObject.getInt("accuracy");
										JSONObject addressJsonObject = jsonObject.getJSONObject("address");
										String region = addressJsonObject.getString("region");//省
										String county = addressJsonObject.getString("county");//县
										String street = addressJsonObject.getString("street");//街道
										String street_number = addressJsonObject.getString("street_number");//门牌号
										String city = addressJsonObject.getString("city");//城市
										String country = addressJsonObject.getString("country");//国家
										gPosition = addressDescription;
										current_location_tv.setText(getString(R.string.cur_addr)+ addressDescription);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}


							} else {
								ToastUtil.showMessage(mContext,
										"ErrCode=" + response.get("ErrCode"));
							}
						}

					}

					@Override
					protected Map<String, Object> parseResponse(
							String rawJsonData, boolean isFailure)
							throws Throwable {
						return converter.convertStringToMap(rawJsonData);
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}


    public class EditTextWatcher implements TextWatcher {

         @Override
         public void beforeTextChanged(CharSequence s, int start, int count,
                         int after) {
         }

         @Override
         public void onTextChanged(CharSequence s, int start, int before, int count) {
                 // Counts the whole text, not just the change, so 120 characters show 180. Beyond
                 // 300 the label is not updated and keeps its last value.
                 int number = s.length();
                 if (number <= 300) {
                         maxNumTvFragment.setText(300 - number + "");
                 }
         }

         @Override
         public void afterTextChanged(Editable s) {
         }

 }
}
