/*
 * Drives the task calendar's add button through to the add-task form and checks that the form's
 * time picker dialog fills the start and end fields. The test clicks the add button on
 * TaskActivity and builds AddTaskActivity from the intent that click started. It then opens the
 * picker from each time field, turns its wheels or leaves them alone, and presses confirm or
 * cancel.
 */
package com.dravetec.ydbg.task.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.widget.wheel.WheelView;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AddTaskActivityTest {

	@Test
	public void theCalendarsAddButtonOpensTheFormWhoseWheelsFillStartAndEnd() {
		TaskActivity task = Robolectric.buildActivity(TaskActivity.class, new Intent()).setup().get();
		task.findViewById(R.id.imgbtn_task_add).performClick();
		Intent open = shadowOf(task).getNextStartedActivity();
		assertEquals(AddTaskActivity.class.getName(), open.getComponent().getClassName());
		AddTaskActivity a = Robolectric.buildActivity(AddTaskActivity.class, open).setup().get();
		TextView start = (TextView) a.findViewById(R.id.tv_addtask_starttime);
		TextView end = (TextView) a.findViewById(R.id.tv_addtask_endtime);

		// the picker opens at now; confirm writes it
		String before = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		start.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(R.id.btn_time_confirm).performClick();
		String after = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		// The field's own text is the failure message, so a mismatch shows what the picker wrote.
		assertTrue(start.getText().toString(), start.getText().toString().equals(before) || start.getText().toString().equals(after));
		assertFalse(dialog.isShowing());

		// turned wheels give the end; cancel leaves a field as it was
		end.performClick();
		dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wheel_hour)).setCurrentItem(18);
		((WheelView) dialog.findViewById(R.id.wheel_minute)).setCurrentItem(30);
		dialog.findViewById(R.id.btn_time_confirm).performClick();
		// Only the hour and minute wheels are turned, so the date stays the day the picker opened
		// on, and the time becomes 18:30.
		assertEquals(before.substring(0, 10) + " 18:30", end.getText().toString());
		end.performClick();
		dialog = ShadowDialog.getLatestDialog();
		((WheelView) dialog.findViewById(R.id.wheel_hour)).setCurrentItem(7);
		// Cancel comes after the hour wheel moves to 7, and the field must keep the 18:30 written
		// by the earlier confirm.
		dialog.findViewById(R.id.btn_time_cancel).performClick();
		assertEquals(before.substring(0, 10) + " 18:30", end.getText().toString());
	}
}
