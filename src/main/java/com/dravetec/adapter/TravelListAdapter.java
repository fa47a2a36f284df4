package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrador.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * Rows of the leave list, one per map of the list it is given (the same list instance, so the
 * screen changes it in place); a row shows the map's values.
 */
public class TravelListAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<Map<String, Object>> mData;

	public TravelListAdapter(ArrayList<Map<String, Object>> data, Context context) {
		mData = data;
		mContext = context;
	}

	@Override
	public int getCount() {
		return mData == null ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_travel_list, parent, false);
		}
		StringBuilder text = new StringBuilder();
		for (Object value : mData.get(position).values()) {
			if (text.length() > 0) {
				text.append("  ");
			}
			text.append(value);
		}
		((TextView) convertView.findViewById(R.id.tv_travel_item)).setText(text);
		return convertView;
	}
}
