package com.zalrador.widget.wheel;

import android.app.Activity;
import android.util.DisplayMetrics;

/** The screen's size in pixels, which the wheels size their text by. */
public class ScreenInfo {
	private final DisplayMetrics metrics = new DisplayMetrics();

	public ScreenInfo(Activity activity) {
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	public int getHeight() {
		return metrics.heightPixels;
	}
}
