/*
 * Lets the user type a group id, fetches that group from the chat server on a worker thread and,
 * when it exists and is public, shows its name in a row and keeps it in the static searchedGroup.
 * Tapping the row starts GroupSimpleDetailActivity, which relies on that field being set first. A
 * new screen clears the field, and each search hides the row until its own answer arrives.
 */
package com.zalrador.message.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.utils.StringUtil;

/** 查找公开群: finds a public group by its id and opens its card (GroupSimpleDetailActivity). */
public class PublicGroupsSeachActivity extends BaseActivity {
	/** The group the last search found, read by the card. */
	public static EMGroup searchedGroup;

	private EditText idET;
	private View groupView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_public_groups_search);
		idET = (EditText) findViewById(R.id.et_search_id);
		groupView = findViewById(R.id.rl_searched_group);
		// Cleared so that a group found on an earlier visit cannot be shown before this screen's
		// first search succeeds.
		searchedGroup = null;
	}

	/** 搜索 */
	public void searchGroup(View view) {
		final String id = idET.getText().toString().trim();
		if (StringUtil.isBlank(id)) {
			Toast.makeText(this, R.string.Please_enter_a_group_id, Toast.LENGTH_SHORT).show();
			return;
		}
		// Hides the previous result so that it cannot be tapped while the new lookup runs.
		groupView.setVisibility(View.GONE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				EMGroup found = null;
				try {
					// This is a network call, hence the worker thread; a server error leaves found
					// null, so it reads as not found.
					found = EMGroupManager.getInstance().getGroupFromServer(id);
				} catch (EaseMobException e) {
				}
				final EMGroup group = found != null && found.isPublic() ? found : null;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						searchedGroup = group;
						if (group == null) {
							Toast.makeText(PublicGroupsSeachActivity.this, R.string.group_not_existed, Toast.LENGTH_SHORT).show();
						} else {
							((TextView) findViewById(R.id.name)).setText(group.getGroupName());
							groupView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}).start();
	}

	/** A tap on the found group opens its card. */
	public void enterToDetails(View view) {
		startActivity(new Intent(this, GroupSimpleDetailActivity.class));
	}

	public void back(View view) {
		finish();
	}
}
