/*
 * Full-screen image viewer that pages through a list of pictures and saves the one on show to the
 * device's picture folder. onCreate takes the list and the start position from the intent; each
 * entry is a map whose filePath key holds the image address. It hands the list to the inner
 * adapter, which builds one zoomable page per entry and loads it through the image loader. A
 * page-change listener keeps the n/total title and currentUrl in step with the visible page. The
 * save button passes currentUrl to savePic, which copies local files directly and downloads remote
 * ones first.
 */
package com.zalrador.message.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatConfig;
import com.easemob.cloud.CloudOperationCallback;
import com.easemob.cloud.HttpFileManager;
import com.easemob.util.ImageUtils;
import com.easemob.util.PathUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.utils.FileUtil;
import com.zalrador.utils.Logger;
import com.zalrador.view.FixedViewPager;
import com.zalrador.widget.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 图片查看器
 *
 */
public class ImagePager extends BaseActivity {
	private ArrayList<Map<String,Object>> list;
	private FixedViewPager pager;
	private TextView textView;
	private Bundle bundle;
	private DisplayImageOptions options;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	int pagerPosition = 0;
	private String TAG = "ImagePager";
	/**
	 * The picture on show: the opened one, then each one swiped to.
	 */
	private String currentUrl="";
	@SuppressWarnings({ "unchecked" })
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.image_pager);
		bundle = getIntent().getExtras();
		
		textView = (TextView) findViewById(R.id.textview_imagepaper_title);
		// Caches decoded images in memory and on disk and applies EXIF orientation, so pages that
		// are revisited can be served from cache.
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
		pager = (FixedViewPager) findViewById(R.id.image_pager);
		if (bundle != null) {
			list = (ArrayList<Map<String,Object>>) bundle.getSerializable("piclist");
			pagerPosition = bundle.getInt("position", 0);
			// With a null or empty list no adapter is set, and the title and currentUrl keep their
			// defaults.
			if(list!=null&&list.size()!=0){
				ImagePagerAdapter itemAdapter = new ImagePagerAdapter(list);
				pager.setAdapter(itemAdapter);
				pager.setCurrentItem(pagerPosition);
				// String.valueOf turns a missing filePath into the text null rather than throwing.
				currentUrl=String.valueOf(list.get(pagerPosition).get("filePath"));
				// Position is zero-based, so starting at position 2 of a 5-item list shows 3/5.
				textView.setText((pagerPosition+1)+"/"+list.size());
			}
		}

		
		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				textView.setText((position+1)+"/"+list.size());
				// Tracks the visible page so that saving always targets the picture on screen.
				currentUrl=String.valueOf(list.get(position).get("filePath"));
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
		// Returning false leaves every touch unconsumed, so the pager's own handling is unchanged.
		pager.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				return false;
			}
		});
	}
	public void back(View v){
		
		finish();
	}
	
	public void onSave(View v){
		// No share secret is passed from here, so a download goes out without the share-secret
		// header.
		savePic(currentUrl,"");
		
	}
	
	/**
	 * 保存图片
	 * @param url 图片地址
	 * @param secret 下载时附带的share-secret
	 */
	private void savePic(String url,String secret) {
		if(url.contains("file://")){
			String fileName=FileUtil.getFileName(url);
			// The check uses contains, not endsWith: a name like photo gets .jpg appended, while
			// a.png.bak already contains .png and is kept as it is.
			if(!fileName.contains(".jpg")&&!fileName.contains(".png"))
				fileName+=".jpg";
			FileUtil.copy(url.substring(7), FileUtil.getPicLocPath(context)+fileName);
			Toast.makeText(getApplicationContext(), "图片已保存到"+FileUtil.getPicLocPath(context), Toast.LENGTH_LONG).show();
		}else{
			Map<String,String> maps = new HashMap<String, String>();
			if(!TextUtils.isEmpty(secret)){
				maps.put("share-secret", secret);
			}
			downloadImage(url, maps);
		}
		
	}
	
	/**
	 * Where the current download is written; it is set before the download starts and read by that
	 * download's success and error callbacks.
	 */
	private String localFilePath;
	
	/**
	 * 下载图片
	 * 
	 * @param remoteFilePath
	 * @param headers
	 */
	private void downloadImage(final String remoteFilePath, final Map<String, String> headers) {
		// This loading dialog is dismissed in onError, or in onSuccess once the scaled bitmap has
		// been written.
		DialogLoading.getInstance().showLoading(this);
		localFilePath = getLocalFilePath(remoteFilePath);

		CloudOperationCallback callback = new CloudOperationCallback() {
			public void onSuccess(String resultMsg) {

				// The download runs on a worker thread, so reading the window metrics, writing the
				// file and showing toasts are moved to the UI thread.
				ImagePager.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						DisplayMetrics metrics = new DisplayMetrics();
						getWindowManager().getDefaultDisplay().getMetrics(metrics);
						int screenWidth = metrics.widthPixels;
						int screenHeight = metrics.heightPixels;

						// 缩放图片
						Bitmap bitmap = ImageUtils.decodeScaleImage(localFilePath, screenWidth, screenHeight);
						if (bitmap != null){
							String fileName=FileUtil.getFileName(remoteFilePath);
							if(!fileName.contains(".png")&&!fileName.contains(".jpg"))
								fileName+=".jpg";
							FileUtil.getPhoto(bitmap, FileUtil.getPicLocPath(context)+fileName);
							DialogLoading.getInstance().dimissLoading();
							Toast.makeText(context,"图片已保存到"+FileUtil.getPicLocPath(context), Toast.LENGTH_LONG).show();
						}
					}
				});

			}

			public void onError(String msg) {
				Logger.e(TAG, "offline file transfer error:" + msg);
				DialogLoading.getInstance().dimissLoading();
				// Removes whatever was written at the target path, so a failed transfer leaves no
				// file behind.
				File file = new File(localFilePath);
				if (file.exists()&& file.isFile()) {
					file.delete();
				}
			}

			@Override
			public void onProgress(int progress) {
				Logger.d(TAG, "Progress: " + progress);
			}
		};

		final HttpFileManager httpFileMgr = new HttpFileManager(this,EMChatConfig.getInstance().getStorageUrl());

			 // The download is started on a separate thread so the UI thread is not held while it
			 // runs.
			 new Thread(new Runnable() { public void run() {

				 	httpFileMgr.downloadFile(remoteFilePath, localFilePath,
				 	headers, callback); } }).start();
	}
	/**
	 * 获取本地图片地址
	 * @param remoteUrl
	 * @return
	 */
	public String getLocalFilePath(String remoteUrl){
		String localFilePath;
		// Keeps only the last path segment: a remote address chatfiles/abc maps to abc inside the
		// chat library's image folder, and an address with no slash is used whole.
		if (remoteUrl.contains("/")) {
			localFilePath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);

		} else {
			localFilePath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl;
		}
		return localFilePath;
	}

	/**
	 * Builds pages on demand for the ViewPager. Each page is a frame holding a spinner and a
	 * zoomable image; it is added to the pager at index 0 and returned as its own key, which
	 * isViewFromObject compares against and destroyItem removes.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private ArrayList<Map<String,Object>> list;
		private LayoutInflater inflater;

		public ImagePagerAdapter(ArrayList<Map<String,Object>> list) {
			this.list = list;
			inflater = getLayoutInflater();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object instantiateItem(View view, int position) {
			FrameLayout imageLayout = (FrameLayout) inflater.inflate(R.layout.pager_image_item, null);
			final ProgressBar spinner = (ProgressBar) imageLayout.findViewById(R.id.loading);
			final PhotoView imageView = (PhotoView) imageLayout.findViewById(R.id.imageview_pager);
			String url=(String) list.get(position).get("filePath");
			String s=(String) list.get(position).get("secret");
			// The spinner shows while the image loads and hides on failure or completion; a
			// cancelled load leaves it as it was.
			imageLoader.displayImage(url, imageView, options, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String arg0, View arg1) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String arg0, View arg1) {

				}
			});

			((ViewPager) view).addView(imageLayout, 0);
			return imageLayout;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view.equals(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			// Returning null means no adapter state is saved; pages are rebuilt from the list.
			return null;
		}

		@Override
		public void startUpdate(View container) {
		}
	}
}
