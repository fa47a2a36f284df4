package com.zalrador;

import android.app.Application;

import com.dravetec.bean.DepartMentInfo;
import com.dravetec.bean.LoginUserInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;
import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalrador.config.CommKey;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.http.UrlConstantQdb;
import com.zalrador.message.db.UserDao;
import com.zalrador.message.domain.User;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.pack.utils.PinYinManager;
import org.simple.eventbus.EventBus;

/** The app: its image loader, its last location and the logged-in user's chat. */
public class MyApplication extends Application {
	private static MyApplication instance;

	public double m_longitude;
	public double m_latitude;
	public String m_address;

	public static MyApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		ScreenLockLocation.getInstance().initLocationListener();
	}

	/** The logged-in user's id, which is also their chat name; "" when nobody is logged in. */
	public String getUserName() {
		String userid = SharedPreferencesUtil.readUserid(this);
		return userid == null ? "" : userid;
	}

	/** The logged-in user's role id ("1" and "2" are admins); "" when nobody is logged in. */
	public String getLoginRole() {
		String role = SharedPreferencesUtil.readRoleid(this);
		return role == null ? "" : role;
	}

	/** The role id of a name in R.array.my_role_type (its place, from 1), or "" for another text. */
	public String getRoleId(String roleName) {
		int i = roleNames().indexOf(roleName);
		return i < 0 ? "" : String.valueOf(i + 1);
	}

	/** The name in R.array.my_role_type of a role id, or "" for an unknown id. */
	public String getRoleName(String roleId) {
		List<String> names = roleNames();
		for (int i = 0; i < names.size(); i++) {
			if (String.valueOf(i + 1).equals(roleId)) {
				return names.get(i);
			}
		}
		return "";
	}

	private List<String> roleNames() {
		return Arrays.asList(getResources().getStringArray(R.array.my_role_type));
	}

	/** The logged-in user as the last login or own-record reply gave them (key_getuserinfo); all null when none is kept. */
	public LoginUserInfo getQdbUserInfo() {
		String body = SharedPreferencesUtil.getString(this, CommKey.key_getuserinfo);
		LoginUserInfo info = body == null ? null : new Gson().fromJson(body, LoginUserInfo.class);
		return info == null ? new LoginUserInfo() : info;
	}

	/** Asks for the user's own record (GET /user/?id=); the reply goes to the profile, which keeps it and redraws. */
	public void getUserInfoFromServer() {
		RequestParams params = new RequestParams();
		params.put("id", getUserName());
		HttpUtilQdbEx.getInstance().newGet(this, UrlConstantQdb.USER, params, new BaseJsonHttpResponseHandler<Map<String, Object>>() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
				if (response != null) {
					HttpRspObject reply = new HttpRspObject(String.valueOf(response.get("resid")),
							String.valueOf(response.get("resmsg")), response, rawJsonResponse);
					EventBus.getDefault().post(reply, "/user/FragmentProfile");
					EventBus.getDefault().post(reply, "getuserinfo");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
					Map<String, Object> errorResponse) {
				Logger.e("MyApplication", "user info failed: " + statusCode + " " + throwable);
			}

			@Override
			protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
				return new JsonMessageConverter().convertStringToMap(rawJsonData);
			}
		});
	}

	/** Downloads the company's departments, then its people (GET /department/, GET /user/), into SQLiteManager. */
	public void getPhoneBookFromServer() {
		HttpUtilQdbEx.getInstance().newGet(this, "/department/", new RequestParams(), new PhoneBookReply() {
			@Override
			void onData(List<Map<String, Object>> data) {
				final List<DepartMentInfo> departments = new ArrayList<DepartMentInfo>();
				for (Map<String, Object> d : data) {
					departments.add(new DepartMentInfo(String.valueOf(d.get("id")), String.valueOf(d.get("name"))));
				}
				HttpUtilQdbEx.getInstance().newGet(MyApplication.this, "/user/", new RequestParams(), new PhoneBookReply() {
					@Override
					void onData(List<Map<String, Object>> data) {
						SQLiteManager.getInstance().replacePhoneBook(departments, toPhoneBook(data));
					}
				});
			}
		});
	}

	private static List<PhoneBookInfo> toPhoneBook(List<Map<String, Object>> data) {
		PinYinManager py = PinYinManager.getInstance();
		List<PhoneBookInfo> people = new ArrayList<PhoneBookInfo>();
		for (Map<String, Object> u : data) {
			PhoneBookInfo info = new PhoneBookInfo();
			String name = String.valueOf(u.get("name"));
			String departname = String.valueOf(u.get("departname"));
			info.set_id(String.valueOf(u.get("id")));
			info.setUserid(String.valueOf(u.get("id")));
			info.setUsername(name);
			info.setDepartmentid(String.valueOf(u.get("deparidID")));
			info.setDepartmentname(departname);
			info.setDesc(String.valueOf(u.get("remark")));
			info.setEmail(String.valueOf(u.get("email")));
			info.setFaceurl(String.valueOf(u.get("faceurl")));
			info.setHeader(py.getFullPinYin(name));
			info.setJobno(String.valueOf(u.get("jobno")));
			info.setMobile(String.valueOf(u.get("mobileno")));
			info.setMobile_ex1(String.valueOf(u.get("mobileno")));
			info.setMyrights(String.valueOf(u.get("myrights")));
			info.setMyrole(String.valueOf(u.get("myrole")));
			info.setRank(String.valueOf(u.get("rank")));
			info.setSex(String.valueOf(u.get("sex")));
			info.setStatus(String.valueOf(u.get("status")));
			info.setPy_all_username(py.getFullPinYin(name));
			info.setPy_first_username(py.getFirstPinYin(name));
			info.setPy_all_departmentname(py.getFullPinYin(departname));
			info.setPy_first_departname(py.getFirstPinYin(departname));
			people.add(info);
		}
		return people;
	}

	/** A reply of the phone-book download: its data list when resid is 0; anything else leaves the stored book. */
	private abstract static class PhoneBookReply extends BaseJsonHttpResponseHandler<Map<String, Object>> {
		abstract void onData(List<Map<String, Object>> data);

		@Override
		public void onSuccess(int statusCode, Header[] headers, String rawJsonResponse, Map<String, Object> response) {
			if (response != null && "0".equals(String.valueOf(response.get("resid")))) {
				onData((List<Map<String, Object>>) response.get("data"));
			}
		}

		@Override
		public void onFailure(int statusCode, Header[] headers, Throwable throwable, String rawJsonData,
				Map<String, Object> errorResponse) {
			Logger.e("MyApplication", "phone book download failed: " + statusCode + " " + throwable);
		}

		@Override
		protected Map<String, Object> parseResponse(String rawJsonData, boolean isFailure) throws Throwable {
			return new JsonMessageConverter().convertStringToMap(rawJsonData);
		}
	}

	/** When another number logs in, the last user's remembered password and company code go. */
	public void cleanSharePrefInfo(String mobile) {
		String last = SharedPreferencesUtil.readPhoneNum(this);
		if (last != null && !last.equals(mobile)) {
			SharedPreferencesUtil.putString(this, CommKey.key_pwd_qdb, "");
			SharedPreferencesUtil.putString(this, CommKey.key_companyid, "");
		}
	}

	/** Logs the user in to chat. */
	public void loginHX(String userid, String hxPwd) {
		EMChatManager.getInstance().login(userid, hxPwd);
	}

	/** Logs the user out of chat; callback is not used (callers pass null). Callers clear the session and screens. */
	public void logout(Object callback) {
		EMChatManager.getInstance().logout();
	}

	private Map<String, User> contactList = new HashMap<String, User>();

	/** The logged-in user's chat contacts by user id, kept in the local database as the chat service has them. */
	public synchronized Map<String, User> getContactList() {
		UserDao dao = new UserDao(this);
		try {
			List<String> names = EMContactManager.getInstance().getContactUserNames();
			if (!contactList.keySet().equals(new HashSet<String>(names))) {
				dao.saveContactList(names);
				contactList = dao.getContactList();
			}
		} catch (EaseMobException e) {
			contactList = dao.getContactList();
		}
		return contactList;
	}

	/** The photos picked for the form being written (BasePhotoActivity's grid), one list for the app. */
	private final ArrayList<String> photoDataList = new ArrayList<String>();

	public ArrayList<String> getPhotoDataList() {
		return photoDataList;
	}
}
