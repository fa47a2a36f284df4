/*
 * Binds a list of Member objects into item_meeting_member rows, one row per member showing name,
 * mobile and company name. Each row's three text views are cached in a ViewHolder kept as the
 * view's tag.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.bean.Member;

import java.util.ArrayList;

/** Rows of meeting participants: name, mobile, company. */
public class MeetingMembersAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<Member> mData;

	public MeetingMembersAdapter(Context context, ArrayList<Member> list) {
		this.mContext = context;
		this.mData = list;
	}

	/**
	 * Only swaps the list reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setData(ArrayList<Member> list) {
		this.mData = list;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list view then shows no rows.
		return (mData == null) ? 0 : mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_meeting_member, parent, false);
			holder.name_tv = (TextView) convertView.findViewById(R.id.member_name_tv);
			holder.mobile_tv = (TextView) convertView.findViewById(R.id.member_mobile_tv);
			holder.company_tv = (TextView) convertView.findViewById(R.id.member_company_tv);
			// The holder saved as the tag lets a recycled row skip the three findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Member member = mData.get(position);
		holder.name_tv.setText(member.getName());
		holder.mobile_tv.setText(member.getMobile());
		holder.company_tv.setText(member.getCname());
		return convertView;
	}

	private static class ViewHolder {
		TextView name_tv, mobile_tv, company_tv;
	}
}
