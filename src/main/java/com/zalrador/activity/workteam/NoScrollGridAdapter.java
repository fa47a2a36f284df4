/*
 * Feeds an image grid from a list of addresses. Each cell is an ImageView that fills the column
 * width, is 80 dp tall and is cropped to fill. The supplied ImageLoader draws the address into it
 * with the supplied options.
 */
package com.zalrador.activity.workteam;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/** The pictures at the given addresses as square cells of an image grid. */
public class NoScrollGridAdapter extends BaseAdapter {
	private final Context context;
	private final List<String> urls;
	private final ImageLoader imageLoader;
	private final DisplayImageOptions options;

	public NoScrollGridAdapter(Context context, List<String> urls, ImageLoader imageLoader,
			DisplayImageOptions options) {
		this.context = context;
		this.urls = urls;
		this.imageLoader = imageLoader;
		this.options = options;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the grid shows no cells.
		return urls == null ? 0 : urls.size();
	}

	@Override
	public Object getItem(int position) {
		return urls.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled cell is used as it is. Only a new cell gets its size and scale type.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			// 80 dp in pixels by screen density, for example 80 × 2.0 = 160 px on a density-2
			// screen.
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		// Runs for recycled cells too, so a reused cell is given this position's address and not
		// left showing its old picture.
		imageLoader.displayImage(urls.get(position), imageView, options);
		return imageView;
	}
}
