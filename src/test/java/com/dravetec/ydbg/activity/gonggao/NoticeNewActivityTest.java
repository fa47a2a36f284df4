/*
 * Drives the notice-composing screen through Robolectric. The tests fill its fields, add
 * sub-notices, pick a department and publish to the backend, checking each refusal toast on the
 * way. Sub-notices are mostly added by handing the screen a ready result for the activity it
 * started, so the picker screens are skipped. The order of calls matters: an account must be
 * logged in before the screen is built, `DeviceCamera.install` must run before `picture`, and
 * `Backend.idleUntil` lets background uploads finish before anything is asserted.
 */
package com.dravetec.ydbg.activity.gonggao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.activity.addr.PhoneBooks;
import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.zalrador.Backend;
import com.zalrador.DeviceCamera;
import com.zalrador.R;
import com.zalrador.utils.SharedPreferencesUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NoticeNewActivityTest {

	/**
	 * Sets the text directly, with no key events. The id must belong to an `EditText`, or the cast
	 * throws.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Returns the latest toast of the whole test. If this click shows no toast, the caller gets
	 * whichever toast came before.
	 */
	private static String clickFor(Activity a, int id) {
		a.findViewById(id).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	/** Takes a picture with the camera for the screen's add_im. */
	private static void picture(Activity a, int color) throws Exception {
		a.findViewById(R.id.add_im).performClick();
		// The camera button is found in the application's latest popup window, so this relies on
		// the `add_im` click above having just opened that popup.
		shadowOf(a.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_photo_camera).performClick();
		DeviceCamera.takePicture(a, color);
	}

	@Test
	public void aNoticeWithLogoSubNoticesAndADepartmentIsPublished() throws Exception {
		// An admin logs in, then adds an employee under a department so the picker below has one
		// to choose. The admin logs in again before the screen is built.
		PhoneBooks.logInAdmin("13513000500", 0);
		PhoneBooks.addEmployee("王五", "13513000511", "技术部");
		PhoneBooks.logInAdmin("13513000500", 1);
		DeviceCamera.install();
		NoticeNewActivity screen = Robolectric.buildActivity(NoticeNewActivity.class, new Intent()).setup().get();
		// Saving is refused for a missing type before the title is ever checked. The next refusal,
		// at the title, shows that order.
		assertEquals("请选择公告类型", clickFor(screen, R.id.btn_save));
		screen.findViewById(R.id.type_et).performClick();
		((ListView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView))
				.performItemClick(null, 2, 2);
		assertEquals("资料", ((TextView) screen.findViewById(R.id.type_et)).getText().toString());
		assertEquals("请填写标题", clickFor(screen, R.id.btn_save));
		type(screen, R.id.et_newnotice_title, "季度资料");
		type(screen, R.id.et_newnotice_writer, "行政部");
		type(screen, R.id.et_describe, "请查阅附件");
		picture(screen, Color.RED);
		// Waits until the dialog shown while the picture is handled has closed, so the sub-notice
		// steps don't overlap that work.
		Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());

		// sub-notices: four without a picture, a fifth with one, then no more
		for (int i = 0; i < 4; i++) {
			// Each click starts an activity, and the test answers it at once with RESULT_OK. The
			// "result" array holds name, picture path and address, and an empty path means no
			// picture, the same shape `sub` builds.
			screen.findViewById(R.id.add_sub_ll).performClick();
			shadowOf(screen).receiveResult(shadowOf(screen).getNextStartedActivity(), Activity.RESULT_OK,
					new Intent().putExtra("result", new String[] {"链接" + i, "", "http://example.com/" + i}));
		}
		screen.findViewById(R.id.add_sub_ll).performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		// The fifth sub-notice goes through the real form built from the started intent, so its
		// own required-field checks and its picture are exercised.
		AddSubNoticeActivity sub = Robolectric.buildActivity(AddSubNoticeActivity.class, open).setup().get();
		assertEquals("请填写公告名称", clickFor(sub, R.id.add_btn));
		type(sub, R.id.et_name, "报名表");
		assertEquals("请填写公告网址", clickFor(sub, R.id.add_btn));
		type(sub, R.id.et_net_address, "http://example.com/form");
		picture(sub, Color.BLUE);
		sub.findViewById(R.id.add_btn).performClick();
		// The two activities are built separately, so the form's result code and intent are handed
		// to the notice screen by hand.
		shadowOf(screen).receiveResult(open, shadowOf(sub).getResultCode(), shadowOf(sub).getResultIntent());
		// Four sub-notices came before it, so the fifth slot's title shows its name.
		assertEquals("报名表", ((TextView) screen.findViewById(R.id.sub_title_tv5)).getText().toString());
		// A sixth add is refused with a toast, and no picker is opened.
		assertEquals("最多添加5个公告", clickFor(screen, R.id.add_sub_ll));

		// the department picker's choice fills the bar
		ViewGroup bar = (ViewGroup) screen.findViewById(R.id.activity_select_bottom_view);
		// The bar's last child opens the department picker.
		bar.getChildAt(bar.getChildCount() - 1).performClick();
		Intent pick = shadowOf(screen).getNextStartedActivity();
		SelectPhoneBookActivity picker = Robolectric.buildActivity(SelectPhoneBookActivity.class, pick).setup().get();
		ListView left = picker.findViewById(R.id.lv_left);
		// Ticks the checkbox of the left list's row at position 1. The check below expects that
		// row to be the department added at the start.
		left.getAdapter().getView(1, null, left).findViewById(R.id.checkbox_left).performClick();
		picker.findViewById(R.id.button_ok).performClick();
		// No result is relayed after OK here, yet the bar's first child is expected to show the
		// chosen department's name.
		assertEquals("技术部", ((TextView) bar.getChildAt(0)).getText().toString());

		screen.findViewById(R.id.btn_save).performClick();
		// Publishing ends by finishing the screen. The toast then reports one department, the one
		// picked above.
		Backend.idleUntil(screen::isFinishing);
		assertEquals("已发布给1个部门", ShadowToast.getTextOfLatestToast());
	}

	/** Adds a sub-notice as AddSubNoticeActivity answers it, with a picture file of this name, or none. */
	private static void sub(Activity a, String name, String picture) throws Exception {
		// An empty path means no picture, which is what the answer in the loop above also uses.
		String path = "";
		if (picture != null) {
			path = new File(a.getCacheDir(), picture).getPath();
			try (FileOutputStream out = new FileOutputStream(path)) {
				// Writes a real 8×8 JPEG into the cache directory, so the screen gets an existing,
				// decodable image file to upload.
				Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		a.findViewById(R.id.add_sub_ll).performClick();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putExtra("result", new String[] {name, path, "http://example.com/" + name}));
	}

	@Test
	public void refusedSavesLeaveNoSpinnerAndTheNoticeGoesOutWithTheSubNoticesLeft() throws Exception {
		PhoneBooks.logInAdmin("13528280900", 0);
		NoticeNewActivity screen = Robolectric.buildActivity(NoticeNewActivity.class, new Intent()).setup().get();
		screen.findViewById(R.id.type_et).performClick();
		((ListView) shadowOf(screen.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView))
				.performItemClick(null, 0, 0);
		// The title is only spaces. The check below refuses it only after the pictures are
		// uploaded, so the uploads run first.
		type(screen, R.id.et_newnotice_title, "  ");
		type(screen, R.id.et_newnotice_writer, "行政部");
		type(screen, R.id.et_describe, "请查阅");
		// Two sub-notices with picture files and one without, so a save has two uploads to make.
		sub(screen, "甲", "a.jpg");
		sub(screen, "乙", "b.jpg");
		sub(screen, "丙", null);

		// `lapseSession` returns the session that worked, which is kept here to restore later.
		String session = Backend.lapseSession();
		screen.findViewById(R.id.btn_save).performClick(); // both uploads are refused
		// Waits for two toasts, one per refused upload, then checks that the progress dialog has
		// been closed.
		Backend.idleUntil(() -> ShadowToast.shownToastCount() == 2);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		SharedPreferencesUtil.putString(RuntimeEnvironment.getApplication(), "sessionid", session);
		// Removes the first sub-notice, so the next save uploads only the second one's picture.
		screen.findViewById(R.id.sub_clear_ib1).performClick();
		screen.findViewById(R.id.btn_save).performClick(); // 乙's picture goes up; the blank title is refused
		Backend.idleUntil(() -> "请填写标题、作者和内容".equals(ShadowToast.getTextOfLatestToast()));
		type(screen, R.id.et_newnotice_title, "季度通知");
		screen.findViewById(R.id.btn_save).performClick();
		Backend.idleUntil(screen::isFinishing);
		// No department was picked in this test, and the toast then reports that the notice went
		// to the whole company.
		assertEquals("已发布给全公司", ShadowToast.getTextOfLatestToast());
	}
}
