/*
 * Exercises the settings of the home modules and the forms that add web modules and discover
 * entries, against the Backend logged in as a company admin. The test instance subscribes on
 * EventBus to the /modules/ and /discover/ reply tags and to refresh_list, recording reply bodies
 * in heard and setting refreshed, so the tests can inspect what the server returned. setUp
 * registers the instance and tearDown unregisters it. settings() builds a new screen each time,
 * which is how the tests see whether a change was saved.
 */
package com.dravetec.ydbg.dealer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.bean.FindDataInfo;
import com.dravetec.my.activity.Accounts;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalrador.Backend;
import com.zalrador.DeviceCamera;
import com.zalrador.R;
import com.zalrador.http.HttpRspObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class ModuleScreensTest {
	private static final String MOBILE = "13655516002";
	/** What the app's screens hear: the form replies (their bodies), and whether the lists were told to reload. */
	private final List<String> heard = new ArrayList<String>();
	/**
	 * Set by any refresh_list post and never reset; JUnit makes a new instance for each test, so
	 * every test starts with false.
	 */
	private boolean refreshed;

	/**
	 * The handlers are private and are found through the annotation and its tag; the HttpRspObject
	 * parameter type must match the posted event.
	 */
	@Subscriber(tag = "/modules/")
	private void onModules(HttpRspObject reply) {
		heard.add(reply.getRspBody());
	}

	@Subscriber(tag = "/discover/")
	private void onDiscover(HttpRspObject reply) {
		heard.add(reply.getRspBody());
	}

	@Subscriber(tag = "refresh_list")
	private void onRefresh(String empty) {
		refreshed = true;
	}

	@Before
	public void setUp() throws Exception {
		// A null lastCode means the number has no account yet, so the company is registered once
		// and reused.
		if (Backend.start().lastCode(MOBILE) == null) {
			Backend.registerCompany(MOBILE, "secret1");
		}
		assertNull(Accounts.logIn(MOBILE, "secret1"));
		// Registration comes before any screen is built, so no reply is missed.
		EventBus.getDefault().register(this);
		// One install covers the camera capture in the web-module test.
		DeviceCamera.install();
	}

	@After
	public void tearDown() {
		// Without this, the default bus would keep the instance and later posts would still reach
		// it.
		EventBus.getDefault().unregister(this);
	}

	private static QuickSettingActivity settings() throws Exception {
		final QuickSettingActivity s = Robolectric.buildActivity(QuickSettingActivity.class, new Intent()).setup().get();
		// hygl_rl becoming visible marks the settings as loaded.
		Backend.idleUntil(() -> s.findViewById(R.id.hygl_rl).getVisibility() == View.VISIBLE);
		return s;
	}

	private static void idleUntilLoaded() throws Exception {
		// Needs some dialog to have been shown, or getLatestDialog is null; the dialog closing
		// marks the end of the load or upload.
		Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The list's first row as shown. */
	private static View firstRow(ListView list) {
		// Idling lets the list lay out its children, so getChildAt(0) returns a shown view instead
		// of null.
		shadowOf(Looper.getMainLooper()).idle();
		return list.getChildAt(0);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static JsonObject data(String body) {
		// Reply bodies are JSON objects, and the tests read their data member.
		return JsonParser.parseString(body).getAsJsonObject();
	}

	@Test
	public void aBuiltInModuleIsHiddenAndStaysHidden() throws Exception {
		QuickSettingActivity s = settings();
		CheckBox customers = (CheckBox) s.findViewById(R.id.khgl_checkbox);
		assertTrue(customers.isChecked());
		// Unchecking saves at once behind a loading dialog, which idleUntilLoaded waits out.
		customers.performClick();
		idleUntilLoaded();
		// A freshly built screen reads the saved state: customers stay unchecked while qdgl
		// remains checked, so only the tapped module changed.
		assertFalse(((CheckBox) settings().findViewById(R.id.khgl_checkbox)).isChecked());
		assertTrue(((CheckBox) settings().findViewById(R.id.qdgl_checkbox)).isChecked());
	}

	@Test
	public void aWebModuleIsAddedEditedAndDeleted() throws Exception {
		QuickSettingActivity s = settings();
		// iv_add queues the add form, which is built from that intent.
		s.findViewById(R.id.iv_add).performClick();
		final AddMainListActivity form = Robolectric.buildActivity(AddMainListActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		((EditText) form.findViewById(R.id.et_name)).setText("报销");
		// With only a name the form asks for a picture; after the picture and the address it asks
		// for an operator, so the checks run in that order.
		form.findViewById(R.id.add_btn).performClick();
		assertEquals("请选择图片", ShadowToast.getTextOfLatestToast());
		form.findViewById(R.id.add_im).performClick();
		form.onBtnCamera(null);
		DeviceCamera.takePicture(form, Color.RED);
		// The picture step shows a loading dialog that must close before saving.
		idleUntilLoaded();
		((EditText) form.findViewById(R.id.et_net_address)).setText("pay.example.com");
		form.findViewById(R.id.add_btn).performClick();
		assertEquals("请选择操作员", ShadowToast.getTextOfLatestToast());
		// role_et opens a popup list; item 1 is picked, and the edit form later shows it as 管理员.
		form.findViewById(R.id.role_et).performClick();
		((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		form.findViewById(R.id.add_btn).performClick();
		Backend.idleUntil(() -> form.isFinishing());
		assertEquals("新建模块成功", ShadowToast.getTextOfLatestToast());
		// A successful save also posts refresh_list.
		assertTrue(refreshed);
		// the reply carries the home grid, with the new page in it
		assertTrue(data(heard.get(0)).getAsJsonArray("data").toString().contains("pay.example.com"));

		s = settings();
		ListView pages = (ListView) s.findViewById(R.id.lv_net);
		// The new module is the only web module listed.
		assertEquals(1, pages.getAdapter().getCount());
		View row = firstRow(pages);
		assertEquals("报销", text(row, R.id.tv_name));
		// m_tv shows 管, which matches the first character of the operator 管理员.
		assertEquals("管", text(row, R.id.m_tv));

		// A long press asks whether to edit; ok opens the same form filled with the module's data.
		row.findViewById(R.id.q_ll).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		final AddMainListActivity edit = Robolectric.buildActivity(AddMainListActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		assertEquals("管理员", text(edit.getWindow().getDecorView(), R.id.role_et));
		((EditText) edit.findViewById(R.id.et_name)).setText("费用报销");
		edit.findViewById(R.id.add_btn).performClick();
		// Saving the edit finishes the form, and the toast says the module was changed.
		Backend.idleUntil(() -> edit.isFinishing());
		assertEquals("修改模块成功", ShadowToast.getTextOfLatestToast());

		s = settings();
		final ListView after = (ListView) s.findViewById(R.id.lv_net);
		row = firstRow(after);
		assertEquals("费用报销", text(row, R.id.tv_name));
		row.findViewById(R.id.q_ll).performLongClick();
		// Cancelling the first dialog brings up a second one, and its ok deletes the module, as
		// the empty list then shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		// after belongs to the screen built just before, so the deletion updates that list in
		// place.
		Backend.idleUntil(() -> after.getAdapter().getCount() == 0);
	}

	@Test
	public void aDiscoverEntryIsAddedWithAGalleryPictureThenEdited() throws Exception {
		// With no FindDataInfo extra, the form creates a new entry.
		final AddListActivity form = Robolectric.buildActivity(AddListActivity.class, new Intent()).setup().get();
		((EditText) form.findViewById(R.id.et_name)).setText("行业资讯");
		form.findViewById(R.id.add_im).performClick();
		// onBtnLocal asks for a gallery pick with ACTION_GET_CONTENT; the result is simulated with
		// an 8x8 PNG written to the cache directory.
		form.onBtnLocal(null);
		Intent gallery = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "gallery.png");
		try (FileOutputStream out = new FileOutputStream(picture)) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// receiveResult hands this URI back to the form as the result of the gallery intent.
		shadowOf(form).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		idleUntilLoaded();
		((EditText) form.findViewById(R.id.et_net_address)).setText("news.example.com");
		form.findViewById(R.id.add_btn).performClick();
		Backend.idleUntil(() -> form.isFinishing());
		assertTrue(refreshed);
		JsonObject added = data(heard.get(0)).getAsJsonObject("data");
		// The stored picture URL names the small version.
		assertTrue(added.get("picurl").getAsString().contains("small"));

		// The reply's data, passed as FindDataInfo, switches the form to editing, with its fields
		// prefilled.
		FindDataInfo info = new Gson().fromJson(added, FindDataInfo.class);
		final AddListActivity edit = Robolectric.buildActivity(AddListActivity.class,
				new Intent().putExtra("FindDataInfo", info)).setup().get();
		assertEquals("news.example.com", text(edit.getWindow().getDecorView(), R.id.et_net_address));
		((EditText) edit.findViewById(R.id.et_name)).setText("行业新闻");
		edit.findViewById(R.id.add_btn).performClick();
		Backend.idleUntil(() -> edit.isFinishing());
		JsonObject edited = data(heard.get(heard.size() - 1)).getAsJsonObject("data");
		// The edit keeps the id, so the entry was updated rather than added.
		assertEquals(added.get("id"), edited.get("id"));
		assertEquals("行业新闻", edited.get("title").getAsString());
	}
}
