/*
 * Tests MyWebView and MyHelpWebActivity on Robolectric's shadow WebView, which records loaded
 * URLs, extra headers, history and script bridges instead of rendering. Most tests load one page
 * from the stub server. Helpers reach the shadow, call a bridge method by reflection, and press
 * the title bar's back button. checkBack, shared by the back tests, seeds two history entries: the
 * first press must go back inside the page and the second must close the screen.
 */
package com.zalrador.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.dravetec.my.activity.Accounts;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.receiver.ScreenLockLocation;
import com.zalrador.utils.SharedPreferencesUtil;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MyWebViewTest {
	private static final String MOBILE = "13655506001";
	private String page;

	@Before
	public void setUp() throws Exception {
		page = Backend.start().baseUrl() + "/files/ad1.html";
	}

	private static ShadowWebView web(Activity a) {
		return shadowOf((WebView) a.findViewById(R.id.webView_all));
	}

	/** Calls a method of the object the page reaches under name, as the page's script does. */
	private static void callFromPage(Activity a, String name, String method) throws Exception {
		// getMethod finds only public methods; setAccessible lets invoke reach one even when the
		// bridge's class itself is not public.
		Object bridge = web(a).getJavascriptInterface(name);
		Method m = bridge.getClass().getMethod(method);
		m.setAccessible(true);
		m.invoke(bridge);
	}

	/** Clicks the title bar's back button. */
	private static void clickBack(Activity a) {
		ArrayList<View> found = new ArrayList<View>();
		// The back button is found by its visible text rather than an id, and the first match is
		// the one clicked.
		a.getWindow().getDecorView().findViewsWithText(found, "返回", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
	}

	/** Back steps back through the pages the user opened, then closes the screen. */
	private static void checkBack(Activity a, Runnable back) {
		// With two entries the first press must call goBack exactly once and leave the screen
		// open; the second press must finish it.
		web(a).pushEntryToHistory(a.getIntent().getStringExtra("URL"));
		web(a).pushEntryToHistory(a.getIntent().getStringExtra("URL") + "#next");
		back.run();
		assertEquals(1, web(a).getGoBackInvocations());
		assertFalse(a.isFinishing());
		back.run();
		assertTrue(a.isFinishing());
	}

	@Test
	public void pageLoadsWithSessionAndLocationHeadersAndItsCloseClosesTheScreen() throws Exception {
		// The company is registered only when the server holds no code for this number, so
		// repeated runs against one server skip it.
		if (Backend.start().lastCode(MOBILE) == null) {
			Backend.registerCompany(MOBILE, "pw1234");
		}
		assertNull(Accounts.logIn(MOBILE, "pw1234"));
		// The properties are set only around initLocationListener and the idle that runs its
		// posted work, so the recorded location is 31.23/121.47 while later tests start without
		// them.
		System.setProperty("location.lat", "31.23");
		System.setProperty("location.lng", "121.47");
		try {
			ScreenLockLocation.getInstance().initLocationListener();
			shadowOf(Looper.getMainLooper()).idle();
		} finally {
			System.clearProperty("location.lat");
			System.clearProperty("location.lng");
		}
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyWebView.class)
				.putExtra("URL", page).putExtra("TITLE", "广告");
		MyWebView view = Robolectric.buildActivity(MyWebView.class, intent).setup().get();

		assertEquals("广告", ((TextView) view.findViewById(R.id.textview_webview_title)).getText().toString());
		assertEquals(page, web(view).getLastLoadedUrl());
		// The load carries extra headers: the saved session id, plus lng and lat from the location
		// recorded above.
		Map<String, String> headers = web(view).getLastAdditionalHttpHeaders();
		assertEquals(SharedPreferencesUtil.readSessionid(view), headers.get("sessionid"));
		assertEquals("121.47", headers.get("lng"));
		assertEquals("31.23", headers.get("lat"));

		callFromPage(view, "qdb", "close");
		assertTrue(view.isFinishing());
	}

	@Test
	public void theToolPageLoadsAFollowedPageWithTheHeadersOnce() {
		String tool = "http://www.site.example/webApp/gjx.html";
		MyWebView view = Robolectric.buildActivity(MyWebView.class,
				new Intent(RuntimeEnvironment.getApplication(), MyWebView.class).putExtra("URL", tool)).setup().get();
		web(view).performSuccessfulPageLoadClientCallbacks();
		((WebView) view.findViewById(R.id.webView_all)).loadUrl(page); // a link on the tool page, loaded without headers
		// Ten main-looper tasks give a reload loop room to show: if the screen keeps reloading the
		// followed page, tasks stay queued and the looper is not idle.
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		boolean loadsOn = !shadowOf(Looper.getMainLooper()).isIdle();
		web(view).performNoPageLoadClientCallbacks(); // so that a page loading on ends here
		assertFalse("the page loads again and again", loadsOn);
		// The followed page ends up loaded one more time, now with headers attached.
		assertEquals(page, web(view).getLastLoadedUrl());
		assertNotNull(web(view).getLastAdditionalHttpHeaders());
	}

	@Test
	public void aFileFieldOpensThePickerAndGetsThePickedFile() {
		MyWebView view = Robolectric.buildActivity(MyWebView.class,
				new Intent(RuntimeEnvironment.getApplication(), MyWebView.class).putExtra("URL", page)).setup().get();
		Uri[][] picked = new Uri[1][];
		// Returning true means the screen keeps the callback; the started activity is a chooser
		// whose EXTRA_INTENT is an ACTION_GET_CONTENT request.
		assertTrue(web(view).getWebChromeClient().onShowFileChooser((WebView) view.findViewById(R.id.webView_all),
				files -> picked[0] = files, null));
		Intent chooser = shadowOf(view).getNextStartedActivity();
		Intent get = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		Uri file = Uri.parse("content://media/external/images/media/7");
		// A RESULT_OK reply with one data URI must reach the callback as an array holding exactly
		// that URI.
		shadowOf(view).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(file));
		assertArrayEquals(new Uri[] { file }, picked[0]);
	}

	@Test
	public void backGoesBackThenCloses() {
		final MyWebView view = Robolectric.buildActivity(MyWebView.class,
				new Intent(RuntimeEnvironment.getApplication(), MyWebView.class).putExtra("URL", page)).setup().get();
		checkBack(view, () -> clickBack(view));
		final MyHelpWebActivity help = Robolectric.buildActivity(MyHelpWebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyHelpWebActivity.class).putExtra("URL", page)).setup().get();
		assertEquals(page, web(help).getLastLoadedUrl());
		checkBack(help, () -> clickBack(help));
	}

	@Test
	public void helpPagesScriptGoesBackThenCloses() throws Exception {
		final MyHelpWebActivity help = Robolectric.buildActivity(MyHelpWebActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyHelpWebActivity.class).putExtra("URL", page)).setup().get();
		checkBack(help, () -> {
			try {
				// The help page's own back script goes through the jsObj bridge; the checked
				// exception is wrapped so the call fits a Runnable.
				callFromPage(help, "jsObj", "HtmlcallJava");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
	}
}
