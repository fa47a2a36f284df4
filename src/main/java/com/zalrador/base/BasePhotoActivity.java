package com.zalrador.base;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.zalrador.R;
import com.zalrador.utils.FileUtil;
import com.zalrador.view.PopupPhotoMenuView;

import java.io.File;
import java.io.IOException;

import org.pack.utils.DeviceUtil;

/**
 * Screens with one picture (an icon, a logo): choosePic offers the camera or the gallery in the photo
 * menu, shows the picture taken or picked in the given ImageView and hands its local path to
 * updateResource, where the screen uploads it.
 */
public class BasePhotoActivity extends BaseActivity {
	private static final int TAKE_PICTURE = 0x51;
	private static final int PICK_PICTURE = 0x52;
	private PopupPhotoMenuView popupWindow;
	private ImageView target;
	private String mDstPath = "";

	/** Opens the photo menu for the picture of view; the number and the flag the callers pass change nothing here. */
	public void choosePic(ImageView view, int index, boolean flag) {
		target = view;
		hideKeyboard();
		if (popupWindow == null) {
			popupWindow = new PopupPhotoMenuView(this, R.layout.popwnd_sign_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}

	/** The picture's local path, once it is taken or picked. */
	public void updateResource(String localPath) {
	}

	private void hideWnd() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	public void onBtnCancel(View v) {
		hideWnd();
	}

	public void onBtnCamera(View v) {
		hideWnd();
		if (DeviceUtil.checkSDCard() && DeviceUtil.getAvailaleSize() != 0) {
			mDstPath = newPath();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + mDstPath));
			startActivityForResult(intent, TAKE_PICTURE);
		}
	}

	public void onBtnLocal(View v) {
		hideWnd();
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_PICTURE);
	}

	private String newPath() {
		return FileUtil.getMediaCachePath(this) + File.separator + System.currentTimeMillis() + ".jpg";
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PICK_PICTURE && data != null && data.getData() != null) {
			// The gallery's picture is copied, so the path stays good after the gallery lets go of it.
			mDstPath = newPath();
			try {
				if (!FileUtil.copy(getContentResolver().openInputStream(data.getData()), mDstPath)) {
					return;
				}
			} catch (IOException e) {
				e.printStackTrace();
				return;
			}
		} else if (requestCode != TAKE_PICTURE || !new File(mDstPath).exists()) {
			return;
		}
		try {
			target.setImageBitmap(FileUtil.revitionImageSize(mDstPath));
		} catch (IOException e) {
			e.printStackTrace();
		}
		updateResource(mDstPath);
	}
}
