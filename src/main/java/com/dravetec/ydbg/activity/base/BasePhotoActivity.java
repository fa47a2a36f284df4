/*
 * Base screen for forms that attach up to nine photos in a grid whose extra last cell is an "add"
 * button. Subclasses call initGridView with their GridView and a flag. Flag 0 makes the add cell
 * open the camera directly; any other flag opens a popup offering camera, local pictures or
 * cancel. Tapping an existing photo opens PhotoActivity at that index. Photo paths live in the
 * list obtained from MyApplication. The camera writes to a timestamped file whose path is kept
 * both in mDstPath and in SharedPreferences, so onActivityResult can add it even when mDstPath is
 * blank. The back key and doDestroy empty the list and call FileUtils.deleteDir.
 */
package com.dravetec.ydbg.activity.base;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.activity.workteam.FileUtils;
import com.zalrador.activity.workteam.PhotoActivity;
import com.zalrador.activity.workteam.TestPicActivity;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.utils.FileUtil;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.zalrador.view.PopupPhotoMenuView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.pack.utils.DeviceUtil;
import org.pack.utils.ScreenUtil;

public class BasePhotoActivity extends BaseActivity {

	String TAG = "BasePhotoActivity";
	GridAdapter adapter;
	private GridView gridView;
	private PopupPhotoMenuView popupWindow;
	/**
	 * Taken from MyApplication once, when the activity is constructed; the adapter, the click
	 * handler and onActivityResult all read this same reference.
	 */
	ArrayList<String> photoPath = MyApplication.getInstance()
			.getPhotoDataList();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public void initGridView(GridView gv, final int flag) {

		this.gridView = gv;
		// Leftover photos are dropped before the grid is wired, so a new form starts with only the
		// add cell.
		if (photoPath != null && photoPath.size() > 0) {
			photoPath.clear();
		}

		Init(flag);
	}

	private void Init(final int flag) {

		// A transparent selector removes the default highlight on tapped cells.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setVisibility(View.VISIBLE);
		adapter = new GridAdapter();
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				if (flag == 0) {
					// getCount is size + 1, so the position equal to size is the add cell; with
					// two photos, positions 0 and 1 are photos and 2 is add.
					if (position == photoPath.size()) {
						// The camera opens only if an SD card is present and its reported free
						// size is non-zero; otherwise the tap does nothing.
						if (DeviceUtil.checkSDCard()
								&& DeviceUtil.getAvailaleSize() != 0) {
							photo();
						}
					} else {
						Intent intent = new Intent(BasePhotoActivity.this,
								PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				} else {
					if (position == photoPath.size()) {
						showPopUpWindow(BasePhotoActivity.this.gridView);
					} else {
						Intent intent = new Intent(BasePhotoActivity.this,
								PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivity(intent);
					}
				}
			}
		});
	}

	private void showPopUpWindow(View parent) {
		hideKeyboard();
		// A new popup is built only when none exists; hideWnd nulls the field, so the next tap
		// builds a fresh one.
		if (popupWindow == null) {
			popupWindow = new PopupPhotoMenuView(this,
					R.layout.popwnd_sign_photo);
			popupWindow.setAnimationStyle(R.style.animation);
			popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
			popupWindow.setOutsideTouchable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Stretches the popup to the full screen width and height after it is shown.
			popupWindow.update(0, 0, ScreenUtil.getWidth(this),
					ScreenUtil.getHeight(this));
		}
	}

	private void hideWnd() {
		if (popupWindow != null) {
			popupWindow.dismiss();
			popupWindow = null;
		}
	}

	/**
	 * The onBtn* methods are public and take a View so the popup's buttons can call them; each
	 * closes the popup first.
	 */
	public void onBtnCancel(View v) {
		hideWnd();
	}

	public void onBtnLocal(View v) {
		hideWnd();
		Intent intent = new Intent(BasePhotoActivity.this,
				TestPicActivity.class);
		// Passes the current path list so the picker screen receives the paths already chosen.
		intent.putStringArrayListExtra(CommKey.key_data, photoPath);
		startActivity(intent);
	}

	public void onBtnCamera(View v) {
		hideWnd();
		if (DeviceUtil.checkSDCard() && DeviceUtil.getAvailaleSize() != 0) {
			photo();
		}
	}

	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		// The current millisecond time serves as the file name, so each shot gets a new jpg in the
		// media cache directory.
		String name = String.valueOf(System.currentTimeMillis());
		mDstPath = FileUtil.getMediaCachePath(BasePhotoActivity.this)
				+ File.separator + name + ".jpg";
		// Stored so that onActivityResult can recover the path from preferences when mDstPath is
		// blank.
		SharedPreferencesUtil.saveTakePhotoContent(BasePhotoActivity.this,
				mDstPath, "");
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.parse("file://" + mDstPath));
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}

	public class GridAdapter extends BaseAdapter {

		/**
		 * -1 means no cell is selected; the adapter only stores this value for callers.
		 */
		private int selectedPosition = -1;// 选中的位置

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		private boolean shape;

		public int getCount() {
			return photoPath.size() + 1;
		}

		public Object getItem(int item) {
			// The add cell has no backing path, so it yields null.
			return item == photoPath.size() ? null : photoPath.get(item);
		}

		public long getItemId(int id) {
			return id;
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// A recycled cell may be the hidden add cell of nine photos.
			holder.image.setVisibility(View.VISIBLE);
			if (position == photoPath.size()) {
				holder.image.setImageResource(R.drawable.sign_photo_img);
				// Once nine photos are listed, the add cell at position 9 is hidden, which
				// enforces the same limit as onActivityResult.
				if (position == 9) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				try {
					holder.image.setImageBitmap(FileUtil
							.revitionImageSize(photoPath.get(position)));
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			return convertView;
		}

		public class ViewHolder {
			public ImageView image;
		}
	}

	/**
	 * Request code that onActivityResult matches camera results against.
	 */
	private static final int TAKE_PICTURE = 0x000000;
	private String mDstPath = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("WriteDailyActivity---onActivityResult", "mDstPath=" + mDstPath
				+ "--requestCode=" + requestCode + "--resultCode="
				+ resultCode + "data=" + data);

		switch (requestCode) {
		case TAKE_PICTURE:
			// Results arriving when nine photos are already listed are ignored, as are cancelled
			// captures.
			if (photoPath.size() < 9) {
				if (resultCode == RESULT_OK) {
					// When mDstPath is blank, the path saved by photo() is read back from
					// preferences and the grid is refreshed at once.
					if (StringUtil.isBlank(mDstPath)) {
						mDstPath = SharedPreferencesUtil
								.getTakePhotoPath(context);
						if (!StringUtil.isBlank(mDstPath)) {
							photoPath.add(mDstPath);
							adapter.notifyDataSetChanged();
						}
					} else {
						// Here the grid is not refreshed in this method; onResume, which runs
						// after onActivityResult, calls notifyDataSetChanged.
						photoPath.add(mDstPath);
					}

				}
			}

			break;

		default:
			break;
		}
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Log.e("", "按下了退出");
		// Back clears the photos and the photo directory before closing, so leaving a form
		// discards its attachments; other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			FileUtils.deleteDir();
			doDestroy();
			finish();
			return true;
		} else {
			
			return super.onKeyDown(keyCode, event);
		}	
	}
	
	public void doDestroy() {
		// Clears the list returned by a fresh MyApplication call as well as the list held in the
		// field.
		MyApplication.getInstance().getPhotoDataList().clear();
		photoPath.clear();
		FileUtils.deleteDir();
		finish();
	}

	@Override
	protected void onRestart() {
		// Refreshes the grid when this screen comes back to the front, since the shared list may
		// have changed in another activity.
		adapter.notifyDataSetChanged();
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logger.e(TAG, "onResume()");
		adapter.notifyDataSetChanged();
	}

}
