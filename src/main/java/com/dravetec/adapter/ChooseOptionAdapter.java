package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.zalrador.R;

import java.util.List;

/** The options of ChooseOptionDialog; the row at index is checked. */
public class ChooseOptionAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> items;
	public int index = -1;

	public ChooseOptionAdapter(Context context, List<String> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_choose_option, parent, false);
		}
		CheckedTextView tv = (CheckedTextView) convertView;
		tv.setText(items.get(position));
		tv.setChecked(position == index);
		return convertView;
	}
}
