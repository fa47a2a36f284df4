/*
 * Lists FindDataInfo entries with a title, an image, and one of two divider views chosen by the
 * entry's split flag. A tap on the row or the image opens MyWebView with the entry's URL and
 * title. A long press on the row opens a choice dialog: delete goes through a confirmation dialog
 * to a DELETE request on /discover/, and edit starts AddListActivity with the entry. The
 * ViewHolder is the listener for both views and holds the bound entry, so each getView must
 * refresh info before the user can tap.
 */
package com.dravetec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.activity.MyWebView;
import com.zalrador.http.HttpUtilQdbEx;
import com.dravetec.bean.FindDataInfo;
import com.dravetec.ydbg.dealer.activity.AddListActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FindAdapter extends BaseAdapter {
	private Context mContext;
	private Dialog dialog;
	private Dialog deldialog;
	/**
	 * This starting list is replaced by the constructor's argument.
	 */
	private ArrayList<FindDataInfo> mData = new ArrayList<FindDataInfo>();
    private DisplayImageOptions options;	//imageloader
	private ImageLoader imageLoader = ImageLoader.getInstance();			//imageloader
	
	public FindAdapter(Context context,ArrayList<FindDataInfo> findlist) {
		this.mContext = context;
		this.mData = findlist;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.drawable.icon)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	}
	
	/**
	 * Because the old list is cleared in place, any caller still holding it will find it empty.
	 * The adapter does not notify the list view itself.
	 */
	public void setData(ArrayList<FindDataInfo> findlist){
		// The list held before is emptied unless it is the one passed back (or none is held).
		if (this.mData != null && this.mData != findlist) this.mData.clear();
		this.mData = findlist;
	}
	
	@Override
	public int getCount() {
		return (mData == null)?0:mData.size();
	}

	@Override
	public Object getItem(int postion) {
		// A null list gives null, and an out-of-range position on a non-null list throws.
		return (mData == null)?null:mData.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_find_list, null);
			holder = new ViewHolder();
			holder.ll_item = (LinearLayout) convertView.findViewById(R.id.ll_finditem);
			holder.v_long = convertView.findViewById(R.id.v_long);
			holder.v_short = convertView.findViewById(R.id.v_short);
			holder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_image);
			// The image listener is set only at inflation, since the holder stays tied to this
			// view for life. The row listeners below are set on every bind.
			holder.iv_image.setOnClickListener(holder);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.ll_item.setOnClickListener(holder);
		holder.ll_item.setOnLongClickListener(holder);
		// info must be set on every bind, because onClick and onLongClick read it when the user
		// taps.
		holder.info = mData.get(postion);
		holder.position = postion;
		holder.tv_title.setText(holder.info.getTitle());
		imageLoader.displayImage(holder.info.getPicurl(), holder.iv_image, options);
		// The split flag must be non-null because equals is called on it. "0" shows the short
		// divider, and any other value shows the long one.
		if(holder.info.getIssplit().equals("0")){
			holder.v_long.setVisibility(View.GONE);
			holder.v_short.setVisibility(View.VISIBLE);
		}else{
			holder.v_long.setVisibility(View.VISIBLE);
			holder.v_short.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	private class ViewHolder implements OnClickListener, OnLongClickListener{
		private LinearLayout ll_item;
		private View v_short, v_long;
		private TextView tv_title;
		private ImageView iv_image;
		private FindDataInfo info;
		private int position;
		@Override
		public void onClick(View v) {
			// Serves taps on both the row and the image, since one holder listens to both.
			String title = info.getTitle();
			Intent intent = new Intent(mContext, MyWebView.class);
			Bundle bundle = new Bundle();
			// Keep the URL as is when it already has an http or https scheme
			if(info.getWeburl().startsWith("http:") || info.getWeburl().startsWith("https:")){
				bundle.putString("URL", info.getWeburl());
			}else{
				bundle.putString("URL", "http://"+info.getWeburl());
			}
			// MyWebView reads the extras under the keys "URL" and "TITLE".
			bundle.putString("TITLE", title);
			intent.putExtras(bundle);
			mContext.startActivity(intent);
		}
		
		@Override
		public boolean onLongClick(View v) {			//button long click method
			delDialog(info);
			// Consumed, so the row's click does not also fire on release and open the page.
			return true;
		}
	}
	
	/**
	 * The first step for a long-pressed entry. Each call creates a new Dialog in the field, and
	 * the listeners below dismiss it through that field.
	 */
	protected void delDialog(final FindDataInfo _info) {			//delete button dialog
		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button)dialog.findViewById(R.id.btn_ok);
		tv_title.setText("选择操作");
		tv_title.setTextSize(16);
		btn_cancel.setText("删除");
		btn_ok.setText("修改");
		btn_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The choice dialog closes before the confirmation dialog opens for the same
				// entry.
				delOkDialog(_info);
			}
			
		});
		
		btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, AddListActivity.class);
				// Passing the entry as an extra requires FindDataInfo to be Parcelable or
				// Serializable.
				intent.putExtra("FindDataInfo", _info);
				mContext.startActivity(intent);
			}
		});
		dialog.show();
	}
	
	/**
	 * Confirmation step: cancel only closes the dialog, and ok sends the DELETE.
	 */
	protected void delOkDialog(final FindDataInfo _info) {			//sure delete button dialog
		deldialog = new Dialog(mContext, R.style.MyDialogStyle);
		deldialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) deldialog.findViewById(R.id.title);
		Button btn_cancel = (Button)deldialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button)deldialog.findViewById(R.id.btn_ok);
		tv_title.setText("您确定要删除吗？");
		tv_title.setTextSize(16);
		btn_cancel.setText("取消");
		btn_ok.setText("确定");
		btn_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				deldialog.dismiss();
			}
		});
		btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				deldialog.dismiss();
				JSONObject jObj = new JSONObject();
				try {
					// The request body holds only the entry id. JSON errors are printed, and then
					// no request is sent.
					jObj.put("id", _info.getId());
					HttpUtilQdbEx.getInstance().newDelHttpReq(mContext, "/discover/", jObj, "/discover/del");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		deldialog.show();
	}
}
