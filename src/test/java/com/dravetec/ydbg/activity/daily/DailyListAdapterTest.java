/*
 * Works a two-report list through its row views: the colleague's older report with one comment,
 * and this phone's newer one. It covers a blank comment, then a reply sent through
 * SendDailyCommentActivity, and deletion by long press and by the delete link. The send and
 * confirm helpers act on the newest screen or dialog, so each must come right after the click that
 * opens it. The second test rebinds laid-out rows with getView and checks their expand labels.
 */
package com.dravetec.ydbg.activity.daily;

import static com.dravetec.ydbg.activity.daily.Reports.row;
import static com.dravetec.ydbg.activity.daily.Reports.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.Backend;
import com.zalrador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A row's praise, comments and replies, and deleting one's own comment and report. */
@RunWith(RobolectricTestRunner.class)
public class DailyListAdapterTest {

	/**
	 * Builds the comment screen from the intent the row started, types the text and presses send;
	 * the caller decides what to wait for.
	 */
	private static SendDailyCommentActivity send(Intent open, String text) {
		SendDailyCommentActivity screen = Robolectric.buildActivity(SendDailyCommentActivity.class, open).setup().get();
		((EditText) screen.findViewById(R.id.ed_sendcomment)).setText(text);
		screen.findViewById(R.id.ib_sendcomment_send).performClick();
		return screen;
	}

	/**
	 * The latest dialog's title is checked before confirming, so a wrong dialog fails here instead
	 * of deleting something.
	 */
	private static void confirm(String title) {
		Dialog d = ShadowDialog.getLatestDialog();
		assertEquals(title, ((TextView) d.findViewById(R.id.title)).getText().toString());
		d.findViewById(R.id.btn_ok).performClick();
	}

	@Test
	public void aRowIsPraisedAndCommentedAndOnlyOnesOwnCommentAndReportAreDeleted() throws Exception {
		Reports.logIn("13513000400", "13513000401");
		String other = Reports.write(Reports.colleague, "同事的日报", "[]");
		Reports.answer(Reports.colleague, other, "同事评论");
		Reports.write(Reports.me(), "我的日报", "[]");
		ListView list = Reports.open("我的日报");
		DailyListActivity screen = (DailyListActivity) list.getContext();
		// Row 1 is the colleague's report, older than this phone's own at row 0.
		row(list, 1).findViewById(R.id.ll_tsan).performClick();
		Backend.idleUntil(() -> "管理员".equals(text(row(list, 1), R.id.goods_praise_tv)));

		row(list, 1).findViewById(R.id.ll_comment).performClick();
		// Whitespace-only text counts as empty: a toast appears and the screen stays open.
		SendDailyCommentActivity blank = send(shadowOf(screen).getNextStartedActivity(), "  ");
		assertEquals("请写评论", ShadowToast.getTextOfLatestToast());
		assertFalse(blank.isFinishing());
		// Tapping the first comment line opens a reply to that comment's author, carried as
		// reply_userid.
		row(list, 1).findViewById(R.id.c_ll1).performClick();
		Intent reply = shadowOf(screen).getNextStartedActivity();
		assertEquals(Reports.colleagueId, reply.getStringExtra("reply_userid"));
		SendDailyCommentActivity sent = send(reply, "收到");
		Backend.idleUntil(sent::isFinishing);
		// UpdataData reloads the list, and the comment count reaching 2 marks the reply as loaded.
		screen.UpdataData();
		Backend.idleUntil(() -> "2".equals(text(row(list, 1), R.id.tv_comment)));
		assertEquals("管理员回复同事:", text(row(list, 1), R.id.comment_name_tv2));

		// a colleague's comment gives no dialog; one's own is deleted and the rest come back
		Dialog before = ShadowDialog.getLatestDialog();
		// A long click on the colleague's comment leaves the latest dialog unchanged, so no
		// confirm opened.
		row(list, 1).findViewById(R.id.c_ll1).performLongClick();
		assertSame(before, ShadowDialog.getLatestDialog());
		row(list, 1).findViewById(R.id.c_ll2).performLongClick();
		confirm("您确定删除本条评论?");
		Backend.idleUntil(() -> "1".equals(text(row(list, 1), R.id.tv_comment)));
		assertEquals("同事评论", text(row(list, 1), R.id.comment_content_tv1));

		// The delete link is hidden on the colleague's report, while row 0, this phone's own
		// report, is deleted through it.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.del_tv).getVisibility());
		row(list, 0).findViewById(R.id.del_tv).performClick();
		confirm("您确定删除本条日报?");
		// Once this phone's report is deleted, the colleague's report moves up to row 0.
		Backend.idleUntil(() -> text(row(list, 0), R.id.tv_content).contains("同事的日报"));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void longRowsKeepBothPlansWhenReboundAndEachExpandsOnItsOwnTap() throws Exception {
		Reports.logIn("13528280500", "13528280501");
		// The doubled backslash leaves a literal backslash-n in the Java string, which the JSON
		// body turns into a newline, so each report's today text runs over four lines.
		String lines = "\\n拜访客户\\n整理记录\\n写报价";
		Reports.write(Reports.colleague, "甲" + lines, "[]");
		Reports.write(Reports.colleague, "乙" + lines, "[]");
		ListView list = Reports.open("乙");
		View first = list.getChildAt(0), second = list.getChildAt(1);
		// Passing the row's own view back as convertView returns the same view, so the checks
		// below act on a row that has been bound twice.
		assertSame(first, list.getAdapter().getView(0, first, list)); // a laid-out row bound again
		assertTrue(text(first, R.id.tv_content).endsWith("明日计划:明天继续"));

		first.findViewById(R.id.ll_develop).performClick();
		second.findViewById(R.id.ll_develop).performClick();
		assertEquals("收起", text(first, R.id.tv_develop));
		assertEquals("收起", text(second, R.id.tv_develop));
		// Expanded content has no line limit.
		assertEquals(Integer.MAX_VALUE, ((TextView) second.findViewById(R.id.tv_content)).getMaxLines());
		list.getAdapter().getView(1, first, list); // the expanded row now shows another report
		assertEquals("显示更多", text(first, R.id.tv_develop));
	}
}
