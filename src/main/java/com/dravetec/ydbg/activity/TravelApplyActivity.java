/*
 * Form for a travel application: start and end date-times chosen through a wheel picker dialog,
 * plus text fields for the starting place, destination and description. Tapping a time field opens
 * a picker that starts at the field's current time or at now, and confirming writes the picked
 * time back into the field. Clicks are matched by comparing view objects rather than ids.
 */
package com.dravetec.ydbg.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.base.BaseActivity;
import com.zalrador.utils.StringUtil;
import com.zalrador.widget.wheel.ScreenInfo;
import com.zalrador.widget.wheel.WheelMain;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TravelApplyActivity extends BaseActivity implements
		OnClickListener {

	private TextView tvStarttime;
	private TextView tvEndtime;
	/**
	 * The three text fields are looked up and kept but not read anywhere in this class.
	 */
	@SuppressWarnings("unused")
	private EditText etStarting;
	@SuppressWarnings("unused")
	private EditText etEnding;
	@SuppressWarnings("unused")
	private EditText etDescribe;
	private Button btnTravelapplySure;
	private WheelMain wheelMain;
	/**
	 * Pattern that parses a field's text back into a Calendar when its picker reopens; it matches
	 * the pattern given to StringUtil.isDate.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_apply);
		findViews();
	}

	private void findViews() {
		tvStarttime = (TextView) findViewById(R.id.tv_starttime);
		tvEndtime = (TextView) findViewById(R.id.tv_endtime);
		etStarting = (EditText) findViewById(R.id.et_starting);
		etEnding = (EditText) findViewById(R.id.et_ending);
		etDescribe = (EditText) findViewById(R.id.et_describe);
		btnTravelapplySure = (Button) findViewById(R.id.btn_travelapply_sure);

		btnTravelapplySure.setOnClickListener(this);
		tvStarttime.setOnClickListener(this);
		tvEndtime.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Identity comparison works because these are the same instances that findViews registered
		// this activity on.
		if (v == btnTravelapplySure) {

		} else if (v == tvStarttime) {
			showDateDialog(tvStarttime);
		} else if (v == tvEndtime) {
			showDateDialog(tvEndtime);
		}

	}

	/**
	 * 弹出日期选择框
	 */
	private void showDateDialog(final TextView tv) {
		// Same flow as TimeSetActivity's picker: a new view and WheelMain on every call, with the
		// field wheelMain replaced each time.
		LayoutInflater inflater = LayoutInflater.from(context);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		Button btn_cancel = (Button) timepickerview
				.findViewById(R.id.btn_time_cancel);
		Button btn_comfirm = (Button) timepickerview
				.findViewById(R.id.btn_time_confirm);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		wheelMain.screenheight = screenInfo.getHeight();
		String time = tv.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// Empty or malformed text leaves the calendar at the current time.
		if (StringUtil.isDate(time, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// The zero-based Calendar month goes to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hh, mm);
		final AlertDialog dialog = new AlertDialog.Builder(context).setView(
				timepickerview).show();
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		btn_comfirm.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the confirm button changes the field; cancel just dismisses.
				tv.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});
	}

	public void back(View v) {
		finish();
	}
}
