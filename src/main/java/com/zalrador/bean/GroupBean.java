package com.zalrador.bean;

import java.io.Serializable;

/** A chat group as a list hands it to the group's card: its id and name. */
public class GroupBean implements Serializable {
	private static final long serialVersionUID = 1L;

	private String groupid;
	private String groupname;

	public GroupBean(String groupid, String groupname) {
		this.groupid = groupid;
		this.groupname = groupname;
	}

	public String getGroupid() {
		return groupid;
	}

	public String getGroupname() {
		return groupname;
	}
}
