/*
 * Shows customers, each stored as a loose map of fields, as rows with name, creator and address
 * labels. Three tap targets lead to three activities. The visit button opens NewVisitActivity and
 * the row body opens VisitDetailListActivity, both with the customer's id and name as strings. The
 * avatar opens CustomerDetailActivity with the id only.
 */
package com.dravetec.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalrador.R;
import com.dravetec.ydbg.dealer.activity.CustomerDetailActivity;
import com.dravetec.ydbg.dealer.activity.NewVisitActivity;
import com.dravetec.ydbg.dealer.activity.VisitDetailListActivity;

import java.util.ArrayList;
import java.util.Map;

/**
 * @description 客户管理
 *
 */
public class CustomerManagerAdapter extends BaseAdapter {

	/**
	 * Each map is read with the keys "id", "name", "username" and "address".
	 */
	private ArrayList<Map<String, Object>> list;
	private Context mContext;
	public CustomerManagerAdapter(ArrayList<Map<String, Object>> list,Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}
	
	public ArrayList<Map<String, Object>> getList() {
		return list;
	}

	/**
	 * Swaps the reference only, so the caller must call notifyDataSetChanged to redraw.
	 */
	public void setList(ArrayList<Map<String, Object>> list) {
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Always returns null, and getItemId always returns 0, so AdapterView item lookups carry
		// no data. Rows act only through the listeners set in getView.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_customer, null);
			holder.vis_btn = (ImageView) convertView.findViewById(R.id.vis_btn);
			holder.vis_avar = (ImageView) convertView.findViewById(R.id.vis_avar);
			holder.title_tv = (TextView) convertView.findViewById(R.id.title_tv);
			holder.add_tv = (TextView) convertView.findViewById(R.id.add_tv);
			holder.create_name_tv = (TextView) convertView.findViewById(R.id.create_name_tv);
			holder.ll = (LinearLayout) convertView.findViewById(R.id.ll);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder) convertView.getTag();
		}
		// Declared final so the listeners below capture this row's map. New listeners replace the
		// old ones on a recycled view, so taps always reach the entry currently shown.
		final Map<String, Object> map = list.get(position);
		// String concatenation turns a missing key into the text "null" after the label.
		holder.title_tv.setText("名称："+ map.get("name"));
		holder.create_name_tv.setText("新建人：" + map.get("username"));
		holder.add_tv.setText("地址：" +map.get("address"));
		holder.vis_btn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NewVisitActivity.class);
				// String.valueOf also yields the string "null" for a missing id, and a numeric id
				// becomes its decimal text, for example 42 becomes "42".
				intent.putExtra("customer_id", String.valueOf(map.get("id")));		
				intent.putExtra("customer_name", String.valueOf(map.get("name")));
				mContext.startActivity(intent);
			}
		});
		holder.ll.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, VisitDetailListActivity.class);
				intent.putExtra("customer_id", String.valueOf(map.get("id")));		
				intent.putExtra("customer_name", String.valueOf(map.get("name")));
				mContext.startActivity(intent);
			}
		});
		holder.vis_avar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CustomerDetailActivity.class);
				intent.putExtra("customer_id", String.valueOf(map.get("id")));
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
	private class ViewHolder{
		private ImageView vis_avar,vis_btn;
		private LinearLayout ll;
		private TextView title_tv,add_tv,create_name_tv;
	}
}
