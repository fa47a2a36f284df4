/*
 * Checks TaskActivity's month calendar: the month and day it opens on, how the arrow buttons and a
 * swipe move its pager between months, and how tapping a day selects it and changes the to-do
 * heading. The helpers build the activity, read a text view, find a month's grid in the pager by
 * using the pager position as the view id, and render one cell through the grid's adapter. Pager
 * item 500 is the current month, and each step of one item is one month.
 */
package com.dravetec.ydbg.task.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.TextView;

import com.dravetec.utils.CalendarAdapter;
import com.dravetec.utils.DataUtils;
import com.dravetec.utils.DateInfo;
import com.zalrador.R;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TaskActivityTest {

	private static TaskActivity open() {
		return Robolectric.buildActivity(TaskActivity.class, new Intent()).setup().get();
	}

	private static String text(TaskActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Pages are found by an id equal to their pager position, so this works only for a page the
	 * pager has already created.
	 */
	private static GridView page(TaskActivity a, int position) {
		return (GridView) a.viewPager.findViewById(position);
	}

	/** the cell at pos of a page as the grid shows it */
	private static TextView cell(GridView grid, int pos) {
		// A fresh view built with no convertView shows the state the adapter holds now, including
		// the today colour and the selected background.
		return (TextView) grid.getAdapter().getView(pos, null, grid);
	}

	@Test
	public void opensOnTheCurrentMonthWithTodayMarked() {
		TaskActivity a = open();
		Calendar now = Calendar.getInstance();
		int month = now.get(Calendar.MONTH) + 1, day = now.get(Calendar.DAY_OF_MONTH);
		assertEquals(String.format("%04d年%02d月", now.get(Calendar.YEAR), month), text(a, R.id.main_year_month));
		assertEquals(String.format("%02d月%02d日待办事项", month, day), text(a, R.id.tv_dbsx));
		assertEquals(500, a.viewPager.getCurrentItem());

		GridView grid = page(a, 500);
		List<DateInfo> days = ((CalendarAdapter) grid.getAdapter()).getList();
		// getDayFlag turns a day of the month into its position in the page's list of cells; here
		// it finds today's cell.
		int today = DataUtils.getDayFlag(days, day);
		TextView cell = cell(grid, today);
		assertEquals(String.valueOf(day), cell.getText().toString());
		assertEquals(a.getResources().getColor(R.color.calendar_today), cell.getCurrentTextColor());
		// the first of the month is in the first week, Sunday first
		now.set(Calendar.DAY_OF_MONTH, 1);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting one gives the
		// column in a row that starts on Sunday. For example, a month that starts on a Wednesday
		// (4) puts day 1 at position 3.
		assertEquals(now.get(Calendar.DAY_OF_WEEK) - 1, DataUtils.getDayFlag(days, 1));
	}

	@Test
	public void arrowsAndSwipesChangeTheMonth() {
		TaskActivity a = open();
		Calendar c = Calendar.getInstance();
		a.findViewById(R.id.tv_month_right).performClick();
		// The page change is handled through the main looper, so the looper is idled before the
		// header is read.
		shadowOf(Looper.getMainLooper()).idle();
		c.add(Calendar.MONTH, 1);
		assertEquals(501, a.viewPager.getCurrentItem());
		assertEquals(yearMonth(c), text(a, R.id.main_year_month));

		a.findViewById(R.id.tv_month_left).performClick();
		a.findViewById(R.id.tv_month_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		c.add(Calendar.MONTH, -2);
		// From item 501, two clicks on the left arrow go to 499, which is the month before the
		// current one.
		assertEquals(499, a.viewPager.getCurrentItem());
		assertEquals(yearMonth(c), text(a, R.id.main_year_month));

		// a swipe from right to left shows the next month
		int w = a.viewPager.getWidth(), y = a.viewPager.getHeight() / 2;
		long t = SystemClock.uptimeMillis();
		a.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, y, 0));
		for (int i = 1; i <= 5; i++) {
			a.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w - 10 - i * w / 6, y, 0));
		}
		a.viewPager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, w - 10 - 5 * w / 6, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		c.add(Calendar.MONTH, 1);
		assertEquals(500, a.viewPager.getCurrentItem());
		assertEquals(yearMonth(c), text(a, R.id.main_year_month));
	}

	@Test
	public void tappingADaySelectsItAndHeadsTheList() {
		TaskActivity a = open();
		GridView grid = page(a, 500);
		List<DateInfo> days = ((CalendarAdapter) grid.getAdapter()).getList();
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The test picks a day other than today, either 15 or 16, so that the selection visibly
		// moves.
		int other = today == 15 ? 16 : 15;
		int pos = DataUtils.getDayFlag(days, other);
		int selected = a.getResources().getColor(R.color.calendar_selected);
		// Before any tap, today's cell carries the selected background.
		assertEquals(selected, background(cell(grid, DataUtils.getDayFlag(days, today))));

		grid.performItemClick(grid.getChildAt(pos), pos, pos);
		Calendar now = Calendar.getInstance();
		assertEquals(String.format("%02d月%02d日待办事项", now.get(Calendar.MONTH) + 1, other), text(a, R.id.tv_dbsx));
		assertEquals(selected, background(cell(grid, pos)));
		assertNotEquals(selected, background(cell(grid, DataUtils.getDayFlag(days, today))));

		// a day of the month before or after, shown in grey, is not taken
		grid.performItemClick(grid.getChildAt(41), 41, 41);
		assertEquals(String.format("%02d月%02d日待办事项", now.get(Calendar.MONTH) + 1, other), text(a, R.id.tv_dbsx));
	}

	private static String yearMonth(Calendar c) {
		return String.format("%04d年%02d月", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1);
	}

	private static int background(TextView cell) {
		// The cast works only while the adapter gives cells a plain ColorDrawable background.
		return ((ColorDrawable) cell.getBackground()).getColor();
	}
}
