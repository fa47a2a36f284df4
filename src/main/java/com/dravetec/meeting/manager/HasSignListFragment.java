package com.dravetec.meeting.manager;

/** Tab of the participants already signed in ("data0"). */
public class HasSignListFragment extends SignBaseListFragment {

	public HasSignListFragment() {
		m_ReqType = 0;
	}
}
