package com.dravetec.ydbg.activity.daily;

import static com.dravetec.ydbg.activity.daily.Reports.row;
import static com.dravetec.ydbg.activity.daily.Reports.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.zalrador.Backend;
import com.zalrador.DeviceCamera;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.activity.workteam.PhotoActivity;
import com.zalrador.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WriteDailyActivityTest {

	/** Takes a photo with the camera from the grid's add cell and its menu. */
	private static void takePhoto(WriteDailyActivity screen, int color) throws Exception {
		GridView grid = (GridView) screen.findViewById(R.id.noScrollgridview);
		// The add cell is the grid's last item, at index count - 1.
		int add = grid.getAdapter().getCount() - 1;
		// Tapping the add cell opens a popup menu, and its camera button starts the capture that
		// DeviceCamera.takePicture then completes with an image of the given color.
		grid.performItemClick(grid.getAdapter().getView(add, null, grid), add, add);
		shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_camera).performClick();
		DeviceCamera.takePicture(screen, color);
	}

	@Test
	public void aReportWithAPhotoIsWrittenAndTheListShowsIt() throws Exception {
		Reports.logIn("13513000200", "13513000201");
		DailyListActivity list = Robolectric.buildActivity(DailyListActivity.class, new Intent()).setup().get();
		list.findViewById(R.id.pub_btn).performClick();
		Intent open = shadowOf(list).getNextStartedActivity();

		WriteDailyActivity screen = Robolectric.buildActivity(WriteDailyActivity.class, open).setup().get();
		((EditText) screen.findViewById(R.id.edit_text)).setText("拜访了三个客户");
		((EditText) screen.findViewById(R.id.edit_text_tomorrow)).setText("整理报价");
		View root = screen.getWindow().getDecorView();
		// The counters show characters left: 7 typed characters leave 293 of 300, and 4 leave 96
		// of 100.
		assertEquals("293 96", text(root, R.id.max_num_tv) + " " + text(root, R.id.max_num_tv_tomorrow));
		DeviceCamera.install();
		takePhoto(screen, Color.GREEN);
		// The photo's bytes are read now because a successful send empties the shared photo list.
		byte[] photo = Files.readAllBytes(new File(MyApplication.getInstance().getPhotoDataList().get(0)).toPath());
		screen.findViewById(R.id.send_btn).performClick();
		Backend.idleUntil(() -> screen.isFinishing());
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals(0, MyApplication.getInstance().getPhotoDataList().size());

		ListView rows = Reports.open("拜访了三个客户");
		assertEquals("今日工作: 拜访了三个客户\r\n明日计划:整理报价", text(row(rows, 0), R.id.tv_content));
		GridView pics = (GridView) row(rows, 0).findViewById(R.id.gridview_logtr);
		// The row's item is the small image URL; swapping in big fetches the uploaded image, which
		// must match the taken photo byte for byte.
		try (InputStream in = new URL(((String) pics.getAdapter().getItem(0)).replace("small", "big")).openStream()) {
			assertArrayEquals(photo, in.readAllBytes());
		}
	}

	@Test
	public void atNinePhotosTheAddCellIsHiddenAndNoMoreAreTaken() throws Exception {
		WriteDailyActivity screen = Robolectric.buildActivity(WriteDailyActivity.class, new Intent()).setup().get();
		DeviceCamera.install();
		// Each photo gets a different red shade, so the nine images differ.
		for (int i = 0; i < 9; i++) {
			takePhoto(screen, Color.rgb(i * 20, 0, 0));
		}
		ArrayList<String> photos = MyApplication.getInstance().getPhotoDataList();
		assertEquals(9, photos.size());
		GridView grid = (GridView) screen.findViewById(R.id.noScrollgridview);
		// After nine photos, position 9 is the add cell, and its image is hidden at the cap.
		View addCell = grid.getAdapter().getView(9, null, grid);
		assertEquals(View.GONE, addCell.findViewById(R.id.item_grida_image).getVisibility());
		// Calling the camera handler directly, past the hidden cell, still adds nothing beyond
		// nine.
		screen.onBtnCamera(null);
		DeviceCamera.takePicture(screen, Color.BLUE);
		assertEquals(9, photos.size());

		// one photo removed: the grid's recycled cell shows the add cell again
		grid.performItemClick(null, 8, 8);
		Robolectric.buildActivity(PhotoActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get()
				.findViewById(R.id.tv_photo_delete).performClick();
		// addCell is passed back as convertView for position 8, now the add position, to check
		// that a recycled view is made visible again.
		assertEquals(View.VISIBLE, grid.getAdapter().getView(8, addCell, grid).findViewById(R.id.item_grida_image).getVisibility());
		screen.doDestroy();
	}

	@Test
	public void aRefusedReportAndARefusedUploadLeaveNoSpinnerAndTheReportGoesOutWithItsPhotoOnce() throws Exception {
		Reports.logIn("13528280700", "13528280701");
		WriteDailyActivity screen = Robolectric.buildActivity(WriteDailyActivity.class, new Intent()).setup().get();
		DeviceCamera.install();
		takePhoto(screen, Color.GREEN);
		screen.findViewById(R.id.send_btn).performClick(); // today's work left empty: the photo goes up, the report is refused
		Backend.idleUntil(() -> "请填写今日工作".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) screen.findViewById(R.id.edit_text)).setText("补写的日报");
		// The returned session is written back later; until then the upload is refused.
		String session = Backend.lapseSession();
		screen.findViewById(R.id.send_btn).performClick(); // the upload is refused
		Backend.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// The progress dialog opened by the send must be closed after the refusal.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "sessionid", session);
		screen.findViewById(R.id.send_btn).performClick();
		Backend.idleUntil(screen::isFinishing);
		// The newest report, fetched with limit 1 in the restored session, carries exactly one
		// picture, so the photo from the first refused send was not attached a second time.
		assertEquals(1, Backend.call("GET", "/report/?pages=0&limit=1&lat=0&lng=0", null, session)
				.getAsJsonArray("data").get(0).getAsJsonObject().getAsJsonArray("picurl").size());
	}
}
