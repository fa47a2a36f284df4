/*
 * Carries one phonebook row between SQLiteManager and the screens. SQLiteManager.query fills it
 * column by column, and values reads it back in the same order. The picker adapter reads header
 * for its letters and toggles bCheck. Every field is a String except bCheck, which has no column
 * and so is never stored.
 */
package com.dravetec.bean;

import java.io.Serializable;

/** A person of the company's phone book: a row of the local table phonebook (SQLiteManager). */
public class PhoneBookInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	/** Column of the face address, for SQLiteManager.updatePhoneBookInfo. */
	public static final String clo_faceurl = "faceurl";

	/**
	 * Set by SQLiteManager.query to the same value as userid; it has no getter.
	 */
	private String _id;
	private String userid;
	private String username;
	private String departmentid;
	private String departmentname;
	/**
	 * Stored in the table's remark column, not in a column named desc.
	 */
	private String desc;
	private String email;
	private String faceurl;
	/**
	 * Sort key whose first pinyin letter PhoneBookAdapterRight turns into the letter rows A to Z,
	 * or # for anything else.
	 */
	private String header;
	private String jobno;
	private String mobile;
	private String mobile_ex1;
	private String myrights;
	private String myrole;
	private String rank;
	private String sex;
	private String status;
	/**
	 * py_all_username and py_first_username are searched with LIKE next to username by
	 * getPhoneBookList, and query orders rows by py_all_username. The two department pinyin fields
	 * are only stored and loaded.
	 */
	private String py_all_username;
	private String py_first_username;
	private String py_all_departmentname;
	private String py_first_departname;
	/**
	 * Selection flag of the picker only: it is false on each object query builds, and nothing
	 * writes it to the table.
	 */
	private boolean bCheck;

	public void set_id(String _id) {
		this._id = _id;
	}

	public boolean isbCheck() {
		return bCheck;
	}

	/**
	 * PhoneBookAdapterRight sets it on a tap and clears it in updateItemCheck, though its ticks
	 * are drawn from the shared id list instead.
	 */
	public void setbCheck(boolean bCheck) {
		this.bCheck = bCheck;
	}

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getDepartmentid() {
		return departmentid;
	}

	public void setDepartmentid(String departmentid) {
		this.departmentid = departmentid;
	}

	public String getDepartmentname() {
		return departmentname;
	}

	public void setDepartmentname(String departmentname) {
		this.departmentname = departmentname;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getJobno() {
		return jobno;
	}

	public void setJobno(String jobno) {
		this.jobno = jobno;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getMobile_ex1() {
		return mobile_ex1;
	}

	public void setMobile_ex1(String mobile_ex1) {
		this.mobile_ex1 = mobile_ex1;
	}

	public String getMyrights() {
		return myrights;
	}

	public void setMyrights(String myrights) {
		this.myrights = myrights;
	}

	public String getMyrole() {
		return myrole;
	}

	public void setMyrole(String myrole) {
		this.myrole = myrole;
	}

	public String getRank() {
		return rank;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPy_all_username() {
		return py_all_username;
	}

	public void setPy_all_username(String py_all_username) {
		this.py_all_username = py_all_username;
	}

	public String getPy_first_username() {
		return py_first_username;
	}

	public void setPy_first_username(String py_first_username) {
		this.py_first_username = py_first_username;
	}

	public String getPy_all_departmentname() {
		return py_all_departmentname;
	}

	public void setPy_all_departmentname(String py_all_departmentname) {
		this.py_all_departmentname = py_all_departmentname;
	}

	public String getPy_first_departname() {
		return py_first_departname;
	}

	public void setPy_first_departname(String py_first_departname) {
		this.py_first_departname = py_first_departname;
	}
}
