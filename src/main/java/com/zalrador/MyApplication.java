package com.zalrador;

import android.app.Application;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalrador.config.CommKey;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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

	/** The user's own details from the server; no request is named for it yet. */
	public void getUserInfoFromServer() {
	}

	/** The company's phone book from the server; no request is named for it yet. */
	public void getPhoneBookFromServer() {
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

	/** The photos picked for the form being written (BasePhotoActivity's grid), one list for the app. */
	private final ArrayList<String> photoDataList = new ArrayList<String>();

	public ArrayList<String> getPhotoDataList() {
		return photoDataList;
	}
}
