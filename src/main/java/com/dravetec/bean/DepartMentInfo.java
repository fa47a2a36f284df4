package com.dravetec.bean;

import java.io.Serializable;

/** A department of the company: a row of the local table department (SQLiteManager); id "-1" is the whole company. */
public class DepartMentInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String departmentid;
	private String departmentname;
	private boolean bCheck;

	public DepartMentInfo(String departmentid, String departmentname) {
		this.departmentid = departmentid;
		this.departmentname = departmentname;
	}

	public String getDepartmentid() {
		return departmentid;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public boolean isbCheck() {
		return bCheck;
	}

	public void setbCheck(boolean bCheck) {
		this.bCheck = bCheck;
	}
}
