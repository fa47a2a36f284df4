/*
 * Checks the details screen, which is opened with "dynamic_id". In the first test the colleague
 * posts two pictures, the admin praises and the colleague comments. It then checks the header, the
 * praise and comment tabs, the picture pager intent, the author's card intent, and that praising
 * again takes the admin's praise back. The second test opens the screen with the backend cut off
 * so loading fails, restores the backend, and then praises. Both tests use the same two accounts
 * and each writes a new post of its own.
 */
package com.zalrador.activity.workteam;

import static com.zalrador.activity.workteam.WorkCircle.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.ydbg.activity.FriendsDetailActivity;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.config.CommKey;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WorkTeamDetailsActivityTest {

	@Test
	public void detailsShowTextPicturesPraiseAndCommentsAndOpenPicturesAndTheCard() throws Exception {
		WorkCircle.logIn("13800001450", "13800001451");
		String base = Backend.start().baseUrl() + "/files/";
		String id = WorkCircle.post(WorkCircle.colleague, "今天的详情", "[\"" + base + "7_small.png\",\"" + base + "8_small.png\"]");
		WorkCircle.praise(WorkCircle.me(), id);
		WorkCircle.comment(WorkCircle.colleague, id, "第一条", null);

		WorkTeamDetailsActivity screen = Robolectric.buildActivity(WorkTeamDetailsActivity.class,
				new Intent().putExtra("dynamic_id", id)).setup().get();
		View root = screen.getWindow().getDecorView();
		// The author's name in the title shows the details have loaded.
		Backend.idleUntil(() -> "同事".equals(text(root, R.id.tv_detail_title)));
		ViewGroup content = (ViewGroup) screen.findViewById(R.id.tv_detail_content);
		// The content view is a container whose first child holds the text.
		assertEquals("今天的详情", ((TextView) content.getChildAt(0)).getText().toString());

		// praise tab: the avatars and names of who praised
		assertEquals("赞 1", text(root, R.id.prise_tv));
		// The admin is the one praiser, so the grid's first cell carries the admin's name.
		GridView praise = (GridView) screen.findViewById(R.id.prise_gridview);
		assertEquals("管理员", text(praise.getAdapter().getView(0, null, praise), R.id.tv_praise_name));

		// comment tab
		screen.findViewById(R.id.comment_tv).performClick();
		// After switching to the comment tab, the comment list container is visible and its first
		// row is the colleague's comment.
		assertEquals(View.VISIBLE, screen.findViewById(R.id.prise_listview_ll).getVisibility());
		ListView comments = ((PullToRefreshListView) screen.findViewById(R.id.prise_listview)).getRefreshableView();
		View first = comments.getAdapter().getView(0, null, comments);
		assertEquals("同事", text(first, R.id.tv_commitem));
		assertEquals("第一条", text(first, R.id.tv_commlist_content));

		// a picture opens full size, from the tapped one
		GridView pictures = (GridView) screen.findViewById(R.id.gridview_detail_logtr);
		// Taps the second picture: position 1, with a null view. The pager gets that position and
		// every picture's path.
		pictures.performItemClick(null, 1, 1);
		Intent pager = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImagePager.class.getName(), pager.getComponent().getClassName());
		assertEquals(1, pager.getIntExtra("position", -1));
		// The extra comes back as a Serializable, so casting to the generic list is unchecked.
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> pics = (ArrayList<HashMap<String, Object>>) pager.getSerializableExtra("piclist");
		assertEquals(base + "8_big.png", pics.get(1).get("filePath"));

		// the author's avatar opens the colleague's card
		screen.findViewById(R.id.iv_detail_avatar).performClick();
		Intent card = shadowOf(screen).getNextStartedActivity();
		assertEquals(FriendsDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(WorkCircle.colleagueId, card.getStringExtra(CommKey.key_userid));

		// praising here again takes the praise back
		screen.findViewById(R.id.tv_detail_tsan).performClick();
		// The admin had already praised, so the tap removes the praise. The tab loses its count,
		// the button reads "点赞" again, and the praise grid empties.
		Backend.idleUntil(() -> "赞".equals(text(root, R.id.prise_tv)));
		assertEquals("点赞", text(root, R.id.tv_detail_tsan));
		assertEquals(0, praise.getAdapter().getCount());
	}

	@Test
	public void praiseWhenTheDetailsCouldNotBeLoadedShowsThePraise() throws Exception {
		// Same two accounts as the test above, so the company already exists if that test ran
		// first.
		WorkCircle.logIn("13800001450", "13800001451");
		String id = WorkCircle.post(WorkCircle.colleague, "没打开的详情", "[]");
		// The backend is cut before the screen opens so its first load fails. The finally block
		// restarts the backend even if the wait fails.
		Backend.cutOff();
		WorkTeamDetailsActivity screen;
		try {
			screen = Robolectric.buildActivity(WorkTeamDetailsActivity.class, new Intent().putExtra("dynamic_id", id)).setup().get();
			Backend.idleUntil(() -> "连接服务器失败".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			Backend.start();
		}
		View root = screen.getWindow().getDecorView();
		// Praising after the backend is back updates both the tab ("赞 1") and the button's count
		// ("1"), even though the details never loaded.
		screen.findViewById(R.id.tv_detail_tsan).performClick();
		Backend.idleUntil(() -> "赞 1".equals(text(root, R.id.prise_tv)));
		assertEquals("1", text(root, R.id.tv_detail_tsan));
	}
}
