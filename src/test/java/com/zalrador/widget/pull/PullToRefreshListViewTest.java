/*
 * Drives a PullToRefreshListView under Robolectric with made-up touch drags and records when its
 * refresh listener fires. setUp builds a two-row list in BOTH mode whose listener logs "down" or
 * "up" and sets the view refreshing. drag sends one down, ten moves and one up, and header reads
 * the first child's text only while it is shown. The tests check that one pull starts one refresh,
 * that a second pull adds no call until onRefreshComplete, and that a short drag or DISABLED mode
 * starts none.
 */
package com.zalrador.widget.pull;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PullToRefreshListViewTest {
	private PullToRefreshListView list;
	/**
	 * The listener calls in order, compared through toString, e.g. "[down, up]".
	 */
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new PullToRefreshListView(activity, null);
		activity.setContentView(list);
		list.getRefreshableView().setAdapter(new ArrayAdapter<String>(activity,
				android.R.layout.simple_list_item_1, new String[] { "一", "二" }));
		list.setMode(PullToRefreshBase.Mode.BOTH);
		// As the lists do: the listener asks for data and calls setRefreshing() itself.
		list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> v) {
				calls.add("down");
				v.setRefreshing();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> v) {
				calls.add("up");
				v.setRefreshing();
			}
		});
		// Runs the tasks posted to the main looper before any test begins to drag.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void drag(float fromY, float toY) {
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		// The ten moves are evenly spaced, 10 ms apart; for 100 to 400 they reach 130, 160, and so
		// on up to 400, and the up follows at 120 ms.
		for (int i = 1; i <= 10; i++) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100,
					fromY + (toY - fromY) * i / 10, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	private String header() {
		// The first child is read as the header TextView; while it is hidden, the text counts as
		// "".
		TextView header = (TextView) list.getChildAt(0);
		return header.isShown() ? header.getText().toString() : "";
	}

	@Test
	public void pullingDownAtTheTopOrUpAtTheEndRefreshesOnceUntilComplete() {
		// A 300 px pull down at the top starts one refresh and shows the refreshing text.
		drag(100, 400);
		assertEquals("[down]", calls.toString());
		assertEquals("正在刷新...", header());
		// The same pull during the refresh must not call the listener again.
		drag(100, 400);
		assertEquals("[down]", calls.toString());
		list.onRefreshComplete(false);
		assertEquals("", header());

		// A 300 px pull up at the end of the two-row list refreshes from the bottom.
		drag(400, 100);
		assertEquals("[down, up]", calls.toString());
		list.onRefreshComplete(false);
	}

	@Test
	public void aShortDragOrADisabledListDoesNotRefresh() {
		// A 10 px drag stays below what starts a refresh.
		drag(100, 110);
		// In DISABLED mode neither the pull down nor the pull up below calls the listener.
		list.setMode(PullToRefreshBase.Mode.DISABLED);
		drag(100, 400);
		drag(400, 100);
		assertEquals("[]", calls.toString());
		assertEquals("", header());
	}
}
