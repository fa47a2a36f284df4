package com.zalrador.utils;

import com.zalrador.message.domain.User;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** null, empty or only white space */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** an 11-digit mainland mobile number */
	public static boolean isMobileNum(String s) {
		return s != null && MOBILE.matcher(s.trim()).matches();
	}

	/** whether value is a date written exactly in pattern (SimpleDateFormat, not lenient) */
	public static boolean isDate(String value, String pattern) {
		if (isBlank(value)) {
			return false;
		}
		SimpleDateFormat format = new SimpleDateFormat(pattern);
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		return format.parse(value, pos) != null && pos.getIndex() == value.length();
	}

	/** a meeting's state label: 0 not started, 1 started, 2 ended, -1 cancelled */
	public static String getMeetingState(int state) {
		switch (state) {
		case 0:
			return "未开始";
		case 1:
			return "进行中";
		case 2:
			return "已结束";
		case -1:
			return "已取消";
		default:
			return "";
		}
	}

	/** a chat contact's name as shown: its chat name, which is its user id */
	public static String getUserName(User user) {
		return user.getUsername();
	}
}
