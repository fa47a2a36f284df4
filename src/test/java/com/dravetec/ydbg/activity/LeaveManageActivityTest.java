/*
 * Checks the leave list screen as it opens from an empty intent. Its list starts empty behind a
 * TravelListAdapter, and its search button starts nothing. Its apply button starts
 * LeaveApplyActivity, which is built from that same intent to check its title text and that
 * back(null) finishes it.
 */
package com.dravetec.ydbg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dravetec.adapter.TravelListAdapter;
import com.zalrador.R;
import com.zalrador.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LeaveManageActivityTest {

	@Test
	public void applyOpensTheTitledLeaveForm() {
		// as the home tile type_qjgl sends it
		LeaveManageActivity screen = Robolectric.buildActivity(LeaveManageActivity.class, new Intent()).setup().get();
		// The pull-to-refresh widget wraps the real ListView, and getRefreshableView reaches it so
		// that its adapter and count can be read.
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview_leavemanage)).getRefreshableView();
		assertTrue(list.getAdapter() instanceof TravelListAdapter);
		assertEquals(0, list.getCount());

		screen.findViewById(R.id.btn_leave_search).performClick(); // registered, does nothing
		// getNextStartedActivity removes what it returns, so null here means the search click
		// started nothing, and the next call sees only the apply click.
		assertNull(shadowOf(screen).getNextStartedActivity());
		screen.findViewById(R.id.btn_leave_apply).performClick();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(LeaveApplyActivity.class.getName(), sent.getComponent().getClassName());

		LeaveApplyActivity form = Robolectric.buildActivity(LeaveApplyActivity.class, sent).setup().get();
		assertTrue(shadowOf(form.getWindow().getDecorView()).innerText().contains("请假申请"));
		form.back(null);
		assertTrue(form.isFinishing());
	}
}
