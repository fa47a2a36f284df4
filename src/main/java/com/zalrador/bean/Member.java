/*
 * Holds one participant record, filled field by field through setters: int ids for the entry, its
 * meeting, the operating user and a participant value, plus text for name, contact details,
 * company, position, remark and two times. It is not Serializable, so unlike the meeting bean it
 * cannot go whole into an Intent extra.
 */
package com.zalrador.bean;

/** A meeting participant as /meeting/participant/ lists it. */
public class Member {
	/**
	 * The four int fields default to 0 until set, so a 0 may mean the value was never filled in.
	 */
	private int id;
	private int meetingID;
	private int opuserID;
	private int ptuser;
	private String name;
	private String sex;
	private String mobile;
	private String email;
	private String cname;
	private String caddr;
	private String position;
	private String remark;
	private String optime;
	private String arrtime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setMeetingID(int meetingID) {
		this.meetingID = meetingID;
	}

	public void setOpuserID(int opuserID) {
		this.opuserID = opuserID;
	}

	public void setPtuser(int ptuser) {
		this.ptuser = ptuser;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public void setCaddr(String caddr) {
		this.caddr = caddr;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setOptime(String optime) {
		this.optime = optime;
	}

	public void setArrtime(String arrtime) {
		this.arrtime = arrtime;
	}
}
