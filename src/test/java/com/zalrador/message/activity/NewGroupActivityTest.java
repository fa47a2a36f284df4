/*
 * Tests NewGroupActivity. Saving with a blank name starts the AlertDialog activity with a refusal
 * message instead of the member picker. With a name, ChatUsers.newGroup goes through the
 * phone-book pick, and the group is made on the chat server with the creator as owner.
 */
package com.zalrador.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.zalrador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewGroupActivityTest {

	@Test
	public void aBlankNameIsRefusedElseTheMembersArePickedAndTheGroupMade() throws Exception {
		String b = ChatUsers.logIn("13700130002");
		String a = ChatUsers.logIn("13700130001");
		ActivityController<NewGroupActivity> c = Robolectric.buildActivity(NewGroupActivity.class).setup();
		NewGroupActivity form = c.get();
		form.findViewById(R.id.btn_save).performClick();
		Intent alert = shadowOf(form).getNextStartedActivity();
		assertEquals(AlertDialog.class.getName(), alert.getComponent().getClassName());
		assertEquals("群组名称不能为空", alert.getStringExtra("msg"));
		// The form is destroyed so that the later group is made in a fresh activity.
		c.destroy();

		// ChatUsers.newGroup fills the form, saves, and hands back the members picked in the phone book
		String id = ChatUsers.newGroup("销售群", true, false, b);
		assertEquals("群组\"销售群\"创建成功", ShadowToast.getTextOfLatestToast());
		EMGroup g = EMGroupManager.getInstance().getGroupFromServer(id);
		// The member list reads owner first, then the picked member.
		assertEquals(a + "," + b, String.join(",", g.getMembers()));
		assertEquals(a, g.getOwner());
		assertTrue(g.isPublic());
		// Approval was passed as false, so the public group is not restricted to members.
		assertFalse(g.isMembersOnly());
	}
}
