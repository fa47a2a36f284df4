/*
 * Tests search by number. search clears the box, types a number, taps search and waits until the
 * result row shows or a toast appears, then returns the row's action button. The button's text,
 * clickability and visibility give the relation: add for a stranger, hidden for oneself, added for
 * a contact, blacklisted for a blocked user. An unknown number toasts and leaves the row hidden.
 * The first test also checks that searches are kept for later screens.
 */
package com.zalrador.activity.friends;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.TextView;

import com.easemob.chat.EMContactManager;
import com.zalrador.Backend;
import com.zalrador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddFriendsActivityTest {

	private static AddFriendsActivity open() {
		return Robolectric.buildActivity(AddFriendsActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), AddFriendsActivity.class)).setup().get();
	}

	/** Searches the number and gives the result's button once the reply is shown. */
	private static Button search(final AddFriendsActivity screen, String mobile) throws Exception {
		// Toasts are reset so the wait below cannot end on a toast left from an earlier search.
		ShadowToast.reset();
		screen.findViewById(R.id.search_clear).performClick();
		((AutoCompleteTextView) screen.findViewById(R.id.query)).setText(mobile);
		screen.findViewById(R.id.re_search).performClick();
		// Either outcome ends the wait: a found user shows ll_user, an unknown number only toasts.
		Backend.idleUntil(() -> screen.findViewById(R.id.ll_user).getVisibility() == View.VISIBLE
				|| ShadowToast.getTextOfLatestToast() != null);
		return (Button) screen.findViewById(R.id.indicator);
	}

	@Test
	public void findsAUserByNumberOffersToAddThemAndKeepsTheSearch() throws Exception {
		String other = Friends.logIn("13655100021");
		Friends.logIn("13655100022");
		AddFriendsActivity screen = open();
		Button add = search(screen, "13655100021");
		assertEquals("管理员", ((TextView) screen.findViewById(R.id.nickName_tv)).getText().toString());
		assertEquals("添加好友", add.getText().toString());
		add.performClick();
		Intent request = shadowOf(screen).getNextStartedActivity();
		assertEquals(AddFriendActivity.class.getName(), request.getComponent().getClassName());
		assertEquals(other, request.getStringExtra("userid"));

		// A fresh screen suggesting the number searched above shows that searches are kept across
		// screens.
		AutoCompleteTextView query = (AutoCompleteTextView) open().findViewById(R.id.query);
		assertEquals("13655100021", query.getAdapter().getItem(0));
	}

	@Test
	public void marksOneselfContactsBlackListedAndRefusesAnUnknownNumber() throws Exception {
		String friend = Friends.logIn("13655100023");
		String blocked = Friends.logIn("13655100024");
		String me = Friends.logIn("13655100025");
		Friends.befriend(me, friend);
		Friends.befriend(me, blocked);
		EMContactManager.getInstance().addUserToBlackList(blocked, false);
		AddFriendsActivity screen = open();

		assertEquals(View.GONE, search(screen, "13655100025").getVisibility());
		Button contact = search(screen, "13655100023");
		assertEquals("已添加", contact.getText().toString());
		assertFalse(contact.isClickable());
		assertEquals("已拉黑", search(screen, "13655100024").getText().toString());
		// For the blacklisted user the name field holds the user id itself.
		assertEquals(blocked, ((TextView) screen.findViewById(R.id.nickName_tv)).getText().toString());
		search(screen, "13655109999");
		assertEquals("未搜索到该用户信息", ShadowToast.getTextOfLatestToast());
		// The unknown number hides the row even though the previous search had shown it.
		assertTrue(screen.findViewById(R.id.ll_user).getVisibility() == View.GONE);
	}
}
