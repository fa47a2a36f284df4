package com.dravetec.utils;

/** One cell of a month grid: a day, and whether it belongs to the month shown. */
public class DateInfo {
	private final int year;
	private final int month; // 1-based
	private final int date;
	private final boolean thisMonth;

	public DateInfo(int year, int month, int date, boolean thisMonth) {
		this.year = year;
		this.month = month;
		this.date = date;
		this.thisMonth = thisMonth;
	}

	public int getYear() {
		return year;
	}

	public int getMonth() {
		return month;
	}

	public int getDate() {
		return date;
	}

	public boolean isThisMonth() {
		return thisMonth;
	}
}
