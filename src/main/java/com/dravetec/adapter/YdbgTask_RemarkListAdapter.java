/*
 * Binds AddMark remarks to timeline rows showing the remarker's name, a formatted time, the
 * content and an avatar that Universal Image Loader loads asynchronously. Rows are recycled
 * through a ViewHolder that only caches views and the bound remark; no click handling is attached.
 * The adapter reads the list it was given directly, so later changes to that list show up when the
 * list view rebinds.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.bean.AddMark;

import java.util.List;

import org.pack.utils.TimeUtils;

public class YdbgTask_RemarkListAdapter extends BaseAdapter {
	private ImageLoader imageLoader = ImageLoader.getInstance();
	String TAG = "YdbgTask_RemarkListAdapter";
	
	private Context mContext;
	private List<AddMark> addMarkList;
	private DisplayImageOptions options;
	public YdbgTask_RemarkListAdapter(Context context, List<AddMark> addMarkList) {
		mContext = context;
		this.addMarkList = addMarkList;
		// Built once and reused for every row; besides the commented settings, images are cached
		// both in memory and on disk, and EXIF orientation is applied.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).showImageForEmptyUri(R.drawable.default_avatar)// 设置图片Uri为空的时候显示的图片
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build(); // 设置图片的显示比例
	}
	public void setData(List<AddMark> _addMarkList) {
		// Unlike the pending-task adapter's setData, the previous list is only replaced here,
		// never cleared.
		this.addMarkList = _addMarkList;
	}
	
	@Override
	public int getCount() {
		return addMarkList == null ? 0 : addMarkList.size();
	}

	@Override	
	public Object getItem(int position) {
		return addMarkList == null ? null : addMarkList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_remark_list, null);
			holder = new ViewHolder();

			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_pubtime);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
			holder.v_linedown = convertView.findViewById(R.id.v_linedown);
			holder.v_lineup = convertView.findViewById(R.id.v_lineup);
			convertView.setTag(holder);

		} else {
			// 进行复用convertView
			holder = (ViewHolder) convertView.getTag();
		}
		holder.remark = addMarkList.get(position);
		
		// set up the line up&down
		if (position == 0) {
			holder.v_lineup.setVisibility(View.INVISIBLE);
		} else {
			holder.v_lineup.setVisibility(View.VISIBLE);
		}
		
		if (position == (addMarkList.size() - 1)) {
			holder.v_linedown.setVisibility(View.INVISIBLE);
		} else {
			holder.v_linedown.setVisibility(View.VISIBLE);
		}
		
		holder.tv_name.setText(holder.remark.getName());
		// addtime passes through String.valueOf before formatting, so whatever type getAddtime
		// returns is handed to TimeUtils as text; both lines get fixed Chinese labels in front.
		holder.tv_time.setText("时间："+TimeUtils.getFormatStringTime(String.valueOf(holder.remark.getAddtime())));
		holder.tv_content.setText("内容："+holder.remark.getContent());
		// Runs on every bind, so a recycled row's avatar is reloaded for the current remark's face
		// URL; an empty URL shows default_avatar through the options.
		imageLoader.displayImage(holder.remark.getFaceurl(), holder.iv_image, options);
		
		return convertView;
	}
	
	private class ViewHolder {
		private ImageView iv_image;
		private TextView tv_name;
		private TextView tv_time;
		private TextView tv_content;
		
		private View v_linedown;
		private View v_lineup;
		
		AddMark remark;
	}
}
