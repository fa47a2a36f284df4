package com.zalrador.customer;

import android.os.Bundle;

/** The customer list of one type (its name, argument "atype"), or of every type when it has none. */
public class CustomerTypeFragment extends CustomerManagBaseFrament {

	public static CustomerTypeFragment newInstance(String atype) {
		CustomerTypeFragment fragment = new CustomerTypeFragment();
		Bundle args = new Bundle();
		args.putString("atype", atype);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (getArguments() != null) {
			m_ReqType = getArguments().getString("atype");
		}
		super.onCreate(savedInstanceState);
	}
}
