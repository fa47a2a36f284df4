/*
 * Shows sign-in progress for one meeting: a header with counts and two pages, signed-in and not
 * signed-in, in a ViewPager kept in step with a BtnListView button strip. The meeting arrives as
 * the Serializable "meeting" extra, and its id is copied into the static field id. Header numbers
 * come from JSONObject events posted under the tag "meeting_sign". updateTopUI handles them while
 * the activity is registered with the EventBus.
 */
package com.dravetec.meeting.manager;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.activity.friends.CaptureActivity;
import com.zalrador.adapter.PagerAdapter;
import com.zalrador.bean.MeetingManager;
import com.zalrador.view.BtnListView;

import org.json.JSONException;
import org.json.JSONObject;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

public class MeetingSignActivity extends FragmentActivity implements
		View.OnClickListener, BtnListView.OnButtonActed {

	/**
	 * Static, so it holds the id of the most recently created sign screen and other classes can
	 * read it without a reference to this activity.
	 */
	public static int id = 0;
	private RelativeLayout buttonManage;
	private TextView total_tv, has_tv, has_no_tv, percent_tv;
	private BtnListView btnView;
	private ViewPager mViewPager;
	String taskType = "";
	/**
	 * Button position applied to btnView on every onResume.
	 */
	private int index = 0; // 默认显示第一个列表
	private MeetingManager meeting;
	private Button btn1, btn2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_sign);
		EventBus.getDefault().register(this);
		findViews();
		addListeners();
	}

	/**
	 * 找到对象
	 */
	private void findViews() {
		buttonManage = (RelativeLayout) findViewById(R.id.iv_add);

		total_tv = (TextView) findViewById(R.id.total_tv);
		has_tv = (TextView) findViewById(R.id.has_tv);
		has_no_tv = (TextView) findViewById(R.id.has_no_tv);
		percent_tv = (TextView) findViewById(R.id.percent_tv);

		btn1 = (Button) findViewById(R.id.btn1);
		btn2 = (Button) findViewById(R.id.btn2);
		mViewPager = (ViewPager) findViewById(R.id.pager);
		btnView = (BtnListView) findViewById(R.id.btn_list);
		btnView.setOnBtnActed(this);

		buttonManage.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);

		meeting = (MeetingManager) getIntent().getExtras().getSerializable(
				"meeting");
		// Requires the "meeting" extra, which MeetingListActivity supplies on a row tap.
		id = meeting.getId();
	}

	/**
	 * 添加监听
	 */
	private void addListeners() {

		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				// Swipes move the button highlight, and onClickItemBtn covers the other direction,
				// so pager and strip stay matched.
				btnView.setPosition(position);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is built only on the first resume; later resumes reuse the same pages.
		if (mViewPager.getAdapter() == null) {
			PagerAdapter mPagerAdapter = new PagerAdapter(this);
			String[] strArr = new String[] { "已签到列表", "未签到列表" };
			btnView.setBtnString(strArr);

			// Tab order matches strArr: page 0 is HasSignListFragment and page 1 is
			// HasNotSignListFragment.
			mPagerAdapter.addTab(HasSignListFragment.class, null);
			mPagerAdapter.addTab(HasNotSignListFragment.class, null);

			mViewPager.setAdapter(mPagerAdapter);

		}

		btnView.setPosition(index);
	}

	@Override
	public void onClick(View v) {
		if (v == buttonManage) {
			startActivity(new Intent(MeetingSignActivity.this,
					MeetingManagerActivity.class));
		} else if (v == btn1) {
			startActivity(new Intent(MeetingSignActivity.this,
					CaptureActivity.class));
		} else if (v == btn2) {
			startActivity(new Intent(MeetingSignActivity.this,
					MeetingSignDetailActivity.class));
		}
	}

	/**
	 * 返回
	 * @param v
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * 更新头部
	 * 
	 * @param object
	 */
	@Subscriber(tag = "meeting_sign")
	private void updateTopUI(JSONObject object) {
		try {
			// Each value is read with getInt, and a missing key throws JSONException. Labels set
			// before that key then show new numbers, and the rest keep their old text. E.g. pcount
			// 40 and arrival 30 give 总人数：40 and 已到：30. percent is shown as sent, not computed from
			// the other counts.
			total_tv.setText("总人数：" + object.getInt("pcount"));
			has_tv.setText("已到：" + object.getInt("arrival"));
			has_no_tv.setText("未到：" + object.getInt("noarrival"));
			percent_tv.setText("到达率："+object.getInt("percent")+"%");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClickItemBtn(int position) {
		// Called by btnView when a button is tapped; if the page changes, the pager fires
		// onPageSelected, which sets the strip to the same position.
		mViewPager.setCurrentItem(position);
	}

}
