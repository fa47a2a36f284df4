/*
 * Robolectric tests of SelectPhoneBookActivity and the phone book behind it: what logging in
 * downloads, browsing people by department and by initial letter, and the picker modes that post
 * chosen people or departments back over EventBus. Each test builds its own company through
 * PhoneBooks under a different admin mobile. Picker results reach this instance through its two
 * @Subscriber methods, which append to posted in arrival order. companyWithWang registers the
 * instance, and each test that uses it unregisters once it has read the posts.
 */
package com.dravetec.activity.addr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import com.dravetec.bean.DepartMentInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.dravetec.ydbg.activity.FriendsDetailActivity;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.config.CommKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.pack.ui.ShowPhoneSelectBottom;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SelectPhoneBookActivityTest {
	/**
	 * Tag updateselflag adds the posted list itself; tag all adds the marker "all" and then the
	 * list, so one all post takes two slots.
	 */
	private final List<Object> posted = new ArrayList<Object>();

	private static SelectPhoneBookActivity open(int mode, ArrayList<PhoneBookInfo> picked) {
		return opened(mode, picked).get();
	}

	/**
	 * Returns the controller so a test can pause and resume the screen; the preselection goes
	 * under CommKey.key_data only when given, and it may hold people or departments.
	 */
	private static ActivityController<SelectPhoneBookActivity> opened(int mode, ArrayList<?> picked) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), SelectPhoneBookActivity.class).putExtra("mode", mode);
		if (picked != null) {
			i.putExtra(CommKey.key_data, picked);
		}
		return Robolectric.buildActivity(SelectPhoneBookActivity.class, i).setup();
	}

	private static String name(ListAdapter a, int i) {
		Object o = a.getItem(i);
		// Rows are either people or departments; any other item would fail the cast.
		return o instanceof PhoneBookInfo ? ((PhoneBookInfo) o).getUsername() : ((DepartMentInfo) o).getDepartmentname();
	}

	@Test
	public void logInDownloadsTheCompanysDepartmentsAndPeople() throws Exception {
		PhoneBooks.logInAdmin("15900091001", 0);
		String id = PhoneBooks.addEmployee("王五", "15900091011", "技术部");
		SQLiteManager.getInstance().deletePhoneBookInfoByID(id);
		// Logging in again must bring back 王五, who was deleted only from the local database, and
		// now expects one department.
		PhoneBooks.logInAdmin("15900091001", 1);
		PhoneBookInfo p = SQLiteManager.getInstance().getPhoneBookInfoByID(id);
		assertEquals("技术部", p.getDepartmentname());
		assertEquals("wangwu", p.getPy_all_username());
		assertEquals("ww", p.getPy_first_username());
		List<DepartMentInfo> d = SQLiteManager.getInstance().getDepartMentList(true);
		// Asked with true, the list starts with an entry of id "-1" ahead of the one real
		// department.
		assertEquals("-1", d.get(0).getDepartmentid());
		assertEquals(p.getDepartmentid(), d.get(1).getDepartmentid());
		// Two people: the admin and 王五.
		assertEquals(2, SQLiteManager.getInstance().getPhoneBookList("", "").size());
	}

	@Test
	public void browsingShowsDepartmentsAndPeopleByLetterAndOpensACard() throws Exception {
		PhoneBooks.logInAdmin("15900092001", 0);
		PhoneBooks.addEmployee("王五", "15900092011", "技术部");
		String li = PhoneBooks.addEmployee("李四", "15900092012", "销售部");
		PhoneBooks.logInAdmin("15900092001", 2);
		SelectPhoneBookActivity a = open(1, null);
		ListView left = a.findViewById(R.id.lv_left);
		ListView right = a.findViewById(R.id.lv_right);
		assertEquals("全部", name(left.getAdapter(), 0));
		// 全部 heads the left list, followed by the two departments, giving 3 rows.
		assertEquals(3, left.getAdapter().getCount());
		assertEquals("管理员 李四 王五", name(right.getAdapter(), 0) + " " + name(right.getAdapter(), 1) + " "
				+ name(right.getAdapter(), 2));
		// The sections are the first pinyin letters of 管理员, 李四 and 王五, in list order.
		assertArrayEquals(new Object[] { "G", "L", "W" }, ((SectionIndexer) right.getAdapter()).getSections());

		// The departments' order is not fixed, so the row is chosen by name; filtering to 销售部
		// leaves only 李四.
		left.performItemClick(null, "销售部".equals(name(left.getAdapter(), 1)) ? 1 : 2, 0);
		assertEquals(1, right.getAdapter().getCount());
		right.performItemClick(null, 0, 0);
		Intent card = shadowOf(a).getNextStartedActivity();
		assertEquals(FriendsDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals(li, card.getStringExtra(CommKey.key_userid));
		// Tapping a person opens their card with their user id and "phone_book" set to "1".
		assertEquals("1", card.getStringExtra("phone_book"));
	}

	@Subscriber(tag = "updateselflag")
	private void picked(List<?> list) {
		posted.add(list);
	}

	@Subscriber(tag = "all")
	private void all(List<?> list) {
		posted.add("all");
		posted.add(list);
	}

	/** The admin's company with 王五 (技术部), its phone book downloaded; this test then takes what the picker posts. */
	private void companyWithWang(String admin) throws Exception {
		PhoneBooks.logInAdmin(admin, 0);
		// The employee's mobile reuses the admin's first nine digits: 15900093001 gives
		// 15900093011.
		PhoneBooks.addEmployee("王五", admin.substring(0, 9) + "11", "技术部");
		PhoneBooks.logInAdmin(admin, 1);
		// Registered only once the company is set up, so posted holds nothing but the picker's
		// posts.
		EventBus.getDefault().register(this);
	}

	@Test
	public void pickedColleaguesOrDepartmentsArePostedBack() throws Exception {
		companyWithWang("15900093001");
		ArrayList<PhoneBookInfo> already = new ArrayList<PhoneBookInfo>(SQLiteManager.getInstance().getPhoneBookList("", "管理员"));
		SelectPhoneBookActivity a = open(4, already);
		ShowPhoneSelectBottom bottom = a.findViewById(R.id.activity_select_bottom_view);
		// The preselected admin shows in the bottom bar before anything is ticked.
		assertEquals(1, bottom.getListPersonData().size());
		ListView right = a.findViewById(R.id.lv_right);
		// Row 1 is 王五, after the admin on row 0; ticking him makes two picked people.
		right.getAdapter().getView(1, null, right).findViewById(R.id.checkbox_right).performClick();
		a.onClickOK(null);
		// Mode 4 posts people on updateselflag, with the preselection first.
		List<?> people = (List<?>) posted.get(0);
		assertEquals("管理员", ((PhoneBookInfo) people.get(0)).getUsername());
		assertEquals("王五", ((PhoneBookInfo) people.get(1)).getUsername());
		assertTrue(a.isFinishing());

		a = open(3, null);
		ListView left = a.findViewById(R.id.lv_left);
		// In mode 3, row 1 of the left list is 技术部, behind 全部 on row 0.
		left.getAdapter().getView(1, null, left).findViewById(R.id.checkbox_left).performClick();
		a.findViewById(R.id.button_ok).performClick();
		assertEquals("技术部", ((DepartMentInfo) ((List<?>) posted.get(1)).get(0)).getDepartmentname());

		a = open(3, null);
		left = a.findViewById(R.id.lv_left);
		// Ticking 全部 posts on tag all instead, which fills slots 2 and 3 with the marker and the
		// department list.
		left.getAdapter().getView(0, null, left).findViewById(R.id.checkbox_left).performClick();
		a.findViewById(R.id.button_ok).performClick();
		assertEquals("all", posted.get(2));
		assertEquals("技术部", ((DepartMentInfo) ((List<?>) posted.get(3)).get(0)).getDepartmentname());
		EventBus.getDefault().unregister(this);
	}

	@Test
	public void aPreselectionTheUserUndoesStaysUndoneOnReturn() throws Exception {
		companyWithWang("15900093101");
		ActivityController<SelectPhoneBookActivity> c = opened(3, new ArrayList<DepartMentInfo>(SQLiteManager.getInstance().getDepartMentList(false)));
		ListView left = c.get().findViewById(R.id.lv_left);
		left.getAdapter().getView(1, null, left).findViewById(R.id.checkbox_left).performClick(); // unticks 技术部
		c.pause().resume(); // back from another screen
		c.get().findViewById(R.id.button_ok).performClick();
		// The untick survives the resume, so OK posts an empty list rather than the preselection.
		assertEquals(0, ((List<?>) posted.get(0)).size());
		EventBus.getDefault().unregister(this);

		c = opened(4, new ArrayList<PhoneBookInfo>(SQLiteManager.getInstance().getPhoneBookList("", "管理员")));
		ListView right = c.get().findViewById(R.id.lv_right);
		right.getAdapter().getView(0, null, right).findViewById(R.id.checkbox_right).performClick(); // unticks 管理员
		c.pause().resume();
		// The same holds for people: the unticked admin stays out of the bottom bar.
		assertEquals(0, ((ShowPhoneSelectBottom) c.get().findViewById(R.id.activity_select_bottom_view)).getListPersonData().size());
	}
}
