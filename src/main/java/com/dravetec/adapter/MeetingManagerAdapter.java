/*
 * Shows MeetingManager entries as read-only rows with name, date range, state and address. The
 * numeric state picks both the colour of the state text and its wording through
 * StringUtil.getMeetingState. No listeners are attached, so rows only display data.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.bean.MeetingManager;
import com.zalrador.utils.StringUtil;

import java.util.ArrayList;

public class MeetingManagerAdapter extends BaseAdapter{
	
	/**
	 * The constructor replaces this starting list with the caller's list, held by reference.
	 */
	private ArrayList<MeetingManager> mData = new ArrayList<MeetingManager>();
	private Context mContext;
	public MeetingManagerAdapter(Context context,ArrayList<MeetingManager> findlist) {
		this.mContext =context;
		this.mData=findlist;
	}
	
	/**
	 * Only swaps the reference, so the caller must call notifyDataSetChanged to redraw.
	 */
	public void setData(ArrayList<MeetingManager> findlist){
		this.mData=findlist;
	}

	@Override
	public int getCount() {
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int postion) {
		return (mData == null) ? null : mData.get(postion);
	}

	@Override
	public long getItemId(int position) {
		// The row id is simply the position.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A recycled row reuses the holder in its tag, so view lookups happen only on first
		// inflation.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_manager_list, null);
			holder.meeting_name_tv = (TextView) convertView.findViewById(R.id.meeting_name_tv);
			holder.meeting_date_tv = (TextView) convertView.findViewById(R.id.meeting_date_tv);
			holder.meeting_state_tv = (TextView) convertView.findViewById(R.id.meeting_state_tv);
			holder.meeting_add_tv = (TextView) convertView.findViewById(R.id.meeting_add_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MeetingManager meetingManager = mData.get(position);
		// States 0, 1, 2 and -1 map to blue, red, black and green. Any other value sets no colour,
		// so the text keeps whatever colour the recycled view last had, or the layout default.
		int state = meetingManager.getState();
		if (state == 0) {
			holder.meeting_state_tv.setTextColor(mContext.getResources().getColor(R.color.blue_font));
		} else if (state == 1) {
			holder.meeting_state_tv.setTextColor(mContext.getResources().getColor(R.color.red));
		} else if (state == 2) {
			holder.meeting_state_tv.setTextColor(mContext.getResources().getColor(R.color.black));
		} else if (state == -1) {
			holder.meeting_state_tv.setTextColor(mContext.getResources().getColor(R.color.green));
		}
		holder.meeting_name_tv.setText("会议名称：" + meetingManager.getName());
		// Start and end are printed as returned, joined by " 至 ", and a null value shows as
		// "null".
		holder.meeting_date_tv.setText("会议时间：" + meetingManager.getDatestart() + " 至 " + meetingManager.getDateend());
		holder.meeting_state_tv.setText("会议状态：" + StringUtil.getMeetingState(state));
		holder.meeting_add_tv.setText("会议地址："+meetingManager.getAddress());
		return convertView;
	}
	
	private class ViewHolder{
		private TextView meeting_name_tv,meeting_date_tv,meeting_state_tv,meeting_add_tv;
	}

}
