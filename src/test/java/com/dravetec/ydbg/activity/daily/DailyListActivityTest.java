/*
 * Checks the report list: paging of ten rows by pull gestures, and a row's text, pictures, praise
 * names and latest comment. It also checks opening and saving a picture, and that the shown list
 * empties when a first-page reload is refused. Rows come from Reports.row, a fresh getView call,
 * so they reflect the adapter's current data rather than the laid-out views. The drag helper fakes
 * a touch gesture and idles the main looper so the pull widget acts on it.
 */
package com.dravetec.ydbg.activity.daily;

import static com.dravetec.ydbg.activity.daily.Reports.row;
import static com.dravetec.ydbg.activity.daily.Reports.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.utils.FileUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DailyListActivityTest {

	/** A finger dragged over the view from fromY to toY. */
	private static void drag(View pull, float fromY, float toY) {
		// A down event at fromY, then move and up at toY, with x fixed at 100. Dragging from 400
		// to 100 pulls up, and 100 to 400 pulls down.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			pull.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 100, action == MotionEvent.ACTION_DOWN ? fromY : toY, 0));
		}
		// The gesture's handlers post work to the main looper, and idling runs that work before
		// the caller waits on the backend.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listShowsTenAPageWithTextsPicturesPraiseAndCommentsAndPagesOnPulls() throws Exception {
		// Seeding happens only when logIn registered the company, so a rerun against the same
		// backend does not add a second batch. The 11 plain reports plus the picture report make
		// 12, more than one page of 10.
		if (Reports.logIn("13513000100", "13513000101")) {
			for (int i = 0; i < 11; i++) {
				Reports.write(Reports.colleague, "日报" + i, "[]");
			}
			// Each picture URL is a quoted JSON string, so the four join into a JSON array for
			// picurl.
			String pic = "\"" + Backend.start().baseUrl() + "/files/ad1_small.png\"";
			String id = Reports.write(Reports.colleague, "四张图", "[" + pic + "," + pic + "," + pic + "," + pic + "]");
			Reports.answer(Reports.me(), id, null);
			Reports.answer(Reports.colleague, id, null);
			Reports.answer(Reports.colleague, id, "不错");
		}
		ListView list = Reports.open("四张图");
		View pull = (View) list.getParent();
		// The list is newest first, so the picture report is row 0 and the first page holds 10 of
		// the 12 reports.
		Backend.idleUntil(() -> list.getAdapter().getCount() == 10);
		View top = row(list, 0);
		assertEquals("同事", text(top, R.id.tv_title));
		assertEquals("今日工作: 四张图\r\n明日计划:明天继续", text(top, R.id.tv_content));
		assertEquals(4, ((GridView) top.findViewById(R.id.gridview_logtr_two)).getAdapter().getCount());
		// The two praises, this phone's account then the colleague's, are joined by a comma.
		assertEquals("管理员,同事", text(top, R.id.goods_praise_tv));
		assertEquals("同事:", text(top, R.id.comment_name_tv1));
		assertEquals("不错", text(top, R.id.comment_content_tv1));
		// Row 1 has neither praise nor comments, so its praise block is hidden.
		assertEquals(View.GONE, row(list, 1).findViewById(R.id.praise_detail_ll).getVisibility());

		// pull up: the next page; pull down: the first page again
		list.setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 400, 100);
		// Page two adds the remaining 2 reports, 12 in all, and row 11 is the oldest, 日报0.
		Backend.idleUntil(() -> list.getAdapter().getCount() == 12);
		assertEquals("今日工作: 日报0\r\n明日计划:明天继续", text(row(list, 11), R.id.tv_content));
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		drag(pull, 100, 400);
		// Pulling down at the top reloads the first page in place of the loaded rows, so the count
		// returns to 10.
		Backend.idleUntil(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void aReportPictureOpensFullSizeAndIsSaved() throws Exception {
		Reports.logIn("13513000110", "13513000111");
		String base = Backend.start().baseUrl() + "/files/";
		Reports.write(Reports.colleague, "一张图", "[\"" + base + "ad2_small.png\"]");
		ListView list = Reports.open("一张图");
		((GridView) row(list, 0).findViewById(R.id.gridview_logtr)).performItemClick(null, 0, 0);
		Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(ImagePager.class.getName(), open.getComponent().getClassName());
		ImagePager pager = Robolectric.buildActivity(ImagePager.class, open).setup().get();
		pager.findViewById(R.id.tv_image_save).performClick();
		Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		// The saved file is named after the big image URL and must decode as a bitmap.
		assertNotNull(BitmapFactory.decodeFile(FileUtil.getPicLocPath(pager) + FileUtil.getFileName(base + "ad2_big.png")));
	}

	@Test
	public void aRefusedFirstPageEmptiesTheShownList() throws Exception {
		Reports.logIn("13528280100", "13528280101");
		Reports.write(Reports.colleague, "会被清空", "[]");
		ListView list = Reports.open("会被清空");
		Backend.lapseSession();
		((DailyListActivity) list.getContext()).UpdataData();
		Backend.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getChildCount()); // no row of the dropped list stays shown
	}
}
