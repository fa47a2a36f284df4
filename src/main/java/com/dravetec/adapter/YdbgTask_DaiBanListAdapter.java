/*
 * Binds a list of pending-task maps to timeline rows, each showing the map's "subject", a cycling
 * timeline icon and connector lines above and below. getView inflates or reuses a row and stores
 * that row's map in its ViewHolder. It also sets the holder as the row's click listener, so a tap
 * opens TaskDaiBanDetailActivity with the map as the CommKey.key_data extra. The list passed in is
 * kept by reference, not copied.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.config.CommKey;
import com.zalrador.utils.Logger;
import com.dravetec.ydbg.task.activity.TaskDaiBanDetailActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class YdbgTask_DaiBanListAdapter extends BaseAdapter {
	String TAG = "YdbgTask_DaiBanListAdapter";
	
	
	private Context mContext;
	private ArrayList<HashMap<String, Object>> mData;
	public YdbgTask_DaiBanListAdapter(Context context, ArrayList<HashMap<String, Object>> daibanList) {
		mContext = context;
		mData = daibanList;
	}
	public void setData(ArrayList<HashMap<String, Object>> DaiBan) {
		// Swapping in a different list first empties the previous list object, so a caller still
		// holding the old list finds it cleared; passing the same list again leaves it intact.
		if (mData != null && mData != DaiBan) mData.clear();
		mData = DaiBan;
	}
	
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested from a null mData.
		return mData == null ? 0 : mData.size();
	}

	@Override	
	public Object getItem(int position) {
		return mData == null ? null : mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	
	private class ViewHolder implements View.OnClickListener {
		private ImageView iv_image;
		private TextView tv_tasksubject;
		
		private View v_linedown;
		private View v_lineup;
		
		private RelativeLayout rl_itemLayout;
		// 这里的map是关键，待办任务的基本信息都在map当中
		HashMap<String, Object> taskinfo;
		
		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.rl_item: {
					// open the detail page with this item's task info
					if (taskinfo != null) {
						Intent intent = new Intent();
						intent.setClass(mContext, TaskDaiBanDetailActivity.class);
						intent.putExtra(CommKey.key_data, taskinfo);
						mContext.startActivity(intent);
					}
				} break;
			}
		}
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_list_ydbg_taskdaiban, null);
			holder = new ViewHolder();

			holder.iv_image = (ImageView) convertView.findViewById(R.id.iv_pubtime);
			holder.tv_tasksubject = (TextView) convertView.findViewById(R.id.tv_tasksubject);
			holder.rl_itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_item);
			holder.v_linedown = convertView.findViewById(R.id.v_linedown);
			holder.v_lineup = convertView.findViewById(R.id.v_lineup);
			convertView.setTag(holder);

		} else {
			// 进行复用convertView
			holder = (ViewHolder) convertView.getTag();
		}
		holder.taskinfo = mData.get(position);
		holder.rl_itemLayout.setOnClickListener(holder);
		// ret picks one of four timeline icons in a repeating cycle. For example, position 6 gives
		// ret 2 and so timeline3, and position 9 gives ret 1 and so timeline2. For positions 0 to
		// 3, ret equals the position, so ret alone decides the branch.
		int ret = position%4;
		Logger.e(TAG, "getView pos:"+position+"    ret:"+ret);
		
		// set up the line up&down
		if (position == 0) {
			holder.v_lineup.setVisibility(View.INVISIBLE);
		} else {
			holder.v_lineup.setVisibility(View.VISIBLE);
		}
		
		if (position == (mData.size() - 1)) {
			holder.v_linedown.setVisibility(View.INVISIBLE);
		} else {
			holder.v_linedown.setVisibility(View.VISIBLE);
		}
		// set up the time line icon when the position is 0 or is ret of 4
		if(position == 0 || ret == 0){
			holder.iv_image.setBackgroundDrawable(null);
			holder.iv_image.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.timeline1));
		} else if(position == 1 || ret == 1){
			holder.iv_image.setBackgroundDrawable(null);
			holder.iv_image.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.timeline2));
		} else if(position == 2 || ret == 2){
			holder.iv_image.setBackgroundResource(R.drawable.timeline3);
		} else if(position == 3 || ret == 3){
			holder.iv_image.setBackgroundDrawable(null);
			holder.iv_image.setBackgroundDrawable(mContext.getResources().getDrawable(
					R.drawable.timeline4));
		}
		
		// set task subject info
		String subject =  String.valueOf(holder.taskinfo.get("subject"));
		holder.tv_tasksubject.setText(subject);
		return convertView;
	}
	
}
