/*
 * Keeps parallel lists of fragment classes and argument bundles. addTab appends to both and
 * notifies the pager, and getItem builds a new fragment of the class at that position with its
 * bundle.
 */
package com.zalrador.adapter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/** Tabs of a ViewPager, one fragment class (and its arguments) per tab, made when first shown. */
public class PagerAdapter extends FragmentPagerAdapter {
	private final FragmentActivity mActivity;
	private final ArrayList<Class<? extends Fragment>> mClasses = new ArrayList<Class<? extends Fragment>>();
	private final ArrayList<Bundle> mArgs = new ArrayList<Bundle>();

	public PagerAdapter(FragmentActivity activity) {
		super(activity.getSupportFragmentManager());
		mActivity = activity;
	}

	public void addTab(Class<? extends Fragment> clss, Bundle args) {
		mClasses.add(clss);
		mArgs.add(args);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mClasses.size();
	}

	@Override
	public Fragment getItem(int position) {
		// FragmentPagerAdapter calls this only when it holds no fragment for the position yet, so
		// each tab's instance is created when it is first needed.
		return Fragment.instantiate(mActivity, mClasses.get(position).getName(), mArgs.get(position));
	}
}
