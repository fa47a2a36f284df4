/*
 * Collects a new to-do item's start time, end time, title and description, and on submit writes
 * all four values to the log. Tapping either time field opens a wheel date-time picker dialog for
 * that field. The dialog starts at the field's current value when it parses, otherwise at the
 * current moment. On confirm it writes the picked time back into the same field. The wheelMain
 * field is replaced on every dialog and read by that dialog's confirm button.
 */
package com.dravetec.ydbg.task.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.utils.Logger;
import com.zalrador.utils.StringUtil;
import com.zalrador.widget.wheel.ScreenInfo;
import com.zalrador.widget.wheel.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * @val 添加待办项 tab
 */
public class AddTaskActivity extends BaseActivity implements View.OnClickListener {

	private TextView tvAddtaskStarttime,tvAddtaskEndtime;
	private EditText etAddtaskTasktitle,etAddtaskDescribe;
	private Button btnAddtaskTravelapplySure;
	private WheelMain wheelMain;
	/**
	 * Uses the same pattern that showDateDialog passes to StringUtil.isDate, so any text that
	 * passes that check can be parsed here.
	 */
	private DateFormat dateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_task);
		// Must run after setContentView, since findViewById searches the inflated layout.
		findViews();
	}

	// 初始化控件
	private void findViews() {
		tvAddtaskStarttime = (TextView) findViewById(R.id.tv_addtask_starttime);
		tvAddtaskEndtime = (TextView) findViewById(R.id.tv_addtask_endtime);
		
		etAddtaskTasktitle = (EditText) findViewById(R.id.et_addtask_tasktitle);
		etAddtaskDescribe = (EditText) findViewById(R.id.et_addtask_describe);
		
		btnAddtaskTravelapplySure = (Button) findViewById(R.id.btn_addtask_travelapply_sure);
		btnAddtaskTravelapplySure.setOnClickListener(this);
		tvAddtaskStarttime.setOnClickListener(this);
		tvAddtaskEndtime.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		
		// Comparing by identity works because only these three views register this activity as
		// their click listener.
		if (v == btnAddtaskTravelapplySure) {// 点击提交按钮
			onAddTask();
		} else if (v == tvAddtaskStarttime) {
			showDateDialog(tvAddtaskStarttime);
		} else if (v == tvAddtaskEndtime) {
			showDateDialog(tvAddtaskEndtime);
		}

	}

	/**
	 * @val 获取输入的待办信息并记录日志
	 */
	private void onAddTask() {

		String beginTime = tvAddtaskStarttime.getText().toString();
		String endTime = tvAddtaskEndtime.getText().toString(); 
		String subject = etAddtaskTasktitle.getText().toString();
		String desc = etAddtaskDescribe.getText().toString();
		Logger.e(TAG, "onAddTask()begintime:"+beginTime +"  endTime:"+endTime+"  subject:"+subject+"  desc:"+desc);

	}
	
	/**
	 * @val 日期选择框
	 */
	private void showDateDialog(final TextView tv) {
		LayoutInflater inflater= LayoutInflater.from(context);
		final View timepickerview= inflater.inflate(R.layout.timepicker,null);
		Button btn_cancel = (Button) timepickerview.findViewById(R.id.btn_time_cancel);
		Button btn_comfirm = (Button) timepickerview.findViewById(R.id.btn_time_confirm);
		ScreenInfo screenInfo=new ScreenInfo(this);
		// A fresh picker is built for each dialog and kept in the field, so the confirm listener
		// reads the picker of the dialog it belongs to.
		wheelMain=new WheelMain(timepickerview,true);
		wheelMain.screenheight= screenInfo.getHeight();
		
		String time=tv.getText().toString();
		Calendar calendar=Calendar.getInstance();
		// When the text fails this check, as with a field not yet filled, or when parsing throws,
		// the calendar keeps the current time and the picker opens there.
		if(StringUtil.isDate(time, "yyyy-MM-dd HH:mm")){
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year=calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed on unchanged.
		int month=calendar.get(Calendar.MONTH);
		int day=calendar.get(Calendar.DATE);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		
		wheelMain.initDateTimePicker(year,month,day,hh,mm);
		// Held as final so both button listeners below can dismiss it.
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(timepickerview).show();  
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();	
			}
		});	
		btn_comfirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// tv is the field that was tapped, so each time field gets only its own picked
				// value.
				tv.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});	
	}
	
	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		finish();
	}
}
