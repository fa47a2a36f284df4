/*
 * Checks the travel flow: the travel list's apply button starts TravelApplyActivity, whose start
 * and end fields are set through a wheel dialog. The wheel helper reads whichever dialog opened
 * last, so each call must follow the click that opened that dialog. The second test checks where
 * the wheel opens: at the current year for an empty field, and at the stored year and hour for a
 * field that already holds a picked value. In both cases cancel leaves the text as it was.
 */
package com.dravetec.ydbg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zalrador.R;
import com.zalrador.widget.wheel.WheelView;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class TravelManageActivityTest {

	/**
	 * Reads the wheel from the latest dialog; calling it before the field click would read an
	 * older dialog.
	 */
	private static WheelView wheel(int id) {
		return (WheelView) ShadowDialog.getLatestDialog().findViewById(id);
	}

	/** Opens the wheel from the field, sets year and hour, confirms. */
	private static void pick(TextView field, int year, int hour) {
		field.performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The year wheel's items count from 1900, so 2030 is item 130; the hour wheel's item is
		// the hour itself.
		wheel(R.id.wheel_year).setCurrentItem(year - 1900);
		wheel(R.id.wheel_hour).setCurrentItem(hour);
		dialog.findViewById(R.id.btn_time_confirm).performClick();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void applyOpensTheTravelFormWhoseTimesComeFromTheWheel() {
		// as the home tile type_ccgl sends it
		TravelManageActivity screen = Robolectric.buildActivity(TravelManageActivity.class, new Intent()).setup().get();
		screen.findViewById(R.id.btn_travel_apply).performClick();
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(TravelApplyActivity.class.getName(), sent.getComponent().getClassName());

		TravelApplyActivity form = Robolectric.buildActivity(TravelApplyActivity.class, sent).setup().get();
		TextView start = (TextView) form.findViewById(R.id.tv_starttime);
		TextView end = (TextView) form.findViewById(R.id.tv_endtime);
		pick(start, 2030, 9);
		pick(end, 2030, 17);
		// Each field is matched only on year and hour, the two wheels this helper turns.
		assertTrue(start.getText().toString(), start.getText().toString().matches("2030-\\d{2}-\\d{2} 09:\\d{2}"));
		assertTrue(end.getText().toString(), end.getText().toString().matches("2030-\\d{2}-\\d{2} 17:\\d{2}"));

		// submit has no branch: nothing opens, the fields stay
		form.findViewById(R.id.btn_travelapply_sure).performClick();
		// No started activity, and an end field that still holds its year, show that the submit
		// click had no visible effect.
		assertNull(shadowOf(form).getNextStartedActivity());
		assertTrue(end.getText().toString().startsWith("2030-"));
	}

	@Test
	public void theWheelOpensAtTheFieldsTimeOnlyWhenItIsADate() {
		TravelApplyActivity form = Robolectric.buildActivity(TravelApplyActivity.class, new Intent()).setup().get();
		TextView start = (TextView) form.findViewById(R.id.tv_starttime);
		// empty field: the wheel opens at now
		start.performClick();
		// Worked out the same way as in pick: the current Calendar year less 1900.
		assertEquals(Calendar.getInstance().get(Calendar.YEAR) - 1900, wheel(R.id.wheel_year).getCurrentItem());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_time_cancel).performClick();
		// Cancel on an empty field keeps it empty and does not write the wheel's initial time.
		assertEquals("", start.getText().toString());

		// a picked date-time: the wheel reopens there, cancel keeps it
		pick(start, 2031, 15);
		String picked = start.getText().toString();
		start.performClick();
		// 2031 - 1900 is item 131, so the wheel reopens at the parsed field value, not at the
		// current time.
		assertEquals(2031 - 1900, wheel(R.id.wheel_year).getCurrentItem());
		assertEquals(15, wheel(R.id.wheel_hour).getCurrentItem());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_time_cancel).performClick();
		assertEquals(picked, start.getText().toString());
	}
}
