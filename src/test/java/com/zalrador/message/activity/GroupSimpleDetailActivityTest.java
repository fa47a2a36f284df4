/*
 * Tests GroupSimpleDetailActivity, the card for a group the user has not joined. An owner account
 * creates two public groups through ChatUsers.newGroup: one open, and one that needs the owner's
 * consent. Account b finds the open group by id in PublicGroupsSeachActivity, opens its card and
 * joins. b then opens the other group from a GroupBean extra, where the same button only sends a
 * request. card() waits for the loading view to go before any field is read.
 */
package com.zalrador.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMGroupManager;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.bean.GroupBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GroupSimpleDetailActivityTest {

	private static GroupSimpleDetailActivity card(Intent intent) throws Exception {
		GroupSimpleDetailActivity card = Robolectric.buildActivity(GroupSimpleDetailActivity.class, intent).setup().get();
		Backend.idleUntil(() -> card.findViewById(R.id.loading).getVisibility() != View.VISIBLE);
		return card;
	}

	private static String text(GroupSimpleDetailActivity card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	@Test
	public void aPublicGroupFoundByItsIdShowsItsCardAndIsJoinedOrAppliedTo() throws Exception {
		// b is registered first; the second login makes the other account the owner of both
		// groups.
		String b = ChatUsers.logIn("13700140002");
		ChatUsers.logIn("13700140001");
		String open = ChatUsers.newGroup("技术群", true, false);
		String closed = ChatUsers.newGroup("财务群", true, true);

		ChatUsers.logIn("13700140002");
		PublicGroupsSeachActivity search = Robolectric.buildActivity(PublicGroupsSeachActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search_id)).setText(open);
		search.findViewById(R.id.btn_search).performClick();
		Backend.idleUntil(() -> search.findViewById(R.id.rl_searched_group).getVisibility() == View.VISIBLE);
		search.findViewById(R.id.rl_searched_group).performClick();
		// The card is built from the intent that the search result started, so it carries that
		// result's extras.
		GroupSimpleDetailActivity card = card(shadowOf(search).getNextStartedActivity());
		assertEquals("技术群", text(card, R.id.name));
		assertEquals(open, text(card, R.id.tv_id));
		assertEquals("管理员", text(card, R.id.tv_admin)); // the owner's name, from the description
		assertEquals("简介技术群", text(card, R.id.tv_introduction));
		assertTrue(card.findViewById(R.id.btn_add_to_group).isEnabled());
		card.findViewById(R.id.btn_add_to_group).performClick();
		Backend.idleUntil(card::isFinishing);
		assertEquals("加入群聊成功", ShadowToast.getTextOfLatestToast());
		// Membership is checked on the server's copy of the group, not on the card.
		assertTrue(EMGroupManager.getInstance().getGroupFromServer(open).getMembers().contains(b));

		// a public group made with the owner's consent ticked, as a list hands it on: only a request goes out
		card = card(new Intent(RuntimeEnvironment.getApplication(), GroupSimpleDetailActivity.class)
				.putExtra("groupinfo", new GroupBean(closed, "财务群")));
		// The same join button is pressed here; the group's consent setting alone decides that
		// only a request goes out.
		card.findViewById(R.id.btn_add_to_group).performClick();
		Backend.idleUntil(card::isFinishing);
		assertEquals("发送请求成功，等待群主同意", ShadowToast.getTextOfLatestToast());
		// Since only a request went out, b is still not a member.
		assertFalse(EMGroupManager.getInstance().getGroupFromServer(closed).getMembers().contains(b));
	}
}
