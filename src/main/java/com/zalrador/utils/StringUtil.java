package com.zalrador.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.message.domain.User;
import com.zalrador.message.utils.GetUserInfo;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class StringUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** null, empty or only white space */
	public static boolean isBlank(String s) {
		return s == null || s.trim().length() == 0;
	}

	/** The name of a role id (R.array.my_role_type); "" for none. */
	public static CharSequence getMyrole(String roleId) {
		return MyApplication.getInstance().getRoleName(roleId);
	}

	/** fullText ("回复" + replyName + ":" + comment) with the replied name in the comment colour. */
	public static CharSequence formatCommentColor(Context ctx, String fullText, String replyName, TextView tv) {
		SpannableString text = new SpannableString(fullText);
		int at = fullText.indexOf(replyName);
		if (at >= 0) {
			text.setSpan(new ForegroundColorSpan(ctx.getResources().getColor(R.color.comment_text)), at,
					at + replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	/** name + "回复" + replyName + ":", both names in the comment colour. */
	public static CharSequence formatCommentTextColor(String name, String replyName) {
		SpannableString text = new SpannableString(name + "回复" + replyName + ":");
		int color = MyApplication.getInstance().getResources().getColor(R.color.comment_text);
		text.setSpan(new ForegroundColorSpan(color), 0, name.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		int at = name.length() + 2;
		text.setSpan(new ForegroundColorSpan(color), at, at + replyName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return text;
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

	/** a chat contact's name as shown: its phone-book name, else its user id */
	public static String getUserName(User user) {
		return GetUserInfo.getRemark(MyApplication.getInstance(), user.getUsername());
	}
}
