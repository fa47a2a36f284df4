/*
 * Checks under Robolectric that the cost screen's apply button starts the cost form, that the form
 * shows the text 费用申请, and that the form's back handler finishes it.
 */
package com.dravetec.ydbg.cost.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zalrador.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CostManageActivityTest {

	@Test
	public void applyOpensTheCostForm() {
		// as the home tile type_fygl sends it
		CostManageActivity screen = Robolectric.buildActivity(CostManageActivity.class, new Intent()).setup().get();
		screen.findViewById(R.id.btn_cost_apply).performClick();
		// The shadow records the start instead of launching anything, so the form is built next
		// from this same intent and sees whatever extras the cost screen put in.
		Intent sent = shadowOf(screen).getNextStartedActivity();
		assertEquals(CostApplyActivity.class.getName(), sent.getComponent().getClassName());

		CostApplyActivity form = Robolectric.buildActivity(CostApplyActivity.class, sent).setup().get();
		assertTrue(shadowOf(form.getWindow().getDecorView()).innerText().contains("费用申请"));
		// back takes a View, and the test relies on it working with null.
		form.back(null);
		assertTrue(form.isFinishing());
	}
}
