/*
 * Checks the work feed list. Seed data is created only when logIn reports a new company, so reruns
 * against the same backend see the same twelve posts. The newest post has four pictures, two
 * praises and four comments. The first test checks how rows render, the expand toggle, and paging
 * by drag: a pull up loads the last two posts and a pull down reloads the first page. The second
 * test makes the backend unreachable and resumes the screen. It then checks that after the failed
 * reload the list view's count still agrees with its adapter.
 */
package com.zalrador.activity.workteam;

import static com.zalrador.activity.workteam.WorkCircle.row;
import static com.zalrador.activity.workteam.WorkCircle.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkTeamActivityTest {

	@Test
	public void feedShowsTenAPageWithPicturesPraiseAndCommentsAndPagesOnPulls() throws Exception {
		// Eleven plain posts 动态0..动态10 plus the picture post make 12. The first page holds 10,
		// leaving 2 for the next.
		if (WorkCircle.logIn("13800001410", "13800001411")) {
			for (int i = 0; i < 11; i++) {
				WorkCircle.post(WorkCircle.colleague, "动态" + i, "[]");
			}
			// The same image URL on the running backend is used four times.
			String pic = "\"" + Backend.start().baseUrl() + "/files/1_small.png\"";
			String id = WorkCircle.post(WorkCircle.colleague, "四张图", "[" + pic + "," + pic + "," + pic + "," + pic + "]");
			WorkCircle.praise(WorkCircle.me(), id);
			WorkCircle.praise(WorkCircle.colleague, id);
			WorkCircle.comment(WorkCircle.colleague, id, "不错", null);
			// This is the admin replying to the colleague, which row 0 shows as "管理员回复同事:".
			WorkCircle.comment(WorkCircle.me(), id, "同意", WorkCircle.colleagueId);
			WorkCircle.comment(WorkCircle.me(), id, "三", null);
			WorkCircle.comment(WorkCircle.me(), id, "四", null);
		}
		WorkTeamActivity screen = Robolectric.buildActivity(WorkTeamActivity.class, new Intent()).setup().get();
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.listview_logtrends);
		ListView list = pull.getRefreshableView();
		// The first page arrives with exactly 10 rows.
		Backend.idleUntil(() -> list.getAdapter().getCount() == 10);

		View top = row(list, 0);
		assertEquals("同事", text(top, R.id.tv_title));
		assertTrue(text(top, R.id.time).startsWith("今天 "));
		assertEquals("四张图", text(top, R.id.tv_content));
		assertEquals(4, ((GridView) top.findViewById(R.id.gridview_logtr_two)).getAdapter().getCount());
		// Praisers are listed in the order they praised: the admin first, then the colleague.
		assertEquals("管理员,同事", text(top, R.id.goods_praise_tv));
		assertEquals("2", text(top, R.id.tv_tsan));
		// Four comments: the third comment line and the "more" area are both visible. Each tap on
		// the expand area flips its label.
		assertEquals("4", text(top, R.id.tv_comment));
		assertEquals("同事:", text(top, R.id.comment_name_tv1));
		assertEquals("管理员回复同事:", text(top, R.id.comment_name_tv2));
		assertEquals(View.VISIBLE, top.findViewById(R.id.c_ll3).getVisibility());
		assertEquals(View.VISIBLE, top.findViewById(R.id.more_comment_ll).getVisibility());
		top.findViewById(R.id.ll_develop).performClick();
		assertEquals("收起", text(top, R.id.tv_develop));
		top.findViewById(R.id.ll_develop).performClick();
		assertEquals("显示更多", text(top, R.id.tv_develop));

		View plain = row(list, 1);
		// Row 1 is the newest plain post. With no praise, the praise spot shows the label instead
		// of a count.
		assertEquals("动态10", text(plain, R.id.tv_content));
		assertEquals(View.GONE, plain.findViewById(R.id.gridview_logtr_two).getVisibility());
		assertEquals(View.GONE, plain.findViewById(R.id.praise_detail_ll).getVisibility());
		assertEquals("点赞", text(plain, R.id.tv_tsan));

		// pull up: the next page; pull down: the first page again
		list.setSelection(9);
		// Runs the queued selection and layout before the drag, so the pull starts from the last
		// row.
		shadowOf(Looper.getMainLooper()).idle();
		// The finger moves up from y 400 to 100 while the list is at its end, which loads page
		// two. That gives 12 rows, with the oldest post last.
		WorkCircle.drag(pull, 400, 100);
		Backend.idleUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("动态0", text(row(list, 11), R.id.tv_content));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		// The finger moves down from the top, which reloads the first page and brings the list
		// back to 10 rows.
		WorkCircle.drag(pull, 100, 400);
		Backend.idleUntil(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void aFirstPageThatFailsEmptiesTheListViewToo() throws Exception {
		WorkCircle.logIn("13800001415", "13800001416");
		WorkCircle.post(WorkCircle.colleague, "一条动态", "[]");
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<WorkTeamActivity> screen = Robolectric.buildActivity(WorkTeamActivity.class, new Intent()).setup();
		ListView list = ((PullToRefreshListView) screen.get().findViewById(R.id.listview_logtrends)).getRefreshableView();
		Backend.idleUntil(() -> list.getCount() > 0);
		// Cuts the backend so the reload fails. The finally block restarts it even if the wait
		// times out, so later tests still have a backend.
		Backend.cutOff();
		try {
			screen.pause().resume(); // back on the feed: its first page again
			Backend.idleUntil(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Backend.start();
		}
		// ListView keeps its own item count, which differs from the adapter's if the data changed
		// without the view being notified.
		assertEquals(list.getAdapter().getCount(), list.getCount());
	}
}
