package com.zalrador.message.utils;

import android.content.Context;

import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.zalrador.message.domain.User;
import com.zalrador.utils.StringUtil;

import org.pack.utils.PinYinManager;

/** Names of users and contacts. */
public class GetUserInfo {

	/** The name a contact goes by here: their name in the phone book, else their id. */
	public static String getRemark(Context c, String userid) {
		PhoneBookInfo info = SQLiteManager.getInstance().getPhoneBookInfoByID(userid);
		if (info == null || StringUtil.isBlank(info.getUsername())) {
			return userid;
		}
		return info.getUsername();
	}

	/** Sets the user's header to the upper-case first letter of the name's pinyin, or "#". */
	public static void setUserHearder(String name, User user) {
		String first = PinYinManager.getInstance().getFirstPinYin(name == null ? "" : name.trim());
		char c = first.length() == 0 ? '#' : Character.toUpperCase(first.charAt(0));
		user.setHeader(c >= 'A' && c <= 'Z' ? String.valueOf(c) : "#");
	}
}
