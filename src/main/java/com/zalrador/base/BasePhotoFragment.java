package com.zalrador.base;

import android.app.Activity;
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
 * Fragments with one picture (the face): showWnd offers the camera or the gallery in the photo menu,
 * shows the picture taken or picked in the target view and hands its local path to uploadFile.
 */
public class BasePhotoFragment extends BaseFragment {
	private static final int TAKE_PICTURE = 0x51;
	private static final int PICK_PICTURE = 0x52;
	private PopupPhotoMenuView popupWindow;
	private ImageView target;
	private String mDstPath = "";

	/** Opens the photo menu over anchor for the picture of target; type and flag change nothing here. */
	public void showWnd(View anchor, ImageView target, String type, boolean flag) {
		this.target = target;
		if (popupWindow == null) {
			popupWindow = new PopupPhotoMenuView(getActivity(), R.layout.popwnd_sign_photo);
			// the menu's buttons answer here, not in the hosting activity
			View menu = popupWindow.getContentView();
			menu.setOnClickListener(menuClick);
			menu.findViewById(R.id.btn_photo_camera).setOnClickListener(menuClick);
			menu.findViewById(R.id.btn_photo_local).setOnClickListener(menuClick);
			menu.findViewById(R.id.btn_photo_cancel).setOnClickListener(menuClick);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
		}
	}

	/** The picture's local path, once it is taken or picked. */
	protected void uploadFile(String path) {
	}

	private final View.OnClickListener menuClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onMenuClick(v);
		}
	};

	private void onMenuClick(View v) {
		popupWindow.dismiss();
		popupWindow = null;
		if (v.getId() == R.id.btn_photo_camera) {
			if (DeviceUtil.checkSDCard() && DeviceUtil.getAvailaleSize() != 0) {
				mDstPath = newPath();
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse("file://" + mDstPath));
				startActivityForResult(intent, TAKE_PICTURE);
			}
		} else if (v.getId() == R.id.btn_photo_local) {
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivityForResult(intent, PICK_PICTURE);
		}
	}

	private String newPath() {
		return FileUtil.getMediaCachePath(getActivity()) + File.separator + System.currentTimeMillis() + ".jpg";
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK) {
			return;
		}
		if (requestCode == PICK_PICTURE && data != null && data.getData() != null) {
			// the gallery's picture is copied, so the path stays good after the gallery lets go of it
			mDstPath = newPath();
			try {
				if (!FileUtil.copy(getActivity().getContentResolver().openInputStream(data.getData()), mDstPath)) {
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
		uploadFile(mDstPath);
	}
}
