/*
 * Holds one person who praised a post as three strings set one by one; a Visit keeps these in its
 * praise list.
 */
package com.zalrador.bean;

/** Someone who praised a post. */
public class Praise {
	private String userid;
	private String name;
	private String face_url;

	public String getUserid() {
		return userid;
	}

	public void setUserid(String userid) {
		this.userid = userid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFace_url() {
		return face_url;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
}
