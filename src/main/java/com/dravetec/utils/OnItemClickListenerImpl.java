/*
 * Handles a tap on a calendar cell. It stores the tapped day, the adapter and its list on the
 * TaskActivity, marks the cell selected, redraws the grid, retitles the to-do list, and then calls
 * getYDBGInfo.
 */
package com.dravetec.utils;

import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalrador.R;
import com.dravetec.ydbg.task.activity.TaskActivity;

/** A tap on a day of the month shown selects it and heads the to-do list with its date. */
public class OnItemClickListenerImpl implements AdapterView.OnItemClickListener {
	private final CalendarAdapter adapter;
	private final TaskActivity activity;

	public OnItemClickListenerImpl(CalendarAdapter adapter, TaskActivity activity) {
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		DateInfo info = adapter.getList().get(position);
		// Cells of the neighbouring months ignore taps.
		if (!info.isThisMonth()) {
			return;
		}
		activity.lastSelected = info.getDate();
		activity.adapter = adapter;
		activity.currListinfo = adapter.getList();
		adapter.setSelectedPosition(position);
		adapter.notifyDataSetInvalidated();
		((TextView) activity.findViewById(R.id.tv_dbsx)).setText(
				String.format("%02d月%02d日", info.getMonth(), info.getDate()) + "待办事项");
		// Called last, after the activity fields above are set. The title just written reads
		// 03月07日待办事项 for March 7.
		activity.getYDBGInfo();
	}
}
