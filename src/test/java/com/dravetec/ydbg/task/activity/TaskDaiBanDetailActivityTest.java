/*
 * Feeds TaskActivity a to-do list reply over the event bus, then follows a tap on one row to
 * TaskDaiBanDetailActivity. It checks that the detail screen shows that row's time, subject and
 * description. The list reaches the screen only through EventBus under the tag
 * "TaskActivity_daiban", so the activity is set up before the post.
 */
package com.dravetec.ydbg.task.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.config.CommKey;
import com.zalrador.http.HttpRspObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;

@RunWith(RobolectricTestRunner.class)
public class TaskDaiBanDetailActivityTest {

	/**
	 * Builds one to-do in the shape the reply's list holds it, with the keys begintime, subject
	 * and desc.
	 */
	private static HashMap<String, Object> todo(String begintime, String subject, String desc) {
		HashMap<String, Object> m = new HashMap<String, Object>();
		m.put("begintime", begintime);
		m.put("subject", subject);
		m.put("desc", desc);
		return m;
	}

	@Test
	public void aToDoRowOpensItsDetail() {
		TaskActivity task = Robolectric.buildActivity(TaskActivity.class, new Intent()).setup().get();
		ArrayList<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		list.add(todo("2024-05-06 09:00:00", "周会", "三楼会议室"));
		list.add(todo("2024-05-06 14:30:00", "拜访客户", "带上合同"));
		Map<String, Object> body = new HashMap<String, Object>();
		// The rows go under "data" in the reply body; the list then shows exactly these two.
		body.put("data", list);
		// the to-do list's reply as HttpUtilQdbEx posts it
		EventBus.getDefault().post(new HttpRspObject("0", "ok", body, null), "TaskActivity_daiban");

		ListView lv = (ListView) task.findViewById(R.id.lv_dbsx);
		assertEquals(2, lv.getAdapter().getCount());
		// The second row (index 1) is used, so the detail has to come from that row's own map and
		// not from the first.
		View row = lv.getAdapter().getView(1, null, lv);
		assertEquals("拜访客户", ((TextView) row.findViewById(R.id.tv_tasksubject)).getText().toString());
		// The click goes on the row's rl_item view rather than through the ListView's item click,
		// and it is this click that starts the detail screen.
		row.findViewById(R.id.rl_item).performClick();
		Intent detail = shadowOf(task).getNextStartedActivity();
		assertEquals(TaskDaiBanDetailActivity.class.getName(), detail.getComponent().getClassName());

		// The detail screen is built from the intent the row started, so everything it shows was
		// carried in that intent.
		TaskDaiBanDetailActivity shown = Robolectric.buildActivity(TaskDaiBanDetailActivity.class, detail).setup().get();
		assertEquals("2024-05-06 14:30:00", ((TextView) shown.findViewById(R.id.tv_addtask_time)).getText().toString());
		assertEquals("拜访客户", ((TextView) shown.findViewById(R.id.tv_addtask_title)).getText().toString());
		assertEquals("带上合同", ((TextView) shown.findViewById(R.id.tv_addtask_content)).getText().toString());
	}
}
