/*
 * Binds the five wheels of a date-time layout and keeps them consistent. initDateTimePicker gives
 * each wheel its numeric range, label and starting item, then hooks year and month changes to
 * updateDays, which rebuilds the day wheel for that month's length. Wheel indexes are offsets into
 * each range, so getTime adds the year base, and adds 1 to month and day. screenheight must be set
 * before initDateTimePicker for it to scale the text.
 */
package com.zalrador.widget.wheel;

import android.view.View;

import com.zalrador.R;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * The date-time picker on R.layout.timepicker: year, month, day, hour and minute wheels. The day
 * wheel follows the month's length. getTime() gives "yyyy-MM-dd HH:mm" (24-hour), or only the date
 * when the time wheels are left out.
 */
public class WheelMain {
	/**
	 * Item i of the year wheel is year START_YEAR + i, so 1900..2100 makes 201 items.
	 */
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	public int screenheight;
	private final boolean hasSelectTime;
	private final WheelView wvYear, wvMonth, wvDay, wvHour, wvMinute;

	public WheelMain(View view) {
		this(view, true);
	}

	/** @param hasSelectTime false leaves out the hour and minute wheels */
	public WheelMain(View view, boolean hasSelectTime) {
		this.hasSelectTime = hasSelectTime;
		wvYear = (WheelView) view.findViewById(R.id.wheel_year);
		wvMonth = (WheelView) view.findViewById(R.id.wheel_month);
		wvDay = (WheelView) view.findViewById(R.id.wheel_day);
		wvHour = (WheelView) view.findViewById(R.id.wheel_hour);
		wvMinute = (WheelView) view.findViewById(R.id.wheel_minute);
	}

	/** month is 0-based, hour 0-23 */
	public void initDateTimePicker(int year, int month, int day, int hour, int minute) {
		wvYear.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR));
		wvYear.setLabel("年");
		wvYear.setCurrentItem(year - START_YEAR);
		wvMonth.setAdapter(new NumericWheelAdapter(1, 12));
		wvMonth.setCyclic(true);
		wvMonth.setLabel("月");
		// The month wheel shows 1..12, so a 0-based month is already its index: 4 shows 05.
		wvMonth.setCurrentItem(month);
		wvDay.setCyclic(true);
		wvDay.setLabel("日");
		// The day wheel has no adapter until updateDays runs, and updateDays needs the year and
		// month items set first.
		updateDays();
		wvDay.setCurrentItem(day - 1);
		wvHour.setAdapter(new NumericWheelAdapter(0, 23));
		wvHour.setCyclic(true);
		wvHour.setLabel("时");
		wvHour.setCurrentItem(hour);
		wvMinute.setAdapter(new NumericWheelAdapter(0, 59));
		wvMinute.setCyclic(true);
		wvMinute.setLabel("分");
		wvMinute.setCurrentItem(minute);
		int visibility = hasSelectTime ? View.VISIBLE : View.GONE;
		wvHour.setVisibility(visibility);
		wvMinute.setVisibility(visibility);

		// The listener is added after the starting items are set, so the set-up calls above do not
		// fire it.
		OnWheelChangedListener monthLength = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wvYear.addChangingListener(monthLength);
		wvMonth.addChangingListener(monthLength);

		if (screenheight > 0) {
			// For example, a 1920-pixel screen gives 48-pixel text on every wheel.
			int textSize = screenheight / 40;
			for (WheelView wv : new WheelView[] { wvYear, wvMonth, wvDay, wvHour, wvMinute }) {
				wv.setTextSize(textSize);
			}
		}
	}

	private void updateDays() {
		Calendar c = new GregorianCalendar(START_YEAR + wvYear.getCurrentItem(), wvMonth.getCurrentItem(), 1);
		int days = c.getActualMaximum(Calendar.DAY_OF_MONTH);
		int day = wvDay.getCurrentItem();
		wvDay.setAdapter(new NumericWheelAdapter(1, days));
		// Keeps the chosen day within the new month: index 30 (the 31st) moving to a 28-day month
		// becomes index 27.
		wvDay.setCurrentItem(Math.min(day, days - 1));
	}

	public String getTime() {
		String date = String.format("%d-%02d-%02d", START_YEAR + wvYear.getCurrentItem(),
				wvMonth.getCurrentItem() + 1, wvDay.getCurrentItem() + 1);
		if (!hasSelectTime) {
			return date;
		}
		return date + String.format(" %02d:%02d", wvHour.getCurrentItem(), wvMinute.getCurrentItem());
	}

	/** The whole numbers min..max, two digits at least. */
	static class NumericWheelAdapter implements WheelAdapter {
		private final int min, max;

		NumericWheelAdapter(int min, int max) {
			this.min = min;
			this.max = max;
		}

		@Override
		public int getItemsCount() {
			return max - min + 1;
		}

		@Override
		public String getItem(int index) {
			return String.format("%02d", min + index);
		}

		@Override
		public int getMaximumLength() {
			return Math.max(2, String.valueOf(max).length());
		}
	}
}
