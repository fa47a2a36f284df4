/*
 * Tests the list of past signs. `setUp` seeds the account once with ten dot signs, then a sign-off
 * with one photo, then a sign-in with four photos, and waits until the first page of ten rows has
 * loaded. Newest first, that page shows the sign-in, the sign-off and dots 9 down to 2. `row`
 * builds the view for a position straight from the adapter, and `drag` feeds a swipe to the
 * pull-to-refresh view to load more or reload. The last test lapses the session and checks that a
 * refused reload empties the list.
 */
package com.dravetec.ydbg.activity.qiandao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.activity.workteam.NoScrollGridView;
import com.zalrador.message.activity.BaiduMapActivity;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignListActivityTest {
	private ActivityController<SignListActivity> controller;
	private SignListActivity screen;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		SignSession.login("13800001002");
		SignSession.locate();
		// Seeds only when the account has no sign yet, so setUp running again for each test adds
		// no duplicates.
		if (SignSession.call("GET", "/sign/?pages=0&limit=1&lat=0&lng=0", null).getAsJsonArray("data").size() == 0) {
			for (int i = 0; i < 10; i++) {
				sign("打点", "第" + i + "次打点", "[]");
			}
			// Picture addresses point at the backend's files with `_small` names. The list is
			// expected to turn them into `_big` ones for the pager.
			String base = Backend.start().baseUrl() + "/files/";
			sign("签退", "", "[\"" + base + "1_small.png\"]");
			sign("签到", "早上到岗", "[\"" + base + "1_small.png\",\"" + base + "2_small.png\",\"" + base
					+ "3_small.png\",\"" + base + "4_small.png\"]");
		}
		controller = Robolectric.buildActivity(SignListActivity.class, new Intent()).setup();
		screen = controller.get();
		list = ((PullToRefreshListView) screen.findViewById(R.id.listview_signpoi)).getRefreshableView();
		// 12 signs exist, so the first page stops at 10.
		Backend.idleUntil(() -> list.getAdapter().getCount() == 10);
	}

	private static void sign(String type, String content, String pics) throws Exception {
		// The JSON is built by joining strings without escaping, so the values passed must not
		// contain quotes.
		SignSession.call("POST", "/sign/", "{\"atype\":\"" + type + "\",\"content\":\"" + content + "\",\"lng\":121.5,"
				+ "\"lat\":31.25,\"uposition\":\"人民广场\",\"gposition\":\"人民广场\",\"picurl\":" + pics + "}");
	}

	private View row(int position) {
		// Passes no view to reuse, so the adapter builds this row itself.
		return list.getAdapter().getView(position, null, list);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * One press at fromY, then ten moves at equal steps 10 ms apart, then the release at toY 120
	 * ms after the press. For example, `drag(400, 100)` moves through 370, 340, … down to 100,
	 * which is an upward swipe.
	 */
	private void drag(float fromY, float toY) {
		View pull = screen.findViewById(R.id.listview_signpoi);
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void rowsShowTypeTimePlaceNoteAndPhotosNewestFirst() {
		View on = row(0);
		assertEquals(R.drawable.sign_into_img, shadowOf(on.findViewById(R.id.iv_signlist_type).getBackground()).getCreatedFromResId());
		assertEquals("今天", text(on, R.id.tv_signlist_date));
		assertTrue(text(on, R.id.tv_creattime).matches("\\d{2}:\\d{2}"));
		assertEquals("管理员", text(on, R.id.tv_creatname));
		assertEquals("人民广场", text(on, R.id.tv_address));
		assertEquals("早上到岗", text(on, R.id.tv_content));
		// The sign-off has an empty note, so its note line is hidden. Its single photo uses
		// `gridview_logtr`, not the two-column grid.
		assertEquals(R.drawable.sign_out_img, shadowOf(row(1).findViewById(R.id.iv_signlist_type).getBackground()).getCreatedFromResId());
		assertEquals(View.GONE, row(1).findViewById(R.id.tv_content).getVisibility());
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.gridview_logtr).getVisibility());
		assertEquals(R.drawable.sign_poi_img, shadowOf(row(2).findViewById(R.id.iv_signlist_type).getBackground()).getCreatedFromResId());

		// four photos go to the two-column grid; a tap shows the big pictures from the tapped one
		NoScrollGridView four = (NoScrollGridView) on.findViewById(R.id.gridview_logtr_two);
		assertEquals(View.VISIBLE, four.getVisibility());
		assertEquals(4, four.getAdapter().getCount());
		// Taps the third photo. The pager must start at position 2 and list that photo as
		// `3_big.png`, the seeded `3_small.png` with small turned into big.
		four.performItemClick(null, 2, 2);
		Intent pager = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImagePager.class.getName(), pager.getComponent().getClassName());
		assertEquals(2, pager.getIntExtra("position", -1));
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> pics = (ArrayList<HashMap<String, Object>>) pager.getSerializableExtra("piclist");
		assertEquals(Backend.start().baseUrl() + "/files/3_big.png", pics.get(2).get("filePath"));

		// the place opens the map with a marker there
		on.findViewById(R.id.ll_sign).performClick();
		Intent where = shadowOf(screen).getNextStartedActivity();
		assertEquals(BaiduMapActivity.class.getName(), where.getComponent().getClassName());
		BaiduMapActivity map = Robolectric.buildActivity(BaiduMapActivity.class, where).setup().get();
		MarkerOptions marker = (MarkerOptions) ((MapView) map.findViewById(R.id.bmapView)).getMap().getOverlays().get(0);
		// The marker sits at the seeded coordinates, latitude 31.25 and longitude 121.5.
		assertEquals(new LatLng(31.25, 121.5), marker.getPosition());
	}

	@Test
	public void pullingUpLoadsTheNextPageAndPullingDownTheFirstAgain() throws Exception {
		// Shows the page's last row and lets layout settle, so the upward drag counts as a pull
		// for more at the end of the list.
		list.setSelection(9);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		drag(400, 100);
		Backend.idleUntil(() -> list.getAdapter().getCount() == 12);
		// Page two holds the two oldest dots, so row 10 is dot 1 and row 11 is dot 0.
		assertEquals("第1次打点", text(row(10), R.id.tv_content));

		list.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		drag(100, 400);
		// Pulling down at the top loads page one again, and the count drops back to 10.
		Backend.idleUntil(() -> list.getAdapter().getCount() == 10);
	}

	@Test
	public void aRefusedReloadOnReturnEmptiesTheShownList() throws Exception {
		Backend.lapseSession();
		// Resuming reloads the list with the lapsed session, and the server refuses it.
		controller.pause().resume();
		Backend.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, list.getChildCount());
	}
}
