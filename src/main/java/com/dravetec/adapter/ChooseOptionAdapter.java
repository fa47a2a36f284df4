/*
 * Draws ChooseOptionDialog's option rows with a single check mark at index; -1 leaves every row
 * unchecked.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import com.zalrador.R;
import com.zalrador.adapter.MyspinnerAdapter;

import java.util.List;

/** The options of ChooseOptionDialog: the drop-down's text rows, with the row at index checked. */
public class ChooseOptionAdapter extends MyspinnerAdapter {
	public int index = -1;

	public ChooseOptionAdapter(Context context, List<String> items) {
		super(context, items);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_choose_option, parent, false);
		}
		// The option row inflated above is handed to MyspinnerAdapter.getView as convertView. Its
		// result is cast to CheckedTextView and checked only when position equals index.
		CheckedTextView tv = (CheckedTextView) super.getView(position, convertView, parent);
		tv.setChecked(position == index);
		return tv;
	}
}
