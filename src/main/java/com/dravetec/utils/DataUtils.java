package com.dravetec.utils;

import java.util.List;

public class DataUtils {

	/** The grid position of day dayOfMonth of the month shown, or -1 when the month has no such day. */
	public static int getDayFlag(List<DateInfo> list, int dayOfMonth) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).isThisMonth() && list.get(i).getDate() == dayOfMonth) {
				return i;
			}
		}
		return -1;
	}
}
