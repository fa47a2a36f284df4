/*
 * Puts a ListView under the pull-to-refresh header and tells the base when the list is scrolled
 * fully to its top or bottom.
 */
package com.zalrador.widget.pull;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/** A ListView under a pull-to-refresh header. */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context) {
		return new ListView(context);
	}

	@Override
	protected boolean isAtStart() {
		ListView lv = getRefreshableView();
		View first = lv.getChildAt(0);
		// The list is at the top when position 0 is first and its row is not scrolled above the
		// top padding; an empty list counts as at the top.
		return lv.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= lv.getPaddingTop());
	}

	@Override
	protected boolean isAtEnd() {
		ListView lv = getRefreshableView();
		View last = lv.getChildAt(lv.getChildCount() - 1);
		return lv.getLastVisiblePosition() >= lv.getCount() - 1
				&& (last == null || last.getBottom() <= lv.getHeight() - lv.getPaddingBottom());
	}
}
