/*
 * Fills a grid of praise entries, each showing an avatar and a name, from a list that setItems can
 * replace and that may be null.
 */
package com.zalrador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.R;
import com.zalrador.bean.Praise;

import java.util.ArrayList;

/** The people who praised a post: avatar and name each; a null list shows nobody. */
public class PraiseAdapter extends BaseAdapter {
	private final Context mContext;
	private ArrayList<Praise> items;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	public PraiseAdapter(Context ctx, ArrayList<Praise> items, ImageLoader imageLoader, DisplayImageOptions options) {
		this.mContext = ctx;
		this.items = items;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	/** Swaps the list; the caller calls notifyDataSetChanged. */
	public void setItems(ArrayList<Praise> items) {
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so with no items the grid asks for no views.
		return items == null ? 0 : items.size();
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
			// Inflated without a parent; recycled views have no holder, so both children are
			// looked up again on every bind.
			convertView = View.inflate(mContext, R.layout.item_praise_grid, null);
		}
		Praise praise = items.get(position);
		imageLoader.displayImage(praise.getFace_url(), (ImageView) convertView.findViewById(R.id.iv_praise_avatar), options);
		((TextView) convertView.findViewById(R.id.tv_praise_name)).setText(praise.getName());
		return convertView;
	}
}
