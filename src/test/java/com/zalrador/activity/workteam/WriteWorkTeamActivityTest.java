/*
 * Robolectric tests of publishing to the work circle from WriteWorkTeamActivity. The first test
 * follows a full round trip. The feed's publish button starts the writer, and the feed is paused
 * and stopped while the writer runs. A photo is taken through the DeviceCamera helper and kept in
 * MyApplication's photo list. Send uploads it and finishes the writer, and the restarted feed
 * shows the text with a picture whose full-size file matches the photo's bytes. The second test
 * empties one of two photos and sends twice. It checks that each failed send closes the loading
 * dialog and that the writer stays open.
 */
package com.zalrador.activity.workteam;

import static com.zalrador.activity.workteam.WorkCircle.row;
import static com.zalrador.activity.workteam.WorkCircle.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalrador.Backend;
import com.zalrador.DeviceCamera;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.TestMyApplication;
import com.zalrador.widget.pull.PullToRefreshListView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteWorkTeamActivityTest {

	@Test
	public void aTextWithAPhotoIsPublishedAndTheFeedShowsIt() throws Exception {
		WorkCircle.logIn("13800001420", "13800001421");
		ActivityController<WorkTeamActivity> feed = Robolectric.buildActivity(WorkTeamActivity.class, new Intent()).setup();
		feed.get().findViewById(R.id.rl_publish).performClick();
		// The publish button only starts an activity; the recorded intent is then used to build
		// the writer, so the writer gets the same extras.
		Intent open = shadowOf(feed.get()).getNextStartedActivity();
		assertEquals(WriteWorkTeamActivity.class.getName(), open.getComponent().getClassName());
		// Stopping the feed stands for it going to the background, so the later
		// restart().start().resume() exercises the feed's return path.
		feed.pause().stop();

		WriteWorkTeamActivity screen = Robolectric.buildActivity(WriteWorkTeamActivity.class, open).setup().get();
		((EditText) screen.findViewById(R.id.edit_text)).setText("拜访了三个客户");
		// The counter updates from the text just set; for this seven-character text it must read
		// 293.
		assertEquals("293", text(screen.getWindow().getDecorView(), R.id.max_num_tv));
		// The camera helper is installed before the grid click, so it is in place when the popup's
		// camera button is pressed.
		DeviceCamera.install();
		GridView grid = (GridView) screen.findViewById(R.id.noScrollgridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_camera).performClick();
		DeviceCamera.takePicture(screen, Color.BLUE);
		// The bytes are read before sending, because a successful send empties the photo list, as
		// checked below.
		byte[] photo = Files.readAllBytes(new File(MyApplication.getInstance().getPhotoDataList().get(0)).toPath());
		screen.findViewById(R.id.send_btn).performClick();
		// Sending is asynchronous; the writer finishing marks the upload and the publish as done.
		Backend.idleUntil(() -> screen.isFinishing());
		assertEquals("发表成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MyApplication.getInstance().getPhotoDataList().size());

		feed.restart().start().resume();
		ListView list = ((PullToRefreshListView) feed.get().findViewById(R.id.listview_logtrends)).getRefreshableView();
		Backend.idleUntil(() -> list.getAdapter().getCount() > 0
				&& "拜访了三个客户".equals(text(row(list, 0), R.id.tv_content)));
		GridView pics = (GridView) row(list, 0).findViewById(R.id.gridview_logtr);
		assertEquals(1, pics.getAdapter().getCount());
		// The feed item holds a small-picture URL; replacing small with big gives the full file,
		// which must equal the photo byte for byte.
		try (InputStream in = new URL(((String) pics.getAdapter().getItem(0)).replace("small", "big")).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
	}

	@Test
	public void aRefusedPictureClosesTheLoadingDialogAndSendingAgainDoesNotPublishTheOtherTwice() throws Exception {
		WorkCircle.logIn("13800001420", "13800001421");
		WriteWorkTeamActivity screen = Robolectric.buildActivity(WriteWorkTeamActivity.class, new Intent()).setup().get();
		DeviceCamera.install();
		GridView grid = (GridView) screen.findViewById(R.id.noScrollgridview);
		// Each pass clicks grid position i, which is the next free slot after i photos.
		for (int i = 0; i < 2; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5)); // each photo its own file name
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_camera).performClick();
			DeviceCamera.takePicture(screen, Color.BLUE);
		}
		new FileOutputStream(MyApplication.getInstance().getPhotoDataList().get(1)).close(); // an empty file: refused
		// Sending twice checks the retry path: each round must end with the refusal toast and the
		// dialog closed, and the photo that did upload must not cause a publish.
		for (int send = 0; send < 2; send++) {
			screen.findViewById(R.id.send_btn).performClick();
			TestMyApplication.quiet(); // until both uploads are answered
			assertEquals("文件内容为空", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
		}
		assertFalse(screen.isFinishing()); // nothing published
	}
}
