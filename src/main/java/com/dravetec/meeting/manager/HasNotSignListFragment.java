package com.dravetec.meeting.manager;

/** Tab of the participants not yet signed in ("data1"). */
public class HasNotSignListFragment extends SignBaseListFragment {

	public HasNotSignListFragment() {
		m_ReqType = 1;
	}
}
