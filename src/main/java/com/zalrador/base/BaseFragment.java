/*
 * Subclasses must call setContentView before onCreateView runs, because onCreateView only returns
 * the view that setContentView inflated, and findViewById reads from that same view. initViews and
 * addListener are empty hooks run right after inflation.
 */
package com.zalrador.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalrador.converter.JsonMessageConverter;
import com.zalrador.converter.MessageConverter;

/** The tab and list fragments' base: setContentView inflates at once, then initViews and addListener run. */
public class BaseFragment extends Fragment {
	protected String TAG = getClass().getSimpleName();
	protected MessageConverter converter = new JsonMessageConverter();
	private View contentView;

	public void setContentView(int layoutResId) {
		// Inflated through the activity with no parent, so getActivity must already be non-null
		// when this is called.
		contentView = LayoutInflater.from(getActivity()).inflate(layoutResId, null);
		initViews();
		addListener();
	}

	public View findViewById(int id) {
		return contentView.findViewById(id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return contentView;
	}

	public void initViews() {
	}

	public void addListener() {
	}

	protected void receiveMessage() {
	}
}
