/*
 * The colleague publishes a post, and the admin's feed waits until that post is row 0. The comment
 * screen is then opened twice from the same intent: blank text is refused and real text is sent.
 * Next, the colleague comments through the backend, the feed reloads, and tapping the second
 * comment line opens a reply addressed to the colleague. Finally the server's copy of the post is
 * read to check the reply ids.
 */
package com.zalrador.activity.workteam;

import static com.zalrador.activity.workteam.WorkCircle.row;
import static com.zalrador.activity.workteam.WorkCircle.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.widget.pull.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SendCommentActivityTest {

	/** Writes text on the comment screen the intent opens and sends it. */
	private static SendCommentActivity send(Intent open, String text) {
		assertEquals(SendCommentActivity.class.getName(), open.getComponent().getClassName());
		SendCommentActivity screen = Robolectric.buildActivity(SendCommentActivity.class, open).setup().get();
		((EditText) screen.findViewById(R.id.ed_sendcomment)).setText(text);
		screen.findViewById(R.id.ib_sendcomment_send).performClick();
		return screen;
	}

	@Test
	public void aBlankCommentIsRefusedACommentAndAReplyAreSent() throws Exception {
		WorkCircle.logIn("13800001440", "13800001441");
		String id = WorkCircle.post(WorkCircle.colleague, "请大家评论", "[]");
		WorkTeamActivity feed = Robolectric.buildActivity(WorkTeamActivity.class, new Intent()).setup().get();
		ListView list = ((PullToRefreshListView) feed.findViewById(R.id.listview_logtrends)).getRefreshableView();
		// Other posts may exist from earlier runs, so the wait is for the newest row to show this
		// post's text.
		Backend.idleUntil(() -> list.getAdapter().getCount() > 0 && "请大家评论".equals(text(row(list, 0), R.id.tv_content)));

		// Tapping the comment area starts the comment screen for this post.
		row(list, 0).findViewById(R.id.ll_comment).performClick();
		Intent comment = shadowOf(feed).getNextStartedActivity();
		SendCommentActivity blank = send(comment, "   ");
		assertEquals("请写评论", ShadowToast.getTextOfLatestToast());
		assertFalse(blank.isFinishing());
		SendCommentActivity sent = send(comment, "写得好");
		Backend.idleUntil(() -> sent.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());

		// The colleague's plain comment is the second one, so the count shown becomes "2".
		WorkCircle.comment(WorkCircle.colleague, id, "谢谢", null);
		feed.UpdataData();
		Backend.idleUntil(() -> "2".equals(text(row(list, 0), R.id.tv_comment)));
		// The second comment line is the colleague's, so the reply intent carries the colleague's
		// user id.
		row(list, 0).findViewById(R.id.c_ll2).performClick();
		Intent reply = shadowOf(feed).getNextStartedActivity();
		assertEquals(WorkCircle.colleagueId, reply.getStringExtra("reply_userid"));
		SendCommentActivity replied = send(reply, "不客气");
		// The hint shows the screen is in reply mode.
		assertEquals("写回复.....", ((EditText) replied.findViewById(R.id.ed_sendcomment)).getHint().toString());
		Backend.idleUntil(() -> replied.isFinishing());

		JsonArray all = WorkCircle.get(id).getAsJsonArray("comment");
		// The comments are, in order: the admin's, the colleague's, and the admin's reply at index
		// 2. A plain comment stores replyid "0", while the reply stores the colleague's id and
		// name.
		JsonObject first = all.get(0).getAsJsonObject(), last = all.get(2).getAsJsonObject();
		assertEquals("0", first.get("replyid").getAsString());
		assertEquals(WorkCircle.colleagueId, last.get("replyid").getAsString());
		assertEquals("同事", last.get("replyname").getAsString());
	}
}
