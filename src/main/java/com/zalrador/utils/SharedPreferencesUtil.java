package com.zalrador.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalrador.MyApplication;
import com.zalrador.config.CommKey;

/** The app's saved settings and login. */
public class SharedPreferencesUtil {
	private static final String PREFS = "qdb_prefs";

	private static final String KEY_PHONE = "mobileno";
	private static final String KEY_SESSIONID = "sessionid";
	private static final String KEY_USERID = "userid";
	private static final String KEY_HXPWD = "hx_pwd";
	private static final String KEY_ROLEID = "roleid";
	private static final String KEY_FACEURL = "faceurl";
	private static final String KEY_USERNAME = "username";
	private static final String KEY_WELCOMEURL = "welcomeurl";

	private static SharedPreferences prefs(Context c) {
		return c.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void putString(Context c, String key, String value) {
		prefs(c).edit().putString(key, value).commit();
	}

	public static String getString(Context c, String key) {
		return prefs(c).getString(key, null);
	}

	public static boolean getBoolean(Context c, String key) {
		return prefs(c).getBoolean(key, false);
	}

	public static String readPhoneNum(Context c) {
		return getString(c, KEY_PHONE);
	}

	public static String readSessionid(Context c) {
		return getString(c, KEY_SESSIONID);
	}

	public static String readUserid(Context c) {
		return getString(c, KEY_USERID);
	}

	public static String readRoleid(Context c) {
		return getString(c, KEY_ROLEID);
	}

	/** Saves a login: the number, the session and user, and what the login screen fills in next time. */
	public static void saveQdbPhoneNum(Context c, String mobile, String sessionid, String userid, String hxPwd,
			String pwd, String companyId, boolean remember, String roleId) {
		prefs(c).edit().putString(KEY_PHONE, mobile).putString(KEY_SESSIONID, sessionid)
				.putString(KEY_USERID, userid).putString(KEY_HXPWD, hxPwd).putString(CommKey.key_pwd_qdb, pwd)
				.putString(CommKey.key_companyid, companyId).putBoolean(CommKey.key_bremberpwd, remember)
				.putString(KEY_ROLEID, roleId).commit();
	}

	/** Logs out: the session and user go, the number stays for the login screen. */
	public static void delUserID(Context c) {
		prefs(c).edit().remove(KEY_SESSIONID).remove(KEY_USERID).remove(KEY_HXPWD).remove(KEY_ROLEID).commit();
	}

	public static String getMyFaceUrl(Context c) {
		return getString(c, KEY_FACEURL);
	}

	public static void saveMyFaceUrl(Context c, String url) {
		putString(c, KEY_FACEURL, url);
	}

	public static String getMyUserName(Context c) {
		return getString(c, KEY_USERNAME);
	}

	public static void saveMyUserName(Context c, String name) {
		putString(c, KEY_USERNAME, name);
	}

	/** The user's sex ("男" or "女") in the kept own record (key_getuserinfo); "" while unknown. */
	public static String getMyUserSex(Context c) {
		String sex = MyApplication.getInstance().getQdbUserInfo().getSex();
		return sex == null ? "" : sex;
	}

	/** Whether the user let the app read the phone's contacts: "是" or "否" (not asked yet). */
	public static String getPhoneNumberPermisstion(Context c) {
		return prefs(c).getString("phone_number_permission", "否");
	}

	public static void savePhoneNumberPermisstion(Context c, String allow) {
		putString(c, "phone_number_permission", allow);
	}

	/** The home grid's modules as last kept (a /modules/ reply's text), or null. */
	public static String getMainModules(Context c) {
		return getString(c, "main_modules");
	}

	public static void saveMainModules(Context c, String modules) {
		putString(c, "main_modules", modules);
	}

	public static String getWelComeUrl(Context c) {
		return getString(c, KEY_WELCOMEURL);
	}

	public static void saveWelcomeUrl(Context c, String url) {
		putString(c, KEY_WELCOMEURL, url);
	}

	/** The file the camera was last asked to write, kept should the screen be rebuilt meanwhile. */
	public static void saveTakePhotoContent(Context c, String path, String content) {
		prefs(c).edit().putString("take_photo_path", path).putString("take_photo_content", content).commit();
	}

	public static String getTakePhotoPath(Context c) {
		return getString(c, "take_photo_path");
	}
}
