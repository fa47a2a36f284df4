/*
 * Checks the time setting screen, whose start and end fields are filled only through a wheel
 * dialog. The pick helper opens a field's dialog, turns the hour wheel and confirms. Until both
 * fields are set, save reports the first missing field by toast. A second test checks that
 * reopening a filled field puts the hour wheel back at the stored hour.
 */
package com.dravetec.ydbg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.widget.wheel.WheelView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TimeSetActivityTest {

	/** Opens the wheel dialog from the field, turns the hour wheel to hour and confirms. */
	private static void pick(TimeSetActivity screen, int fieldId, int hour) {
		screen.findViewById(fieldId).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		((WheelView) dialog.findViewById(R.id.wheel_hour)).setCurrentItem(hour);
		dialog.findViewById(R.id.btn_time_confirm).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void bothTimesComeFromTheWheelAndSaveIsConfirmed() {
		TimeSetActivity screen = Robolectric.buildActivity(TimeSetActivity.class, new Intent()).setup().get();
		TextView start = (TextView) screen.findViewById(R.id.tv_timeset_starttime);
		TextView end = (TextView) screen.findViewById(R.id.tv_timeset_endtime);
		screen.findViewById(R.id.tv_timeset_space).performClick(); // registered, does nothing
		// With nothing chosen yet, save only toasts, and the start time is asked for before the
		// end time.
		screen.findViewById(R.id.btn_timeset_save).performClick();
		assertEquals("请选择开始时间", ShadowToast.getTextOfLatestToast());

		pick(screen, R.id.tv_timeset_starttime, 8);
		// The pattern pins only the hour; the date and minutes come from wherever the other wheels
		// sit. Hour item 8 shows as 08, so the wheel index is the hour itself.
		assertTrue(start.getText().toString(), start.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} 08:\\d{2}"));
		screen.findViewById(R.id.btn_timeset_save).performClick();
		assertEquals("请选择结束时间", ShadowToast.getTextOfLatestToast());

		pick(screen, R.id.tv_timeset_endtime, 18);
		assertTrue(end.getText().toString(), end.getText().toString().matches("\\d{4}-\\d{2}-\\d{2} 18:\\d{2}"));
		screen.findViewById(R.id.btn_timeset_save).performClick();
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());

		// cancel leaves the field as it was
		String before = start.getText().toString();
		screen.findViewById(R.id.tv_timeset_starttime).performClick();
		// The dialog opened by the click above is the latest one, and cancelling it must not
		// change the start field.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_time_cancel).performClick();
		assertEquals(before, start.getText().toString());
	}

	@Test
	public void aPickedAfternoonTimeReopensTheWheelAtThatTime() {
		TimeSetActivity screen = Robolectric.buildActivity(TimeSetActivity.class, new Intent()).setup().get();
		pick(screen, R.id.tv_timeset_starttime, 15);
		screen.findViewById(R.id.tv_timeset_starttime).performClick();
		// Item 15 rather than 3 shows that the reopened wheel reads the field back on a 24-hour
		// scale.
		assertEquals(15, ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.wheel_hour)).getCurrentItem());
	}
}
