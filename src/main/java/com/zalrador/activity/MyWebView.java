/*
 * A general web page screen. It loads the "URL" extra with the "TITLE" extra as its heading, and
 * sends the stored session id and the current coordinates as extra request headers. A loading
 * dialog is shown when the load starts and dismissed on each page finish. Pages can close the
 * screen through the "qdb" script object. File-input requests from the page go to the system
 * content picker, and the chosen Uri comes back through onActivityResult to the callback saved in
 * mUploadMessage.
 */
package com.zalrador.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.dialog.DialogLoading;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.Logger;
import com.zalrador.utils.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Map;

/*
 * 通用网页页面
 */
public class MyWebView extends BaseActivity {

	private Bundle bundle;
	private WebView webview;
	private TextView textView;
	
	private String mUrl = "";
	private String mTitle = "";
	/** The last address loaded with the session and location headers; its own finish loads nothing more. */
	private String mHeaderUrl;
	/**
	 * The pending file-chooser callback. It is set by openFileChooser and cleared once a result is
	 * delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Request code that links the picker launched by MyWebClient to onActivityResult.
	 */
	private final static int FILECHOOSER_RESULTCODE = 1;
	private boolean mBuserid = true;
	
	@SuppressLint("JavascriptInterface")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mywebview);
		
		bundle = this.getIntent().getExtras();
		webview = (WebView)findViewById(R.id.webView_all);
		textView = (TextView)findViewById(R.id.textview_webview_title);

		if (bundle != null) {
			mUrl = bundle.getString("URL");
			mTitle = bundle.getString("TITLE");
		}
		
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// Exposes close() to page scripts as qdb.close().
		webview.addJavascriptInterface(new JavaScriptInterface(), "qdb");
		
		webview.setWebChromeClient(new MyWebClient());
		showWebView();
		
	}
	
	 @SuppressLint("SetJavaScriptEnabled")  
	    private void showWebView() {  
	        
	 try {  
	            WebSettings webSettings = webview.getSettings();  
	            webSettings.setDefaultTextEncodingName("utf-8");  
	            webSettings.setJavaScriptEnabled(true);  
	  
	  
	            webSettings.setSupportMultipleWindows(true);  
	  
	            // 设置可以支持缩放  
	            webSettings.setSupportZoom(true);  
	            // 设置出现缩放工具  
	            webSettings.setBuiltInZoomControls(true);  
	  
	            webview.setWebViewClient(new WebViewClient()  
	            {  
	                @Override  
	                public void onPageFinished(WebView view, String url)  
	                {  
	                    super.onPageFinished(view, url);  
	    				// Every page finish dismisses the loading dialog, including finishes for
	    				// pages reached by links.
	    				DialogLoading.getInstance().dimissLoading();
	    				
	    				// Only for one fixed start address: a finished page whose URL differs from
	    				// mHeaderUrl is reloaded with the headers. For example, start page A is
	    				// loaded with headers and mHeaderUrl is A. The user opens link B, B
	    				// finishes, so mHeaderUrl becomes B and B is reloaded. When that reload
	    				// finishes, B equals mHeaderUrl and no further reload happens.
	    				if (mUrl != null && mUrl.equals("http://www.site.example/webApp/gjx.html") && !url.equals(mHeaderUrl)) {
	    					// Recorded before reloading, so the reload's own finish does not
	    					// trigger another reload.
	    					mHeaderUrl = url;
	    					Map<String, String> extraHeaders = new HashMap<String, String>();  
	    					extraHeaders.put("sessionid", SharedPreferencesUtil.readSessionid(MyWebView.this));  
	    					// Coordinates are read at each reload, so they reflect the location
	    					// when that page finished.
	    					extraHeaders.put("lng", String.valueOf(ScreenLockLocation.getInstance().getLng()));  
	    					extraHeaders.put("lat", String.valueOf(ScreenLockLocation.getInstance().getLat()));  
	    					webview.loadUrl(url, extraHeaders);  
	    				}
	                }  
	  
	            });  
	  
	            if (mUrl != null) {  
	                Map<String, String> extraHeaders = new HashMap<String, String>();  
	                extraHeaders.put("sessionid", SharedPreferencesUtil.readSessionid(this));  
	                extraHeaders.put("lng", String.valueOf(ScreenLockLocation.getInstance().getLng()));  
	                extraHeaders.put("lat", String.valueOf(ScreenLockLocation.getInstance().getLat()));  
	                webview.loadUrl(mUrl, extraHeaders);  
	                // Marks the start URL as already sent with headers, so its first finish is not
	                // reloaded.
	                mHeaderUrl = mUrl;
	                  
	                textView.setText(mTitle);
	                // The dialog is only shown when a load actually starts; onPageFinished
	                // dismisses it.
	                DialogLoading.getInstance().showLoading(context);
	            }  
	  
	        } catch (Exception e) {  
	            // Any setup failure is only printed, and the page stays unloaded.
	            e.printStackTrace();  
	        }   
	}

	public void back(View view) {
		Logger.e(TAG, "back");
		if (webview.canGoBack()) {
			webview.goBack();
			Logger.e(TAG, "webview.canGoBack()");
		}else{
			finish();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Logger.e(TAG, "onKeyDown KEYCODE_BACK");
			if (webview.canGoBack()) {
				webview.goBack();
				Logger.e(TAG, "onKeyDown webview.canGoBack()");
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	@Override  
	protected void onActivityResult(int requestCode, int resultCode,Intent intent){   
		
	  // Only handles the picker's request code while a callback is waiting.
	  if(requestCode == FILECHOOSER_RESULTCODE&&mUploadMessage!=null){   
	    Uri result = null;   
	      // A cancel, or a result with no data, passes null, which tells the WebView that no file
	      // was chosen.
	      if (intent==null || resultCode!=RESULT_OK) {      
	            // user cancelled     
	       }else{      
	            result = intent.getData();      
	       }   
	      
	   mUploadMessage.onReceiveValue(result);   
	   // Cleared so the callback is answered only once.
	   mUploadMessage = null;   
	  
	  }   
	}  
	  
	private final class JavaScriptInterface {  
	  
	    /**
	     * WebView script calls run off the UI thread, so finish is posted to the UI thread.
	     */
	    public void close() {  
	    	runOnUiThread(new Runnable() {  
	              @Override  
	              public void run() {  
	            	finish();
	              }  
	    });  
	    	
	    }  
	  
  
  }

	public class MyWebClient extends WebChromeClient{  
		/**
		 * The openFileChooser overloads are not overrides; older WebView versions call them by
		 * their signature. The one-argument form accepts images, the two-argument form accepts any
		 * type, and the three-argument form accepts images.
		 */
		public void openFileChooser(ValueCallback<Uri> uploadMsg) {      
			mUploadMessage = uploadMsg;      
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);      
			i.addCategory(Intent.CATEGORY_OPENABLE);      
			i.setType("image/*");      
			startActivityForResult(Intent.createChooser(i,"File Chooser"), FILECHOOSER_RESULTCODE);      
		}   
		
		public void openFileChooser( ValueCallback<Uri> uploadMsg, String acceptType ){      
			mUploadMessage = uploadMsg;      
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);      
			i.addCategory(Intent.CATEGORY_OPENABLE);      
			i.setType("*/*");      
			startActivityForResult(Intent.createChooser(i,"File Browser"),FILECHOOSER_RESULTCODE);      
		}  
		
		public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture){      
			mUploadMessage = uploadMsg;      
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);      
			i.addCategory(Intent.CATEGORY_OPENABLE);      
			i.setType("image/*");      
			MyWebView.this.startActivityForResult( Intent.createChooser( i, "File Chooser" ), FILECHOOSER_RESULTCODE);      
		}

		@Override
		public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
			openFileChooser(new ValueCallback<Uri>() {
				@Override
				public void onReceiveValue(Uri value) {
					filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
				}
			}, null, null);
			return true;
		}
	}
}
