/*
 * Drives the customer screens of the dealer module under Robolectric against the Backend helper,
 * which setUp logs into as a company admin, registering that company on the first run. Static
 * helpers open a customer list for a type extra, find a row by its 名称： title, follow the next
 * started intent into the screen it names, and add a customer with a camera photo through the 新建
 * form. Each test chains these helpers so that it starts from a list that holds a fresh customer.
 * The tests then cover listing by type, details and their full-size pictures, visits with praise
 * and comments, refused photos, the redirect when logged out, and a missing network.
 */
package com.dravetec.ydbg.dealer.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.my.activity.Accounts;
import com.dravetec.my.activity.LoginActivity;
import com.zalrador.Backend;
import com.zalrador.DeviceCamera;
import com.zalrador.MyApplication;
import com.zalrador.R;
import com.zalrador.config.CommKey;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.dravetec.ydbg.activity.daily.SendDailyCommentActivity;

import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerScreensTest {
	/**
	 * This class logs in with its own number, so the customers its tests add all belong to one
	 * company that is reused across runs.
	 */
	private static final String MOBILE = "13655516001";

	@Before
	public void setUp() throws Exception {
		// A null lastCode is taken to mean that the number has no account yet, so registration
		// happens once and later runs only log in.
		if (Backend.start().lastCode(MOBILE) == null) {
			Backend.registerCompany(MOBILE, "secret1");
		}
		// The test expects logIn to return null on success; any non-null result fails setUp before
		// a test runs.
		assertNull(Accounts.logIn(MOBILE, "secret1"));
		// Clears intents left over from earlier steps, so that getNextStartedActivity in a test
		// sees only the starts that test caused.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		// The new-customer form prefills its address from this field, as the first test checks.
		MyApplication.getInstance().m_address = "上海市黄浦区人民大道200号";
	}

	/** The customer list of a home tile's type, once its rows are in. */
	static ActivityController<DealerManageActivity> customers(String type) throws Exception {
		// The type travels in CommKey.key_data and decides both the title and which customers the
		// list holds; type_khgl, for example, gives the title 客户管理.
		ActivityController<DealerManageActivity> c = Robolectric.buildActivity(DealerManageActivity.class,
				new Intent().putExtra(CommKey.key_data, type)).setup();
		// A visible new button is the sign that the load succeeded;
		// aLoggedOutListGoesBackToTheLogin relies on the button staying hidden when the load is
		// refused.
		Backend.idleUntil(() -> c.get().findViewById(R.id.btn_new).getVisibility() == View.VISIBLE);
		return c;
	}

	/** The row of the list whose title is 名称：name (null before the list is there). */
	static View row(Activity a, String name) {
		// Returning null here instead of throwing lets callers poll this method inside idleUntil
		// conditions before the layout exists.
		if (a.findViewById(R.id.listview) == null) {
			return null;
		}
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.listview)).getRefreshableView();
		// Each row is bound fresh with no recycled view, so the search also finds rows that are
		// off screen. For the name 东方商贸, the title compared is 名称：东方商贸.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View v = list.getAdapter().getView(i, null, list);
			if (("名称：" + name).equals(text(v, R.id.title_tv))) {
				return v;
			}
		}
		return null;
	}

	static String text(View root, int id) {
		// Throws if the id is missing under root or is not a TextView.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static <T extends Activity> T open(Activity from, Class<T> screen) {
		// Consumes the queued intent, so a second call for the same start gets null and fails on
		// getComponent.
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		// The screen is built from the real intent, so it receives the extras its caller set.
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/** Adds a customer of the list's type with a camera photo through 新建; the list shows it after. */
	static void newCustomer(ActivityController<DealerManageActivity> list, String name) throws Exception {
		// Tapping 新建 only queues the start; open then builds the form from the queued intent.
		list.get().findViewById(R.id.btn_new).performClick();
		final NewCustomerActivity form = open(list.get(), NewCustomerActivity.class);
		((EditText) form.findViewById(R.id.et_fragment_name)).setText(name);
		((EditText) form.findViewById(R.id.et_fragment_tel)).setText("021-12345678");
		GridView grid = (GridView) form.findViewById(R.id.gd_fragment);
		// The fake camera is installed before the cell tap and the capture that use it.
		DeviceCamera.install();
		// The first grid cell leads to the photo choice, onBtnCamera picks the camera, and
		// takePicture delivers a blue image as the result.
		grid.performItemClick(null, 0, 0);
		form.onBtnCamera(null);
		DeviceCamera.takePicture(form, Color.BLUE);
		form.findViewById(R.id.btn_sure).performClick();
		// Saving completes asynchronously; the form finishing marks that the save is done, and
		// only then is the toast checked.
		Backend.idleUntil(() -> form.isFinishing());
		assertEquals("新建客户成功", ShadowToast.getTextOfLatestToast());
		// Pause and resume make the list reload, so the new row appears without rebuilding the
		// activity.
		list.pause().resume();
		Backend.idleUntil(() -> row(list.get(), name) != null);
	}

	@Test
	public void aNewCustomerIsListedUnderItsTypeOnly() throws Exception {
		ActivityController<DealerManageActivity> list = customers("type_khgl");
		// The title of a type_khgl list is 客户管理.
		assertEquals("客户管理", text(list.get().getWindow().getDecorView(), R.id.tv_title));
		list.get().findViewById(R.id.btn_new).performClick();
		NewCustomerActivity form = open(list.get(), NewCustomerActivity.class);
		// The form's type field follows the list type: 客户 for type_khgl.
		assertEquals("客户", text(form.getWindow().getDecorView(), R.id.type_et));
		assertEquals("上海市黄浦区人民大道200号", text(form.getWindow().getDecorView(), R.id.et_fragment_addre));
		// An empty name is refused with a toast and the form stays open.
		form.findViewById(R.id.btn_sure).performClick();
		assertEquals("请填写客户名称", ShadowToast.getTextOfLatestToast());

		newCustomer(list, "东方商贸");
		View row = row(list.get(), "东方商贸");
		assertEquals("新建人：管理员", text(row, R.id.create_name_tv));
		assertEquals("地址：上海市黄浦区人民大道200号", text(row, R.id.add_tv));
		// A type_wdgl list does not show the type_khgl customer, so each list is filtered by its
		// type.
		assertNull(row(customers("type_wdgl").get(), "东方商贸"));
	}

	@Test
	public void detailsShowTheCustomerAndItsPictureFullSize() throws Exception {
		ActivityController<DealerManageActivity> list = customers("type_jxsgl");
		newCustomer(list, "华东经销");
		// The avatar cell on the row opens the customer details.
		row(list.get(), "华东经销").findViewById(R.id.vis_avar).performClick();
		final CustomerDetailActivity detail = open(list.get(), CustomerDetailActivity.class);
		final GridView pictures = (GridView) detail.findViewById(R.id.gd_fragment);
		// Pictures arrive asynchronously; a count of one is the single photo that newCustomer
		// took.
		Backend.idleUntil(() -> pictures.getAdapter().getCount() == 1);
		View page = detail.getWindow().getDecorView();
		assertEquals("华东经销", text(page, R.id.et_fragment_name));
		// A customer created from a type_jxsgl list shows the type 经销商.
		assertEquals("经销商", text(page, R.id.type_et));
		assertEquals("021-12345678", text(page, R.id.et_fragment_tel));
		// This customer's details keep the content field hidden.
		assertEquals(View.GONE, detail.findViewById(R.id.et_fragment_text).getVisibility());

		pictures.performItemClick(null, 0, 0);
		Intent pager = shadowOf(detail).getNextStartedActivity();
		assertEquals(ImagePager.class.getName(), pager.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<HashMap<String, Object>> pics = (List<HashMap<String, Object>>) pager.getSerializableExtra("piclist");
		// The pager receives the _big.jpg path, the full-size file, rather than a thumbnail.
		assertTrue(pics.get(0).get("filePath").toString().endsWith("_big.jpg"));
	}

	@Test
	public void aVisitNeedsReasonAndAddressThenIsListedPraisedAndCommented() throws Exception {
		ActivityController<DealerManageActivity> list = customers("type_wdgl");
		newCustomer(list, "浦东网点");
		// the visits tile lists the customers of every type
		final DealerVisitActivity all = Robolectric.buildActivity(DealerVisitActivity.class, new Intent()).setup().get();
		// The visits screen, opened with no type extra, loads on its own, and it must list the
		// type_wdgl customer too.
		Backend.idleUntil(() -> row(all, "浦东网点") != null);
		// vis_btn on a row starts a new-visit form for that customer, whose name appears in the
		// form title.
		row(all, "浦东网点").findViewById(R.id.vis_btn).performClick();
		final NewVisitActivity form = open(all, NewVisitActivity.class);
		assertEquals("浦东网点", text(form.getWindow().getDecorView(), R.id.title_tv));
		// The reason is checked first and the address second; an address of a single space is
		// refused as well, so blank input counts as empty.
		form.findViewById(R.id.btn_sure).performClick();
		assertEquals("请填写事由", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_fragment_name)).setText("回访");
		((EditText) form.findViewById(R.id.et_fragment_addre)).setText(" ");
		form.findViewById(R.id.btn_sure).performClick();
		assertEquals("请填写地址", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_fragment_addre)).setText("浦东新区");
		((EditText) form.findViewById(R.id.et_fragment_text)).setText("洽谈续约");
		// Here the picture is taken right after the cell tap, with no onBtnCamera call.
		DeviceCamera.install();
		((GridView) form.findViewById(R.id.gd_fragment)).performItemClick(null, 0, 0);
		DeviceCamera.takePicture(form, Color.GREEN);
		form.findViewById(R.id.btn_sure).performClick();
		Backend.idleUntil(() -> form.isFinishing());
		// The toast 拜访已记录 confirms that the visit was saved.
		assertEquals("拜访已记录", ShadowToast.getTextOfLatestToast());

		// The row's ll area opens the visit list of that customer, which is built from the queued
		// intent.
		row(all, "浦东网点").findViewById(R.id.ll).performClick();
		ActivityController<VisitDetailListActivity> visits = Robolectric.buildActivity(VisitDetailListActivity.class,
				shadowOf(all).getNextStartedActivity()).setup();
		final ListView rows = ((PullToRefreshListView) visits.get().findViewById(R.id.listview_logtrends)).getRefreshableView();
		// One row: the visit just recorded.
		Backend.idleUntil(() -> rows.getAdapter().getCount() == 1);
		View visit = rows.getAdapter().getView(0, null, rows);
		assertEquals("浦东网点", text(visits.get().getWindow().getDecorView(), R.id.s_tv));
		assertEquals("事由：回访", text(visit, R.id.tv_reason));
		assertEquals("洽谈续约", text(visit, R.id.tv_content));
		assertEquals("地址：浦东新区", text(visit, R.id.tv_address));
		// The visit row shows the single photo taken above.
		assertEquals(1, ((GridView) visit.findViewById(R.id.gv_pics)).getAdapter().getCount());

		// Each check binds a new view, so it reads the adapter's updated data rather than the view
		// that was tapped.
		visit.findViewById(R.id.tv_praise).performClick();
		Backend.idleUntil(() -> text(rows.getAdapter().getView(0, null, rows), R.id.tv_praise).equals("赞 1"));
		assertEquals("管理员", text(rows.getAdapter().getView(0, null, rows), R.id.tv_praise_names));

		visit.findViewById(R.id.tv_comment).performClick();
		final SendDailyCommentActivity comment = open(visits.get(), SendDailyCommentActivity.class);
		comment.findViewById(R.id.ib_sendcomment_send).performClick();
		// An empty comment is refused before the form can send.
		assertEquals("请写评论", ShadowToast.getTextOfLatestToast());
		((EditText) comment.findViewById(R.id.ed_sendcomment)).setText("下周再访");
		comment.findViewById(R.id.ib_sendcomment_send).performClick();
		Backend.idleUntil(() -> comment.isFinishing());
		// Resuming reloads the visits, so the comment count and the first comment line show.
		visits.pause().resume();
		Backend.idleUntil(() -> text(rows.getAdapter().getView(0, null, rows), R.id.tv_comment).equals("评论 1"));
		TextView line = (TextView) ((android.view.ViewGroup) rows.getAdapter().getView(0, null, rows)
				.findViewById(R.id.ll_comments)).getChildAt(0);
		// A comment line reads author：text.
		assertEquals("管理员：下周再访", line.getText().toString());

		// a reload the server refuses empties the list, and the list view with it
		SharedPreferencesUtil.delUserID(RuntimeEnvironment.getApplication());
		// Removing the user id makes the next reload fail; both the adapter and the list view must
		// drop to zero rows.
		visits.pause().resume();
		Backend.idleUntil(() -> rows.getAdapter().getCount() == 0);
		assertEquals(0, rows.getCount());
	}

	@Test
	public void aRefusedPhotoDropsTheLoadingAndIsNotMadeUpByTheNextRound() throws Exception {
		ActivityController<DealerManageActivity> list = customers("type_wdgl");
		newCustomer(list, "西区网点");
		row(list.get(), "西区网点").findViewById(R.id.vis_btn).performClick();
		NewVisitActivity visit = open(list.get(), NewVisitActivity.class);
		((EditText) visit.findViewById(R.id.et_fragment_name)).setText("回访");
		// The helper receives the form, its picture grid and its save button; the same call is
		// made on the visit form and on the new-customer form.
		DeviceCamera.sendTwiceWithARefusedPhoto(visit, R.id.gd_fragment, R.id.btn_sure);

		list.get().findViewById(R.id.btn_new).performClick();
		NewCustomerActivity form = open(list.get(), NewCustomerActivity.class);
		((EditText) form.findViewById(R.id.et_fragment_name)).setText("西区客户");
		DeviceCamera.sendTwiceWithARefusedPhoto(form, R.id.gd_fragment, R.id.btn_sure);
	}

	@Test
	public void aLoggedOutListGoesBackToTheLogin() throws Exception {
		// With no stored user id, the list's first load is refused.
		SharedPreferencesUtil.delUserID(RuntimeEnvironment.getApplication());
		final DealerManageActivity list = Robolectric.buildActivity(DealerManageActivity.class,
				new Intent().putExtra(CommKey.key_data, "type_khgl")).setup().get();
		// peek leaves the intent queued, so the check on the next line can still consume it.
		Backend.idleUntil(() -> shadowOf(list).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		// The new button staying hidden shows that the list never counted as loaded.
		assertFalse(list.findViewById(R.id.btn_new).getVisibility() == View.VISIBLE);
	}

	@Test
	public void withoutNetworkTheListSaysSoAndLeavesNoLoadingDialog() throws Exception {
		// Removing the active network makes the screen's connectivity check fail.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		Robolectric.buildActivity(DealerVisitActivity.class, new Intent()).setup();
		// A single pass of the main looper runs the pending startup work; idleUntil is not used.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		// A dialog is expected to exist and must already be dismissed.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
