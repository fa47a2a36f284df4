/*
 * Checks the report detail screen against data seeded through the Reports helper. The first test
 * seeds a colleague's report with a praise from this phone and one comment from each side, then
 * opens the detail by dynamic_id. It waits for the title before reading the content, praise and
 * comment tabs. It then deletes this phone's own comment by long press and withdraws the praise by
 * praising again. The second test opens the detail under a lapsed session so the load is refused,
 * restores the session, and checks that a praise still counts.
 */
package com.dravetec.ydbg.activity.daily;

import static com.dravetec.ydbg.activity.daily.Reports.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DailyDetailsActivityTest {

	@Test
	public void detailsShowTheReportWithPraiseAndCommentTabsAndOwnCommentsAreDeleted() throws Exception {
		Reports.logIn("13513000300", "13513000301");
		String id = Reports.write(Reports.colleague, "写了方案", "[]");
		// A null text makes answer post a praise, so this is this phone's praise; the next two
		// lines add one comment each.
		Reports.answer(Reports.me(), id, null);
		Reports.answer(Reports.colleague, id, "同事说");
		Reports.answer(Reports.me(), id, "我说");

		DailyDetailsActivity screen = Robolectric.buildActivity(DailyDetailsActivity.class,
				new Intent().putExtra("dynamic_id", id)).setup().get();
		View root = screen.getWindow().getDecorView();
		// The detail loads asynchronously, and the title turning to the colleague's name marks the
		// data as bound, so the reads below don't see empty views.
		Backend.idleUntil(() -> "同事".equals(text(root, R.id.tv_detail_title)));
		ViewGroup today = (ViewGroup) screen.findViewById(R.id.tv_detail_content);
		ViewGroup tomorrow = (ViewGroup) screen.findViewById(R.id.tv_detail_content2);
		assertEquals("今日工作:写了方案", ((TextView) today.getChildAt(0)).getText().toString());
		// 明天继续 is the tomorrow text that Reports.write always sends.
		assertEquals("明日计划:明天继续", ((TextView) tomorrow.getChildAt(0)).getText().toString());
		assertEquals("赞 1", text(root, R.id.prise_tv));
		GridView praise = (GridView) screen.findViewById(R.id.prise_gridview);
		// The only praise comes from this phone's account, so grid cell 0 shows that account's
		// name.
		assertEquals("管理员", text(praise.getAdapter().getView(0, null, praise), R.id.tv_praise_name));

		screen.findViewById(R.id.comment_tv).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.prise_listview_ll).getVisibility());
		assertEquals("评论 2", text(root, R.id.comment_tv));
		ListView comments = ((PullToRefreshListView) screen.findViewById(R.id.prise_listview)).getRefreshableView();
		// Row 0 holds the colleague's comment, posted first, and row 1 holds this phone's.
		assertEquals("同事说", text(comments.getAdapter().getView(0, null, comments), R.id.tv_commlist_content));

		// a long press deletes one's own comment only
		Dialog before = ShadowDialog.getLatestDialog();
		// The listener is called directly with a null view. Position 0 is the colleague's comment,
		// and an unchanged latest dialog proves that no confirm opened.
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 0, 0);
		assertSame(before, ShadowDialog.getLatestDialog());
		comments.getOnItemLongClickListener().onItemLongClick(comments, null, 1, 1);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定删除本条评论?", ((TextView) confirm.findViewById(R.id.title)).getText().toString());
		confirm.findViewById(R.id.btn_ok).performClick();
		// The deletion goes to the backend; the tab label dropping to 评论 1 marks the reload.
		Backend.idleUntil(() -> "评论 1".equals(text(root, R.id.comment_tv)));
		assertEquals(1, comments.getAdapter().getCount());

		// praising here again takes the praise back
		screen.findViewById(R.id.tv_detail_tsan).performClick();
		// Praise toggles: a second praise by the same account removes it, leaving the label with
		// no count and the grid empty.
		Backend.idleUntil(() -> "赞".equals(text(root, R.id.prise_tv)));
		assertEquals(0, praise.getAdapter().getCount());
	}

	@Test
	public void aPraiseBeforeAnyGoodDetailReplyIsShown() throws Exception {
		Reports.logIn("13528280200", "13528280201");
		String id = Reports.write(Reports.colleague, "先赞", "[]");
		// lapseSession returns a session that still works, so it can be written back to
		// preferences after the detail request below has been refused.
		String session = Backend.lapseSession();
		DailyDetailsActivity screen = Robolectric.buildActivity(DailyDetailsActivity.class,
				new Intent().putExtra("dynamic_id", id)).setup().get();
		Backend.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast())); // the detail is refused
		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "sessionid", session);
		// Although the detail never loaded, the praise button must still post and show the count.
		screen.findViewById(R.id.tv_detail_tsan).performClick();
		Backend.idleUntil(() -> "赞 1".equals(text(screen.getWindow().getDecorView(), R.id.prise_tv)));
	}
}
