/*
 * Draws each DateInfo of the list as a centered TextView cell, built in code rather than inflated.
 * The style is chosen on every bind: today is red and bold, days of other months are grey, and the
 * cell at selectedPosition gets the selected background. OnItemClickListenerImpl sets
 * selectedPosition and then invalidates the grid.
 */
package com.dravetec.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrador.R;

import java.util.List;

/** A month grid: the days of other months in grey, today in red and bold, the selected day on a blue ground. */
public class CalendarAdapter extends BaseAdapter {
	private final Context context;
	private final List<DateInfo> list;
	/**
	 * -1 selects no cell. setSelectedPosition does not redraw, so the caller must notify the
	 * adapter.
	 */
	private int selectedPosition = -1;

	public CalendarAdapter(Context context, List<DateInfo> list) {
		this.context = context;
		this.list = list;
	}

	public List<DateInfo> getList() {
		return list;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(context);
			tv.setGravity(Gravity.CENTER);
			// The cell height is 40 dp in pixels: at density 2.0 that is 80 px, with any fraction
			// cut off by the int cast.
			tv.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) (40 * context.getResources().getDisplayMetrics().density)));
		}
		DateInfo info = list.get(position);
		boolean today = info.getYear() == SignTimeUtils.getCurrentYear()
				&& info.getMonth() == SignTimeUtils.getCurrentMonth() && info.getDate() == SignTimeUtils.getCurrentDay();
		tv.setText(String.valueOf(info.getDate()));
		tv.setTypeface(today ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
		// Today is red even when it falls in a cell of a neighbouring month; otherwise days of
		// this month are dark and the rest grey.
		tv.setTextColor(today ? context.getResources().getColor(R.color.calendar_today)
				: info.isThisMonth() ? context.getResources().getColor(R.color.text_dark) : Color.GRAY);
		tv.setBackgroundColor(position == selectedPosition ? context.getResources().getColor(R.color.calendar_selected)
				: Color.TRANSPARENT);
		return tv;
	}
}
