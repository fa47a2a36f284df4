package com.zalrador.utils;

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
}
