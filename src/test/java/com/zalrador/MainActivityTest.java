/*
 * Exercises the main screen against the test backend. Each test logs in the admin of a company
 * keyed by its own mobile number, builds MainActivity, and waits with Backend.idleUntil for
 * replies that arrive on other threads. The tests cover the plus menu, the home tiles and web
 * modules, the advert banner, the discover list with its long-press edit and delete, an employee's
 * reduced view, the profile and its photo, log-out, a reload with the backend cut off, and the
 * welcome screen's hand-off.
 */
package com.zalrador;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravetec.activity.addr.PhoneBooks;
import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.Accounts;
import com.dravetec.my.activity.EditEmployeeActivity;
import com.zalrador.activity.Welcome;
import com.zalrador.config.CommKey;
import com.zalrador.http.HttpRspObject;
import com.zalrador.http.HttpUtilQdbEx;
import com.zalrador.utils.SharedPreferencesUtil;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.yfzx.viewpager.AutoScrollViewPager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/** Logs the admin of mobile's company in (registering it once) and opens the main screen as the log-in does. */
	private static MainActivity main(String mobile) throws Exception {
		PhoneBooks.logInAdmin(mobile, 0);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static String next(Activity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		// Consumes one started intent and keeps only its simple class name by dropping everything
		// up to the last dot, so ".task.activity.TaskActivity" becomes "TaskActivity". It returns
		// null when nothing was started.
		return i == null ? null : i.getComponent().getShortClassName().replaceAll(".*\\.", "");
	}

	private static GridView grid(MainActivity main, final int tiles) throws Exception {
		final GridView grid = main.findViewById(R.id.gridView_content);
		// Waits until the tile reply has filled the grid with exactly the given number of tiles,
		// so a count from an earlier or partial load does not pass.
		Backend.idleUntil(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == tiles);
		return grid;
	}

	private static ListView discover(MainActivity main, final int rows) throws Exception {
		final ListView list = main.findViewById(R.id.lv_find);
		// Both the adapter count and the laid-out child count must match, because the tests read
		// rows with getChildAt.
		Backend.idleUntil(() -> list.getAdapter().getCount() == rows && list.getChildCount() == rows);
		return list;
	}

	/**
	 * Set by onAdded when the reply tagged "added" arrives; addDiscoverEntry waits on it.
	 */
	private boolean added;

	@Subscriber(tag = "added")
	private void onAdded(HttpRspObject reply) {
		// A status of "0" counts as success; any other status leaves added false, and the wait
		// then runs out at the 20 s limit.
		added = reply.getStatus().equals("0");
	}

	/** Adds a discover entry through the app's client, as the add screen sends it. */
	private void addDiscoverEntry(String title) throws Exception {
		JSONObject entry = new JSONObject().put("title", title).put("picurl", "")
				.put("weburl", Backend.start().baseUrl() + "/files/ad1.html");
		// Registering before the request makes sure the reply posted under "added" reaches
		// onAdded.
		EventBus.getDefault().register(this);
		HttpUtilQdbEx.getInstance().newPostHttpReq(RuntimeEnvironment.getApplication(), "/discover/", entry, "added");
		Backend.idleUntil(() -> added);
	}

	private static void click(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
	}

	@Test
	public void plusMenuRowsOpenTheirScreens() throws Exception {
		MainActivity main = main("15818180001");
		int[] rows = { R.id.re_addfriends, R.id.re_saoyisao, R.id.re_chatroom, R.id.re_foundcontact };
		String[] screens = { "AddFriendsOneActivity", "CaptureActivity", "NewGroupActivity", "AddEmployeeActivity" };
		// Each row is tried on a fresh opening of the menu, because clicking a row dismisses it.
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(R.id.main_plus).performClick();
			// The menu is a PopupWindow, so it is found through the application's shadow rather
			// than as a dialog.
			PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(menu.isShowing());
			menu.getContentView().findViewById(rows[i]).performClick();
			assertFalse(menu.isShowing());
			assertEquals(screens[i], next(main));
		}
		main.findViewById(R.id.main_plus).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.re_tel_service).performClick();
		// The customer-service row dials rather than opening an app screen, so only the intent's
		// action is checked.
		assertEquals(Intent.ACTION_DIAL, shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void everyHomeTileOpensItsModuleAndAWebModuleItsPage() throws Exception {
		PhoneBooks.logInAdmin("15818180002", 0);
		Backend.start().buyModules("15818180002"); // a new company has bought none
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Map<String, String> screens = new HashMap<String, String>();
		// Pairs of module type and the screen its tile opens. Three types share
		// DealerManageActivity and are told apart by the type passed in key_data.
		String[] pairs = { "type_rwgl", "TaskActivity", "type_ccgl", "TravelManageActivity", "type_qdgl",
				"SignMainActivity", "type_qjgl", "LeaveManageActivity", "type_jxsgl", "DealerManageActivity", "type_khgl",
				"DealerManageActivity", "type_wdgl", "DealerManageActivity", "type_bfgl", "DealerVisitActivity",
				"type_rbgl", "DailyListActivity", "type_fygl", "CostManageActivity", "type_fbgg", "NoticeNewActivity",
				"type_rw", "ProjcetTaskListActivity", "type_hygl", "MeetingListActivity" };
		for (int i = 0; i < pairs.length; i += 2) {
			screens.put(pairs[i], pairs[i + 1]);
		}
		GridView grid = grid(main, screens.size());
		ListAdapter tiles = grid.getAdapter();
		for (int i = 0; i < tiles.getCount(); i++) {
			// A tile's item map holds the module type under "weburl", and that value is the key
			// into screens.
			String type = String.valueOf(((Map<?, ?>) tiles.getItem(i)).get("weburl"));
			View tile = tiles.getView(i, null, grid);
			// A hidden lock means the module counts as bought after buyModules.
			assertEquals(View.GONE, tile.findViewById(R.id.lock_img).getVisibility());
			tile.performClick();
			Intent opened = shadowOf(main).getNextStartedActivity();
			assertEquals(type, screens.get(type), opened.getComponent().getShortClassName().replaceAll(".*\\.", ""));
			if (screens.get(type).equals("DealerManageActivity")) {
				assertEquals(type, opened.getStringExtra(CommKey.key_data));
			}
		}
		assertEquals("日历", ((TextView) tiles.getView(0, null, grid).findViewById(R.id.functionName)).getText());

		// an admin's web module (its reply is the new grid) opens its page
		JSONObject module = new JSONObject().put("title", "官网").put("weburl", "www.company.example").put("myrole", "3");
		// The post uses "/modules/" as its reply tag, and its reply is the new grid. The grid then
		// has 14 tiles, and the added module sits at index 13, after the built-in ones.
		HttpUtilQdbEx.getInstance().newPostHttpReq(main, "/modules/", module, "/modules/");
		grid(main, screens.size() + 1).getAdapter().getView(screens.size(), null, grid).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals("http://www.company.example", page.getStringExtra("URL"));
		assertEquals("官网", page.getStringExtra("TITLE"));

		main.findViewById(R.id.iv_add).performClick();
		assertEquals("QuickSettingActivity", next(main));
	}

	@Test
	public void adBannerTurnsItsPicturesAndATapOpensTheAdvert() throws Exception {
		MainActivity main = main("15818180003");
		final AutoScrollViewPager ads = main.findViewById(R.id.vpager_adview);
		// The banner holds the backend's two adverts once the reply has arrived.
		Backend.idleUntil(() -> ads.getAdapter().getCount() == 2);
		assertEquals(0, ads.getCurrentItem());
		// Each three seconds of looper time turns the banner by one picture, and after the second
		// turn it wraps from 1 back to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, ads.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(0, ads.getCurrentItem());
		ads.getChildAt(0).performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertTrue(page.getStringExtra("URL").matches(".*/files/ad\\d\\.html"));
	}

	@Test
	public void discoverEntriesOpenEditAndDeleteAndItsRowsOpenTheirScreens() throws Exception {
		PhoneBooks.logInAdmin("15818180004", 0);
		// The entry is added before MainActivity is built, so the discover list loads it with its
		// first request.
		addDiscoverEntry("公司主页");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.tab_find).performClick();
		ListView list = discover(main, 1);
		View row = list.getChildAt(0);
		row.performClick();
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals("公司主页", page.getStringExtra("TITLE"));
		assertTrue(page.getStringExtra("URL").endsWith("/files/ad1.html"));

		shadowOf(main).clearNextStartedActivities();
		long t = SystemClock.uptimeMillis(); // a press held on the row opens the choice, and no page on release
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// Holding for one second passes the long-press timeout, so the choice dialog opens and the
		// release starts no page.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		click(R.id.btn_ok); // 修改
		// The edit screen receives the entry as a serialized FindDataInfo under the key
		// "FindDataInfo".
		assertEquals("公司主页", ((com.dravetec.bean.FindDataInfo) shadowOf(main).getNextStartedActivity()
				.getSerializableExtra("FindDataInfo")).getTitle());
		// The long press is done again to reopen the choice dialog, this time for deleting.
		row.performLongClick();
		click(R.id.btn_cancel); // 删除
		click(R.id.btn_ok); // 确定
		// Waits until the list is empty after the delete.
		discover(main, 0);

		int[] rows = { R.id.logistics_trends_ll, R.id.saoSao_ll, R.id.rl_add };
		String[] screens = { "WorkTeamActivity", "CaptureActivity", "AddListActivity" };
		for (int i = 0; i < rows.length; i++) {
			main.findViewById(rows[i]).performClick();
			assertEquals(screens[i], next(main));
		}
	}

	@Test
	public void anEmployeeHasNoAdminButtonsCannotDeleteAndAnUnboughtTileOnlyToasts() throws Exception {
		PhoneBooks.logInAdmin("15818180005", 0);
		PhoneBooks.addEmployee("赵六", "15818180015", "销售部");
		addDiscoverEntry("制度");
		// The employee is given a known password and logs in, so the main screen built next is the
		// employee's rather than the admin's.
		Accounts.resetPassword("15818180015", PhoneBooks.PWD);
		assertNull(Accounts.logIn("15818180015", PhoneBooks.PWD));
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// An employee sees neither the home tab's add button nor the discover tab's add row.
		assertEquals(View.GONE, main.findViewById(R.id.iv_add).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.rl_add).getVisibility());

		GridView grid = grid(main, 13);
		// Position 2 is taken as the sign-in tile. Its lock shows because this company has not
		// bought the module.
		View signIn = grid.getAdapter().getView(2, null, grid);
		assertEquals(View.VISIBLE, signIn.findViewById(R.id.lock_img).getVisibility());
		shadowOf(main).clearNextStartedActivities();
		signIn.performClick();
		assertEquals("企业未购买", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());

		main.findViewById(R.id.tab_find).performClick();
		ListView list = discover(main, 1);
		list.getChildAt(0).performLongClick();
		click(R.id.btn_cancel);
		click(R.id.btn_ok);
		// The refusal comes as a toast after the request, so the test waits for it and then checks
		// that the row is still there.
		Backend.idleUntil(() -> "只有管理员可以删除".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void profileShowsTheLoginThenTheFetchedRecordAndItsRowsOpenTheirScreens() throws Exception {
		MainActivity main = main("15818180006");
		main.findViewById(R.id.tab_profile).performClick();
		final TextView name = main.findViewById(R.id.tv_account_name);
		// Straight after login the profile shows what the login stored: the name 管理员 with an empty
		// department, hence the trailing space.
		assertEquals("姓名:管理员 ", name.getText().toString());
		assertEquals("公司:公司15818180006", ((TextView) main.findViewById(R.id.tv_company)).getText().toString());
		assertEquals("手机:15818180006", ((TextView) main.findViewById(R.id.tv_account_phoneNumber)).getText().toString());

		// the admin's own record changes, then the app fetches it
		String me = SharedPreferencesUtil.readUserid(main);
		// The admin's record is read from the local phone book table and handed to the edit screen
		// as the "employee" extra.
		Intent i = new Intent(main, EditEmployeeActivity.class).putExtra("employee",
				SQLiteManager.getInstance().getPhoneBookInfoByID(me));
		final EditEmployeeActivity edit = Robolectric.buildActivity(EditEmployeeActivity.class, i).setup().get();
		((TextView) edit.findViewById(R.id.name_et)).setText("钱总");
		((TextView) edit.findViewById(R.id.et_department)).setText("总经办");
		edit.findViewById(R.id.ok_btn).performClick();
		// The edit screen finishes only once its save has been answered, so waiting on isFinishing
		// orders the save before the refetch.
		Backend.idleUntil(edit::isFinishing);
		MyApplication.getInstance().getUserInfoFromServer();
		// After the refetch, the header shows the name and department separated by a space.
		Backend.idleUntil(() -> name.getText().toString().equals("姓名:钱总 总经办"));

		int[] rows = { R.id.iv_add, R.id.rl_fragmentprofile_mobilesigh, R.id.rl_fragmentprofile_modpwd,
				R.id.rl_fragmentprofile_aboutus, R.id.rl_fragmentprofile_feedback, R.id.rl_fragmentprofile_set };
		String[] screens = { "SelectPhoneBookActivity", "ModPhoneActivity", "ModPwdActivity", "AboutUsActivity",
				"FeedBackActivity", "SettingActivity" };
		// The rows are looked up under the parent of the profile's title view, because iv_add also
		// exists on the home tab and an activity-wide lookup would find that one.
		View profile = (View) main.findViewById(R.id.title).getParent();
		for (int r = 0; r < rows.length; r++) {
			profile.findViewById(rows[r]).performClick();
			assertEquals(screens[r], next(main));
		}
	}

	@Test
	public void aNewFaceIsUploadedSavedAndShown() throws Exception {
		MainActivity main = main("15818180007");
		// Storage is mounted and the media scanner installed before the camera intent is sent.
		DeviceCamera.install();
		main.findViewById(R.id.tab_profile).performClick();
		main.findViewById(R.id.account_userImg).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.btn_photo_camera).performClick();
		DeviceCamera.takePicture(main, 0xFF3366CC);
		Backend.idleUntil(() -> "头像修改成功".equals(ShadowToast.getTextOfLatestToast()));
		String face = SharedPreferencesUtil.getMyFaceUrl(main);
		// The new face URL is kept in preferences and points into the backend's /files/.
		assertTrue(face, face.startsWith(Backend.start().baseUrl() + "/files/"));
		String me = SharedPreferencesUtil.readUserid(main);
		// The same URL is also written to the user's own row in the phone book table.
		assertEquals(face, SQLiteManager.getInstance().getPhoneBookInfoByID(me).getFaceurl());
	}

	@Test
	public void logOutClearsTheSessionAndClosesEveryScreen() throws Exception {
		MainActivity main = main("15818180008");
		// A second screen is opened so the test can check that log-out finishes screens other than
		// the main one.
		Activity about = Robolectric.buildActivity(com.zalrador.activity.AboutUsActivity.class).setup().get();
		main.findViewById(R.id.tab_profile).performClick();
		main.findViewById(R.id.btn_exit).performClick();
		assertEquals("您确定退出手机办？", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText());
		click(R.id.btn_ok);
		assertNull(SharedPreferencesUtil.readSessionid(main));
		assertTrue(main.isFinishing());
		assertTrue(about.isFinishing());
	}

	@Test
	public void aReloadThatCannotReachTheServerShowsTheKeptTiles() throws Exception {
		// The first load, with the backend reachable, stores the tiles; cutOff then points the app
		// at a closed local port.
		grid(main("15818180010"), 13);
		Backend.cutOff();
		try {
			grid(Robolectric.buildActivity(MainActivity.class).setup().get(), 13); // the reload fails: the kept tiles
		} finally {
			// start() restores the backend address even when the assertion fails, so later tests
			// still reach the shared server.
			Backend.start();
		}
	}

	@Test
	public void withASavedLoginWelcomeOpensTheHomeTab() throws Exception {
		PhoneBooks.logInAdmin("15818180009", 0);
		Welcome welcome = Robolectric.buildActivity(Welcome.class).setup().get();
		// Two seconds of main-looper time let Welcome, seeing the saved login, start its next
		// screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		Intent next = shadowOf(welcome).getNextStartedActivity();
		// The main screen is built from the intent Welcome started, so the tab it opens on comes
		// from that intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		grid(main, 13);
		assertTrue(main.findViewById(R.id.gridView_content).isShown());
		assertFalse(main.findViewById(R.id.lv_find).isShown());
		assertTrue(main.findViewById(R.id.tab_home).isSelected());
	}
}
