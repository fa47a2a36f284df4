/*
 * Displays QuickSet entries as rows with a title, a picture, an optional role badge and a
 * visibility checkbox. getView binds each row to a ViewHolder that is also the row's
 * checkbox-click and long-click listener, so the holder's info field is refreshed on every bind
 * before any tap. Ticking the checkbox shows a loading dialog and sends a PUT with the entry's id
 * and a 0/1 flag. A long press opens a choice dialog: delete leads to a confirmation dialog and a
 * DELETE request, and edit starts AddMainListActivity with the entry.
 */
package com.dravetec.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.R;
import com.zalrador.bean.QuickSet;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.dialog.DialogLoading;
import com.dravetec.ydbg.dealer.activity.AddMainListActivity;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMainAdapter extends BaseAdapter {
	private Context mContext;
	private Dialog dialog;
	private Dialog deldialog;
    /**
     * Built in the constructor: images are cached in memory and on disk, rotated per EXIF data,
     * stretched to the view's exact size, and replaced by R.drawable.icon when the URI is empty.
     */
    private DisplayImageOptions options;	//imageloader
	private ImageLoader imageLoader = ImageLoader.getInstance();					//imageloader
	private ArrayList<QuickSet> mData = new ArrayList<QuickSet>();

	public AddMainAdapter(Context context, ArrayList<QuickSet> findlist) {
		this.mContext = context;
		// The caller's list is held by reference, not copied, so later changes to it show up here
		// after the list view is refreshed.
		this.mData = findlist;
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).showImageForEmptyUri(R.drawable.icon)
		.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();	
	}
	
	/**
	 * Only swaps the reference and does not call notifyDataSetChanged, so rows redraw only when
	 * the caller triggers that.
	 */
	public void setData(ArrayList<QuickSet> findlist){
		this.mData = findlist;
	}
	
	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int postion) {
		// A null list gives null, but a position outside a non-null list throws
		// IndexOutOfBoundsException.
		return (mData == null) ? null : mData.get(postion);
	}

	@Override
	public long getItemId(int postion) {
		return postion;
	}

	@Override
	public View getView(int postion, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row already carries its holder in its tag, so views are looked up only when a
		// row is first inflated.
		if (convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.quick_setting_item, null);
			holder = new ViewHolder();
			holder.q_ll = (RelativeLayout)convertView.findViewById(R.id.q_ll);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.m_tv = (TextView) convertView.findViewById(R.id.m_tv);
			holder.iv_avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.checkbox = (CheckBox) convertView.findViewById(R.id.checkbox);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// No null check is needed here because getCount returns 0 for a null list, so the list
		// view never asks for a row.
		holder.info = mData.get(postion);
		holder.tv_name.setText(holder.info.getTitle());
		// The entry id travels on the checkbox tag, and onClick casts it back to Integer, so the
		// id must box to an Integer.
		holder.checkbox.setTag(holder.info.getId());
		holder.checkbox.setOnClickListener(holder);
		holder.q_ll.setOnLongClickListener(holder);
		imageLoader.displayImage(holder.info.getPicurl(), holder.iv_avatar, options);//imageLoader
		String rank=holder.info.getMyrole();
		// Role "1" shows the 超 badge on the super colour and "2" shows 管 on the manager colour.
		// Each branch sets visibility because a recycled row may still show the previous entry's
		// badge.
		if("1".equals(rank)){
			holder.m_tv.setVisibility(View.VISIBLE);
			holder.m_tv.setText("超");
			holder.m_tv.setBackgroundColor(mContext.getResources().getColor(R.color.super_color));
		}else if("2".equals(rank)){
			holder.m_tv.setVisibility(View.VISIBLE);
			holder.m_tv.setText("管");
			holder.m_tv.setBackgroundColor(mContext.getResources().getColor(R.color.manager_color));
		}else{
			// INVISIBLE hides the badge but keeps its space in the layout, unlike GONE.
			holder.m_tv.setVisibility(View.INVISIBLE);
		}
		// Set on every bind because a recycled checkbox keeps its old state. Here 0 means
		// unchecked and any other value means checked.
		if(holder.info.getIsvisible()==0){
			holder.checkbox.setChecked(false);
		}else{
			holder.checkbox.setChecked(true);
		}
		return convertView;
	}
	
	private class ViewHolder implements OnLongClickListener, OnClickListener{
		private QuickSet info;
		private RelativeLayout q_ll;
		private TextView tv_name, m_tv;
		private ImageView iv_avatar;
		private CheckBox checkbox;
		@Override
		public boolean onLongClick(View v) {
			delDialog(info);
			// Returning false leaves the long click unconsumed.
			return false;
		}
		@Override
		public void onClick(View v) {
			if(v==checkbox){
				// When onClick runs, the CheckBox has already toggled, so isChecked gives the new
				// state. Checked sends 1 and unchecked sends 0.
				if(checkbox.isChecked()){
					checkbox.setChecked(true);
					modifyInSetting((Integer)checkbox.getTag(),1);
				}else{
					checkbox.setChecked(false);
					modifyInSetting((Integer)checkbox.getTag(),0);
				}
			}
		}
	}
	private void modifyInSetting(int id, int isvisible) {				//修改主界面显示应用
		// The loading dialog opens before the request, and nothing in this method closes it.
		DialogLoading.getInstance().showLoading(mContext);
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("id", id);
			jObj.put("isvisible", isvisible);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// PUT to /modules/visible/ with a body such as {"id":7,"isvisible":1}. The same path
		// string is passed as both the path and the final argument.
		HttpUtilQdbEx.getInstance().newPutHttpReq(mContext, "/modules/visible/", jObj, "/modules/visible/");
	}
	protected void delDialog(final QuickSet _info) {			//删除，修改对话框
		// Each long press builds a new Dialog and overwrites the field, and the listeners below
		// dismiss it through that field.
		dialog = new Dialog(mContext, R.style.MyDialogStyle);
		dialog.setContentView(R.layout.notify_dialog);
		TextView tv_title = (TextView) dialog.findViewById(R.id.title);
		Button btn_cancel = (Button)dialog.findViewById(R.id.btn_cancel);
		Button btn_ok = (Button)dialog.findViewById(R.id.btn_ok);
		tv_title.setText("选择操作");
		tv_title.setTextSize(16);
		// The shared layout's cancel button becomes delete and its ok button becomes edit.
		btn_cancel.setText("删除");
		btn_ok.setText("修改");
		btn_cancel.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// The choice dialog closes first, and then the confirmation dialog opens for the
				// same entry.
				delOkDialog(_info);
			}
			
		});
		
		btn_ok.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(mContext, AddMainListActivity.class);
				// Passing the entry as an extra requires QuickSet to be Parcelable or
				// Serializable.
				intent.putExtra("QuickSet", _info);
				mContext.startActivity(intent);
			}
		});
		dialog.show();
	}
	
	/**
	 * The second step of a delete. Cancel only closes the dialog, and ok sends the request.
	 */
	protected void delOkDialog(final QuickSet _info) {			//删除确认对话框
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
					// DELETE to /modules/ with only the id, such as {"id":7}.
					jObj.put("id", _info.getId());
					HttpUtilQdbEx.getInstance().newDelHttpReq(mContext, "/modules/", jObj, "/modules/del");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		deldialog.show();
	}
}
