/*
 * Shows the phone book as two lists, departments on the left and people on the right sorted by
 * header letter, and hands the user's choice back over EventBus. onCreate loads departments, reads
 * the "mode" intent extra, builds views, applies preselection from the intent, and pushes
 * preselected people into the bottom bar. onResume rebuilds both adapters and reloads all people
 * from SQLiteManager. Tapping a department swaps in a right adapter filtered to that department;
 * tapping a person opens the detail screen. On confirm, department mode posts checked departments
 * tagged "updateselflag", or tagged "all" when the "-1" row is checked; person mode posts the
 * bottom bar's list.
 */
package com.dravetec.activity.addr;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.config.CommKey;
import com.zalrador.utils.Logger;
import com.zalrador.widget.Sidebar;
import com.zalrador.widget.SlidingMenu;
import com.dravetec.bean.DepartMentInfo;
import com.dravetec.bean.PhoneBookInfo;
import com.dravetec.db.SQLiteManager;
import com.dravetec.my.activity.AddEmployeeActivity;
import com.dravetec.ydbg.activity.FriendsDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.pack.ui.ShowPhoneSelectBottom;
import org.simple.eventbus.EventBus;

public class SelectPhoneBookActivity extends BaseActivity implements
		ShowPhoneSelectBottom.OnPhoneBottomClickListener,
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Browse-only mode: the add-employee button replaces the title button and the bottom bar is
	 * hidden.
	 */
	public static final int MODE_NOT_TO_CHOOSE = 0;
	public static final int MODE_MULTI_SELECT = 1;
	public static final int MODE_SINGLE_SELECT = 2;
	public static final int MODE_SINGLE_DEPARTMENT = 3;
	public static final int MODE_SINGLE_PHONEBOOK = 4;

	private RelativeLayout iv_add;
	private ShowPhoneSelectBottom view_selectBottom;
	private ListView lv_right;
	private ImageButton button_ok;
	private ImageButton button_cancel;
	private ListView lv_left;
	/**
	 * The same list object is given to the left adapter, so flags set in initData appear as
	 * checked rows.
	 */
	private List<DepartMentInfo> listDataLeft;

	private Button btn_title_right;
	private Sidebar sidebar;
	private PhoneBookAdapterLeft myAdapterLeft;
	private PhoneBookAdapterRight myAdapterRight;
	/**
	 * Replaced in onCreate; an intent without "mode" yields MODE_NOT_TO_CHOOSE.
	 */
	private int mode = MODE_MULTI_SELECT;
	private List<DepartMentInfo> m_seldepartmentlist;
	private List<PhoneBookInfo> ListPhoneBookAll = new ArrayList<PhoneBookInfo>();
	/**
	 * User ids already placed in the bottom bar; the same list is passed to every right adapter
	 * built here.
	 */
	private List<String> checkedChildren = new ArrayList<String>();
	private List<PhoneBookInfo> m_selphonebooklist;

	private LinearLayout top_ll;

	private SlidingMenu mMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.e(TAG, "onCreate");
		setContentView(R.layout.activity_sel_phonebook);

		// Loaded once per creation, and the preselection (initData) and the side menu are set up
		// once too, so a return to the screen keeps what the user changed.
		listDataLeft = SQLiteManager.getInstance().getDepartMentList(true);
		Logger.e(TAG, "onCreate() departsize:" + listDataLeft.size());
		// Read before initView and initData, since both branch on the mode.
		mode = getIntent().getIntExtra("mode", MODE_NOT_TO_CHOOSE);
		initView();
		initData();
		updateSelRightData();
		showPhoneBookView();
	}

	public void showPhoneBookView() {
		// The bottom bar is hidden in browse and department modes and visible in every other mode.
		if (mode == MODE_NOT_TO_CHOOSE || mode == MODE_SINGLE_DEPARTMENT) // 没有显示底部菜单
		{
			view_selectBottom.setVisibility(View.GONE);
			view_selectBottom.setOnClickListener(null);
		} else {
			view_selectBottom.setVisibility(View.VISIBLE);
		}
		if (mode == MODE_SINGLE_DEPARTMENT) // 选部门
		{
			view_selectBottom.setVisibility(View.GONE);
			view_selectBottom.setOnClickListener(null);
			// Department mode toggles the sliding menu once at start and shows the top bar.
			mMenu.toggle();
			top_ll.setVisibility(View.VISIBLE);
		}
	}

	private void initData() {
		// Person mode takes preselected people from key_data; department mode either checks all
		// departments when key_type is "-1" or checks those whose ids match the key_data list.
		if (mode == MODE_SINGLE_PHONEBOOK) {
			m_selphonebooklist = (List<PhoneBookInfo>) getIntent()
					.getSerializableExtra(CommKey.key_data);

		} else if (mode == MODE_SINGLE_DEPARTMENT) {
			String selall = getIntent().getStringExtra(CommKey.key_type);
			if (selall != null && selall.equals("-1")) {
				if (m_seldepartmentlist != null)
					Logger.e(TAG, "initData  depart -1");
				for (int i = 0; i < listDataLeft.size(); i++) {

					DepartMentInfo tmpinfo = listDataLeft.get(i);
					// Null entries in the department list are skipped.
					if (tmpinfo != null) {
						tmpinfo.setbCheck(true);
						listDataLeft.set(i, tmpinfo);

					}
				}

			} else {
				m_seldepartmentlist = (List<DepartMentInfo>) getIntent()
						.getSerializableExtra(CommKey.key_data);
				if (m_seldepartmentlist != null) {
					Logger.e(TAG, "initData:" + m_seldepartmentlist.size());
					for (int i = 0; i < m_seldepartmentlist.size(); i++) {
						DepartMentInfo tmpinfo = m_seldepartmentlist.get(i);
						// Matching is by department id string; e.g. a preselected id "12" checks
						// every row whose id is "12".
						for (int j = 0; j < listDataLeft.size(); j++) {
							DepartMentInfo tmpinfo2 = listDataLeft.get(j);
							if (tmpinfo.getDepartmentid().equals(
									tmpinfo2.getDepartmentid())) {
								tmpinfo2.setbCheck(true);
								listDataLeft.set(j, tmpinfo2);
							}

						}
					}
				}

			}
		}
	}

	private void initView() {
		lv_right = (ListView) findViewById(R.id.lv_right);
		lv_left = (ListView) findViewById(R.id.lv_left);
		top_ll = (LinearLayout) findViewById(R.id.top_ll);
		mMenu = (SlidingMenu) findViewById(R.id.ll_selphone);
		view_selectBottom = (ShowPhoneSelectBottom) findViewById(R.id.activity_select_bottom_view);
		view_selectBottom.setOnConfBottomClickListener(this);
		button_cancel = (ImageButton) findViewById(R.id.button_cancel);
		button_ok = (ImageButton) findViewById(R.id.button_ok);
		button_cancel.setOnClickListener(this);
		button_ok.setOnClickListener(this);
		btn_title_right = (Button) findViewById(R.id.btn_title_right);
		iv_add = (RelativeLayout) findViewById(R.id.iv_add);
		sidebar = (Sidebar) findViewById(R.id.sidebar);
		sidebar.setListView(lv_right,3);
		// Browse mode shows the add-employee button; selecting modes show the title button
		// instead.
		if (mode == MODE_NOT_TO_CHOOSE) {
			btn_title_right.setVisibility(View.GONE);
			iv_add.setVisibility(View.VISIBLE);
		} else {
			btn_title_right.setVisibility(View.VISIBLE);
			iv_add.setVisibility(View.GONE);
		}

		iv_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(SelectPhoneBookActivity.this,
						AddEmployeeActivity.class));
			}
		});

	}

	// 初始化左右列表
	private void initPhoneData() {
		// Runs on every onResume, so the left highlight returns to the first row and the people
		// list is reloaded and re-sorted each time.
		myAdapterLeft = new PhoneBookAdapterLeft(this, listDataLeft, mode);

		lv_left.setAdapter(myAdapterLeft);
		myAdapterLeft.setCurrentID(0);
		myAdapterLeft.notifyDataSetChanged();

		// 显示所有部门的人员列表
		ListPhoneBookAll = SQLiteManager.getInstance().getPhoneBookList("", "");
		// Sorting uses only the first letter of each header; see PinyinComparator.
		Collections.sort(ListPhoneBookAll, new PinyinComparator());

		myAdapterRight = new PhoneBookAdapterRight(this,
				R.layout.item_phonebook_right, ListPhoneBookAll, mode,
				checkedChildren);
		lv_right.setAdapter(myAdapterRight);
		myAdapterRight.notifyDataSetChanged();

	}

	@Override
	protected void onResume() {
		super.onResume();
		initPhoneData();

		// Listeners are set after initPhoneData because the left-list handler uses myAdapterLeft.
		setItemClickListeners();
	}

	/**
	 * For each preselected person, checks entries in ListPhoneBookAll with the same user id and
	 * adds the id to checkedChildren and the bottom bar if it is not already there.
	 */
	private void updateSelRightData() {
		if (m_selphonebooklist != null) {
			Logger.e(TAG,
					"initPhoneData right sel size:" + m_selphonebooklist.size());
			for (int i = 0; i < m_selphonebooklist.size(); i++) {
				PhoneBookInfo tmpinfo = m_selphonebooklist.get(i);
				for (int j = 0; j < ListPhoneBookAll.size(); j++) {
					PhoneBookInfo tmpinfo2 = ListPhoneBookAll.get(j);
					if (tmpinfo.getUserid().equals(tmpinfo2.getUserid())) {
						tmpinfo2.setbCheck(true);// 对应右侧选择人员
						ListPhoneBookAll.set(j, tmpinfo2);

					}
				}
				// Each preselected person reaches the bottom bar only once.
				if (!checkedChildren.contains(tmpinfo.getUserid())) {// 判断是否已经增加到底部列表
					checkedChildren.add(tmpinfo.getUserid());
					addBottomData(tmpinfo);
				}

			}
		}
	}

	/**
	 * Builds a new right adapter but does not attach it; the caller sets it on lv_right. The id
	 * "-1" shows everyone, any other id keeps only people with that department id.
	 */
	private void updateDataByDepart(String departid) {
		List<PhoneBookInfo> info = new ArrayList<PhoneBookInfo>();
		Logger.e(TAG, "updateDataByDepart departid:" + departid+"  allsize:"+ListPhoneBookAll.size());
		if (ListPhoneBookAll != null) {
			// E.g. departid "7" with people in departments 7, 7 and 9 gives a two-person list,
			// sorted by header letter.
			if (!departid.equals("-1")) {
				for (int i = 0; i < ListPhoneBookAll.size(); i++) {
					PhoneBookInfo tmpinfo = ListPhoneBookAll.get(i);
					if (tmpinfo.getDepartmentid().equals(departid)) {
						info.add(tmpinfo);
					}
				}
				Logger.e(TAG, "updateDataByDepart department phonebook size:"
						+ info.size());
				Collections.sort(info, new PinyinComparator());
				myAdapterRight = new PhoneBookAdapterRight(this,
						R.layout.item_phonebook_right, info, mode,
						checkedChildren);
				Logger.e(TAG, "updateDataByDepart phonebookAll size:"+ListPhoneBookAll.size());
			} else {
				Collections.sort(ListPhoneBookAll, new PinyinComparator());
				myAdapterRight = new PhoneBookAdapterRight(this,
						R.layout.item_phonebook_right, ListPhoneBookAll, mode,
						checkedChildren);
			}

		}
	}

	public void addBottomData(PhoneBookInfo info) {
		Logger.e(TAG, "addBottomData:" + info.getUsername());
		view_selectBottom.addData(info);
	}

	public ShowPhoneSelectBottom getBottomView() {
		return view_selectBottom;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	// 底侧appenditem被点击
	@Override
	public void onClickBottomItem(PhoneBookInfo info) {
		Logger.e(TAG, "onClickBottomItem");
		if (info != null) {
			Logger.e(TAG, "onClickBottomItem phonebook name:" + info.getUsername());
			myAdapterRight.updateItemCheck(info);
		}
	}

	private void setItemClickListeners() {
		lv_left.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The old adapter is detached first, then updateDataByDepart builds the
				// replacement that is attached below.
				lv_right.setAdapter(null);
				myAdapterLeft.setCurrentID(position);
				myAdapterLeft.notifyDataSetChanged();
				ListView listView = (ListView) parent;
				// The item is the DepartMentInfo supplied by the left adapter's getItem.
				DepartMentInfo tmpinfo = (DepartMentInfo) listView
						.getItemAtPosition(position);
				updateDataByDepart(tmpinfo.getDepartmentid());
				lv_right.setAdapter(myAdapterRight);
				myAdapterRight.notifyDataSetChanged();
			}
		});

		lv_right.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				PhoneBookInfo phonebookinfo = (PhoneBookInfo) listView
						.getItemAtPosition(position);
				if (phonebookinfo != null) {
					Intent intent = new Intent(SelectPhoneBookActivity.this,
							FriendsDetailActivity.class);
					intent.putExtra(CommKey.key_userid,
							phonebookinfo.getUserid());
					intent.putExtra("phone_book", "1"); // 从通信录跳转过来
					startActivity(intent);
				}

			}
		});
	}

	public void onClickSlide(View v) {// 滑动按钮 滑出滑入
		mMenu.toggle();
	}

	public void onClickBack(View v) {
		finish();
	}

	/**
	 * Department mode reads flags back from the left adapter's list rather than the activity's own
	 * field.
	 */
	public void onClickOK(View v) {
		if (mode == MODE_SINGLE_DEPARTMENT) {
			listDataLeft = myAdapterLeft.getListData();
			if (listDataLeft == null) {
				return;
			}
			List<DepartMentInfo> tmplist = new ArrayList<DepartMentInfo>();
			for (int i = 0; i < listDataLeft.size(); i++) {
				DepartMentInfo tmpinfo = listDataLeft.get(i);
				// If the "-1" row is checked, it is removed and the remaining departments are
				// posted under "all"; e.g. rows [-1 checked, A, B] post [A, B] and no
				// "updateselflag" event is sent.
				if (tmpinfo.isbCheck() && tmpinfo.getDepartmentid().equals("-1")) { // 全部被选中
					listDataLeft.remove(i);
					EventBus.getDefault().post(listDataLeft, "all");
					finish();
					return;
				}
				if (tmpinfo.isbCheck())
					tmplist.add(tmpinfo);

			}
			Logger.e(TAG, "onClickOK list:" + tmplist.size());
			EventBus.getDefault().post(tmplist, "updateselflag");// 选中列表

		} else if (mode == MODE_SINGLE_PHONEBOOK) {
			// Person mode posts the bottom bar's current people.
			List<PhoneBookInfo> tmpphonebooklist = view_selectBottom.getListPersonData();
			EventBus.getDefault().post(tmpphonebooklist, "updateselflag");// 选中列表

		}
		// Modes other than department and person mode post nothing and just close.
		finish();

	}

	@SuppressLint("DefaultLocale")
	public class PinyinComparator implements Comparator<PhoneBookInfo> {

		@SuppressLint("DefaultLocale")
		@Override
		public int compare(PhoneBookInfo o1, PhoneBookInfo o2) {
			int flag = 0;
			String py1 = o1.getHeader();
			String py2 = o2.getHeader();
			// 判断两个是否为空
			if (!isEmpty(py1) || !isEmpty(py2)) {
				if (isEmpty(py1)) { // 第1个为空
					flag = -1;
				} else if (isEmpty(py2)) { // 第2个为空
					flag = 1;
				} else {
					String str1 = "", str2 = "";
					try {
						str1 = o1.getHeader().toUpperCase().substring(0, 1);
						str2 = o2.getHeader().toUpperCase().substring(0, 1);
					} catch (Exception e) {
						System.out.println("某个str为\" \" 空");
					}

					flag = str1.compareTo(str2);
				}

			}
			return flag;
		}

		private boolean isEmpty(String str) {
			// Trims first, so a header of spaces counts as empty.
			return "".equals(str.trim());
		}

	}

	@Override
	public void onClick(View v) {
		if (v == button_cancel) {
			if (mode == MODE_SINGLE_DEPARTMENT)
				finish();
		} else if (v == button_ok) {
			if (mode == MODE_SINGLE_DEPARTMENT) {
				listDataLeft = myAdapterLeft.getListData();
				if (listDataLeft == null) {
					return;
				}
				List<DepartMentInfo> tmplist = new ArrayList<DepartMentInfo>();
				for (int i = 0; i < listDataLeft.size(); i++) {
					DepartMentInfo tmpinfo = listDataLeft.get(i);
					if (tmpinfo.isbCheck()
							&& tmpinfo.getDepartmentid().equals("-1")) { // 全部被选中
						listDataLeft.remove(i);
						EventBus.getDefault().post(listDataLeft, "all");
						finish();
						return;
					}
					if (tmpinfo.isbCheck())
						tmplist.add(tmpinfo);

				}
				Logger.e(TAG, "onClickOK list:" + tmplist.size());
				EventBus.getDefault().post(tmplist, "updateselflag");// 选中列表
				finish();
			}
		}
	}
}
