package com.zalrador;

import android.app.Application;

import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.zalrador.config.CommKey;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.SharedPreferencesUtil;

import java.util.ArrayList;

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
