/*
 * Runs the group picker under Robolectric for a user with two groups. It checks that saving with
 * nothing ticked shows a toast. It then checks that ticking the second row and saving finishes
 * with RESULT_OK and that group's id.
 */
package com.zalrador.message.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.easemob.chat.EMGroup;
import com.zalrador.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickGroupsActivityTest {

	@Test
	public void theUsersGroupsAreListedAndTheTickedOnesReturnedNoneIsRefused() throws Exception {
		ChatUsers.logIn("13700150001");
		ChatUsers.newGroup("一组", false, false);
		// Only the second group's id is kept: that row is ticked below, and its id alone is
		// expected back.
		String two = ChatUsers.newGroup("二组", false, false);
		PickGroupsActivity pick = Robolectric.buildActivity(PickGroupsActivity.class).setup().get();
		// The latest toast's text shows that a save with no ticks was refused.
		pick.findViewById(R.id.btn_save).performClick();
		assertEquals("请先选择群组", ShadowToast.getTextOfLatestToast());

		ListView list = (ListView) pick.findViewById(R.id.list);
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("二组", ((EMGroup) list.getAdapter().getItem(1)).getGroupName());
		// Position 1 is the second row, "二组"; the null view is allowed here.
		list.performItemClick(null, 1, 1);
		pick.findViewById(R.id.btn_save).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		// The result intent carries the ticked ids as a string list under "result", so one tick
		// gives a one-element list.
		assertEquals(Arrays.asList(two), shadowOf(pick).getResultIntent().getStringArrayListExtra("result"));
	}
}
