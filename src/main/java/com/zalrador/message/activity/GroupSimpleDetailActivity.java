/*
 * Shows a chat group's name, id, owner and description and lets the user join it. onCreate takes
 * the group from the intent's group bean, or else from the group last found by the public group
 * search. It shows the name and id at once, then fetches the full group from the chat server on a
 * background thread. The rest of the screen is filled on the UI thread, and the join button is
 * enabled only for non-members. addToGroup uses the group set by that fetch or by the search
 * fallback. It applies with a reason for members-only groups and joins directly otherwise.
 */
package com.zalrador.message.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.bean.GroupBean;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.message.utils.GroupUtil;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;

/**
 * 群聊简单信息
 *
 */
public class GroupSimpleDetailActivity extends BaseActivity {

	private String groupid;
	private TextView tv_name,tv_id,tv_admin,tv_introduction;
	private Button btn_add_group;
	private ProgressBar progressBar;
	private EMGroup group;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_simle_details);
		tv_name = (TextView) findViewById(R.id.name);
		tv_admin=(TextView) findViewById(R.id.tv_admin);
		tv_id = (TextView) findViewById(R.id.tv_id);
		btn_add_group = (Button) findViewById(R.id.btn_add_to_group);
		tv_introduction=(TextView) findViewById(R.id.tv_introduction);
		progressBar = (ProgressBar) findViewById(R.id.loading);
		progressBar.setVisibility(View.VISIBLE);
		//获取传递过来的群信息
		String groupname = "";
		
		GroupBean groupInfo=(GroupBean) getIntent().getSerializableExtra("groupinfo");
		if(groupInfo!=null){
			groupname = groupInfo.getGroupname();
			groupid = groupInfo.getGroupid();
		}else{
			group = PublicGroupsSeachActivity.searchedGroup;
			if(group==null){
				// With neither source there is no id to fetch, so the screen keeps its spinner
				// showing and starts no request.
				return;
			}
			groupname = group.getGroupName();
			groupid = group.getGroupId();
		}
		
		tv_name.setText(groupname);
		tv_id.setText(groupid);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// A server call, so it runs on this worker thread; the result replaces any
					// group taken from the search fallback.
					group = EMGroupManager.getInstance().getGroupFromServer(groupid);
					// Views may only be changed on the UI thread, so the fetched data is posted
					// back there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
							//判断是否为群内成员
							if(!group.getMembers().contains(EMChatManager.getInstance().getCurrentUser())){
								btn_add_group.setEnabled(true);
								btn_add_group.setBackgroundResource(R.drawable.btn_blue_selector);
							}else{
								btn_add_group.setEnabled(false);
								btn_add_group.setBackgroundResource(R.drawable.btn_code_gray);
							}
							tv_name.setText(group.getGroupName());
								// The owner's display name is first parsed out of the description.
								// Only when that is blank does it fall back to the owner's account
								// id, and the ids admin_group and admin are shown as a fixed label
								// instead.
								String owner=GroupUtil.getInstance().getOwnerName(group.getDescription());
								if(StringUtil.isBlank(owner)){
									owner=group.getOwner();
									if(owner.equals("admin_group")||owner.equals("admin")){
										owner="管理员";
									}
								}
							tv_admin.setText(owner);
							tv_introduction.setText(GroupUtil.getInstance().getGroupDesc(group.getDescription()));
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					// The message is read here on the worker thread so the UI-thread runnable only
					// has to show it.
					final String st1 = getResources().getString(R.string.Failed_to_get_group_chat_information);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							progressBar.setVisibility(View.INVISIBLE);
							Toast.makeText(GroupSimpleDetailActivity.this, st1, Toast.LENGTH_LONG).show();
						}
					});

				}

			}
		}).start();

	}

	
	
	public void addToGroup(View view) {
		final String st1 = getResources().getString(R.string.Is_sending_a_request);
		final String st2 = getResources().getString(R.string.Request_to_join);
		String name = SharedPreferencesUtil.getMyUserName(this);
		String avatar =SharedPreferencesUtil.getMyFaceUrl(this);
		long time = System.currentTimeMillis();
		
		// Packs four fields into one string split by the marker 66split88. For name nick, avatar
		// a.png and time 123, it begins nick66split88a.png66split88123 and is followed by the
		// marker and the request text.
		final String reason= name+"66split88"+avatar+"66split88"+time+"66split88"+st2;
		
		final String st3 = getResources().getString(R.string.send_the_request_is);
		final String st4 = getResources().getString(R.string.Join_the_group_chat);
		final String st5 = getResources().getString(R.string.Failed_to_join_the_group_chat);
		DialogLoading.getInstance().showLoading(this,st1,false);
		new Thread(new Runnable() {
			public void run() {

				try {
					// Members-only groups receive an application carrying the packed reason; other
					// groups are joined straight away.
					if (group.isMembersOnly()) {
						EMGroupManager.getInstance().applyJoinToGroup(groupid, reason);
					} else {
						EMGroupManager.getInstance().joinGroup(groupid);
					}
					runOnUiThread(new Runnable() {
						public void run() {
							DialogLoading.getInstance().dimissLoading();
							// The same flag picks the toast: request sent for members-only groups,
							// joined for the rest.
							if (group.isMembersOnly()) {
								Toast.makeText(GroupSimpleDetailActivity.this, st3, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(GroupSimpleDetailActivity.this, st4, Toast.LENGTH_SHORT).show();
							}
							btn_add_group.setEnabled(false);
							btn_add_group.setBackgroundResource(R.drawable.btn_code_gray);
							// Either way, the screen closes after a successful call.
							GroupSimpleDetailActivity.this.finish();
							
						}
					});
				} catch (EaseMobException e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						public void run() {
							// On failure, the screen stays open and the join button keeps its
							// state.
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(GroupSimpleDetailActivity.this, st5, Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		}).start();

	}

	public void back(View view) {
		finish();
	}
}
