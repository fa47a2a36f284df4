/*
 * Lets the user pick images through ACTION_GET_CONTENT with multiple selection allowed, copies
 * each chosen image into the media cache folder and appends the copies' paths to the
 * application-wide photo list until it holds MAX entries. onCreate launches the picker once, or
 * shows a toast and finishes at once when the list is already full. onActivityResult gathers the
 * returned URIs, copies them in order and finishes whatever the result.
 */
package com.zalrador.activity.workteam;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.utils.FileUtil;

import org.pack.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Picks pictures with the device's gallery and adds copies of them (in the form photos' folder) to
 * the shared photo list, at most 9 in all; then closes.
 */
public class TestPicActivity extends Activity {
	private static final int PICK = 1;
	private static final int MAX = 9;
	private final ArrayList<String> photos = MyApplication.getInstance().getPhotoDataList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance has already launched the picker, so launching again would open a
		// second one.
		if (savedInstanceState != null) {
			return;
		}
		if (photos.size() >= MAX) {
			ToastUtil.showMessage(this, R.string.photo_max);
			finish();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
		startActivityForResult(intent, PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PICK && resultCode == RESULT_OK && data != null) {
			ArrayList<Uri> uris = new ArrayList<Uri>();
			// Several selected images come back as ClipData, which is read only from Jelly Bean
			// on; otherwise the single URI from getData is used.
			ClipData clip = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? data.getClipData() : null;
			if (clip != null) {
				for (int i = 0; i < clip.getItemCount(); i++) {
					uris.add(clip.getItemAt(i).getUri());
				}
			} else if (data.getData() != null) {
				uris.add(data.getData());
			}
			for (Uri uri : uris) {
				// The limit is checked before each copy, so with 7 photos already held and 4
				// picked, the first 2 are added and the toast shows once.
				if (photos.size() >= MAX) {
					ToastUtil.showMessage(this, R.string.photo_max);
					break;
				}
				String path = copy(uri);
				if (path != null) {
					photos.add(path);
				}
			}
		}
		finish();
	}

	/** Copies the picture into the form photos' folder; its path, or null when it cannot be read. */
	private String copy(Uri uri) {
		// The millisecond time plus the current list size keeps names apart when several copies
		// are made within the same millisecond, as in <millis>_3.jpg then <millis>_4.jpg.
		String path = FileUtil.getMediaCachePath(this) + File.separator + System.currentTimeMillis() + "_"
				+ photos.size() + ".jpg";
		try {
			return FileUtil.copy(getContentResolver().openInputStream(uri), path) ? path : null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
