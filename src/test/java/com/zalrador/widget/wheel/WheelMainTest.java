/*
 * Tests WheelMain, the date-and-time picker built from the timepicker layout; getTime gives the
 * wheels' value as yyyy-MM-dd HH:mm. picker inflates the layout, measures it 480 px wide with no
 * height limit and lays it out, so the wheels have heights before touch events arrive. One test
 * reads back the time set by initDateTimePicker. The other drags the month wheel and checks the
 * order of listener calls and that the day is cut to the new month's length.
 */
package com.zalrador.widget.wheel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;

import com.zalrador.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WheelMainTest {

	private static View picker(Activity activity) {
		View view = LayoutInflater.from(activity).inflate(R.layout.timepicker, null);
		view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		// The wheel heights come from this layout, and the drag step in the second test is
		// computed from them.
		view.layout(0, 0, 480, view.getMeasuredHeight());
		return view;
	}

	@Test
	public void initThenGetTimeGivesTheDateAndTheTwentyFourHourTime() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		WheelMain wheelMain = new WheelMain(picker(activity));
		// Only this test sets screenheight before init; the drag test leaves it unset.
		wheelMain.screenheight = new ScreenInfo(activity).getHeight();
		wheelMain.initDateTimePicker(2024, 1, 29, 15, 7); // month is 0-based: February
		// 2024 is a leap year, so February 29 is kept; hour 15 prints as 15, not 3.
		assertEquals("2024-02-29 15:07", wheelMain.getTime());
	}

	@Test
	public void draggingAWheelTurnsItAndTellsItsListeners() {
		Activity activity = Robolectric.setupActivity(Activity.class);
		View view = picker(activity);
		WheelMain wheelMain = new WheelMain(view);
		// The month wheel starts at item 0, January, which the listeners report as the old value.
		wheelMain.initDateTimePicker(2023, 0, 31, 10, 30);
		WheelView month = (WheelView) view.findViewById(R.id.wheel_month);
		final List<String> told = new ArrayList<String>();
		month.addChangingListener(new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				told.add(oldValue + ">" + newValue);
			}
		});
		month.addScrollingListener(new OnWheelScrollListener() {
			@Override
			public void onScrollingStarted(WheelView wheel) {
				told.add("start");
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				told.add("end");
			}
		});

		// drag up by a little more than one item: the next month comes to the middle
		int step = month.getHeight() / 5;
		long t = SystemClock.uptimeMillis();
		month.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 300, 0));
		// step counts the wheel as five rows: a 250 px wheel gives 50, so the finger moves from
		// 300 to 225.
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_MOVE, 20, 300 - step * 3 / 2, 0));
		month.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, 20, 300 - step * 3 / 2, 0));

		// The scroll start and end bracket exactly one change, from item 0 to item 1.
		assertEquals("[start, 0>1, end]", told.toString());
		// January 31 became February: the day wheel keeps to February's 28 days
		assertEquals("2023-02-28 10:30", wheelMain.getTime());
		// Setting the item in code also calls the changing listeners, which adds "1>2"; the day
		// stays 28, because March can hold it.
		month.setCurrentItem(2);
		assertTrue(told.contains("1>2"));
		assertEquals("2023-03-28 10:30", wheelMain.getTime());
	}
}
