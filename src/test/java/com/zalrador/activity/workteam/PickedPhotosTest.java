/*
 * Both tests work on the application-wide photo path list, emptied before each test, and write
 * real PNG files to the media cache so the screens can decode them. The viewer test puts in two
 * paths and opens index 1. The gallery test puts in seven paths, answers the gallery request with
 * three picks, and then checks the cap at nine. It also checks that a full list closes the picker
 * without asking the gallery.
 */
package com.zalrador.activity.workteam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;

import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.config.CommKey;
import com.zalrador.utils.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The photo grid's helpers: PhotoActivity shows and removes a photo, TestPicActivity adds from the gallery. */
@RunWith(RobolectricTestRunner.class)
public class PickedPhotosTest {
	/**
	 * The list the application hands out. The screens change it directly, so the tests assert on
	 * it directly.
	 */
	private ArrayList<String> photos;

	@Before
	public void setUp() {
		photos = MyApplication.getInstance().getPhotoDataList();
		// Emptied so that every count below starts from zero.
		photos.clear();
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	private static String photoFile(String name) throws Exception {
		// Each name becomes its own file in the media cache. The absolute path is what goes into
		// the list.
		File f = new File(FileUtil.getMediaCachePath(RuntimeEnvironment.getApplication()), name);
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(png());
		}
		return f.getAbsolutePath();
	}

	@Test
	public void photoActivityShowsTheTappedPhotoAndRemovesIt() throws Exception {
		String first = photoFile("a.png");
		String second = photoFile("b.png");
		photos.add(first);
		photos.add(second);
		Activity photo = Robolectric.buildActivity(PhotoActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class).putExtra("ID", 1)).setup().get();
		assertNotNull(((ImageView) photo.findViewById(R.id.iv_photo)).getDrawable());

		photo.findViewById(R.id.tv_photo_delete).performClick();
		// Deleting removes the shown path from the shared list, leaving only the first.
		assertEquals("[" + first + "]", photos.toString());
		assertTrue(photo.isFinishing());
	}

	@Test
	public void galleryPicksAreAddedUpToNineInAll() throws Exception {
		// Seven paths already present leave room for two more of the three picks.
		for (int i = 0; i < 7; i++) {
			photos.add(photoFile(i + ".png"));
		}
		ClipData picked = null;
		for (int i = 1; i <= 3; i++) {
			// Each URI is registered with the shadow content resolver so that opening it yields
			// PNG bytes. The first URI starts the ClipData, and the others are added as items.
			Uri uri = Uri.parse("content://media/external/images/media/" + i);
			shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri,
					new ByteArrayInputStream(png()));
			if (picked == null) {
				picked = ClipData.newRawUri("", uri);
			} else {
				picked.addItem(new ClipData.Item(uri));
			}
		}
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TestPicActivity.class)
				.putStringArrayListExtra(CommKey.key_data, photos);
		Activity pick = Robolectric.buildActivity(TestPicActivity.class, open).setup().get();
		Intent gallery = shadowOf(pick).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("image/*", gallery.getType());

		Intent result = new Intent();
		result.setClipData(picked);
		shadowOf(pick).receiveResult(gallery, Activity.RESULT_OK, result);
		// 7 + 3 picks would make 10, but only two are added, giving 9. The toast reports the cap.
		// Index 8 is the last file copied in, and its length equals the PNG's.
		assertEquals(9, photos.size());
		assertEquals(png().length, new File(photos.get(8)).length());
		assertEquals("最多只能选择9张图片", ShadowToast.getTextOfLatestToast());
		assertTrue(pick.isFinishing());

		// The list passed in now holds nine paths, so this picker finishes without starting the
		// gallery.
		Activity full = Robolectric.buildActivity(TestPicActivity.class, open).setup().get();
		assertEquals(null, shadowOf(full).getNextStartedActivity());
		assertTrue(full.isFinishing());
	}
}
