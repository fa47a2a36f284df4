package com.zalrador.adapter;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalrador.R;
import com.zalrador.activity.workteam.NoScrollGridAdapter;

import java.util.List;

/** The pictures of the list it is given, as the image grid's square cells. */
public class PhotoListAdapter extends NoScrollGridAdapter {
	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_image).showImageOnFail(R.drawable.default_image)
			.cacheInMemory(true).cacheOnDisk(true).build();

	public PhotoListAdapter(Context context, List<String> urls) {
		super(context, urls, ImageLoader.getInstance(), OPTIONS);
	}

	/** The caller refills the list the adapter was made with; the grid shows it once notified. */
	public void setItems(List<String> urls) {
	}
}
