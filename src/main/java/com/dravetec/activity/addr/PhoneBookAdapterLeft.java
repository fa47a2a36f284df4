/*
 * Feeds the department column of the phone-book picker: each row shows a department name, an
 * optional checkbox, and a highlight when its position equals currentID. The adapter keeps the
 * caller's list, so checkbox clicks write the checked flag into the same DepartMentInfo objects
 * the activity later reads through getListData. The row whose department id is "-1" acts as
 * select-all and sets the flag on every row. The activity moves the highlight by calling
 * setCurrentID and then notifyDataSetChanged.
 */
package com.dravetec.activity.addr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.utils.Logger;
import com.dravetec.bean.DepartMentInfo;

import java.util.ArrayList;
import java.util.List;

/*
 * 左列表显示部门
 */
class PhoneBookAdapterLeft extends BaseAdapter {
	/**
	 * Assigned from the constructor argument without copying, so flag changes made here are
	 * visible to whoever passed the list in.
	 */
	private List<DepartMentInfo> listData;
	/**
	 * One of the SelectPhoneBookActivity MODE_ constants; only MODE_MULTI_SELECT and
	 * MODE_SINGLE_DEPARTMENT show checkboxes.
	 */
	private int mode;
	private Activity activity;
	/**
	 * Position of the highlighted row; starts at 0, so the first department is highlighted until
	 * the activity changes it.
	 */
	int currentID = 0;
	private String TAG = "PhoneBookAdapterLeft";

	public PhoneBookAdapterLeft(Activity activity, List<DepartMentInfo> list,
			int tmpMode) {
		this.listData = list;
		this.activity = activity;
		mode = tmpMode;

	}

	public List<DepartMentInfo> getListData() {
		return listData;
	}

	@Override
	public int getCount() {
		// A null list behaves as an empty list instead of throwing.
		return listData == null ? 0 : listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData == null ? null : listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are inflated only when there is no recycled view; the found child views are cached
		// in the holder via the tag, so later binds skip findViewById.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = activity.getLayoutInflater().inflate(
					R.layout.item_phonebook_left, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.rl_item = (RelativeLayout) convertView
					.findViewById(R.id.rl_item);
			holder.v_leftbg = convertView.findViewById(R.id.view_phonelist);
			holder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox_left);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The holder is also the checkbox listener, so position and info are refreshed on every
		// bind; otherwise a recycled row would act on the item it showed earlier.
		holder.position = position;
		holder.info = listData.get(position);
		holder.tv_name.setText(holder.info.getDepartmentname());
		if (mode == SelectPhoneBookActivity.MODE_MULTI_SELECT
				|| mode == SelectPhoneBookActivity.MODE_SINGLE_DEPARTMENT) {
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
		}
		holder.checkBox.setOnClickListener(holder);
		// The checked state is restored only when the box is visible; in other modes the flag is
		// left untouched.
		if (holder.checkBox.getVisibility() == View.VISIBLE)
			holder.checkBox.setChecked(holder.info.isbCheck());
		// Exactly one row, the one at currentID, gets the selected background and the side marker;
		// all others are reset because views are recycled.
		if (position == currentID) {
			holder.rl_item.setBackgroundColor(activity.getResources().getColor(
					R.color.phone_left_select));
			holder.v_leftbg.setVisibility(View.VISIBLE);
		} else {
			holder.rl_item.setBackgroundColor(activity.getResources().getColor(
					R.color.phone_left_normal));
			holder.v_leftbg.setVisibility(View.GONE);
		}
		return convertView;
	}

	public class ViewHolder implements android.view.View.OnClickListener {
		DepartMentInfo info;
		CheckBox checkBox;
		TextView tv_name;
		RelativeLayout rl_item;
		View v_leftbg;
		int position;

		/**
		 * Reads checkBox.isChecked() after the click, so the flag saved matches the box's new
		 * state.
		 */
		public void onClick(View v) {
			Logger.e(TAG, "onClick departname:"+info.getDepartmentname()+"   id:"+info.getDepartmentid());
			if (v == checkBox) {				
				// The "-1" row checks or clears every department; any other row changes only its
				// own flag.
				if (info.getDepartmentid().equals("-1")) {
					doCheckDepart_All(checkBox.isChecked());
				} else {
					DepartMentInfo tmp = listData.get(position);
					tmp.setbCheck(checkBox.isChecked());
					listData.set(position, tmp);
				}
			}
		}
	}

	public void setCurrentID(int currentID) {
		this.currentID = currentID;
	}
	
	/**
	 * Sets the flag on each item, gathers the same objects into a new list that replaces listData,
	 * and redraws so every checkbox follows the select-all row.
	 */
	private void doCheckDepart_All(boolean bCheck)
	{
		Logger.e(TAG, "doCheckDepart_All:"+bCheck);
		List<DepartMentInfo>tmpList = new ArrayList<DepartMentInfo>();
		for(int i=0;i<listData.size();i++)
		{
			DepartMentInfo info = listData.get(i);
			info.setbCheck(bCheck);
			tmpList.add(info);
			Logger.e(TAG, "doCheckDepart_All i"+i+"    departname:"+info.getDepartmentname());
		}
		listData = tmpList;
		this.notifyDataSetChanged();
	}

}
