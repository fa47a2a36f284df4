package com.zalrador.message.domain;

/** A chat contact (username = user id) or a phone contact (username = its name, userid once registered). */
public class User {
	private String username;
	private String header;
	private String tel;
	private String userid;

	public User() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	/** The sort letter of the name. */
	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}

	public String getTel() {
		return tel;
	}

	public void setTel(String tel) {
		this.tel = tel;
	}

	/** The user id of a registered phone contact; "" when the number is not registered. */
	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}
}
