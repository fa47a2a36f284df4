/*
 * Tests the project task screens: creating a task and its chat group, the list with paging and
 * folding text, details, refused photos and reloads, and remarks. Each test calls logIn first,
 * which logs in as the admin of a new company with one employee, registers for the new-task form's
 * group reply, and builds the task list that form(), rows() and details() read. save counts those
 * group replies and returns once the count rises by one, so a saved task's chat group exists
 * before the test continues. details() reloads the list and opens its first row.
 */
package com.dravetec.ydbg.projecttask.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravetec.activity.addr.PhoneBooks;
import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.bean.ProjectTaskItemEntity;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.zalrador.Backend;
import com.zalrador.DeviceCamera;
import com.zalrador.R;
import com.zalrador.config.CommKey;
import com.zalrador.http.HttpRspObject;
import com.zalrador.message.activity.ImagePager;
import com.zalrador.utils.SharedPreferencesUtil;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.zalrador.widget.wheel.WheelView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

@RunWith(RobolectricTestRunner.class)
public class ProjectTasksTest {
	/**
	 * Raised once per reply under the new-task form's group tag; save compares its value before
	 * and after.
	 */
	private int groupReplies;
	/**
	 * User ids of the admin and of 王五, in the order the chat group is expected to list them.
	 */
	private String me, wang;
	private ActivityController<ProjcetTaskListActivity> list;

	@Subscriber(tag = "/group/NewProjectTaskActivity")
	private void groupReply(HttpRspObject r) {
		groupReplies++;
	}

	/** The admin of a new company with one employee, 王五 (the phone book lists 管理员, then 王五), opens the tasks tile. */
	private void logIn(String mobile) throws Exception {
		PhoneBooks.logInAdmin(mobile, 0);
		// 王五's number is the login's first nine digits plus 99, so an 11-digit login gives an
		// 11-digit number that differs from the admin's.
		wang = PhoneBooks.addEmployee("王五", mobile.substring(0, 9) + "99", "技术部");
		me = SharedPreferencesUtil.readUserid(RuntimeEnvironment.getApplication());
		// Registering comes before the list opens; tearDown undoes it.
		EventBus.getDefault().register(this);
		list = Robolectric.buildActivity(ProjcetTaskListActivity.class, new Intent()).setup();
	}

	@After
	public void tearDown() {
		EventBus.getDefault().unregister(this);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	private static void pickTime(Activity form, int field, int year) {
		form.findViewById(field).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((WheelView) d.findViewById(R.id.wheel_year)).setCurrentItem(year - 1900);
		d.findViewById(R.id.btn_time_confirm).performClick();
	}

	/** Taps the bar's add cell and picks the phone book's row (0 管理员, 1 王五). */
	private static void pick(Activity form, int bar, int row) {
		ViewGroup people = form.findViewById(bar);
		// The add cell is the bar's last child, after anyone already picked.
		people.getChildAt(people.getChildCount() - 1).performClick();
		Intent i = shadowOf(form).getNextStartedActivity();
		// The picker must be started with mode 4.
		assertEquals(4, i.getIntExtra("mode", 0));
		ActivityController<SelectPhoneBookActivity> c = Robolectric.buildActivity(SelectPhoneBookActivity.class, i).setup();
		ListView right = c.get().findViewById(R.id.lv_right);
		right.getAdapter().getView(row, null, right).findViewById(R.id.checkbox_right).performClick();
		// onClickOK takes a View, and null is passed.
		c.get().onClickOK(null);
		c.destroy();
	}

	/** The list's 新建 form, unsaved. */
	private ActivityController<NewProjectTaskActivity> form() {
		// onClickNew only queues the form's intent, from which the form is built.
		list.get().onClickNew(null);
		return Robolectric.buildActivity(NewProjectTaskActivity.class, shadowOf(list.get()).getNextStartedActivity()).setup();
	}

	/** Saves the form and waits for its task's chat group. */
	private void save(ActivityController<NewProjectTaskActivity> c) throws Exception {
		int before = groupReplies;
		c.get().findViewById(R.id.btn_newtask_sure).performClick();
		// The group reply is the last step the test waits for; after it the form must already be
		// finishing.
		Backend.idleUntil(() -> groupReplies == before + 1);
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	/** A task with times typed in, no people, no pictures. */
	private void newTask(String name, String content) throws Exception {
		ActivityController<NewProjectTaskActivity> c = form();
		((EditText) c.get().findViewById(R.id.et_taskname)).setText(name);
		((TextView) c.get().findViewById(R.id.tv_newtask_starttime)).setText("2031-05-01 09:00");
		((TextView) c.get().findViewById(R.id.tv_newtask_endtime)).setText("2031-05-02 18:00");
		((EditText) c.get().findViewById(R.id.et_newtask_describe)).setText(content);
		save(c);
	}

	/** A task through the whole form: times from the wheel, 王五 leads, 管理员 joins, a photo; gives the period shown. */
	private String fullTask(String name) throws Exception {
		ActivityController<NewProjectTaskActivity> c = form();
		NewProjectTaskActivity form = c.get();
		View sure = form.findViewById(R.id.btn_newtask_sure);
		sure.performClick();
		// Validation order: name, then start time, then end time.
		assertEquals("任务名称不能为空", ShadowToast.getTextOfLatestToast());
		((EditText) form.findViewById(R.id.et_taskname)).setText(name);
		sure.performClick();
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());
		pickTime(form, R.id.tv_newtask_starttime, 2031);
		sure.performClick();
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());
		pickTime(form, R.id.tv_newtask_endtime, 2032);
		// Row 1, 王五, becomes the lead and row 0, 管理员, the member.
		pick(form, R.id.showphone_selfuze, 1);
		pick(form, R.id.showphone_canyuzhe, 0);
		((EditText) form.findViewById(R.id.et_newtask_describe)).setText("首页与产品页");
		DeviceCamera.install();
		((GridView) form.findViewById(R.id.gd_newtask)).performItemClick(null, 0, 0);
		form.onBtnCamera(null);
		DeviceCamera.takePicture(form, Color.BLUE);
		save(c);
		assertEquals("新建任务成功", ShadowToast.getTextOfLatestToast());
		// The period joins start and end with " 至  " (two spaces after 至), as the details page
		// shows it.
		return text(form.getWindow().getDecorView(), R.id.tv_newtask_starttime) + " 至  "
				+ text(form.getWindow().getDecorView(), R.id.tv_newtask_endtime);
	}

	private ListView rows() {
		// getRefreshableView gives the inner ListView that holds the rows.
		return ((PullToRefreshListView) list.get().findViewById(R.id.lv_projecttask)).getRefreshableView();
	}

	/** The details of the list's first row, as a tap on it opens them, once they are in. */
	private ActivityController<ProjectTaskDetailsActivity> details() throws Exception {
		// Resuming reloads the list, and the first row is the newest task.
		list.pause().resume();
		Backend.idleUntil(() -> rows().getAdapter().getCount() > 0);
		rows().getAdapter().getView(0, null, rows()).findViewById(R.id.rl_item).performClick();
		ActivityController<ProjectTaskDetailsActivity> d = Robolectric.buildActivity(ProjectTaskDetailsActivity.class,
				shadowOf(list.get()).getNextStartedActivity()).setup();
		// The details count as loaded once the project name text is non-empty.
		Backend.idleUntil(() -> text(d.get().getWindow().getDecorView(), R.id.tv_projectname).length() > 0);
		return d;
	}

	@Test
	public void aNewTaskNeedsNameAndTimesAndGetsAChatGroupOfItsPeople() throws Exception {
		logIn("13911151001");
		fullTask("官网改版");
		EMGroup group = null;
		// The group is found by its name, which is the task name; the last match wins.
		for (EMGroup g : EMGroupManager.getInstance().getAllGroups()) {
			if (g.getGroupName().equals("官网改版")) {
				group = g;
			}
		}
		// The members are the admin, then 王五.
		assertEquals(Arrays.asList(me, wang), group.getMembers());
		ProjectTaskItemEntity task = (ProjectTaskItemEntity) details().get().getIntent().getSerializableExtra(CommKey.key_data);
		// The group description carries the task's id as a taskid JSON field.
		assertTrue(group.getDescription().contains("\"taskid\":\"" + task.getId() + "\""));
	}

	private void drag(float fromY, float toY) {
		View pull = list.get().findViewById(R.id.lv_projecttask);
		long t = SystemClock.uptimeMillis();
		// Sends a down, ten even moves and an up at x 100 over 120 ms; from y 400 to 100, each
		// move goes 30 px up.
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
		for (int i = 1; i <= 10; i++) {
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
		}
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
	}

	@Test
	public void theListShowsTenTasksAPullUpTheNextAndLongTextFolds() throws Exception {
		logIn("13911152001");
		StringBuilder longText = new StringBuilder("第1行");
		// Makes 25 lines, 第1行 to 第25行, joined by newlines, so the text of 任务0 is long enough to
		// fold.
		for (int i = 2; i <= 25; i++) {
			longText.append("\n第").append(i).append("行");
		}
		newTask("任务0", longText.toString());
		// Eleven tasks in all: a page holds ten, newest first, so 任务0 arrives only with the next
		// page.
		for (int i = 1; i <= 10; i++) {
			newTask("任务" + i, "内容" + i);
		}
		list.pause().resume();
		Backend.idleUntil(() -> rows().getAdapter().getCount() == 10);
		View newest = rows().getAdapter().getView(0, null, rows());
		assertEquals("任务10", text(newest, R.id.tv_val_projectname));
		// The time text starts with a space and has two spaces after 至.
		assertEquals(" 2031-05-01 09:00 至  2031-05-02 18:00", text(newest, R.id.tv_val_projecttime));
		assertEquals("内容10", text(newest, R.id.tv_content));

		// Selecting the tenth row brings the list to its end, so the drag pulls up for more.
		rows().setSelection(9);
		shadowOf(Looper.getMainLooper()).idle();
		drag(400, 100);
		Backend.idleUntil(() -> rows().getAdapter().getCount() == 11);
		rows().setSelection(10);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 10 becomes a child index by subtracting the first visible position.
		View last = rows().getChildAt(10 - rows().getFirstVisiblePosition());
		assertEquals("任务0", text(last, R.id.tv_val_projectname));
		assertEquals(View.VISIBLE, last.findViewById(R.id.ll_develop).getVisibility());
		last.findViewById(R.id.ll_develop).performClick();
		assertEquals("收起", text(last, R.id.tv_develop));
		// Unfolded, the text has no line limit.
		assertEquals(Integer.MAX_VALUE, ((TextView) last.findViewById(R.id.tv_content)).getMaxLines());
		last.findViewById(R.id.ll_develop).performClick();
		assertEquals("显示更多", text(last, R.id.tv_develop));

		// each row's toggle goes by its own row; a row bound anew shows folded text as such
		last.findViewById(R.id.ll_develop).performClick();
		View other = rows().getAdapter().getView(10, null, rows());
		other.findViewById(R.id.ll_develop).performClick();
		assertEquals("收起", text(other, R.id.tv_develop));
		// Rebinding last, which was expanded, to row 10 shows 显示更多 again, although another view of
		// that row is expanded.
		rows().getAdapter().getView(10, last, rows());
		assertEquals("显示更多", text(last, R.id.tv_develop));
	}

	@Test
	public void detailsShowThePeriodPictureAndPeopleFromThePhoneBook() throws Exception {
		logIn("13911153001");
		// An earlier task with no pictures, whose row view is reused below.
		newTask("盘点准备", "");
		String period = fullTask("仓库盘点");
		ProjectTaskDetailsActivity d = details().get();
		// the list's row shows the picture, also in a row view that showed a task without any
		View row = rows().getAdapter().getView(0, rows().getAdapter().getView(1, null, rows()), rows());
		GridView cells = row.findViewById(R.id.gridview_logtr);
		assertEquals(View.VISIBLE, cells.getVisibility());
		assertEquals(1, cells.getAdapter().getCount());
		View page = d.getWindow().getDecorView();
		assertEquals("任务名称 仓库盘点", text(page, R.id.tv_projectname));
		assertEquals("项目时间 " + period, text(page, R.id.tv_projecttime));
		assertEquals("任务描述 首页与产品页", text(page, R.id.tv_projectdesc));
		GridView pictures = d.findViewById(R.id.gridview_detail_logtr);
		assertEquals(1, pictures.getAdapter().getCount());
		pictures.performItemClick(null, 0, 0);
		Intent pager = shadowOf(d).getNextStartedActivity();
		assertEquals(ImagePager.class.getName(), pager.getComponent().getClassName());
		@SuppressWarnings("unchecked")
		List<HashMap<String, Object>> pics = (List<HashMap<String, Object>>) pager.getSerializableExtra("piclist");
		// Unlike the customer details, this pager receives the _small.jpg path.
		assertTrue(pics.get(0).get("filePath").toString().endsWith("_small.jpg"));

		d.findViewById(R.id.flag_im).performClick();
		// flag_im opens more_ll, where the picked people are listed.
		assertEquals(View.VISIBLE, d.findViewById(R.id.more_ll).getVisibility());
		assertEquals("王五", ((TextView) ((ViewGroup) d.findViewById(R.id.showphone_selfuze)).getChildAt(0)).getText());
		assertEquals("管理员", ((TextView) ((ViewGroup) d.findViewById(R.id.showphone_canyuzhe)).getChildAt(0)).getText());
	}

	@Test
	public void aRefusedPhotoDropsTheLoadingAndIsNotMadeUpByTheNextRound() throws Exception {
		logIn("13911155001");
		ActivityController<NewProjectTaskActivity> c = form();
		((EditText) c.get().findViewById(R.id.et_taskname)).setText("巡检");
		((TextView) c.get().findViewById(R.id.tv_newtask_starttime)).setText("2031-05-01 09:00");
		((TextView) c.get().findViewById(R.id.tv_newtask_endtime)).setText("2031-05-02 18:00");
		// The same helper as in the customer tests, given this form's picture grid and save
		// button.
		DeviceCamera.sendTwiceWithARefusedPhoto(c.get(), R.id.gd_newtask, R.id.btn_newtask_sure);
	}

	@Test
	public void aRefusedReloadEmptiesTheListAndNoNetworkDropsTheLoading() throws Exception {
		logIn("13911156001");
		newTask("巡检", "");
		list.pause().resume();
		// One task row must show before the user id is removed.
		Backend.idleUntil(() -> rows().getCount() == 1);
		SharedPreferencesUtil.delUserID(RuntimeEnvironment.getApplication());
		list.pause().resume();
		Backend.idleUntil(() -> rows().getAdapter().getCount() == 0);
		// A refused reload leaves the list view with no rows as well.
		assertEquals(0, rows().getCount());

		// The network is removed through the class-based getSystemService.
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		list.pause().resume();
		// Without network the resume toasts and closes its loading dialog with no idling.
		assertEquals("网络不可用，请检查网络", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aRemarkMustBeSaidInAtMostAHundredCharactersAndJoinsTheTimeline() throws Exception {
		logIn("13911154001");
		newTask("采购", "");
		ActivityController<ProjectTaskDetailsActivity> details = details();
		ProjectTaskDetailsActivity d = details.get();
		// onBtnJiading queues the remark form.
		d.onBtnJiading(null);
		ActivityController<AddReMarkActivity> c = Robolectric.buildActivity(AddReMarkActivity.class,
				shadowOf(d).getNextStartedActivity()).setup();
		AddReMarkActivity remark = c.get();
		EditText text = remark.findViewById(R.id.ed_sendcomment);
		View send = remark.findViewById(R.id.ib_sendcomment_send);
		text.setText("   ");
		send.performClick();
		// Text of spaces only is refused.
		assertEquals("请输入要加钉的内容", ShadowToast.getTextOfLatestToast());
		// 101 NULs, each replaced by 字, give 101 characters, one over the 100 limit.
		text.setText(new String(new char[101]).replace('\0', '字'));
		send.performClick();
		assertEquals("加钉的内容不要超过100字", ShadowToast.getTextOfLatestToast());
		text.setText("已联系供应商");
		send.performClick();
		// The form finishing marks the remark as saved.
		Backend.idleUntil(remark::isFinishing);
		assertEquals("加钉成功", ShadowToast.getTextOfLatestToast());
		c.destroy();

		// Resuming the details reloads their remark list, lv_net.
		details.pause().resume();
		ListView marks = d.findViewById(R.id.lv_net);
		Backend.idleUntil(() -> marks.getAdapter().getCount() == 1);
		View row = marks.getAdapter().getView(0, null, marks);
		assertEquals("管理员", text(row, R.id.tv_name));
		assertEquals("内容：已联系供应商", text(row, R.id.tv_content));
		// A remark made today shows 今天 and a two-digit hh:mm.
		assertTrue(text(row, R.id.tv_time).matches("时间：今天 \\d{2}:\\d{2}"));
	}
}
