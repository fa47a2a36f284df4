package com.zalrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.GridView;

import com.dravetec.ydbg.activity.base.BasePhotoActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The device's side of taking a photo under Robolectric: the SD card, the media scanner and the
 * camera app. Android 11+ has the media scanner look at a camera intent's file:// target before
 * the intent leaves (for apps targeting below 30); Robolectric has no media provider, so one that
 * leaves the target as it is stands in for it.
 */
public final class DeviceCamera {
	private DeviceCamera() {
	}

	/** Mounts the SD card and installs the media scanner; call in each test that takes photos. */
	public static void install() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The camera app: answers the activity's latest camera intent with a picture at its EXTRA_OUTPUT. */
	public static void takePicture(Activity activity, int color) throws Exception {
		Bitmap picture = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		picture.eraseColor(color);
		answer(activity, picture);
	}

	/**
	 * Takes a photo through the form's grid of photos (its menu's 拍照 where the add cell opens one); empty: the
	 * camera app answers OK but leaves the file empty, which the backend refuses to take.
	 */
	public static void takePicture(BasePhotoActivity form, int grid, boolean empty) throws Exception {
		GridView photos = form.findViewById(grid);
		shadowOf(form).clearNextStartedActivities();
		photos.performItemClick(null, photos.getAdapter().getCount() - 1, 0);
		if (shadowOf(form).peekNextStartedActivity() == null) {
			form.onBtnCamera(null);
		}
		answer(form, empty ? null : Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
	}

	private static void answer(Activity activity, Bitmap picture) throws Exception {
		Intent camera = shadowOf(activity).getNextStartedActivity();
		if (camera == null || !MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.getAction())) {
			throw new AssertionError("no camera intent: " + camera);
		}
		Uri target = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		try (FileOutputStream out = new FileOutputStream(target.getPath())) {
			if (picture != null) {
				picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
			}
		}
		shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/**
	 * Sends the form (its button sure) twice with a good photo and one the camera left empty: each round the
	 * backend refuses the empty one, the loading goes, and the form stays unsent.
	 */
	public static void sendTwiceWithARefusedPhoto(BasePhotoActivity form, int grid, int sure) throws Exception {
		install();
		takePicture(form, grid, false);
		takePicture(form, grid, true);
		for (int round = 0; round < 2; round++) {
			form.findViewById(sure).performClick();
			TestMyApplication.quiet();
			assertEquals("文件内容为空", ShadowToast.getTextOfLatestToast());
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertFalse(form.isFinishing());
		}
	}

	/** Answers the scan of a file (its path in arg) with the file's own address: the intent keeps its file:// target. */
	public static class MediaScanner extends TestProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}
	}
}
