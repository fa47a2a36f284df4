/*
 * Tests the save action of ImagePager, the full-screen picture viewer. The first test builds the
 * piclist extra from the backend's /advertising/ data and opens at position 1. It checks the title
 * counter and that the file saved under FileUtil.getPicLocPath decodes as the picture that was
 * open. The second test points at a missing file and checks that the loading dialog closes after
 * the failed download.
 */
package com.zalrador.message.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.TextView;

import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.utils.FileUtil;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ImagePagerTest {

	@Test
	public void saveStoresThePictureTheViewerOpenedOn() throws Exception {
		String adverts;
		try (InputStream in = new URL(Backend.start().baseUrl() + "/advertising/").openStream();
				Scanner s = new Scanner(in, "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// body.
			adverts = s.useDelimiter("\\A").next();
		}
		JSONArray data = new JSONObject(adverts).getJSONArray("data");
		// As the lists send it: piclist of {"filePath": big picture} and the tapped position.
		ArrayList<HashMap<String, Object>> piclist = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < data.length(); i++) {
			HashMap<String, Object> pic = new HashMap<String, Object>();
			pic.put("filePath", data.getJSONObject(i).getString("url"));
			piclist.add(pic);
		}
		Bundle bundle = new Bundle();
		bundle.putSerializable("piclist", piclist);
		// Positions are zero-based, so the viewer opens on the second picture.
		bundle.putInt("position", 1);
		ImagePager pager = Robolectric.buildActivity(ImagePager.class,
				new Intent(RuntimeEnvironment.getApplication(), ImagePager.class).putExtras(bundle)).setup().get();
		// The title is the one-based page over the count; for example, three adverts give 2/3.
		assertEquals("2/" + piclist.size(), ((TextView) pager.findViewById(R.id.textview_imagepaper_title)).getText().toString());

		pager.findViewById(R.id.tv_image_save).performClick();
		Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
		String dir = FileUtil.getPicLocPath(pager);
		assertEquals("图片已保存到" + dir, ShadowToast.getTextOfLatestToast());
		String opened = (String) piclist.get(1).get("filePath");
		// The file is stored under the name FileUtil.getFileName gives for the opened URL;
		// decoding it proves that a real image was written.
		Bitmap saved = BitmapFactory.decodeFile(dir + FileUtil.getFileName(opened));
		assertNotNull(saved);
		assertEquals(32, saved.getWidth());
	}

	@Test
	public void aPictureThatCannotBeDownloadedLeavesNoLoadingDialog() throws Exception {
		ArrayList<HashMap<String, Object>> piclist = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> pic = new HashMap<String, Object>();
		pic.put("filePath", Backend.start().baseUrl() + "/files/gone_big.png");
		piclist.add(pic);
		ImagePager pager = Robolectric.buildActivity(ImagePager.class,
				new Intent(RuntimeEnvironment.getApplication(), ImagePager.class).putExtra("piclist", piclist)).setup().get();
		pager.findViewById(R.id.tv_image_save).performClick();
		// The dialog is showing right after the click, so the wait below proves that it closes
		// rather than that it never opened.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
