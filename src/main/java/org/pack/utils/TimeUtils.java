package org.pack.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

	/** The time now, "HH:mm". */
	public static String getCurrentTime2() {
		return new SimpleDateFormat("HH:mm").format(new Date());
	}

	/** "yyyy-MM-dd HH:mm:ss" as milliseconds; 0 when it does not parse. */
	public static long changeToLong(String time) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** "今天 HH:mm", "昨天 HH:mm", "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
	public static String formatTimeStampStringExtend(Context c, long millis) {
		Calendar then = Calendar.getInstance();
		then.setTimeInMillis(millis);
		Calendar today = Calendar.getInstance();
		String hm = new SimpleDateFormat("HH:mm").format(then.getTime());
		if (sameDay(then, today)) {
			return "今天 " + hm;
		}
		today.add(Calendar.DATE, -1);
		if (sameDay(then, today)) {
			return "昨天 " + hm;
		}
		String pattern = then.get(Calendar.YEAR) == today.get(Calendar.YEAR) ? "MM-dd HH:mm" : "yyyy-MM-dd HH:mm";
		return new SimpleDateFormat(pattern).format(then.getTime());
	}

	/** The day of a formatTimeStampStringExtend text: "今天", "昨天", "MM月dd日" or "yyyy年MM月dd日". */
	public static String toDateFormat(String text) {
		String day = text.split(" ")[0];
		return day.replaceFirst("^(\\d{4})-(\\d{2})-(\\d{2})$", "$1年$2月$3日")
				.replaceFirst("^(\\d{2})-(\\d{2})$", "$1月$2日");
	}

	/** "yyyy-MM-dd HH:mm:ss" without the seconds; other text as it is. */
	public static String time2Date(String time) {
		long millis = changeToLong(time);
		return millis == 0 ? time : new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(millis));
	}

	/** "yyyy-MM-dd HH:mm:ss" as formatTimeStampStringExtend writes it; other text as it is. */
	public static String getFormatStringTime(String time) {
		long millis = changeToLong(time);
		return millis == 0 ? time : formatTimeStampStringExtend(null, millis);
	}

	private static boolean sameDay(Calendar a, Calendar b) {
		return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
				&& a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
	}
}
