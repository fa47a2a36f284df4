package org.pack.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class ImeUtil {

	/** Hides the soft keyboard of the activity's focused view; no activity, nothing to hide. */
	public static void hideIme(Activity a) {
		if (a == null) {
			return;
		}
		View focus = a.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) a.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}
}
