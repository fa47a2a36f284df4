/*
 * Robolectric tests of the work-circle feed rows, run through WorkTeamActivity against the test
 * backend. Posts, praise and comments are first seeded through the WorkCircle helpers. open() then
 * builds the feed and waits for the newest row, so it must come after the seeding. Rows are read
 * again through row(list, i) after each wait, because an older view may have been rebound. The
 * tests cover praise counts and names changing only once a reply arrives, each row keeping its own
 * expand state, and delete controls that work only on the logged-in user's own posts and comments.
 */
package com.zalrador.activity.workteam;

import static com.zalrador.activity.workteam.WorkCircle.row;
import static com.zalrador.activity.workteam.WorkCircle.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.widget.pull.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The feed's rows: expanding, praise and deleting. */
@RunWith(RobolectricTestRunner.class)
public class WorkTeamListAdapterTest {
	/**
	 * Set by open() to the inner ListView of the pull-to-refresh feed, so every row lookup depends
	 * on open() having run.
	 */
	private ListView list;

	@Before
	public void setUp() throws Exception {
		WorkCircle.logIn("13800001430", "13800001431");
	}

	/** Opens the feed and waits for the newest post to show this text. */
	private void open(String newest) throws Exception {
		// setup() takes the activity through create, start and resume, so its first feed load has
		// already been started when the list is looked up.
		WorkTeamActivity screen = Robolectric.buildActivity(WorkTeamActivity.class, new Intent()).setup().get();
		list = ((PullToRefreshListView) screen.findViewById(R.id.listview_logtrends)).getRefreshableView();
		// Waiting on both the count and the top row's text stops an empty or stale first load from
		// passing.
		Backend.idleUntil(() -> list.getAdapter().getCount() > 0 && newest.equals(text(row(list, 0), R.id.tv_content)));
	}

	/**
	 * Checking the title makes a click that opened a different dialog fail here, before the wrong
	 * OK button is pressed.
	 */
	private static Dialog confirm(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.title)).getText().toString());
		return d;
	}

	@Test
	public void praiseOnARowIsTakenFromTheReply() throws Exception {
		// Seeding a colleague's praise before opening makes the count start at 1.
		String id = WorkCircle.post(WorkCircle.colleague, "求点赞", "[]");
		WorkCircle.praise(WorkCircle.colleague, id);
		open("求点赞");
		assertEquals("1", text(row(list, 0), R.id.tv_tsan));

		row(list, 0).findViewById(R.id.ll_tsan).performClick();
		// The row changes only when the server's reply arrives, so the wait is on the praiser
		// names and the count is checked after it.
		Backend.idleUntil(() -> "同事,管理员".equals(text(row(list, 0), R.id.goods_praise_tv)));
		assertEquals("2", text(row(list, 0), R.id.tv_tsan));
		// The count itself also toggles the praise, which takes it back to the colleague alone.
		row(list, 0).findViewById(R.id.tv_tsan).performClick();
		Backend.idleUntil(() -> "同事".equals(text(row(list, 0), R.id.goods_praise_tv)));
		assertEquals("1", text(row(list, 0), R.id.tv_tsan));
	}

	@Test
	public void eachRowExpandsOnItsOwnAndARecycledRowShowsItsLabel() throws Exception {
		// Seeded in this order, the second post sits on top at position 0 and the first at
		// position 1.
		WorkCircle.post(WorkCircle.colleague, "长文一", "[]");
		WorkCircle.post(WorkCircle.colleague, "长文二", "[]");
		open("长文二");
		View first = row(list, 0);
		first.findViewById(R.id.ll_develop).performClick();
		View second = row(list, 1);
		second.findViewById(R.id.ll_develop).performClick();
		assertEquals("收起", text(second, R.id.tv_develop));
		// Integer.MAX_VALUE as maxLines means the expanded text has no line limit.
		assertEquals(Integer.MAX_VALUE, ((TextView) second.findViewById(R.id.tv_content)).getMaxLines());

		// the expanded first row's view, bound again to another post, shows it collapsed
		View recycled = list.getAdapter().getView(1, first, list);
		// Passing first as convertView makes the adapter rebind an already expanded view, so
		// maxLines and the label must be set at bind time; 3 is the collapsed limit.
		assertEquals(3, ((TextView) recycled.findViewById(R.id.tv_content)).getMaxLines());
		assertEquals("显示更多", text(recycled, R.id.tv_develop));
	}

	@Test
	public void onlyOnesOwnCommentsAndPostsCanBeDeleted() throws Exception {
		// Seeded so that the user's own post is newest (row 0) and the colleague's post, with one
		// comment from each, is row 1.
		String other = WorkCircle.post(WorkCircle.colleague, "同事的动态", "[]");
		WorkCircle.comment(WorkCircle.colleague, other, "同事评论", null);
		WorkCircle.comment(WorkCircle.me(), other, "我的评论", null);
		WorkCircle.post(WorkCircle.me(), "我的动态", "[]");
		open("我的动态");
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.del_tv).getVisibility());
		View others = row(list, 1);
		assertEquals(View.GONE, others.findViewById(R.id.del_tv).getVisibility());

		// a colleague's comment: no dialog; one's own: confirmed, then the rest of the comments come back
		Dialog before = ShadowDialog.getLatestDialog();
		// The first comment is the colleague's, so its long-press must leave the latest dialog
		// identical to the one from before.
		others.findViewById(R.id.c_ll1).performLongClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		others.findViewById(R.id.c_ll2).performLongClick();
		confirm("您确定删除本条评论?").findViewById(R.id.btn_ok).performClick();
		// The row is redrawn from the server's answer, so the comment count drops to one.
		Backend.idleUntil(() -> "1".equals(text(row(list, 1), R.id.tv_comment)));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// The server's copy of the post keeps only the colleague's comment, which shows that the
		// right entry was removed and not only the row.
		assertEquals("同事评论", WorkCircle.get(other).getAsJsonArray("comment").get(0).getAsJsonObject().get("comment").getAsString());

		row(list, 0).findViewById(R.id.del_tv).performClick();
		confirm("您确定删除本条工作圈?").findViewById(R.id.btn_ok).performClick();
		// Once the user's post is deleted, the colleague's post moves to the top.
		Backend.idleUntil(() -> "同事的动态".equals(text(row(list, 0), R.id.tv_content)));
	}
}
