/*
 * Renders each sign point as a list row with its name, time, date, address, phone, contact, text
 * and a grid of image thumbnails. getView binds views through a reused ViewHolder. Long text is
 * cut to MAX_LINE lines, with an expand bar that toggles the full text. Because a row's line count
 * may not be known while getView runs, a Handler message re-checks it afterwards and ignores rows
 * that have since been recycled for another position. Tapping a thumbnail opens ImagePager with
 * the full-size URLs. Tapping the sign area opens BaiduMapActivity at the item's coordinates.
 */
package com.dravetec.ydbg.activity.qiandao;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.activity.workteam.NoScrollGridAdapter;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;
import com.zalrador.message.activity.BaiduMapActivity;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.utils.Logger;
import com.dravetec.bean.SignPoiItemEntity;

import java.util.ArrayList;
import java.util.HashMap;

import org.pack.utils.NetWorkTool;
import org.pack.utils.TimeUtils;
import org.pack.utils.ToastUtil;

public class SignPoiListAdapter extends BaseAdapter {

	String TAG = "DailyListAdapter";
	private Context mContext;
	private ArrayList<SignPoiItemEntity> items;
	/**
	 * Images use a loading and failure placeholder, an avatar for an empty URI, and both memory
	 * and disk caching.
	 */
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions options;
	protected MessageConverter converter = new JsonMessageConverter();
	private static final int SHRINK_UP_STATE = 1;
	private static final int SPREAD_STATE = 2;
	/**
	 * Static, so one expand/collapse state is shared by every row and every adapter instance.
	 * After any row is expanded, the next tap on any row's bar collapses instead of expanding.
	 */
	private static int mState = SHRINK_UP_STATE;
	 private static final int MAX_LINE = 3;
	 SignPoiListActivity m_activity;
		// Re-checks the content line count after layout and shows the expand bar when needed
		Handler hanler = new Handler()
		{
			// Runs later on the thread that created the adapter, after the row posted in getView
			// has had a chance to be laid out. The tag check below drops the message if the holder
			// now shows a different position.
			public void handleMessage(Message msg)
			{
				switch(msg.what)
				{
				case 0:
					
					ViewHolder holder = (ViewHolder)msg.obj;
					int mPosition = msg.arg1;
					holder.tv_content.setMaxLines(MAX_LINE);
					int lineCount = holder.tv_content.getLineCount();
					int pos = Integer.parseInt(holder.tv_content.getTag().toString());
					Logger.e(TAG, "content:" + holder.tv_content.getText()
							+ "   linecount:" + lineCount+"pos:"+pos+"    mPos:"+mPosition);
					if(mPosition==pos)
					{
						if (lineCount <= MAX_LINE) {
							holder.ll_develop.setVisibility(View.GONE);
						} else {
							holder.tv_content.setMaxLines(MAX_LINE);
							holder.ll_develop.setVisibility(View.VISIBLE);
						}
					}
					else
					{
						Logger.e(TAG, "onPostExecute  mPosition!=Pos :"+mPosition+"   pos:"+pos);
					}
					break;
				}
			}
		};
	public SignPoiListAdapter(Context ctx, ArrayList<SignPoiItemEntity> items,SignPoiListActivity activity) {
		this.mContext = ctx;
		this.items = items;
		m_activity = activity;
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_image)
				.showImageOnFail(R.drawable.default_image).cacheInMemory(true)
				.cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();

	}

	@Override
	public int getCount() {
		// A null list is treated as empty.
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

	public void setItems(ArrayList<SignPoiItemEntity> items) {
		// Only swaps the list reference; the caller must call notifyDataSetChanged for the view to
		// update.
		this.items = items;
	}

	@Override
	
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view. Otherwise the holder stored
		// in its tag is reused, so every view field must be reset below.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext,
					R.layout.item_newsingpoi_list, null);
			holder.tv_time = (TextView)convertView.findViewById(R.id.tv_creattime);
			holder.tv_singname = (TextView)convertView.findViewById(R.id.tv_signpoilist_name);
			holder.tv_date = (TextView)convertView.findViewById(R.id.tv_signpoilist_date);
			holder.tv_content = (TextView)convertView.findViewById(R.id.tv_signpoilist_content);
			holder.tv_develop = (TextView)convertView.findViewById(R.id.tv_develop);
			holder.ll_develop = (LinearLayout) convertView.findViewById(R.id.ll_develop);
			holder.gridview  = (NoScrollGridView)convertView.findViewById(R.id.gridview_logtr);
			holder.gridview_two = (NoScrollGridView)convertView.findViewById(R.id.gridview_logtr_two);
			holder.tv_addr = (TextView)convertView.findViewById(R.id.tv_signpoilist_address);
			holder.tv_tel = (TextView)convertView.findViewById(R.id.tv_signpoilist_tel);
			holder.ll_sign = (RelativeLayout)convertView.findViewById(R.id.ll_sign);
			holder.tv_contact = (TextView)convertView.findViewById(R.id.tv_signpoilist_contact);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final SignPoiItemEntity itemEntity = items.get(position);
		holder.position = position;
		holder.info = itemEntity;
		
		String content = itemEntity.getContent();
		String signname = itemEntity.getName();
		holder.tv_content.setText(content);
		holder.tv_singname.setText("签到点名称:"+signname);
		// Expects a creation time with a space between the date and time parts; only the part
		// after the first space is shown, and a value without a space throws.
		String [] result = itemEntity.getCreatetime().split(" ");
		holder.tv_time.setText(result[1]);
		holder.tv_contact.setText("联系人:"+itemEntity.getContact());
		holder.tv_addr.setText("地址:"+itemEntity.getPlace());
		holder.tv_tel.setText("联系电话:"+itemEntity.getMobileno());
		final String tmpTime = TimeUtils.formatTimeStampStringExtend(mContext, TimeUtils.changeToLong(itemEntity.getCreatetime()));
		holder.tv_date.setText(TimeUtils.toDateFormat(tmpTime));
		holder.tv_content.setMaxLines(MAX_LINE);
		holder.ll_sign.setOnClickListener(holder);
		// Empty text hides both the content and the expand bar.
		if(holder.tv_content.getText().equals(""))
		{
			holder.tv_content.setVisibility(View.GONE);
			holder.ll_develop.setVisibility(View.GONE);
		}	
		else{
			holder.tv_content.setVisibility(View.VISIBLE);
			// On a newly inflated view with no layout yet this can be 0, which is why the posted
			// message below checks the count again.
			int lineCount = holder.tv_content.getLineCount();
			Logger.e(TAG, "content:" + holder.tv_content.getText()
					+ "   linecount:" + lineCount);
			if (lineCount <= MAX_LINE) {
				holder.ll_develop.setVisibility(View.GONE);
			} else {
				holder.tv_content.setMaxLines(MAX_LINE);
				holder.tv_content.setText(content);
				holder.ll_develop.setVisibility(View.VISIBLE);
			}
		}
		// The position stored in the tag is what the Handler compares against msg.arg1 to detect
		// recycling.
		holder.tv_content.setTag(position);
		Message msg = new Message();
		msg.what = 0;
		msg.obj = holder;
		msg.arg1 = position;
		hanler.sendMessage(msg);
		
		final ArrayList<String> imageUrls = itemEntity.getImageUrls();
		final ArrayList<String> bigImageUrls = itemEntity.getBigUrls();
		if (imageUrls != null && imageUrls.size() != 0) {
			// Exactly four images use the second grid; any other non-empty count uses the first
			// grid.
			if (imageUrls != null && imageUrls.size() == 4) {
				holder.gridview.setVisibility(View.GONE);
				holder.gridview_two.setVisibility(View.VISIBLE);
				holder.gridview_two.setAdapter(new NoScrollGridAdapter(mContext,
						imageUrls, imageLoader, options));
			} else {
				holder.gridview.setVisibility(View.VISIBLE);
				holder.gridview_two.setVisibility(View.GONE);
				holder.gridview.setAdapter(new NoScrollGridAdapter(mContext,
						imageUrls, imageLoader, options));
			}
		} else {
			holder.gridview.setVisibility(View.GONE);
			holder.gridview_two.setVisibility(View.GONE);
		}
	
		holder.gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				// Built from the "big" URLs so the pager shows full-size images, while the grid
				// shows the thumbnails.
				for (int i = 0; i < bigImageUrls.size(); i++) {
					String url = bigImageUrls.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("filePath", url);
					list.add(map);
				}
				Intent intent = new Intent(mContext, ImagePager.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("piclist", list);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		holder.gridview_two.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
				for (int i = 0; i < bigImageUrls.size(); i++) {
					String url = bigImageUrls.get(i);
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("filePath", url);
					list.add(map);
				}
				Intent intent = new Intent(mContext, ImagePager.class);
				Bundle bundle = new Bundle();
				bundle.putInt("position", position);
				bundle.putSerializable("piclist", list);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		
		// A final copy so the click listener can reach this row's views.
		final ViewHolder developHolder = holder;
		holder.ll_develop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Uses the shared static state, not a per-row flag, to decide whether to collapse
				// or expand.
				if (mState == SPREAD_STATE) {
					developHolder.tv_content.setMaxLines(MAX_LINE);
					developHolder.tv_content.requestLayout();
					mState = SHRINK_UP_STATE;
					developHolder.tv_develop.setText("显示更多");
				} else if (mState == SHRINK_UP_STATE) {
					// Integer.MAX_VALUE removes the line limit so the whole text is shown.
					developHolder.tv_content.setMaxLines(Integer.MAX_VALUE);
					developHolder.tv_content.requestLayout();
					
					mState = SPREAD_STATE;
					developHolder.tv_develop.setText("收起");
				}
			}
			
		});
		return convertView;
	}
	
	/**
	 * Returns false, after showing the network-error toast, when no connection is available.
	 */
	public boolean bShowNetWorkOk() {
		if (!NetWorkTool.isNetworkAvailable(mContext)) {
			ToastUtil.showMessage(mContext,
					mContext.getString(R.string.net_err));
			return false;
		}
		return true;
	}
	/**
	 * Performs the same post-layout line-count check as the Handler. It takes params in the order
	 * TextView, expand bar, position.
	 */
	private class MyOpenTask extends AsyncTask<Object, Void, Integer> {
		private TextView textView;
		private LinearLayout expandBar;
		private int mPosition;
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		@Override
		protected void onPostExecute(Integer result) {
			
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so touching views here is allowed.
			// doInBackground only stores the views.
			int lineCount = textView.getLineCount();
			int pos = Integer.parseInt(textView.getTag().toString());
			Logger.e(TAG, "content:" + textView.getText()
					+ "   linecount:" + lineCount+"pos:"+pos+"    mPos:"+mPosition);
			if(mPosition==pos)
			{
				if (lineCount <= MAX_LINE) {
					expandBar.setVisibility(View.GONE);
				} else {
					textView.setMaxLines(MAX_LINE);
					expandBar.setVisibility(View.VISIBLE);
				}
			}
			else
			{
				Logger.e(TAG, "onPostExecute  mPosition!=Pos :"+mPosition+"   pos:"+pos);
			}

		}
		
		@Override
		protected Integer doInBackground(Object... params) {
			textView = (TextView)params[0];
			expandBar = (LinearLayout)params[1];
			mPosition = Integer.parseInt(params[2].toString());
			return null;
		}
		
	}
	class ViewHolder implements View.OnClickListener{
		private int position;
		private TextView tv_time,tv_date,tv_content,tv_singname,tv_addr,tv_tel,tv_contact;
		NoScrollGridView gridview,gridview_two;
		LinearLayout ll_develop;
		TextView tv_develop;
		SignPoiItemEntity info;
		RelativeLayout ll_sign;
		@Override
		public void onClick(View v) {
			
			// Only the sign area opens the map; the holder is registered as its click listener in
			// getView.
			if(v==ll_sign)
			{
				Intent intent=new Intent(mContext,BaiduMapActivity.class);
				// Latitude and longitude are stored as strings, so a value that is not a number
				// makes parseDouble throw.
				intent.putExtra("latitude", Double.parseDouble(info.getLat()));
				intent.putExtra("longitude", Double.parseDouble(info.getLng()));
				intent.putExtra("isFrom", "SignPoiListActivity");
				mContext.startActivity(intent);
			}
			
		}
	}



}
