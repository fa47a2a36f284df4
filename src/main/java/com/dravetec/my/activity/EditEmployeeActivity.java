/*
 * Shows an employee record passed in through the intent, lets the user edit it, and sends the
 * changes to the server. initView binds the widgets, loads role names from a resource array, sends
 * the department list request and fills the form from the PhoneBookInfo. The department reply
 * arrives later through an event-bus subscriber matched by tag, and it fills the name list that
 * the department popup reads. Pressing OK checks the name and mobile, builds a JSON body from the
 * fields plus the toggle and status state, and sends it with PUT. The edit reply copies the
 * server's data back into the same info object, saves it to local SQLite and closes the screen.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.pack.utils.PinYinManager;
import org.pack.utils.ToastUtil;
import org.simple.eventbus.Subscriber;

/**
 * 编辑员工的页面的界面
 */
public class EditEmployeeActivity extends BaseActivity implements View.OnClickListener {
	private EditText name_et;
	private EditText tel_et;
	private EditText pro_tel;
	private EditText id_et;
	private EditText email_et;
	private LinearLayout in_ll;
	private LinearLayout out_ll;
	private ImageView in_im;
	private ImageView out_im;
	private EditText remark_et;
	private Button ok_btn;
	private ImageView role_sp;
	private ImageView department_sp;
	private MyspinnerAdapter adapter;
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private ListView listView;
	private ToggleButton tog_btn;

	/**
	 * Record received under the "employee" extra. initUI reads it, editEmploy takes its id and sex
	 * from it, and onRspEditEmployee overwrites it and saves it.
	 */
	private PhoneBookInfo info;
	/**
	 * Filled in step with departNameList by onRspSysDepartmentList, so the same index pairs a
	 * department id with its name; only the names are shown.
	 */
	private List<String> departIdList = new ArrayList<String>();
	private List<String> departNameList = new ArrayList<String>();
	private List<String> roleList = new ArrayList<String>();
	/**
	 * Mirrors tog_btn: 1 when checked, 0 otherwise, and it is sent as "mobilenohidden". initUI
	 * does not set the toggle, so this stays 0 until the user flips it.
	 */
	private int tog = 0;
	/**
	 * True means on the job (status 1). initUI sets it from the record's status and the
	 * in_ll/out_ll clicks change it; editEmploy sends it as status 1 or 0.
	 */
	private boolean isOnJob = true;
	private EditText et_department;
	private TextView role_et;
	private CheckBox is_leader_cb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_employee);
		initView();
	}

	private void initView() {
		// If the extra is missing, info is null and the catch-all in initUI catches the exception,
		// which leaves the form empty.
		info = (PhoneBookInfo) getIntent().getSerializableExtra("employee");
		name_et = (EditText) findViewById(R.id.name_et);
		tel_et = (EditText) findViewById(R.id.tel_et);
		pro_tel = (EditText) findViewById(R.id.pro_tel);
		role_sp = (ImageView) findViewById(R.id.role_sp);
		role_et = (TextView) findViewById(R.id.role_et);
		department_sp = (ImageView) findViewById(R.id.department_sp);
		et_department = (EditText) findViewById(R.id.et_department);
		id_et = (EditText) findViewById(R.id.id_et);
		is_leader_cb = (CheckBox) findViewById(R.id.is_leader_cb);
		email_et = (EditText) findViewById(R.id.email_et);
		tog_btn = (ToggleButton) findViewById(R.id.tog_btn);
		tog_btn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					tog = 1;
				} else {
					tog = 0;
				}
			}
		});
		in_ll = (LinearLayout) findViewById(R.id.in_ll);
		out_ll = (LinearLayout) findViewById(R.id.out_ll);
		in_im = (ImageView) findViewById(R.id.in_im);
		out_im = (ImageView) findViewById(R.id.out_im);
		in_ll.setOnClickListener(this);
		out_ll.setOnClickListener(this);
		remark_et = (EditText) findViewById(R.id.remark_et);
		ok_btn = (Button) findViewById(R.id.ok_btn);
		role_et.setOnClickListener(this);
		role_sp.setOnClickListener(this);
		department_sp.setOnClickListener(this);
		ok_btn.setOnClickListener(this);

		// Arrays.asList returns a fixed-size list backed by the resource array; it is only read,
		// by the role popup.
		roleList = Arrays.asList(getResources().getStringArray(R.array.my_role_type));
		// The reply comes back later, so opening the department popup before it arrives finds an
		// empty list and shows the "没有选择项" toast.
		getSysDepartmentList();
		initUI(info);
	}

	private void initUI(PhoneBookInfo info) {
		// Rights that are empty or not valid JSON leave the leader box unticked; the later fields
		// are filled all the same.
		try {
			name_et.setText(info.getUsername());
			tel_et.setText(info.getMobile());
			// The mobile is shown read-only, so the value editEmploy sends as "mobileno" is the
			// loaded one.
			tel_et.setEnabled(false);
			pro_tel.setText(info.getRank());
			// The record stores a role id and the field shows its name; editEmploy turns the name
			// back into an id with getRoleId.
			role_et.setText(MyApplication.getInstance().getRoleName(info.getMyrole()));
			et_department.setText(info.getDepartmentname());
			String myrights = info.getMyrights();
			try {
				JSONObject obj = new JSONObject(myrights);
				if (obj.has("leader")) {
					if (obj.getString("leader").equals("1")) {
						is_leader_cb.setChecked(true);
					} else {
						is_leader_cb.setChecked(false);
					}
				} else {
					is_leader_cb.setChecked(false);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			id_et.setText(info.getJobno());
			email_et.setText(info.getEmail());
			// "1" ticks the on-job box; any other value, e.g. "0", ticks the left box. A null
			// status throws, and the outer catch then skips filling the remark.
			if (info.getStatus().equals("1")) {
				isOnJob = true;
				in_im.setImageResource(R.drawable.dx_checkbox_on);
				out_im.setImageResource(R.drawable.dx_checkbox_off);
			} else {
				isOnJob = false;
				in_im.setImageResource(R.drawable.dx_checkbox_off);
				out_im.setImageResource(R.drawable.dx_checkbox_on);
			}
			remark_et.setText(info.getDesc());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取该公司部门的列表
	 **/
	private void getSysDepartmentList() {
		RequestParams params = new RequestParams();
		HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/department/", params,
				"/department/EditEmployeeActivity");
	}

	@Subscriber(tag = "/department/EditEmployeeActivity")
	private void onRspSysDepartmentList(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		String Msg = rspObj.getErrMsg();
		if (status.equals("0")) {
			Logger.e(TAG, "onRspSysDepartmentList:" + rspObj.getRspObj());
			@SuppressWarnings("unchecked")
			List<Map<String, Object>> map = (List<Map<String, Object>>) ((Map<String, Object>) rspObj.getRspObj())
					.get("data");
			if (map != null) {
				for (int i = 0; i < map.size(); i++) {
					String id = String.valueOf(map.get(i).get("id"));
					departIdList.add(id);
					String name = String.valueOf(map.get(i).get("name"));
					departNameList.add(name);
				}
			}
		} else {
			ToastUtil.showMessage(this, Msg);
		}
	}

	/** 返回 **/
	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		// The keyboard is hidden before any branch, so it does not cover the toast or the popup.
		hideKeyboard();
		if (v == ok_btn) {// 确定编辑
			// The checks run in order (trimmed name, raw mobile blank, mobile format) and the
			// first failure shows its toast and stops there.
			if (StringUtil.isBlank(name_et.getText().toString().trim())) {
				myToast("请输入姓名");
			} else if (StringUtil.isBlank(tel_et.getText().toString())) {
				myToast("请输入手机号");
			} else if (!StringUtil.isMobileNum(tel_et.getText().toString())) {
				myToast("手机号格式有误");
			} else {// 去编辑
				editEmploy();
			}
		} else if (v == role_sp || v == role_et) {
			// Both the arrow and the text open the role popup, and the chosen name is written into
			// role_et.
			showWindow(role_sp, role_et, roleList);
		} else if (v == department_sp) {
			// Only the department name goes into et_department; departIdList is not read here.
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

	/**
	 * Builds a new adapter and popup on each call. An empty list shows a toast instead of a popup.
	 */
	public void showWindow(View v, final TextView et, final List<String> list) {
		if (list != null && list.size() == 0) {
			ToastUtil.showMessage(context, "没有选择项");
		} else {
			adapter = new MyspinnerAdapter(EditEmployeeActivity.this, list);
			layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.mypinner_dropdown, null);
			listView = (ListView) layout.findViewById(R.id.listView);
			listView.setAdapter(adapter);
			popupWindow = new PopupWindow(v);
			// Width is a fixed 400 px. Height wraps for up to 5 items and is capped at 600 px for
			// 6 or more; for example, 8 departments give a 600 px list that scrolls.
			popupWindow.setWidth(400);
			if (list.size() < 6) {
				popupWindow.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
			} else {
				popupWindow.setHeight(600);
			}
			// A background drawable is set so the outside-touch setting can dismiss the popup.
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setContentView(layout);
			// Centred in the window of v rather than dropped down below v.
			popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The tapped row's text (list is the one the adapter shows) replaces the
					// target field and the popup is released.
					String txt = list.get(position);
					et.setText(txt);
					popupWindow.dismiss();
					popupWindow = null;
				}
			});
		}
	}

	/**
	 * 编辑员工
	 */
	private void editEmploy() {
		String tel = tel_et.getText().toString().trim();
		DialogLoading.getInstance().showLoading(this);
		JSONObject jObj = new JSONObject();
		JSONObject myrightsObj = new JSONObject();
		try {
			// The stored user id must be numeric, because Integer.parseInt throws
			// NumberFormatException otherwise.
			jObj.put("id", Integer.parseInt(info.getUserid()));
			jObj.put("name", String.valueOf(name_et.getText()).trim());
			jObj.put("mobileno", tel);
			jObj.put("rank", String.valueOf(pro_tel.getText()).trim());
			jObj.put("myrole", MyApplication.getInstance().getRoleId(role_et.getText().toString()));
			// Sex cannot be edited here, so the loaded value is sent back unchanged.
			jObj.put("sex", info.getSex());
			// The department is sent by its name, not by an id.
			jObj.put("departname", et_department.getText().toString().trim());
			jObj.put("jobno", String.valueOf(id_et.getText()).trim());
			jObj.put("email", String.valueOf(email_et.getText()).trim());
			jObj.put("mobilenohidden", tog);
			jObj.put("remark", remark_et.getText().toString().trim());
			if (isOnJob) {
				jObj.put("status", 1);
			} else {
				jObj.put("status", 0);
			}
			// myrights is sent as an object holding only the "leader" key, set to 1 or 0 from the
			// checkbox.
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
		// The loading dialog stays on screen until onRspEditEmployee, which is matched by the
		// "/user/edit" tag, dismisses it.
		HttpUtilQdbEx.getInstance().newPutHttpReq(context, "/user/", jObj, "/user/edit");
	}

	@Subscriber(tag = "/user/edit")
	private void onRspEditEmployee(HttpRspObject obj) {
		DialogLoading.getInstance().dimissLoading();

		String Ret = obj.getStatus();
		String Msg = obj.getErrMsg();
		Logger.e(TAG, "onRspEditEmployee" + Ret + "  Msg:" + Msg);

		if (Integer.parseInt(Ret) == 0) {
			String json = obj.getRspBody();
			try {
				JSONObject jsonObject = new JSONObject(json).getJSONObject("data");
				// The returned id fills both _id and userid, and the name fills header and
				// username.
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
				// The pinyin fields are worked out again from the returned name and department, so
				// they match the new text.
				info.setPy_all_departmentname(PinYinManager.getInstance().getFullPinYin(
						String.valueOf(jsonObject.getString("departname"))));
				info.setPy_all_username(PinYinManager.getInstance().getFullPinYin(
						String.valueOf(jsonObject.getString("name"))));
				info.setPy_first_departname(PinYinManager.getInstance().getFirstPinYin(
						String.valueOf(jsonObject.getString("departname"))));
				info.setPy_first_username(PinYinManager.getInstance().getFirstPinYin(
						String.valueOf(jsonObject.getString("name"))));
				info.setRank(String.valueOf(jsonObject.getString("rank")));
				info.setSex(String.valueOf(jsonObject.getString("sex")));
				info.setStatus(String.valueOf(jsonObject.getString("status")));
				info.setUserid(String.valueOf(jsonObject.getString("id")));
				info.setUsername(String.valueOf(jsonObject.getString("name")));

				// Saved only after every field is set; then the server message is shown and the
				// screen closes.
				SQLiteManager.getInstance().savePhoneBookInfo(info);
				ToastUtil.showMessage(context, obj.getErrMsg());
				this.finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			ToastUtil.showMessage(context, obj.getErrMsg());
		}
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();

	}
}
