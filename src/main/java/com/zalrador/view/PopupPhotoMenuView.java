package com.zalrador.view;

import android.app.Activity;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

/**
 * The photo source menu: the given layout, inflated for the activity so that its buttons'
 * android:onClick handlers are the activity's.
 */
public class PopupPhotoMenuView extends PopupWindow {

	public PopupPhotoMenuView(Activity activity, int layoutRes) {
		super(activity.getLayoutInflater().inflate(layoutRes, null), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}
}
