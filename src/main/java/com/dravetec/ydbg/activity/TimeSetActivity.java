/*
 * Lets the user pick a start and an end date-time and checks that both are set before reporting a
 * save. Tapping either time field opens a wheel picker dialog that starts at the time already in
 * that field. Confirming writes the picker's formatted time back into the field. The save button
 * only checks that neither field is empty and shows a toast for the first missing one, or a
 * success toast otherwise. The dateFormat pattern matches the one passed to StringUtil.isDate, so
 * a picked value can be parsed back into the picker.
 */
package com.dravetec.ydbg.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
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

import org.pack.utils.ToastUtil;

@SuppressLint("SimpleDateFormat")
public class TimeSetActivity extends BaseActivity implements OnClickListener {

	private TextView tvStarttime;
	private TextView tvEndtime;
	private TextView tvSpace;
	private Button btnSave;
	/**
	 * Minute precision on a 24-hour clock; used only to turn a field's text back into a Calendar
	 * when the picker opens again.
	 */
	private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	/**
	 * Replaced by a new picker each time a dialog opens; the confirm handler reads this field, so
	 * it always gets the picker of the latest dialog.
	 */
	private WheelMain wheelMain;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_time_set);
		// Must run after setContentView, because the views it looks up belong to that layout.
		findViews();
	}

	private void findViews() {
		tvStarttime = (TextView) findViewById(R.id.tv_timeset_starttime);
		tvEndtime = (TextView) findViewById(R.id.tv_timeset_endtime);
		tvSpace = (TextView) findViewById(R.id.tv_timeset_space);
		btnSave = (Button) findViewById(R.id.btn_timeset_save);

		tvStarttime.setOnClickListener(this);
		tvEndtime.setOnClickListener(this);
		tvSpace.setOnClickListener(this);
		btnSave.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Clicks are told apart by view id; each time field opens the picker bound to itself, so
		// the confirmed value lands in the field that was tapped.
		if (v.getId() == R.id.tv_timeset_starttime) {
			showDateDialog(tvStarttime);
		}

		else if (v.getId() == R.id.tv_timeset_endtime) {
			showDateDialog(tvEndtime);
		}

		else if (v.getId() == R.id.tv_timeset_space) {

		}

		else if (v.getId() == R.id.btn_timeset_save) {

			// Only checks that a value is present, and the start time is checked first, so with
			// both fields empty only the start-time toast appears; start and end are never
			// compared.
			if (tvStarttime.getText().toString().equals("")) {
				ToastUtil.showMessage(context, "请选择开始时间");
			} else if (tvEndtime.getText().toString().equals("")) {
				ToastUtil.showMessage(context, "请选择结束时间");
			} else {
				ToastUtil.showMessage(context, "保存成功");
			}

		}

	}

	/**
	 * 弹出日期选择框
	 */
	@SuppressLint("InflateParams")
	private void showDateDialog(final TextView tv) {
		// Each call inflates a new picker view and dialog, so no state carries over from an
		// earlier dialog except the text already in the field.
		LayoutInflater inflater = LayoutInflater.from(context);
		final View timepickerview = inflater.inflate(R.layout.timepicker, null);
		Button btn_cancel = (Button) timepickerview
				.findViewById(R.id.btn_time_cancel);
		Button btn_comfirm = (Button) timepickerview
				.findViewById(R.id.btn_time_confirm);
		ScreenInfo screenInfo = new ScreenInfo(this);
		wheelMain = new WheelMain(timepickerview);
		// Screen height is handed to the picker before initDateTimePicker runs.
		wheelMain.screenheight = screenInfo.getHeight();
		String time = tv.getText().toString();
		Calendar calendar = Calendar.getInstance();
		// If the field is empty or not in yyyy-MM-dd HH:mm form, the calendar stays at the current
		// time, so the first pick starts at "now".
		if (StringUtil.isDate(time, "yyyy-MM-dd HH:mm")) {
			try {
				calendar.setTime(dateFormat.parse(time));
			} catch (ParseException e) {
				// A parse failure is printed and the calendar keeps the current time.
				e.printStackTrace();
			}
		}
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based (January is 0) and is passed to the picker unchanged.
		int month = calendar.get(Calendar.MONTH);
		int day = calendar.get(Calendar.DATE);
		int hh = calendar.get(Calendar.HOUR_OF_DAY);
		int mm = calendar.get(Calendar.MINUTE);
		wheelMain.initDateTimePicker(year, month, day, hh, mm);
		// show() displays the dialog and returns it, so the button listeners below can dismiss it.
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
				// Only confirm writes to the field; cancel closes the dialog and leaves the
				// field's earlier value untouched.
				tv.setText(wheelMain.getTime());
				dialog.dismiss();
			}
		});
	}

	/**
	 * Public and takes a View so it can serve as a click handler; it just closes the screen.
	 */
	public void back(View v) {
		finish();
	}

}
