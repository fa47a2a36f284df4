/*
 * Finds views on the settings screen by their visible text rather than by id. It expects exactly
 * one TextView reading "设置" and checks that clicking the first view with "返回" finishes the screen.
 */
package com.zalrador.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Test
	public void showsItsTitleAndBackCloses() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SettingActivity.class)).setup().get();
		View decor = setting.getWindow().getDecorView();
		ArrayList<View> found = new ArrayList<View>();
		// findViewsWithText matches TextViews whose text contains the search text, ignoring case.
		// A count of 1 therefore means no other view contains "设置".
		decor.findViewsWithText(found, "设置", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		assertTrue(found.get(0) instanceof TextView);
		found.clear();
		decor.findViewsWithText(found, "返回", View.FIND_VIEWS_WITH_TEXT);
		// If no view contains "返回", get(0) throws and the test fails.
		found.get(0).performClick();
		assertTrue(setting.isFinishing());
	}
}
