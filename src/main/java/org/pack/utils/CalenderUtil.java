/*
 * Formats dates as Chinese text with Locale.CHINA patterns, where W is the week of the month and
 * EEEE is the full weekday name.
 */
package org.pack.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CalenderUtil {

	/** e.g. "5月第2周" */
	public static String DateToMonthWeek(Date d) {
		return new SimpleDateFormat("M月第W周", Locale.CHINA).format(d);
	}

	/** e.g. "星期三" */
	public static String DateToWeek(Date d) {
		return new SimpleDateFormat("EEEE", Locale.CHINA).format(d);
	}
}
