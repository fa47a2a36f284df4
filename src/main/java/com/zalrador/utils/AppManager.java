/*
 * Keeps a single list of live activities, added and removed by the screens themselves, so that
 * finishAllActivity can close every one at once.
 */
package com.zalrador.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** The open screens, so that logging out can close them all. */
public class AppManager {
	private static final AppManager instance = new AppManager();
	private final List<Activity> activities = new ArrayList<Activity>();

	public static AppManager getAppManager() {
		return instance;
	}

	public void addActivity(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activities.remove(activity);
	}

	public void finishAllActivity() {
		// Loops over a copy, so any removeActivity that finishing triggers cannot disturb the
		// iteration.
		for (Activity activity : new ArrayList<Activity>(activities)) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activities.clear();
	}
}
