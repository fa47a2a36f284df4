/*
 * Lists the chat contacts held by MyApplication and passes each tap to onListItemClick, which does
 * nothing here, so subclasses override it to act on the chosen contact. The list is a copy of the
 * contact map's values, taken once in onCreate, so contacts added or removed later do not show
 * until the screen is created again.
 */
package com.zalrador.message.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.message.domain.User;
import com.zalrador.utils.StringUtil;

import java.util.ArrayList;

/** 选择联系人: the chat contacts in a list; a tap picks one (subclasses decide what follows). */
public class PickContactNoCheckboxActivity extends BaseActivity {
	protected ArrayAdapter<User> contactAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pick_contact_no_checkbox);
		// A subclass reads the tapped contact as contactAdapter.getItem(position); the order is
		// whatever the contact map yields, not sorted.
		contactAdapter = new ArrayAdapter<User>(this, android.R.layout.simple_list_item_1,
				new ArrayList<User>(MyApplication.getInstance().getContactList().values())) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) super.getView(position, convertView, parent);
				// Each row shows StringUtil.getUserName of its contact instead of the
				// ArrayAdapter's default toString text.
				row.setText(StringUtil.getUserName(getItem(position)));
				return row;
			}
		};
		ListView listView = (ListView) findViewById(R.id.list);
		listView.setAdapter(contactAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				onListItemClick(position);
			}
		});
	}

	/** A tap on the contact at position; what follows is the subclass's. */
	protected void onListItemClick(int position) {
	}

	public void back(View view) {
		finish();
	}
}
