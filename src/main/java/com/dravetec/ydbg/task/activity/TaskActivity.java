/*
 * Shows a month calendar that swipes sideways through a ViewPager of 1000 pages, with a list of
 * to-do items below it. Page 500 is the start page, and the year and month of any page come from
 * SignTimeUtils.getTimeByPosition, based on its index and today's year and month. The adapter
 * builds each page as a seven-column GridView and gives it an id equal to its page index. When a
 * scroll settles, the listener finds the page by that id and highlights the day of month held in
 * lastSelected. The to-do list is filled when an event-bus message tagged "TaskActivity_daiban"
 * arrives. The fields adapter, currentView, currListinfo and listDateInfo are shared and are
 * overwritten by several of these callbacks.
 */
package com.dravetec.ydbg.task.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.http.HttpRspObject;
import com.zalrador.utils.Logger;
import com.dravetec.adapter.YdbgTask_DaiBanListAdapter;
import com.dravetec.utils.CalendarAdapter;
import com.dravetec.utils.DataUtils;
import com.dravetec.utils.DateInfo;
import com.dravetec.utils.MyViewPager;
import com.dravetec.utils.OnItemClickListenerImpl;
import com.dravetec.utils.SignTimeUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.pack.utils.CalenderUtil;
import org.simple.eventbus.Subscriber;

/**
 * <pre>
 *     desc   : 左右滑动日历控件
 * </pre>
 */
public class TaskActivity extends BaseActivity {

	private ImageButton imgbtn_add;
	public MyViewPager viewPager = null;
	public MyPagerAdapter pagerAdapter = null;
	/**
	 * Must stay equal to the start page given to setCurrentItem and to the page number tested in
	 * initCalendarView.
	 */
	private int currPager = 500;
	String TAG = "TaskActivity";
	private GridView gridView = null;
	public CalendarAdapter adapter = null;
	private GridView currentView = null;
	public List<DateInfo> currListinfo = null;
	public List<DateInfo> listDateInfo = null;
	/**
	 * Day of month to highlight, starting at today. Each month page turns it into a grid index
	 * through DataUtils.getDayFlag.
	 */
	public int lastSelected = 0;
	public TextView showYearMonth = null;
	private TextView shader,tv_dbsx;
	private int currentMonth;
	/**
	 * Updated whenever a page is selected, together with m_pageSelYear.
	 */
	private int m_pageSelMonth;
	private int m_pageSelYear;
	private int currentYear;
	private ListView listviewdaiban;
	private YdbgTask_DaiBanListAdapter adapter_daibanlist;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task);
		
		// initData must come first, because initView formats currentYear, currentMonth and
		// lastSelected into its headers.
		initData();
		initView();
		
		String monthWeek = CalenderUtil.DateToMonthWeek(Calendar.getInstance().getTime());
		String week = CalenderUtil.DateToWeek(Calendar.getInstance().getTime());
		Logger.e(TAG, "monthWeek:"+monthWeek + "    week:"+week);
	
		getYDBGInfo();
	}

	private void initData() {
		currentYear = SignTimeUtils.getCurrentYear();
		currentMonth = SignTimeUtils.getCurrentMonth();
		lastSelected = SignTimeUtils.getCurrentDay();
		m_pageSelMonth = currentMonth;
		m_pageSelYear = currentYear;
		Logger.e(TAG , "initData() currentYear:"+currentYear+
					"  currentMonth:"+currentMonth+
					"   lastSelected:"+lastSelected);
		String formatDate = SignTimeUtils.getFormatDate(currentYear, currentMonth);
		// If the calendar cannot be built the activity finishes. finish() does not return early,
		// though, so onCreate still goes on to initView.
		try {
			listDateInfo = SignTimeUtils.initCalendar(formatDate, currentMonth);
			updateDataInfo(listDateInfo,null);
		} catch (Exception e) {
			finish();
		} 
	}

	/** 遍历日期信息并原样返回
	 * @param oldDate 
	 * @param listData 
	 * @return
	 */
	private List<DateInfo> updateDataInfo(List<DateInfo> oldDate, ArrayList<Map<String, Object>> listData) {
		
		for (int i = 0; i < oldDate.size();  i++) {
			DateInfo info = oldDate.get(i);
		}
		
		return oldDate;
	}

	private void initView() {
		imgbtn_add = (ImageButton) findViewById(R.id.imgbtn_task_add);

		viewPager = (MyViewPager) findViewById(R.id.viewpager);	
		shader = (TextView) findViewById(R.id.main_frame_shader);
		shader.setVisibility(View.GONE);
		pagerAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pagerAdapter);
		// Starting in the middle of the 1000 pages leaves 500 pages to the left and 499 to the
		// right.
		viewPager.setCurrentItem(500);
		viewPager.setPageMargin(0);
		showYearMonth = (TextView) findViewById(R.id.main_year_month);
		// Zero-padded, so a month value of 3 is shown as 03.
		showYearMonth.setText(String.format("%04d年%02d月", currentYear, currentMonth));
		
		tv_dbsx = (TextView) findViewById(R.id.tv_dbsx); 
		listviewdaiban = (ListView) findViewById(R.id.lv_dbsx);
		tv_dbsx.setText(String.format("%02d月%02d日",currentMonth,lastSelected) + "待办事项");
		
		onViewPageChangeListener();
	}

	public void getYDBGInfo() {
		new RequestParams();
	}
	
	/** 待办事项
	 * @param rspObj
	 */
	@Subscriber(tag = "TaskActivity_daiban")
	private void onRspgetdaibanInfo(HttpRspObject rspObj) {
		final String status= rspObj.getStatus();
		Logger.e(TAG,"onRspgetdaibanInfo status:"+ status + "   msg:"+rspObj.getErrMsg());
		// A status of "0" counts as success. Any other status is only logged and leaves the list
		// as it was.
		if(status.equals("0")){
			Map<String,Object> response = (Map<String, Object>) rspObj.getRspObj();
			if(response==null)
				return;
			// The "data" entry must be a list of maps, or this cast fails. Each response replaces
			// the list adapter completely.
			ArrayList<HashMap<String,Object>> listData = (ArrayList<HashMap<String, Object>>) response.get("data");
			adapter_daibanlist = new YdbgTask_DaiBanListAdapter(TaskActivity.this, listData);
			listviewdaiban.setAdapter(adapter_daibanlist);
		}
	}

	private void onViewPageChangeListener() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// Year and month depend only on the position and the fixed starting year and
				// month, not on the page shown before.
				int year = SignTimeUtils.getTimeByPosition(position, currentYear , currentMonth, "year");
				int month = SignTimeUtils.getTimeByPosition(position, currentYear , currentMonth, "month");
				showYearMonth.setText(String.format("%04d年%02d月", year, month));
				currPager = position;
				Logger.e(TAG, "onPageSelected year:"+ year+"   month:"+month +"    currPager:"+currPager);
				shader.setText(showYearMonth.getText());
				m_pageSelMonth = month;
				m_pageSelYear = year;
			}

			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
				Logger.e(TAG, "onPageScrolled:"+position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
				Logger.e(TAG, "onPageScrollStateChanged:"+state);
				// While dragging, the shader is shown empty. onPageSelected fills it with the new
				// year and month.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) {
					shader.setText("");
					shader.setVisibility(View.VISIBLE);
				}
				if (state == ViewPager.SCROLL_STATE_IDLE) {
					// The lookup works because instantiateItem set each page's id to its position.
					// If the page is not found, only the shader is hidden.
					currentView = (GridView) viewPager
							.findViewById(currPager);
					if (currentView != null) {
						adapter = (CalendarAdapter) currentView.getAdapter();
						currListinfo = adapter.getList();
						// The same day of month is highlighted again in the newly settled month's
						// grid, and notifyDataSetInvalidated redraws it.
						int pos = DataUtils.getDayFlag(currListinfo,
								lastSelected);
						Logger.e(TAG , "onPageScrollStateChanged m_pageSelMonth:"+ m_pageSelMonth);
						adapter.setSelectedPosition(pos);
						adapter.notifyDataSetInvalidated();
					}
					shader.setVisibility(View.GONE);
				}
			}
		});
	}
	
	private GridView initCalendarView(int position) {

		int year = SignTimeUtils.getTimeByPosition(position,currentYear , currentMonth, "year");
		int month = SignTimeUtils.getTimeByPosition(position,currentYear , currentMonth, "month");
		String formatDate = SignTimeUtils.getFormatDate(year, month);
		Logger.e(TAG , "initCalendarView year:"+year + 
				   "   month:"+month + 
				   "   formatDate:"+formatDate +
				   "  currentMonth:"+currentMonth +
				   "  pos:"+position);
		try {
			// Each page built overwrites listDateInfo, and the pager also builds neighbouring
			// pages. So this field holds the most recently built page, which may not be the
			// visible one.
			listDateInfo = SignTimeUtils.initCalendar(formatDate, month);
		} catch (Exception e) {
			finish();
		} 
		gridView = new GridView(this);
		adapter = new CalendarAdapter(this, listDateInfo);
		// Only the start page gets its highlight when it is built. Other pages get theirs when a
		// scroll onto them settles.
		if(position == 500){
			currListinfo = listDateInfo;
			int pos = DataUtils.getDayFlag(listDateInfo, lastSelected);
			adapter.setSelectedPosition(pos);
		}	
		gridView.setAdapter(adapter);
		// Seven columns, one for each day of the week.
		gridView.setNumColumns(7);
		// A fully transparent selector, so only the adapter's selected position shows a
		// highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gridView.setGravity(Gravity.CENTER);
		gridView.setOnItemClickListener(new OnItemClickListenerImpl(adapter, this));
		return gridView;
	}

	public void onClickLeft(View v) {
		// Asks the pager to move one page left, the same way a left arrow key would. onClickRight
		// does the same toward the right.
		viewPager.arrowScroll(View.FOCUS_LEFT);

	}

	public void onClickRight(View v) {
		viewPager.arrowScroll(View.FOCUS_RIGHT);
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return 1000;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity works because instantiateItem returns the page view itself as its key
			// object.
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public void setPrimaryItem(View container, int position, Object object) {
			// The cast holds because instantiateItem only ever returns GridViews.
			currentView = (GridView) object;
			adapter = (CalendarAdapter) currentView.getAdapter();
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Logger.e(TAG, "instantiateItem position:"+position);
			GridView gv = initCalendarView(position);
			// This id is what onPageScrollStateChanged uses to find the page with
			// viewPager.findViewById(currPager).
			gv.setId(position);
			container.addView(gv);
			return gv;
		}

	}
	
	/**
	 * 添加待办事项
	 * @param v
	 */
	public void onClickAddTask(View v){
		startActivity(new Intent(context,AddTaskActivity.class));
	}
	
	/**
	 * 返回按钮
	 * @param v
	 */
	public void back(View v){
		finish();
	}
}
