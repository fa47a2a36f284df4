/*
 * Tests the contact card opened from the phone book. open builds the card created but not resumed,
 * so a test can check what the local row shows before the refresh sent on resume replaces it. The
 * tests cover the action buttons and the edit menu, deleting an employee through the popup and
 * confirm dialog, and a colleague missing from the local database who is fetched and saved. click
 * and popupRow either read what a tap started or tap a row of the latest popup window.
 */
package com.dravetec.ydbg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.dravetec.activity.addr.PhoneBooks;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.Accounts;
import com.dravetec.my.activity.EditEmployeeActivity;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.activity.friends.AddFriendActivity;
import com.zalrador.config.CommKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FriendsDetailActivityTest {

	/** The card as the phone book opens it, created but not yet resumed (the refresh is sent on resume). */
	private static ActivityController<FriendsDetailActivity> open(String userid) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), FriendsDetailActivity.class)
				.putExtra(CommKey.key_userid, userid).putExtra("phone_book", "1");
		return Robolectric.buildActivity(FriendsDetailActivity.class, i).create();
	}

	/**
	 * Returns the next intent the activity started, or null if none; Robolectric removes it as it
	 * is read, so each tap is read once.
	 */
	private static Intent click(FriendsDetailActivity a, int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	private static void popupRow(int id) {
		// Only the most recently shown popup window is searched, so this must follow the click
		// that opened it.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id)
				.performClick();
	}

	@Test
	public void cardShowsTheLocalRowRefreshesItAndDialsTextsMailsEditsAndAddsAFriend() throws Exception {
		PhoneBooks.logInAdmin("15900094001", 0);
		final String id = PhoneBooks.addEmployee("王五", "15900094011", "技术部");
		// A local rank that differs from the server's makes the refresh visible: the card first
		// shows 旧职务, then 工程师.
		SQLiteManager.getInstance().updatePhoneBookInfo(id, "rank", "旧职务");
		ActivityController<FriendsDetailActivity> c = open(id);
		FriendsDetailActivity a = c.get();
		final TextView rank = a.findViewById(R.id.tv_rank);
		assertEquals("姓名:王五", ((TextView) a.findViewById(R.id.textview_detail_name)).getText().toString());
		assertEquals("旧职务", rank.getText().toString());
		// Resuming sends the refresh; before it the card shows only the local row.
		c.start().resume().visible();
		Backend.idleUntil(() -> "工程师".equals(rank.getText().toString()));
		// The refreshed rank is also written back to the local row.
		assertEquals("工程师", SQLiteManager.getInstance().getPhoneBookInfoByID(id).getRank());

		Intent dial = click(a, R.id.imagebutton_detail_call);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:15900094011", dial.getDataString());
		assertEquals("smsto:15900094011", click(a, R.id.imagebutton_detail_msg).getDataString());
		// The mail button starts a chooser, so the mail intent is read from its EXTRA_INTENT; the
		// address is built from the mobile number.
		Intent mail = click(a, R.id.imagebutton_email).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:15900094011@mail.example", mail.getDataString());
		assertEquals(AddFriendActivity.class.getName(), click(a, R.id.add_friend_ll).getComponent().getClassName());

		// Edit opens a popup menu; its edit row starts EditEmployeeActivity with the row as the
		// "employee" extra.
		a.findViewById(R.id.edit_btn).performClick();
		popupRow(R.id.re_edit_employee);
		Intent edit = shadowOf(a).getNextStartedActivity();
		assertEquals(EditEmployeeActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(id, ((PhoneBookInfo) edit.getSerializableExtra("employee")).getUserid());
	}

	@Test
	public void adminDeletesTheEmployeeWhoThenCannotLogIn() throws Exception {
		PhoneBooks.logInAdmin("15900094501", 0);
		String id = PhoneBooks.addEmployee("赵六", "15900094511", "技术部");
		SQLiteManager.getInstance().updatePhoneBookInfo(id, "rank", "旧职务");
		final FriendsDetailActivity a = open(id).start().resume().visible().get();
		final TextView rank = a.findViewById(R.id.tv_rank);
		Backend.idleUntil(() -> "工程师".equals(rank.getText().toString())); // the refresh is in
		a.findViewById(R.id.edit_btn).performClick();
		popupRow(R.id.re_del);
		// Deleting waits for confirmation in a dialog, whose OK button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Backend.idleUntil(a::isFinishing);
		assertEquals("删除员工成功", ShadowToast.getTextOfLatestToast());
		assertNull(SQLiteManager.getInstance().getPhoneBookInfoByID(id));
		// The server no longer knows the number, so the log-in is refused as unregistered.
		assertEquals("该手机号未注册", Accounts.logIn("15900094511", "4511"));
	}

	@Test
	public void aColleagueNotYetInTheLocalBookIsShownAndKeptFromTheReply() throws Exception {
		PhoneBooks.logInAdmin("13528280400", 0);
		String id = PhoneBooks.addEmployee("钱七", "13528280411", "技术部");
		SQLiteManager.getInstance().deletePhoneBookInfoByID(id); // as on a phone whose book predates them
		FriendsDetailActivity a = open(id).start().resume().visible().get();
		TextView name = a.findViewById(R.id.textview_detail_name);
		// With the local row deleted, the name appears only once the server reply is in.
		Backend.idleUntil(() -> "姓名:钱七".equals(name.getText().toString()));
		// The reply is also stored, so the row exists locally again.
		assertEquals("13528280411", SQLiteManager.getInstance().getPhoneBookInfoByID(id).getMobile());
	}
}
