/*
 * Splash screen that prepares data and then routes the user. It starts a background thread that
 * makes the local database match the bundled asset. It shows the advertising image saved by an
 * earlier launch and asks the server for the current advertising list, whose first URL is stored
 * for the next launch. After 2000 ms it opens the main screen for a logged-in user, or the login
 * screen otherwise. Analytics page timing is handled manually in onResume and onPause.
 */
package com.zalrador.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.zalrador.MainActivity;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.BaseLoginUtil;
import com.zalrador.utils.FileUtil;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.utils.StringUtil;
import com.dravetec.my.activity.LoginActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Map;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

/*
 * 启动加载画面
 */
public class Welcome extends Activity {

	String TAG = "Welcome";// 输出Log用的
	private final String mPageName = "WelcomeActivity";
	private ImageView imageView;// 广告画像
	private ImageLoader imageLoader = ImageLoader.getInstance();// 图片加载器
	private DisplayImageOptions options;// 显示图片的配置

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// Images are cached in memory and on disk, scaled exactly, and a blank URI shows the
		// default drawable.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.showImageForEmptyUri(R.drawable.default_avatar).imageScaleType(ImageScaleType.EXACTLY).build();
		setContentView(R.layout.activity_welcome);
		initUmeng();
		// Runs alongside the 2000 ms timer; nothing here waits for the copy to finish before
		// navigating.
		new MyThread().start();
		slip();
		imageView = (ImageView) this.findViewById(R.id.loadingImg);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// Shows the URL saved by a previous launch; this launch's reply only updates the saved
		// value.
		if (!StringUtil.isBlank(SharedPreferencesUtil.getWelComeUrl(this))) {
			imageLoader.displayImage(SharedPreferencesUtil.getWelComeUrl(this), imageView, options);
		}

		getImageInfo();
	}

	private void getImageInfo() {
		// The "Welcome" tag routes the reply to upadateImageInfo.
		HttpUtilQdbEx.getInstance().newGetHttpReq(this, "/advertising/", new RequestParams(), "Welcome");
	}

	@Subscriber(tag = "Welcome")
	private void upadateImageInfo(HttpRspObject rspObj) {
		DialogLoading.getInstance().dimissLoading();
		String status = rspObj.getStatus();
		Logger.e(TAG, "updateServerInfo status:" + status + "   msg:" + rspObj.getErrMsg());
		// Only a "0" status with a non-empty "data" list updates anything, and only the first
		// entry's "url" is saved.
		if (status.equals("0")) {
			Map<String, Object> response = (Map<String, Object>) rspObj.getRspObj();
			if (response != null) {
				ArrayList<Map<String, Object>> imageList = (ArrayList<Map<String, Object>>) response.get("data");
				if (imageList != null && imageList.size() != 0) {
					Map<String, Object> map = imageList.get(0);
					if (map != null && map.get("url").toString() != null) {
						SharedPreferencesUtil.saveWelcomeUrl(this, map.get("url").toString());
					}
				}
			}
		}
	}

	public class MyThread extends Thread {

		@Override
		public void run() {

			try {

				String dbfile = FileUtil.getDbPath(Welcome.this) + "dywl.db";
				// Copies the asset when the local file is not valid. Otherwise it compares MD5
				// hashes and copies again on a mismatch, so a changed bundled database replaces
				// the local one.
				if (!FileUtil.isValidAttach(dbfile, false)) {
					copyDb(dbfile);
				} else {
					String localMd5 = FileUtil.getFileMD5(new FileInputStream(dbfile));
					String assetMd5 = FileUtil.getFileMD5(getAssets().open("dywl.db"));
					if (!localMd5.equals(assetMd5)) {
						copyDb(dbfile);
					}
				}
			} catch (FileNotFoundException e) {
				// Copy or hashing failures are only printed; the launch continues.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化友盟统计
	public void initUmeng() {
		MobclickAgent.setDebugMode(true);
		// Turns off automatic activity tracking, so the onPageStart and onPageEnd calls on
		// mPageName do the page counting.
		MobclickAgent.openActivityDurationTrack(false);// 禁止默认的页面统计方式
		MobclickAgent.updateOnlineConfig(this);
	}

	private void slip() {
		// The Handler belongs to the main thread, so navigation runs on the UI thread after 2000
		// ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// A logged-in user triggers server fetches of user info and the phone book, then
				// opens the main screen. Both branches call finish so Back does not return to the
				// splash screen.
				if (BaseLoginUtil.checkQdbLogin(Welcome.this)) {// 已经登录
					// 从服务器获取用户信息
					MyApplication.getInstance().getUserInfoFromServer();
					// 从服务器获取通讯录
					MyApplication.getInstance().getPhoneBookFromServer();
					Intent mainIntent = new Intent(Welcome.this, MainActivity.class);
					Welcome.this.startActivity(mainIntent);
					Welcome.this.finish();
				} else {
					Intent mainIntent = new Intent(Welcome.this, LoginActivity.class);
					Bundle bundle = new Bundle();
					mainIntent.putExtras(bundle);
					Welcome.this.startActivity(mainIntent);
					Welcome.this.finish();
				}
			}
		}, 2000);
	}

	private void copyDb(String dbfile) throws FileNotFoundException, IOException {
		InputStream is = getAssets().open("dywl.db");
		FileOutputStream fos = new FileOutputStream(dbfile);
		byte[] buffer = new byte[400000];
		int count = 0;
		// read returns -1 at end of stream, which stops the loop. Each pass writes only the bytes
		// read, up to the buffer size, and the file is overwritten from the start.
		while ((count = is.read(buffer)) > 0) {
			fos.write(buffer, 0, count);
		}
		fos.close();
		is.close();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(mPageName); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(mPageName);
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Unregisters so an advertising reply that arrives after the splash screen closes is not
		// delivered to it.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
