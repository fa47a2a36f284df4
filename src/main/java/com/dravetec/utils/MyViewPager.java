package com.dravetec.utils;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The calendar's month pager. The arrows page by one month: ViewPager's own arrowScroll would
 * first move the focus onto a month grid (grids take focus) instead of turning the page.
 */
public class MyViewPager extends ViewPager {

	public MyViewPager(Context context) {
		super(context);
	}

	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean arrowScroll(int direction) {
		int next = getCurrentItem() + (direction == FOCUS_LEFT ? -1 : direction == FOCUS_RIGHT ? 1 : 0);
		if (next == getCurrentItem() || next < 0 || next >= getAdapter().getCount()) {
			return false;
		}
		setCurrentItem(next, true);
		return true;
	}
}
