/*
 * Robolectric tests that drive the meeting screens against the Backend test server. They cover
 * creating meetings through the form, the list of all meetings and the list of ongoing ones,
 * setting a state, deleting, adding participants, signing them in and choosing staff from the
 * phone book. Each test logs in the admin of a company tied to its mobile and registered on first
 * use, so tests sharing a mobile share a company. Helpers build activities with setup(), type into
 * fields and press buttons, then wait with Backend.idleUntil for the toast, row or text the reply
 * brings. Screens kept as ActivityControllers are paused while another screen changes data, then
 * resumed to check that they reload.
 */
package com.dravetec.meeting.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravetec.activity.addr.SelectPhoneBookActivity;
import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.Accounts;
import com.zalrador.Backend;
import com.zalrador.R;
import com.zalrador.activity.friends.CaptureResultActivity;
import com.zalrador.bean.MeetingManager;
import com.zalrador.widget.pull.PullToRefreshListView;
import com.zalrador.widget.wheel.WheelView;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MeetingsTest {

	/** Logs in the admin of a company of this test's own (registered on first use). */
	private static void login(String mobile) throws Exception {
		// Registers only when Backend.start().lastCode gives null for this mobile, so a second
		// test with the same mobile just logs in.
		if (Backend.start().lastCode(mobile) == null) {
			Backend.registerCompany(mobile, "meet11");
		}
		// A null result from Accounts.logIn is what counts as a successful login here.
		assertNull(Accounts.logIn(mobile, "meet11"));
	}

	private static <T extends Activity> T build(Class<T> c, Intent i) {
		// A null intent stands for a bare one naming the class; setup() takes the screen through
		// create, start and resume.
		return Robolectric.buildActivity(c, i == null ? new Intent(RuntimeEnvironment.getApplication(), c) : i).setup().get();
	}

	/**
	 * Chained putExtra calls add further extras to the returned intent.
	 */
	private static Intent with(Class<?> c, String key, Serializable value) {
		return new Intent(RuntimeEnvironment.getApplication(), c).putExtra(key, value);
	}

	private static Intent next(Activity a, Class<?> expected) {
		// Takes the next started activity off the shadow's queue, so each call sees a different
		// intent; if none was started this fails at getComponent.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(expected.getName(), i.getComponent().getClassName());
		return i;
	}

	/**
	 * Sets the text directly and skips any picker, which is how newMeeting fills the time fields.
	 */
	private static void type(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static ListView lv(Activity a) {
		// Each meeting list screen keeps its PullToRefreshListView under lv_meeting; list returns
		// the plain ListView inside it, whose rows and clicks the tests use.
		return list(a.getWindow().getDecorView(), R.id.lv_meeting);
	}

	private static ListView list(View root, int id) {
		return ((PullToRefreshListView) root.findViewById(id)).getRefreshableView();
	}

	private static void save(Activity form, int button) throws Exception {
		// Resetting first makes the latest toast null, so the wait ends only on a toast raised by
		// this press, whether success or error.
		ShadowToast.reset();
		form.findViewById(button).performClick();
		Backend.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
	}

	/** Creates a meeting through the form, the times as the wheel writes them. */
	private static void newMeeting(String name) throws Exception {
		NewMeetingActivity form = build(NewMeetingActivity.class, null);
		type(form, R.id.et_meeting_name, name);
		type(form, R.id.et_meeting_address, "三楼会议室");
		// Times go in as yyyy-MM-dd HH:mm, and the lists show them back with seconds, so 09:00
		// comes back as 09:00:00.
		type(form, R.id.tv_newtask_starttime, "2030-05-01 09:00");
		type(form, R.id.tv_newtask_endtime, "2030-05-01 11:00");
		type(form, R.id.et_meeting_contact, "王芳");
		save(form, R.id.btn_meeting_sure);
		// A closing form is the sign that the save was accepted.
		assertTrue(form.isFinishing());
	}

	/** The row of the meeting of this name, once the management list shows it. */
	private static int row(MeetingManagerActivity screen, String name) throws Exception {
		ListView lv = lv(screen);
		// A one-slot array is used because the lambda cannot assign a local. The scan repeats on
		// each idle step until the name appears, so -1 is never returned; with duplicate names,
		// the last row wins.
		int[] at = {-1};
		Backend.idleUntil(() -> {
			for (int i = 0; i < lv.getCount(); i++) {
				if (((MeetingManager) lv.getItemAtPosition(i)).getName().equals(name)) {
					at[0] = i;
				}
			}
			return at[0] >= 0;
		});
		return at[0];
	}

	private static MeetingManager meeting(String name) throws Exception {
		// A fresh screen each time, so the meeting reflects what the server holds now, for example
		// its state after setState.
		MeetingManagerActivity screen = build(MeetingManagerActivity.class, null);
		return (MeetingManager) lv(screen).getItemAtPosition(row(screen, name));
	}

	/** The state text and colour of the meeting's row in a fresh management list. */
	private static String stateShown(String name) throws Exception {
		MeetingManagerActivity screen = build(MeetingManagerActivity.class, null);
		ListView lv = lv(screen);
		TextView state = (TextView) lv.getAdapter().getView(row(screen, name), null, lv).findViewById(R.id.meeting_state_tv);
		// Hex of the ARGB colour int: full alpha gives eight digits starting with ff, as in
		// ff1e6fd9 for a new meeting.
		return state.getText() + "#" + Integer.toHexString(state.getCurrentTextColor());
	}

	/** Sets the state on the state screen as opened from the details' popup. */
	private static void setState(MeetingManager m, int row) throws Exception {
		// The state screen takes the meeting's id and current state as separate extras; row picks
		// start_rl, end_rl or cancel_rl.
		SetMeetingStateActivity s = build(SetMeetingStateActivity.class,
				with(SetMeetingStateActivity.class, "meeting_id", m.getId()).putExtra("meeting_state", m.getState()));
		s.findViewById(row).performClick();
		save(s, R.id.save_btn);
		assertTrue(s.isFinishing());
	}

	private static void addMember(int meetingId, String name, String mobile) throws Exception {
		NewMeetingMemberActivity form = build(NewMeetingMemberActivity.class, with(NewMeetingMemberActivity.class, "meeting_id", meetingId));
		type(form, R.id.et_name, name);
		type(form, R.id.et_contact_tel, mobile);
		// Unlike newMeeting, success is not checked here: any toast, including an error one, ends
		// the wait.
		save(form, R.id.btn_sure);
	}

	/** Opens the details of a meeting and picks a row of its "more" popup. */
	private static MeetingDetailActivity more(MeetingManager m, int row) {
		// The details screen takes the whole MeetingManager as the meeting extra.
		MeetingDetailActivity d = build(MeetingDetailActivity.class, with(MeetingDetailActivity.class, "meeting", m));
		d.findViewById(R.id.more_btn).performClick();
		// The popup is found as the application's latest popup window, not through the activity.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(row).performClick();
		return d;
	}

	private static void pickTime(NewMeetingActivity form, int field, int hour, int minute) {
		form.findViewById(field).performClick();
		// The wheels are set by index, and the test expects indexes 15 and 30 to read back as
		// 15:30.
		Dialog wheel = ShadowAlertDialog.getLatestAlertDialog();
		((WheelView) wheel.findViewById(R.id.wheel_hour)).setCurrentItem(hour);
		((WheelView) wheel.findViewById(R.id.wheel_minute)).setCurrentItem(minute);
		wheel.findViewById(R.id.btn_time_confirm).performClick();
	}

	@Test
	public void ongoingMeetingsListOnlyStartedOnesAndOpenSignInAndManagement() throws Exception {
		login("13766001001");
		newMeeting("周会");
		newMeeting("年会");
		setState(meeting("年会"), R.id.start_rl);
		MeetingListActivity screen = build(MeetingListActivity.class, null);
		ListView lv = lv(screen);
		// Only 年会 was started, so the ongoing list must settle on one row, with 周会 left out.
		Backend.idleUntil(() -> lv.getCount() == 1);
		assertEquals("会议状态：进行中", text(lv.getAdapter().getView(0, null, lv), R.id.meeting_state_tv));
		assertEquals("会议时间：2030-05-01 09:00:00 至 2030-05-01 11:00:00", text(lv.getAdapter().getView(0, null, lv), R.id.meeting_date_tv));
		lv.performItemClick(null, 0, 0);
		// A row opens the sign-in overview with that MeetingManager as the meeting extra.
		MeetingManager m = (MeetingManager) next(screen, MeetingSignActivity.class).getSerializableExtra("meeting");
		assertEquals("年会", m.getName());
		screen.findViewById(R.id.manage_btn).performClick();
		next(screen, MeetingManagerActivity.class);
	}

	/** Waits for the reply to the list request a resume sends (its loading dialog closes), then counts the rows. */
	private static int rowsAfterResume(ActivityController<? extends Activity> c) throws Exception {
		c.resume();
		Backend.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		return lv(c.get()).getCount();
	}

	@Test
	public void theListsEmptyOnceTheirLastMeetingIsEndedOrDeleted() throws Exception {
		login("13766001011");
		newMeeting("晨会");
		setState(meeting("晨会"), R.id.start_rl);
		ActivityController<MeetingListActivity> ongoing = Robolectric.buildActivity(MeetingListActivity.class).setup();
		Backend.idleUntil(() -> lv(ongoing.get()).getCount() == 1);
		// Paused while the meeting is ended elsewhere, so it is the reload on resume that empties
		// the list.
		ongoing.pause();
		setState(meeting("晨会"), R.id.end_rl);
		assertEquals(0, rowsAfterResume(ongoing));

		ActivityController<MeetingManagerActivity> all = Robolectric.buildActivity(MeetingManagerActivity.class).setup();
		// Waits for the list to load before pausing, so the reload counted is the one that follows
		// the resume.
		row(all.get(), "晨会");
		all.pause();
		MeetingDetailActivity d = more(meeting("晨会"), R.id.re_del_meeting);
		// Confirms the delete question; the details screen closes once the reply comes.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Backend.idleUntil(d::isFinishing);
		assertEquals(0, rowsAfterResume(all));
	}

	private static void noNetworkShown() {
		// Every screen must show both the no-network toast and a closed loading dialog.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.net_err), ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Cleared so that the next screen's check cannot pass on this screen's toast.
		ShadowToast.reset();
	}

	@Test
	public void withoutANetworkTheMeetingListsSaySoAndCloseTheirLoadingDialog() {
		Context app = RuntimeEnvironment.getApplication();
		// From here on the connectivity manager reports no active network; no login happens in
		// this test.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		build(MeetingListActivity.class, null);
		noNetworkShown();
		build(MeetingManagerActivity.class, null);
		noNetworkShown();
		build(MeetingMembersListActivity.class, with(MeetingMembersListActivity.class, "meeting_id", 1));
		noNetworkShown();
		MeetingManager m = new MeetingManager();
		m.setId(1);
		overview(m); // its two lists' fragments
		noNetworkShown();
	}

	@Test
	public void allMeetingsShowTheirColouredStateAndOpenDetailsAndTheForm() throws Exception {
		login("13766001002");
		newMeeting("培训会");
		newMeeting("评审会");
		setState(meeting("评审会"), R.id.end_rl);
		assertEquals("会议状态：未开始#ff1e6fd9", stateShown("培训会"));
		assertEquals("会议状态：已结束#ff000000", stateShown("评审会"));
		MeetingManagerActivity screen = build(MeetingManagerActivity.class, null);
		int at = row(screen, "培训会");
		lv(screen).performItemClick(null, at, at);
		// The details receive the same meeting, compared by id because the two objects differ.
		assertEquals(meeting("培训会").getId(), ((MeetingManager) next(screen, MeetingDetailActivity.class).getSerializableExtra("meeting")).getId());
		screen.findViewById(R.id.new_meeting_btn).performClick();
		next(screen, NewMeetingActivity.class);
	}

	@Test
	public void aNewMeetingTakesItsTimesFromTheWheelAndIsListed() throws Exception {
		login("13766001003");
		NewMeetingActivity form = build(NewMeetingActivity.class, null);
		type(form, R.id.et_meeting_name, "季度总结会");
		type(form, R.id.et_meeting_address, "二楼");
		pickTime(form, R.id.tv_newtask_starttime, 15, 30);
		// The end time is opened through iv_endTime, not through the text field that newMeeting
		// types into.
		pickTime(form, R.id.iv_endTime, 17, 45);
		type(form, R.id.et_meeting_contact, "李明");
		type(form, R.id.et_meeting_contact_phone, "13900000000");
		save(form, R.id.btn_meeting_sure);
		assertEquals("会议\"季度总结会\"创建成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		MeetingManager m = meeting("季度总结会");
		// The wheels set only the time, so only the end of each stored datetime is checked;
		// seconds come back as :00.
		assertTrue(m.getDatestart(), m.getDatestart().endsWith(" 15:30:00"));
		assertTrue(m.getDateend(), m.getDateend().endsWith(" 17:45:00"));
		assertEquals("13900000000", m.getLinkmobile());
		// A new meeting's state is 0; a cancelled one's is -1.
		assertEquals(0, m.getState());
	}

	@Test
	public void aNewMeetingNeedsTitleAddressTimesAndContact() throws Exception {
		login("13766001003");
		NewMeetingActivity form = build(NewMeetingActivity.class, null);
		String[] toasts = {"会议标题不能为空", "会议所在地不能为空", "请选择开始时间", "请选择结束时间", "联系人不能为空"};
		int[] fields = {R.id.et_meeting_name, R.id.et_meeting_address, R.id.tv_newtask_starttime, R.id.tv_newtask_endtime};
		// The end, 09:00, lies before the start, 10:00, so that the last check is reached.
		String[] values = {"例会", "一楼", "2030-05-01 10:00", "2030-05-01 09:00"};
		// Each pass presses OK, expects the next toast and then fills the field it names. An empty
		// form gives toasts[0], then the name is typed. The fifth pass, i = 4, finds no field
		// left, so the contact is typed after the loop.
		for (int i = 0; i < toasts.length; i++) {
			form.findViewById(R.id.btn_meeting_sure).performClick();
			assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
			if (i < fields.length) {
				type(form, fields[i], values[i]);
			}
		}
		type(form, R.id.et_meeting_contact, "李明");
		save(form, R.id.btn_meeting_sure);
		assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
		// The order check refuses the save and keeps the form open.
		assertFalse(form.isFinishing());
	}

	@Test
	public void theDetailsPopupSetsAMeetingCancelledAndItShowsAsCancelled() throws Exception {
		login("13766001004");
		newMeeting("发布会");
		MeetingManager m = meeting("发布会");
		MeetingDetailActivity d = more(m, R.id.re_set_meeting_state);
		assertEquals("三楼会议室", text(d, R.id.et_meeting_address));
		// The state screen is built from the very intent the popup started.
		SetMeetingStateActivity s = build(SetMeetingStateActivity.class, next(d, SetMeetingStateActivity.class));
		// no_start_iv marks the meeting's current state before any change is made.
		assertEquals(View.VISIBLE, s.findViewById(R.id.no_start_iv).getVisibility());
		s.findViewById(R.id.cancel_rl).performClick();
		save(s, R.id.save_btn);
		assertEquals("会议状态已设为已取消", ShadowToast.getTextOfLatestToast());
		assertEquals("会议状态：已取消#ff2e7d32", stateShown("发布会"));
		// Cancelled is stored as -1 and shown with ff2e7d32.
		assertEquals(-1, meeting("发布会").getState());
	}

	@Test
	public void deletingAMeetingAsksFirst() throws Exception {
		login("13766001005");
		newMeeting("旧会议");
		newMeeting("新会议");
		MeetingDetailActivity d = more(meeting("旧会议"), R.id.re_del_meeting);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals("您确定删除该会议?", ((TextView) ask.findViewById(R.id.title)).getText().toString());
		// Cancel only closes the question; the details screen stays open.
		ask.findViewById(R.id.btn_cancel).performClick();
		assertFalse(ask.isShowing());
		assertFalse(d.isFinishing());
		// A fresh details screen, since more opens a new one each time.
		d = more(meeting("旧会议"), R.id.re_del_meeting);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Backend.idleUntil(d::isFinishing);
		assertEquals("删除会议成功", ShadowToast.getTextOfLatestToast());
		MeetingManagerActivity screen = build(MeetingManagerActivity.class, null);
		// Waiting for 新会议 first means the count is read after the list has loaded.
		row(screen, "新会议");
		assertEquals(1, lv(screen).getCount());
	}

	@Test
	public void aParticipantAddedFromTheListIsListed() throws Exception {
		login("13766001006");
		newMeeting("客户大会");
		MeetingDetailActivity d = more(meeting("客户大会"), R.id.re_set_meeting_member);
		ActivityController<MeetingMembersListActivity> c = Robolectric.buildActivity(MeetingMembersListActivity.class,
				next(d, MeetingMembersListActivity.class)).setup();
		MeetingMembersListActivity screen = c.get();
		assertEquals("客户大会", text(screen, R.id.meeting_name_tv));
		screen.findViewById(R.id.new_member_btn).performClick();
		// Paused before the form saves, so resuming reloads the members.
		c.pause();
		NewMeetingMemberActivity form = build(NewMeetingMemberActivity.class, next(screen, NewMeetingMemberActivity.class));
		type(form, R.id.et_name, "赵敏");
		type(form, R.id.et_contact_tel, "13911112222");
		form.findViewById(R.id.et_sex).performClick();
		// Option ll_content3 of the sex dialog, found in its window, sets the field to 女.
		ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.ll_content3).performClick();
		assertEquals("女", text(form, R.id.et_sex));
		// more_ll reveals the extra fields, among them the company name.
		form.findViewById(R.id.more_ll).performClick();
		assertEquals(View.VISIBLE, form.findViewById(R.id.detail_ll).getVisibility());
		type(form, R.id.et_company_name, "华星公司");
		save(form, R.id.btn_sure);
		assertEquals("新建会议人员成功", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		c.resume();
		ListView lv = lv(screen);
		Backend.idleUntil(() -> lv.getCount() == 1);
		View row = lv.getAdapter().getView(0, null, lv);
		assertEquals("赵敏", text(row, R.id.member_name_tv));
		assertEquals("华星公司", text(row, R.id.member_company_tv));
	}

	@Test
	public void aParticipantNeedsANameAndANewMobile() throws Exception {
		// Same mobile as the test before, so the same company, but with a meeting of its own.
		login("13766001006");
		newMeeting("答谢会");
		int id = meeting("答谢会").getId();
		addMember(id, "钱进", "13911113333");
		NewMeetingMemberActivity form = build(NewMeetingMemberActivity.class, with(NewMeetingMemberActivity.class, "meeting_id", id));
		// The first two checks raise their toasts without any wait.
		form.findViewById(R.id.btn_sure).performClick();
		assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_name, "孙丽");
		form.findViewById(R.id.btn_sure).performClick();
		assertEquals("手机号不能为空", ShadowToast.getTextOfLatestToast());
		type(form, R.id.et_contact_tel, "13911113333");
		save(form, R.id.btn_sure);
		// A mobile already on this meeting is refused, and the form stays open.
		assertEquals("手机号13911113333已是本会议的与会人员", ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	/** The sign-in overview of a meeting as its ongoing list opens it. */
	private static ActivityController<MeetingSignActivity> overview(MeetingManager m) {
		return Robolectric.buildActivity(MeetingSignActivity.class, with(MeetingSignActivity.class, "meeting", m)).setup();
	}

	private static ListView tab(MeetingSignActivity a, int position) {
		// The tag follows FragmentPagerAdapter's android:switcher:<pager id>:<position> naming;
		// position 0 lists those signed in and 1 those not yet arrived.
		return list(a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position).getView(),
				R.id.listview);
	}

	private static void counts(MeetingSignActivity a, String shown) throws Exception {
		// Joins the four count texts with spaces and waits for an exact match: with 1 of 2
		// arrived, the rate reads 50%.
		Backend.idleUntil(() -> shown.equals(text(a, R.id.total_tv) + " " + text(a, R.id.has_tv) + " "
				+ text(a, R.id.has_no_tv) + " " + text(a, R.id.percent_tv)));
	}

	@Test
	public void theSignInOverviewCountsAndSplitsTheParticipants() throws Exception {
		login("13766001007");
		newMeeting("签到会");
		MeetingManager m = meeting("签到会");
		addMember(m.getId(), "周一", "13922220001");
		addMember(m.getId(), "吴二", "13922220002");
		MeetingSignActivity a = overview(m).get();
		counts(a, "总人数：2 已到：0 未到：2 到达率：0%");
		assertEquals(0, tab(a, 0).getCount());
		assertEquals(2, tab(a, 1).getCount());
		a.findViewById(R.id.btn_two).performClick();
		// btn_two switches the pager to its second page.
		assertEquals(1, ((android.support.v4.view.ViewPager) a.findViewById(R.id.pager)).getCurrentItem());
		a.findViewById(R.id.btn2).performClick();
		// btn2 opens the sign detail with no extras, for typing a code or mobile.
		assertNull(next(a, MeetingSignDetailActivity.class).getExtras());
	}

	@Test
	public void signingInFromARowChangesTheCountsAndTheMobileFindsItToCancel() throws Exception {
		login("13766001008");
		newMeeting("表彰会");
		MeetingManager m = meeting("表彰会");
		addMember(m.getId(), "郑三", "13933330001");
		addMember(m.getId(), "王四", "13933330002");
		ActivityController<MeetingSignActivity> c = overview(m);
		MeetingSignActivity a = c.get();
		counts(a, "总人数：2 已到：0 未到：2 到达率：0%");
		// The first row of the not-yet-arrived tab opens that member's sign detail.
		tab(a, 1).performItemClick(null, 0, 0);
		c.pause();
		MeetingSignDetailActivity sign = build(MeetingSignDetailActivity.class, next(a, MeetingSignDetailActivity.class));
		// The member's details arrive from a request, so the test waits for the name.
		Backend.idleUntil(() -> "郑三".equals(text(sign, R.id.et_name)));
		assertEquals("签到", text(sign, R.id.sign_btn));
		save(sign, R.id.sign_btn);
		assertEquals("郑三签到成功", ShadowToast.getTextOfLatestToast());
		assertTrue(sign.isFinishing());
		c.resume();
		// Resuming reloads the counts: one of two arrived gives 1, 1 and 50%.
		counts(a, "总人数：2 已到：1 未到：1 到达率：50%");
		assertEquals(1, tab(a, 0).getCount());

		MeetingSignDetailActivity byMobile = build(MeetingSignDetailActivity.class, null);
		assertEquals(View.VISIBLE, byMobile.findViewById(R.id.find_ll).getVisibility());
		type(byMobile, R.id.qrcode_et, "13933330001");
		byMobile.findViewById(R.id.getcode_btn).performClick();
		// Found by mobile, the member has already signed in, so the button offers to cancel.
		Backend.idleUntil(() -> "取消签到".equals(text(byMobile, R.id.sign_btn)));
		byMobile.findViewById(R.id.sign_btn).performClick();
		// Cancelling needs a confirmation.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
		Backend.idleUntil(byMobile::isFinishing);
		assertEquals("已取消郑三的签到", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aScannedCodeSignsInAndAnUnknownCodeIsRefused() throws Exception {
		login("13766001009");
		newMeeting("技术大会");
		MeetingManager m = meeting("技术大会");
		addMember(m.getId(), "冯五", "13944440001");
		overview(m);
		// Backend.start().lastCode for the member's mobile goes in as the scanned text under msg.
		CaptureResultActivity scan = build(CaptureResultActivity.class,
				with(CaptureResultActivity.class, "msg", Backend.start().lastCode("13944440001")));
		// The scan result screen hands over to the sign detail.
		MeetingSignDetailActivity sign = build(MeetingSignDetailActivity.class, next(scan, MeetingSignDetailActivity.class));
		Backend.idleUntil(() -> "冯五".equals(text(sign, R.id.et_name)));
		save(sign, R.id.sign_btn);
		assertEquals("冯五签到成功", ShadowToast.getTextOfLatestToast());

		MeetingSignDetailActivity typed = build(MeetingSignDetailActivity.class, null);
		typed.findViewById(R.id.getcode_btn).performClick();
		// An empty query is refused at once, with no wait.
		assertEquals("请输入会议号或手机号", ShadowToast.getTextOfLatestToast());
		type(typed, R.id.qrcode_et, "00000000");
		save(typed, R.id.getcode_btn);
		assertEquals("没有找到该与会人员", ShadowToast.getTextOfLatestToast());
		// After a miss the sign button is hidden, and a correct mobile brings it back.
		assertEquals(View.GONE, typed.findViewById(R.id.sign_btn).getVisibility());
		type(typed, R.id.qrcode_et, "13944440001"); // then the right one
		typed.findViewById(R.id.getcode_btn).performClick();
		Backend.idleUntil(() -> "冯五".equals(text(typed, R.id.et_name)));
		assertEquals(View.VISIBLE, typed.findViewById(R.id.sign_btn).getVisibility());
	}

	private static View cell(GridView grid, int position) {
		return grid.getAdapter().getView(position, null, grid).findViewById(R.id.button_avatar);
	}

	@Test
	public void staffArePickedFromThePhoneBookSavedAndRemovedOneByOne() throws Exception {
		login("13766001010");
		// Waits until the downloaded phone book holds just the admin, so row 0 of the picker is
		// the admin.
		Backend.idleUntil(() -> SQLiteManager.getInstance().getPhoneBookList("", "").size() == 1);
		newMeeting("董事会");
		MeetingDetailActivity d = more(meeting("董事会"), R.id.re_set_conference_member);
		Intent open = next(d, ConferenceMemberActivity.class);
		ConferenceMemberActivity staff = build(ConferenceMemberActivity.class, open);
		GridView grid = (GridView) staff.findViewById(R.id.gridview);
		// With nobody chosen, cell 0 opens the phone book picker.
		cell(grid, 0).performClick();
		SelectPhoneBookActivity pick = build(SelectPhoneBookActivity.class, next(staff, SelectPhoneBookActivity.class));
		ListView people = (ListView) pick.findViewById(R.id.lv_right);
		people.getAdapter().getView(0, null, people).findViewById(R.id.checkbox_right).performClick();
		pick.findViewById(R.id.btn_title_right).performClick();
		// Runs pending main-thread work so the pick reaches the staff grid before it is counted.
		shadowOf(Looper.getMainLooper()).idle();
		// One person picked gives three cells.
		assertEquals(3, grid.getAdapter().getCount());
		save(staff, R.id.save_btn);
		assertEquals("会务人员已保存（1人）", ShadowToast.getTextOfLatestToast());

		// Reopened from the same intent, the grid is filled from the saved staff.
		ConferenceMemberActivity again = build(ConferenceMemberActivity.class, open);
		GridView saved = (GridView) again.findViewById(R.id.gridview);
		Backend.idleUntil(() -> saved.getAdapter().getCount() == 3);
		assertEquals("管理员", text(cell(saved, 0), R.id.tv_name));
		cell(saved, 2).performClick();
		// Tapping the last cell and then the admin's cell removes him; the wait ends on the
		// removal toast with two cells left.
		cell(saved, 0).performClick();
		Backend.idleUntil(() -> "已移除会务人员".equals(ShadowToast.getTextOfLatestToast()) && saved.getAdapter().getCount() == 2);
	}
}
