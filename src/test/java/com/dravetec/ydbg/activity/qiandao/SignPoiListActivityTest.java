/*
 * Tests the list of sign points and the form that adds one. `openForm` taps the shown add text and
 * builds the form from the intent that tap started. `save` taps confirm and returns the latest
 * toast. The tests check the order of the required fields, that an added point with a photo shows
 * in the list with its details, pictures and map link, that a refused reload empties the list, and
 * that a typed address and one photo survive a refused send and a cut-off one. The last two tests
 * log in as accounts of their own, so their lists hold only their own points.
 */
package com.dravetec.ydbg.activity.qiandao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalrador.Backend;
import com.google.gson.JsonObject;
import com.zalrador.R;
import com.zalrador.message.activity.BaiduMapActivity;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.widget.pull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignPoiListActivityTest {
	private ActivityController<SignPoiListActivity> controller;
	private SignPoiListActivity screen;

	@Before
	public void setUp() throws Exception {
		SignSession.login("13800001003");
		SignSession.locate();
		controller = Robolectric.buildActivity(SignPoiListActivity.class, new Intent()).setup();
		screen = controller.get();
	}

	/** Taps "新增" and builds the form it opens. */
	private NewSignPoiActivity openForm() {
		SignSession.withText(screen, "新增").performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		return Robolectric.buildActivity(NewSignPoiActivity.class, next).setup().get();
	}

	private static void fill(NewSignPoiActivity form, int id, String value) {
		((EditText) form.findViewById(id)).setText(value);
	}

	private static String save(NewSignPoiActivity form) {
		form.findViewById(R.id.btn_sure).performClick();
		return ShadowToast.getTextOfLatestToast();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void eachFieldIsRequiredInTurn() {
		NewSignPoiActivity form = openForm();
		// The form starts with the located address. It is then set to a space, so that the address
		// check is reached after the name.
		assertEquals(SignSession.ADDRESS, ((EditText) form.findViewById(R.id.et_fragment_addre)).getText().toString());
		fill(form, R.id.et_fragment_addre, " ");
		// The fields are checked in this order: name, address, contact, phone, content. Each fill
		// moves the refusal on to the next field.
		assertEquals("请填写签到点名称", save(form));
		fill(form, R.id.et_fragment_name, "华东仓库");
		assertEquals("请填写地址", save(form));
		fill(form, R.id.et_fragment_addre, "上海市闵行区莘庄工业区");
		assertEquals("请填写联系人", save(form));
		fill(form, R.id.et_fragment_contact, "张三");
		assertEquals("请填写电话", save(form));
		fill(form, R.id.et_fragment_tel, "13700001111");
		assertEquals("请填写内容", save(form));
		assertFalse(form.isFinishing());
	}

	@Test
	public void anAddedPointWithAPhotoIsListed() throws Exception {
		// The list is paused while the form is open, so resuming it afterwards makes it load
		// again.
		controller.pause();
		final NewSignPoiActivity form = openForm();
		fill(form, R.id.et_fragment_name, "华东仓库");
		fill(form, R.id.et_fragment_contact, "张三");
		fill(form, R.id.et_fragment_tel, "13700001111");
		fill(form, R.id.et_fragment_text, "每周一送货");
		// 300 − 5 = 295, for a five-character note.
		assertEquals("295", ((TextView) form.findViewById(R.id.max_num_tv_fragment)).getText().toString());
		SignSession.takePhoto(form, (GridView) form.findViewById(R.id.gd_fragment));
		form.findViewById(R.id.btn_sure).performClick();
		Backend.idleUntil(() -> form.isFinishing());
		assertEquals("签到点\"华东仓库\"添加成功", ShadowToast.getTextOfLatestToast());

		controller.resume();
		final ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview_logtrends)).getRefreshableView();
		// Only this test saves a point for this account, so the reloaded list has one row.
		Backend.idleUntil(() -> list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("签到点名称:华东仓库", text(row, R.id.tv_signpoilist_name));
		assertEquals("今天", text(row, R.id.tv_signpoilist_date));
		// The time here has seconds, unlike the sign list's HH:MM.
		assertTrue(text(row, R.id.tv_creattime).matches("\\d{2}:\\d{2}:\\d{2}"));
		assertEquals("联系人:张三", text(row, R.id.tv_signpoilist_contact));
		// The address was left as the form filled it in, so the row shows the located address.
		assertEquals("地址:" + SignSession.ADDRESS, text(row, R.id.tv_signpoilist_address));
		assertEquals("联系电话:13700001111", text(row, R.id.tv_signpoilist_tel));
		assertEquals("每周一送货", text(row, R.id.tv_signpoilist_content));

		GridView photos = (GridView) row.findViewById(R.id.gridview_logtr);
		assertEquals(1, photos.getAdapter().getCount());
		photos.performItemClick(null, 0, 0);
		Intent pager = shadowOf(screen).getNextStartedActivity();
		assertEquals(ImagePager.class.getName(), pager.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		ArrayList<HashMap<String, Object>> pics = (ArrayList<HashMap<String, Object>>) pager.getSerializableExtra("piclist");
		// The pager gets the large version of the uploaded picture.
		assertTrue(String.valueOf(pics.get(0).get("filePath")).contains("_big."));

		row.findViewById(R.id.ll_sign).performClick();
		Intent where = shadowOf(screen).getNextStartedActivity();
		assertEquals(BaiduMapActivity.class.getName(), where.getComponent().getClassName());
		// The map intent carries the point's coordinates as doubles, equal to the location fix.
		assertEquals(Double.parseDouble(SignSession.LAT), where.getDoubleExtra("latitude", 0), 0);
		assertEquals(Double.parseDouble(SignSession.LNG), where.getDoubleExtra("longitude", 0), 0);
	}

	@Test
	public void aRefusedReloadOnReturnEmptiesTheShownList() throws Exception {
		// Its own account, so the list holds only the point posted next.
		SignSession.login("13528280300"); // a company of its own, with one point
		SignSession.call("POST", "/signpoint/", "{\"name\":\"西区仓库\",\"uposition\":\"西区\",\"linkman\":\"李四\","
				+ "\"mobileno\":\"13700002222\",\"content\":\"\",\"lng\":121.4,\"lat\":31.2,\"picurl\":[]}");
		controller.pause().resume();
		ListView list = ((PullToRefreshListView) screen.findViewById(R.id.listview_logtrends)).getRefreshableView();
		// Waits until the list shows that point, which proves it was filled before the session
		// lapses.
		Backend.idleUntil(() -> list.getChildCount() > 0 && text(list.getChildAt(0), R.id.tv_signpoilist_name).contains("西区仓库"));
		Backend.lapseSession();
		controller.pause().resume();
		Backend.idleUntil(() -> "登录已失效，请重新登录".equals(ShadowToast.getTextOfLatestToast()));
		// After the refused reload, the list shows no rows.
		assertEquals(0, list.getChildCount());
	}

	@Test
	public void aTypedAddressStaysAndARefusedOrUnsentPointGoesOutAgainWithItsPhotoOnce() throws Exception {
		SignSession.login("13528280800"); // a company of its own
		// The form is built straight from an empty intent, without going through the list.
		ActivityController<NewSignPoiActivity> c = Robolectric.buildActivity(NewSignPoiActivity.class, new Intent()).setup();
		NewSignPoiActivity form = c.get();
		fill(form, R.id.et_fragment_name, "北区仓库");
		fill(form, R.id.et_fragment_addre, "北门");
		fill(form, R.id.et_fragment_contact, "王五");
		fill(form, R.id.et_fragment_tel, "13700003333");
		fill(form, R.id.et_fragment_text, "周三送货");
		SignSession.takePhoto(form, (GridView) form.findViewById(R.id.gd_fragment));
		// The typed address must not be replaced by the location fix when the form resumes.
		c.pause().resume(); // back from the camera
		assertEquals("北门", ((EditText) form.findViewById(R.id.et_fragment_addre)).getText().toString());

		SignSession.refusedThenCutOff(form.findViewById(R.id.btn_sure));
		form.findViewById(R.id.btn_sure).performClick();
		Backend.idleUntil(form::isFinishing);
		JsonObject point = SignSession.call("GET", "/signpoint/?pages=0&limit=1&lat=0&lng=0", null)
				.getAsJsonArray("data").get(0).getAsJsonObject();
		assertEquals("北门", point.get("uposition").getAsString());
		// The form was sent three times, but the stored point holds its photo only once.
		assertEquals(1, point.getAsJsonArray("picurl").size());
	}
}
