/*
 * Form for creating an employee. initView wires the fields, loads role names from resources and
 * requests the department list, whose reply fills the department picker. showWindow opens a pop-up
 * list and copies the picked text into a field. The OK button validates the name and mobile
 * number, and onAddEmploy then posts the form as JSON. On a success reply, onRspAddEmployee builds
 * a PhoneBookInfo with pinyin search fields, stores it in the local database, refreshes the
 * current user's info and closes the screen.
 */
package com.dravetec.my.activity;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.loopj.android.http.RequestParams;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.adapter.MyspinnerAdapter;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.PinYinManager;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

public class AddEmployeeActivity extends BaseActivity implements View.OnClickListener {
	private EditText name_et, tel_et, pro_tel, et_department, id_et, email_et,
			remark_et;
	private TextView role_et;
	private ImageView role_sp, department_sp, in_im, out_im;
	private Button ok_btn;
	private ToggleButton tog_btn;
	/**
	 * departIdList and departNameList are filled together in reply order, so index i in one
	 * matches index i in the other.
	 */
	private List<String> departIdList = new ArrayList<String>();
	private List<String> departNameList = new ArrayList<String>();
	/**
	 * Replaced in initView by a fixed-size list made from the my_role_type string array.
	 */
	private List<String> roleList = new ArrayList<String>();
	private CheckBox checkbox1, checkbox2, is_leader_cb;
	private LinearLayout in_ll, out_ll;
	private MyspinnerAdapter adapter;
	private LinearLayout layout;
	/**
	 * 1 while the toggle is checked and 0 otherwise, sent as mobilenohidden.
	 */
	private int tog = 0;
	/**
	 * Defaults to on-job. It is set by the in_ll and out_ll rows and sent as status 1 or 0.
	 */
	private boolean isOnJob = true;
	/**
	 * Rebuilt on each showWindow call and set to null after a pick.
	 */
	private PopupWindow popupWindow;
	private ListView listView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_employee);
		initView();
	}

	private void initView() {
		name_et = (EditText) findViewById(R.id.name_et);
		tel_et = (EditText) findViewById(R.id.tel_et);
		pro_tel = (EditText) findViewById(R.id.pro_tel);
		role_sp = (ImageView) findViewById(R.id.role_sp);
		role_et = (TextView) findViewById(R.id.role_et);
		department_sp = (ImageView) findViewById(R.id.department_sp);
		et_department = (EditText) findViewById(R.id.et_department);
		id_et = (EditText) findViewById(R.id.id_et);
		email_et = (EditText) findViewById(R.id.email_et);
		tog_btn = (ToggleButton) findViewById(R.id.tog_btn);
		tog_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isSelect) {
				if (isSelect) {
					tog = 1;
				} else {
					tog = 0;
				}
			}
		});
		remark_et = (EditText) findViewById(R.id.remark_et);
		checkbox1 = (CheckBox) findViewById(R.id.checkbox1);
		checkbox2 = (CheckBox) findViewById(R.id.checkbox2);
		is_leader_cb = (CheckBox) findViewById(R.id.is_leader_cb);
		in_ll = (LinearLayout) findViewById(R.id.in_ll);
		out_ll = (LinearLayout) findViewById(R.id.out_ll);
		in_im = (ImageView) findViewById(R.id.in_im);
		out_im = (ImageView) findViewById(R.id.out_im);
		in_ll.setOnClickListener(this);
		out_ll.setOnClickListener(this);
		// All three boxes start unchecked whatever the layout says, so installapp, phonelocate and
		// leader default to 0.
		checkbox1.setChecked(false);
		checkbox2.setChecked(false);
		is_leader_cb.setChecked(false);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		role_et.setOnClickListener(this);
		role_sp.setOnClickListener(this);
		department_sp.setOnClickListener(this);
		ok_btn.setOnClickListener(this);
		roleList = Arrays.asList(getResources().getStringArray(
				R.array.my_role_type));
		// The request is fired during setup, so the department picker stays empty until the reply
		// arrives.
		getSysDepartmentList();
	}

	private void getSysDepartmentList() {
		RequestParams params = new RequestParams();
		// Adding the class name to the reply tag keeps this reply separate from other screens that
		// request "/department/".
		HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/department/", params,"/department/"+"AddEmployeeActivity");
	}

	@Subscriber(tag = "/department/"+"AddEmployeeActivity")
	private void onRspSysDepartmentList(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		if (rspObj.getStatus().equals("0")) {
			Logger.e(TAG, "onRspSysDepartmentList:" + rspObj.getRspObj());
			// Expects the reply object to be a map whose "data" entry is a list of maps. A missing
			// id or name becomes the text "null" through String.valueOf. Entries are appended
			// without clearing the lists first.
			List<Map<String, Object>> map = (List<Map<String, Object>>) ((Map<String, Object>) rspObj
					.getRspObj()).get("data");
			if (map != null) {
				for (int i = 0; i < map.size(); i++) {
					String id = String.valueOf(map.get(i).get("id"));
					departIdList.add(id);
					String name = String.valueOf(map.get(i).get("name"));
					departNameList.add(name);
				}
			}
		} else {
			ToastUtil.showMessage(this, rspObj.getErrMsg());
		}
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		// Runs before every click branch, so any tap closes the soft keyboard.
		hideKeyboard();
		if (v == ok_btn) {
			// The checks run in order: blank trimmed name, blank mobile, then mobile format. Only
			// the first failure is shown, and only a form that passes all three is submitted.
			if (StringUtil.isBlank(name_et.getText().toString().trim())) {
				myToast("请输入姓名");
			} else if (StringUtil.isBlank(tel_et.getText().toString())) {
				myToast("请输入手机号");
			} else if (!StringUtil.isMobileNum(tel_et.getText().toString())) {
				myToast("手机号格式有误");
			} else {
				onAddEmploy();
			}
		} else if (v == role_sp || v == role_et) {
			// The role picker writes into role_et and the department picker into et_department.
			// Those texts are what onAddEmploy sends.
			showWindow(role_sp, role_et, roleList);
		} else if (v == department_sp) {//部门
			showWindow(department_sp, et_department, departNameList);
		} else if (v == in_ll) {
			isOnJob = true;
			in_im.setImageResource(R.drawable.dx_checkbox_on);
			out_im.setImageResource(R.drawable.dx_checkbox_off);
		} else if (v == out_ll) {
			isOnJob = false;
			in_im.setImageResource(R.drawable.dx_checkbox_off);
			out_im.setImageResource(R.drawable.dx_checkbox_on);
		}
	}

	public void showWindow(final View v, final TextView et, final List<String> list) {
		// An empty list shows a toast and opens nothing, for example the department picker before
		// the department reply has arrived.
		if (list != null && list.size() == 0) {
			ToastUtil.showMessage(context, "没有选择项");
			return;
		}
		adapter = new MyspinnerAdapter(this, list);
		layout = (LinearLayout) LayoutInflater.from(AddEmployeeActivity.this).inflate(R.layout.mypinner_dropdown, null);
		listView = (ListView) layout.findViewById(R.id.listView);
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(v);
		// Fixed 400 px width. Lists with fewer than 6 items wrap their height, e.g. 5 items wrap
		// while 6 or more get 600 px.
		popupWindow.setWidth(400);
		if (list.size() < 6) {
			popupWindow.setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		} else {
			popupWindow.setHeight(600);
		}
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int index, long id) {
				if(v == role_sp){
					
				}
				// The picked entry's text is copied into the target field, and then the pop-up is
				// dismissed and released.
				String txt = list.get(index).toString();
				et.setText(txt);
				popupWindow.dismiss();
				popupWindow = null;
			}
		});
	}

	private void onAddEmploy() {
		String tel = tel_et.getText().toString().trim();
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		JSONObject myrightsObj = new JSONObject();
		try {
			jObj.put("name", String.valueOf(name_et.getText()).trim());
			jObj.put("mobileno", tel);
			jObj.put("rank", String.valueOf(pro_tel.getText()).trim());
			// The role is sent as the id that MyApplication maps from the role text shown in
			// role_et.
			jObj.put("myrole",
					MyApplication.getInstance().getRoleId(
							role_et.getText().toString()));
			// Sex is sent as the fixed value "男" because the form has no sex input.
			jObj.put("sex", "男");
			jObj.put("departname", et_department.getText().toString().trim());
			// An initial password nobody can guess: the employee sets their own through 忘记密码 (SMS code).
			jObj.put("password", String.valueOf(100000 + new SecureRandom().nextInt(900000)));
			jObj.put("jobno", String.valueOf(id_et.getText()).trim());
			jObj.put("email", String.valueOf(email_et.getText()).trim());
			jObj.put("mobilenohidden", tog);
			jObj.put("remark", remark_et.getText().toString().trim());
			// Maps the form choices to 1 or 0: isOnJob to status, checkbox2 to installapp and
			// checkbox1 to phonelocate.
			if (isOnJob) {
				jObj.put("status", 1);
			} else {
				jObj.put("status", 0);
			}
			if (checkbox2.isChecked()) {
				jObj.put("installapp", 1);
			} else {
				jObj.put("installapp", 0);
			}
			if (checkbox1.isChecked()) {
				jObj.put("phonelocate", 1);
			} else {
				jObj.put("phonelocate", 0);
			}
			// myrights is always sent as a nested object, {"leader": 1} or {"leader": 0}.
			if (is_leader_cb.isChecked()) {
				myrightsObj.put("leader", 1);
				jObj.put("myrights", myrightsObj);
			} else {
				myrightsObj.put("leader", 0);
				jObj.put("myrights", myrightsObj);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The request path is "/user/", but the reply is routed by the tag "/user/add" to
		// onRspAddEmployee.
		HttpUtilQdbEx.getInstance().newPostHttpReq(context, "/user/", jObj,"/user/add");
	}

	@Subscriber(tag = "/user/add")
	private void onRspAddEmployee(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();
		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspAddEmployee" + Ret + "  Msg:" + Msg);
		// Status "0" is success. Any other integer keeps the form open with the server message.
		if (Integer.parseInt(Ret) == 0) {
			String json = obj.getRspBody();
			JSONObject jsonObject;
			try {
				// Copies fields from the reply's "data" object. The id fills both _id and userid,
				// mobileno fills mobile and mobile_ex1, and name fills header and username.
				jsonObject = new JSONObject(json).getJSONObject("data");
				PhoneBookInfo info = new PhoneBookInfo();
					info.set_id(String.valueOf(jsonObject.getString("id")));
					info.setbCheck(false);
					info.setDepartmentid(String.valueOf(jsonObject.getString("deparidID")));
					info.setDepartmentname(String.valueOf(jsonObject.getString("departname")));
					info.setDesc(String.valueOf(jsonObject.getString("remark")));
					info.setEmail(String.valueOf(jsonObject.getString("email")));
					info.setFaceurl(String.valueOf(jsonObject.getString("faceurl")));
					info.setHeader(String.valueOf(jsonObject.getString("name")));
					info.setJobno(String.valueOf(jsonObject.getString("jobno")));
					info.setMobile(String.valueOf(jsonObject.getString("mobileno")));
					info.setMobile_ex1(String.valueOf(jsonObject.getString("mobileno")));
					info.setMyrights(String.valueOf(jsonObject.getString("myrights")));
					info.setMyrole(String.valueOf(jsonObject.getString("myrole")));
					// Pinyin forms are computed locally: the full spelling and the first letters
					// of both the department name and the user name.
					info.setPy_all_departmentname(PinYinManager.getInstance()
							.getFullPinYin(String.valueOf(jsonObject.getString("departname"))));
					info.setPy_all_username(PinYinManager.getInstance().getFullPinYin(String.valueOf(jsonObject.getString("name"))));
					info.setPy_first_departname(PinYinManager.getInstance().getFirstPinYin(String.valueOf(jsonObject.getString("departname"))));
					info.setPy_first_username(PinYinManager.getInstance().getFirstPinYin(String.valueOf(jsonObject.getString("name"))));
					info.setRank(String.valueOf(jsonObject.getString("rank")));
					info.setSex(String.valueOf(jsonObject.getString("sex")));
					info.setStatus(String.valueOf(jsonObject.getString("status")));
					info.setUserid(String.valueOf(jsonObject.getString("id")));
					info.setUsername(String.valueOf(jsonObject.getString("name")));

				// A missing key anywhere above throws before this line, so nothing is stored and
				// the screen stays open with the loading dialog already dismissed.
				SQLiteManager.getInstance().savePhoneBookInfo(info);
				// 获取自己的信息
				MyApplication.getInstance().getUserInfoFromServer();
				ToastUtil.showMessage(context, obj.getErrMsg());
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// On failure the form keeps its input so the user can correct it and resubmit.
			ToastUtil.showMessage(context, obj.getErrMsg());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
