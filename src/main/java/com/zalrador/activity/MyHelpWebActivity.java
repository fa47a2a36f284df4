/*
 * Loads the "URL" extra into a WebView with JavaScript and zoom enabled, and keeps link clicks
 * inside that view. The on-screen back button, the hardware back key and the page's
 * "jsObj".HtmlcallJava() call all follow one rule: step back through the WebView history, or
 * finish when there is none.
 */
package com.zalrador.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zalrador.JsInterface;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;

/*
 * 个人中心 帮助页面
 */
public class MyHelpWebActivity extends BaseActivity {

	private Bundle bundle;
	private WebView webview;
	private final String TAG = "MyHelpWebActivity";

	private JsInterface JSInterface2 = new JsInterface();

	private String mUrl = "";
	private String mStrCustom = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myhelpview);

		bundle = this.getIntent().getExtras();
		webview = (WebView) findViewById(R.id.webView_all);
		// Without extras, mUrl keeps its initial value.
		if (bundle != null) {
			mUrl = bundle.getString("URL");
		}
		WebSettings webSettings = webview.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportMultipleWindows(true);

		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);

		// Page scripts reach the object returned by getHtmlObject under the name "jsObj".
		webview.addJavascriptInterface(getHtmlObject(), "jsObj");
		webview.clearCache(true);

		if (mUrl != null) {
			webview.loadUrl(mUrl);
		}

		// Loading each clicked URL in the same view and returning true keeps navigation inside
		// this WebView.
		webview.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
	}

	private Object getHtmlObject() {
		Object insertObj = new Object() {
			public String HtmlcallJava() {

				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}

				return "";
			}
		};
		return insertObj;
	}

	public void back(View view) {

		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;

		// The back key is always consumed (true is returned), whether it went back or finished.
		// All other keys go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				finish();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

}
