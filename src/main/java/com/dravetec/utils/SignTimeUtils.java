package com.dravetec.utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Dates for the month calendar; months are 1-based here. */
public class SignTimeUtils {

	public static int getCurrentYear() {
		return Calendar.getInstance().get(Calendar.YEAR);
	}

	public static int getCurrentMonth() {
		return Calendar.getInstance().get(Calendar.MONTH) + 1;
	}

	public static int getCurrentDay() {
		return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
	}

	/** "yyyy-MM" */
	public static String getFormatDate(int year, int month) {
		return String.format("%04d-%02d", year, month);
	}

	/**
	 * The cells of a month grid of whole weeks, Sunday first: the end of the month before, the
	 * month of formatDate ("yyyy-MM"), the start of the month after, six weeks in all.
	 */
	public static List<DateInfo> initCalendar(String formatDate, int month) throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		format.setLenient(false);
		Calendar c = Calendar.getInstance();
		c.setTime(format.parse(formatDate));
		c.set(Calendar.DAY_OF_MONTH, 1);
		c.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - c.get(Calendar.DAY_OF_WEEK));
		List<DateInfo> list = new ArrayList<DateInfo>();
		for (int i = 0; i < 42; i++) {
			int m = c.get(Calendar.MONTH) + 1;
			list.add(new DateInfo(c.get(Calendar.YEAR), m, c.get(Calendar.DAY_OF_MONTH), m == month));
			c.add(Calendar.DAY_OF_MONTH, 1);
		}
		return list;
	}

	/** The year or the month ("year" / "month") of a pager page; page 500 is baseYear-baseMonth. */
	public static int getTimeByPosition(int position, int baseYear, int baseMonth, String field) {
		int months = baseYear * 12 + baseMonth - 1 + position - 500;
		return "year".equals(field) ? months / 12 : months % 12 + 1;
	}
}
