/*
 * Builds and submits a new project task: the user types a name, picks start and end dates in a
 * wheel dialog, adds leaders and participants from the phone book, and attaches the photos held by
 * MyApplication. On confirm, each photo is uploaded first, and the task is posted to "/cron/" once
 * every upload has succeeded, or at once when there are none. Replies come back through event-bus
 * subscribers keyed by the tag sent with each request. A successful task reply posts a group to
 * "/group/" with every selected user id and then closes the screen. Phone book selections return
 * on the "updateselflag" event and go to whichever list opened the picker, as tracked by
 * bSel_fuze.
 */
package com.dravetec.ydbg.projecttask.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.config.CommKey;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.message.utils.GroupUtil;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.zalrador.widget.wheel.ScreenInfo;
import com.zalrador.widget.wheel.WheelMain;
import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.ydbg.activity.base.BasePhotoActivity;

import java.io.File;
import java.io.Serializable;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.pack.ui.ShowPhoneSelB_add_PhoneBook;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 新建任务
 */
public class NewProjectTaskActivity extends BasePhotoActivity implements
		View.OnClickListener, ShowPhoneSelB_add_PhoneBook.OnPhoneBottomClickListener {
	/**
	 * The leader picker; its users fill the "leader" array of the task and the front of the group
	 * member list. Both pickers report add presses to onClickBottomAdd.
	 */
	private ShowPhoneSelB_add_PhoneBook showphone_fuze;
	/**
	 * The participant picker; its users fill the "joiner" array and follow the leaders in the
	 * group member list.
	 */
	private ShowPhoneSelB_add_PhoneBook showphone_canyu;

	private GridView gdNewtask;

	private ImageView iv_startTime, iv_endTime;
	private TextView tvNewtaskStarttime, tvNewtaskEndtime;
	private EditText etTaskname, etNewtaskDescribe;
	private Button btnNewtaskSure;
	private String TAG = "NewProjectTaskActivity";

	/**
	 * Used only to test and parse the current field text when the date dialog opens. The value
	 * written back is whatever wheelMain.getTime() returns.
	 */
	private String timeFormat = "yyyy-MM-dd";
	private WheelMain wheelMain;
	private DateFormat dateFormat = new SimpleDateFormat(timeFormat);
	/**
	 * Taken afresh on each confirm press. Its size is the number of successful uploads needed
	 * before the task is posted.
	 */
	private ArrayList<String> photoDataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_projecttask);
		// Must run before Init, which sets listeners on the views found here.
		findViews();
		Init();
	}

	private void findViews() {
		etTaskname = (EditText) findViewById(R.id.et_taskname);
		showphone_fuze = (ShowPhoneSelB_add_PhoneBook) findViewById(R.id.showphone_selfuze);
		showphone_canyu = (ShowPhoneSelB_add_PhoneBook) findViewById(R.id.showphone_canyuzhe);
		tvNewtaskStarttime = (TextView) findViewById(R.id.tv_newtask_starttime);
		tvNewtaskEndtime = (TextView) findViewById(R.id.tv_newtask_endtime);
		iv_endTime = (ImageView) findViewById(R.id.iv_endTime);
		iv_startTime = (ImageView) findViewById(R.id.iv_startTime);
		etNewtaskDescribe = (EditText) findViewById(R.id.et_newtask_describe);
		gdNewtask = (GridView) findViewById(R.id.gd_newtask);
		btnNewtaskSure = (Button) findViewById(R.id.btn_newtask_sure);

		showphone_fuze.setOnConfBottomClickListener(this);
		showphone_canyu.setOnConfBottomClickListener(this);
		initGridView(gdNewtask, 1);
	}

	private void Init() {
		btnNewtaskSure.setOnClickListener(this);
		tvNewtaskStarttime.setOnClickListener(this);
		tvNewtaskEndtime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btnNewtaskSure) {
			// The name is trimmed, so a name of only spaces counts as empty. The time fields are
			// not trimmed, because the shown code sets them only from the date dialog.
			if (String.valueOf(etTaskname.getText().toString().trim()).equals("")) {
				ToastUtil.showMessage(context, "任务名称不能为空");
			} else if (String.valueOf(tvNewtaskStarttime.getText().toString())
					.equals("")) {
				ToastUtil.showMessage(context, "请选择开始时间");
			} else if (String.valueOf(tvNewtaskEndtime.getText().toString())
					.equals("")) {
				ToastUtil.showMessage(context, "请选择结束时间");
			} else {
				// With no photos, the task is posted at once. Otherwise the uploads run first and
				// the last successful one posts the task, so the loading dialog is shown inside
				// uploadLogo instead. Each press collects its URLs afresh.
				photoDataList = MyApplication.getInstance().getPhotoDataList();
				imagUrlList.clear();
				if (photoDataList.size() == 0) {
					DialogLoading.getInstance().showLoading(this);
					doNewProjectTask();
				} else {
					doUploadPic();
				}
			}
		} else if (v == tvNewtaskStarttime || v == iv_startTime) {
			showDateDialog(tvNewtaskStarttime);
		} else if (v == tvNewtaskEndtime || v == iv_endTime) {
			showDateDialog(tvNewtaskEndtime);
		}
	}

	@Subscriber(tag = "/cron/publish")
	private void onRspdoNewProjectTask(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);

		// Integer.parseInt throws NumberFormatException on a non-numeric status. On status 0 the
		// group request is sent, and the screen is then finished without waiting for its reply.
		if (Integer.parseInt(Ret) == 0) {
			doNewGroup(obj.getRspBody());
			ToastUtil.showMessage(this, "新建任务成功");
			finish();
		} else
			ToastUtil.showMessage(this, Msg);
	}

	/**
	 * Reads the new task id from the "id" field of the reply and collects member ids, leaders
	 * first. With 2 leaders and 3 participants the array has 5 entries, and the participants sit
	 * at indexes 2 to 4. A user in both lists appears twice.
	 */
	private void doNewGroup(String rspBody) {
		try {
			JSONObject obj = new JSONObject(rspBody);
			String taskid = obj.getString("id");
			List<PhoneBookInfo> fuzeData = showphone_fuze.getListData();
			List<PhoneBookInfo> canyuData = showphone_canyu.getListData();

			// No group is requested when both lists are null.
			if (fuzeData != null || canyuData != null) {
				String[] members = null;

				if (fuzeData != null && canyuData != null) {
					members = new String[fuzeData.size() + canyuData.size()];
					for (int i = 0; i < fuzeData.size(); i++) {
						members[i] = fuzeData.get(i).getUserid();
					}

					for (int i = 0; i < canyuData.size(); i++) {
						members[i + fuzeData.size()] = canyuData.get(i)
								.getUserid();
					}
				} else if (fuzeData == null) {
					members = new String[canyuData.size()];
					for (int i = 0; i < canyuData.size(); i++) {
						members[i] = canyuData.get(i).getUserid();
					}
				} else if (canyuData == null) {
					members = new String[fuzeData.size()];
					for (int i = 0; i < fuzeData.size(); i++) {
						members[i] = fuzeData.get(i).getUserid();
					}
				}

				// The description built from the members and task id becomes the group's "remark".
				String desc = GroupUtil.getInstance().creatNewDesc(this,
						members, "", taskid);

				JSONObject jObj = new JSONObject();
				JSONArray jArray = new JSONArray();
				jObj.put("name", etTaskname.getText().toString().trim());
				jObj.put("remark", desc);
				jObj.put("ispub", 1);
				jObj.put("approval", 0);

				if (members != null && members.length > 0) {
					for (int i = 0; i < members.length; i++) {
						jArray.put(members[i].toString());
					}
				}
				jObj.put("members", jArray);
				// The reply tag must match the @Subscriber tag on onRspdoNewGroup.
				HttpUtilQdbEx.getInstance().newPostHttpReq(this,
						"/group/", jObj, "/group/NewProjectTaskActivity");
			}
		} catch (JSONException e) {
			// A body without "id", or one that is not valid JSON, ends here with no group request,
			// but the caller still shows success and finishes.
			e.printStackTrace();
		}
	}

	@Subscriber(tag = "/group/"+"NewProjectTaskActivity")
	private void onRspdoNewGroup(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, Ret + "  Msg:" + Msg);

		if (Integer.parseInt(Ret) == 0) {
			finish();
		} else
			ToastUtil.showMessage(this, Msg);
	}

	@SuppressLint("InflateParams")
	private void showDateDialog(final TextView tv) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View timepickerview = inflater.inflate(R.layout.timepicker, null);
		Button btn_cancel = (Button) timepickerview
				.findViewById(R.id.btn_time_cancel);
		Button btn_comfirm = (Button) timepickerview
				.findViewById(R.id.btn_time_confirm);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = tv.getText().toString();
		Calendar calendar = Calendar.getInstance();
		if (StringUtil.isDate(time, timeFormat)) {
			try {
				// Parsing the "yyyy-MM-dd" pattern gives local midnight, so the hour and minute
				// below are 0 whenever a date was already set.
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, and the value is passed on unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hh, mm);
		final AlertDialog dialog = new AlertDialog.Builder(context)
				.setView(timepickerview).show();
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_comfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field wheelMain, which each call replaces, so it always refers to the
				// wheel in the open dialog.
				tv.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("", "按下了退出");
		boolean y = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doDestroy();
			finish();
			y = true;
		} else {
			y = super.onKeyDown(keyCode, event);
		}
		return y;
	}

	/**
	 * Runs the same teardown as the back key.
	 */
	public void back(View v) {
		doDestroy();
		finish();
	}

	/**
	 * True when the leader picker opened the phone book last. It decides which list receives the
	 * next "updateselflag" selection. It starts as true.
	 */
	boolean bSel_fuze = true;

	@Override
	public void onClickBottomAdd(ShowPhoneSelB_add_PhoneBook view) {
		Intent intent = new Intent();
		intent.setClass(this, SelectPhoneBookActivity.class);

		if (view == showphone_fuze) {
			Logger.e(TAG, "onClickBottomAdd fuze");
			bSel_fuze = true;
			intent.putExtra(CommKey.key_data,
					(Serializable) showphone_fuze.getListData());
		} else if (view == showphone_canyu) {
			Logger.e(TAG, "onClickBottomAdd canyu");
			bSel_fuze = false;
			intent.putExtra(CommKey.key_data,
					(Serializable) showphone_canyu.getListData());
		}
		// Sends mode 4 to the selection screen.
		intent.putExtra("mode", 4);
		startActivity(intent);
	}

	@Override
	public void onClickBottomItem(PhoneBookInfo info) {

	}

	@Subscriber(tag = "updateselflag")
	public void updateSelData_PhoneBook(List<PhoneBookInfo> listData) {
		Logger.e(TAG,
				"updateSelData_PhoneBook:"
						+ (listData == null ? 0 : listData.size()));
		if (listData != null) {
			if (bSel_fuze)
				showphone_fuze.addListData(listData);
			else
				showphone_canyu.addListData(listData);
		}
	}

	/**
	 * URLs of successful uploads. It is cleared on each confirm press, and its size is compared
	 * against photoDataList.
	 */
	private List<String> imagUrlList = new ArrayList<String>();

	/**
	 * Starts one upload per photo path at once, without waiting for earlier ones to finish. An
	 * empty or null list returns without posting anything.
	 */
	private void doUploadPic() {
		if (photoDataList != null && photoDataList.size() > 0) {
			for (int i = 0; i < photoDataList.size(); i++) {
				uploadLogo(photoDataList.get(i).toString());
			}
		} else {
			return;
		}
	}

	/**
	 * Builds the task JSON from the form and both pickers, with each person as an object of
	 * userid, username and faceurl. The name is sent untrimmed here, unlike in the group request.
	 */
	private void doNewProjectTask() {
		JSONObject jObj = new JSONObject();
		JSONArray jArrayJoiner = new JSONArray();
		JSONArray jArrayleader = new JSONArray();
		JSONArray jArrayPic = new JSONArray();
		try {
			String taskName = etTaskname.getText().toString();
			String beginTime = tvNewtaskStarttime.getText().toString();
			String endTime = tvNewtaskEndtime.getText().toString();
			String desc = etNewtaskDescribe.getText().toString();

			List<PhoneBookInfo> listData = showphone_fuze.getListData();
			for (int i = 0; i < listData.size(); i++) {
				PhoneBookInfo phoneBookInfo = listData.get(i);
				JSONObject objLeader = new JSONObject();
				objLeader.put("userid", phoneBookInfo.getUserid());
				objLeader.put("username", phoneBookInfo.getUsername());
				objLeader.put("faceurl", phoneBookInfo.getFaceurl());
				jArrayleader.put(objLeader);
			}

			List<PhoneBookInfo> listData2 = showphone_canyu.getListData();
			for (int i = 0; i < listData2.size(); i++) {
				PhoneBookInfo phoneBookInfo = listData2.get(i);
				JSONObject objJoiner = new JSONObject();
				objJoiner.put("userid", phoneBookInfo.getUserid());
				objJoiner.put("username", phoneBookInfo.getUsername());
				objJoiner.put("faceurl", phoneBookInfo.getFaceurl());
				jArrayJoiner.put(objJoiner);
			}

			jObj.put("name", taskName);
			// Appends the literal ":00" to the text from the date dialog. The end time is handled
			// the same way.
			jObj.put("starttime", beginTime + ":00");
			jObj.put("endtime", endTime + ":00");
			// Longitude, latitude and address are read from the MyApplication fields at send time.
			jObj.put("lng", MyApplication.getInstance().m_longitude);
			jObj.put("lat", MyApplication.getInstance().m_latitude);
			jObj.put("position", MyApplication.getInstance().m_address);
			jObj.put("content", desc);
			if (imagUrlList.size() > 0) {
				for (int i = 0; i < imagUrlList.size(); i++) {
					jArrayPic.put(imagUrlList.get(i).toString());
				}
			}
			jObj.put("joiner", jArrayJoiner);
			jObj.put("leader", jArrayleader);
			jObj.put("picurl", jArrayPic);

			// The reply tag must match the @Subscriber tag on onRspdoNewProjectTask.
			HttpUtilQdbEx.getInstance().newPostHttpReq(this,
					"/cron/", jObj,
					"/cron/publish");
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Uploads one file as multipart "file". Each call shows the loading dialog, and only
	 * doNewProjectTask's reply handler or a failed or refused upload dismisses it.
	 */
	public void uploadLogo(String path) {
		try {
			DialogLoading.getInstance().showLoading(this);
			RequestParams params = new RequestParams();
			// If the file doesn't exist, params.put throws FileNotFoundException, which the catch
			// below takes, so no request is sent for that photo.
			File file = new File(path);
			params.put("file", file, "application/octet-stream");
			// A repeatable entity lets the client resend the multipart body on retry. Turning off
			// the JSON streamer keeps the request in multipart form.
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
						protected Map<String, Object> parseResponse(
								String rawJsonData, boolean isFailure)
								throws Throwable {
							// Turns the raw reply into the map that onSuccess and onFailure
							// receive.
							return converter.convertStringToMap(rawJsonData);
						}

						// Uploads run in parallel, so URLs are appended in reply order, not photo
						// order. Publishing fires only when the count of successful uploads equals
						// the photo count. With 3 photos, the third successful reply triggers
						// doNewProjectTask. If any upload fails, the counts never match and the
						// task is not published until the user confirms again.
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								String rawJsonResponse,
								Map<String, Object> response) {
							if (response != null) {
								// String.valueOf lets the check match a "0" string or an integer 0
								// in the map, and turns a missing key into "null", which counts as
								// a refusal.
								if (String.valueOf(response.get("resid"))
										.equals("0")) {
									imagUrlList.add(String.valueOf(response
											.get("imgurl")));
									// publish once every photo has been uploaded
									if (photoDataList.size() == imagUrlList
											.size()) {
										doNewProjectTask();
									}
								} else {
									DialogLoading.getInstance().dimissLoading();
									ToastUtil.showMessage(context, String
											.valueOf(response.get("resmsg")));
								}
							} else {
								DialogLoading.getInstance().dimissLoading();
								ToastUtil.showMessage(context,
										R.string.connect_failure);
							}

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
