package com.zalrador.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.R;

import java.util.List;

/** The pictures at the given addresses, as square cells of a grid. */
public class PhotoListAdapter extends BaseAdapter {
	private final Context context;
	private List<String> urls;
	private final DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public PhotoListAdapter(Context context, List<String> urls) {
		this.context = context;
		this.urls = urls;
	}

	public void setItems(List<String> urls) {
		this.urls = urls;
	}

	@Override
	public int getCount() {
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
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			int size = (int) (80 * context.getResources().getDisplayMetrics().density);
			imageView = new ImageView(context);
			imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, size));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		}
		ImageLoader.getInstance().displayImage(urls.get(position), imageView, options);
		return imageView;
	}
}
