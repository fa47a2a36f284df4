/*
 * Holds one person's id, name and face address; it is Serializable so it can be written out along
 * with a ProjectTaskItemEntity that holds it.
 */
package com.dravetec.bean;

import java.io.Serializable;

/** A leader or member of a project task. */
public class JoinPersonInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String userid;
	private String username;
	private String face_url;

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

	/**
	 * The face address has a setter but no getter here.
	 */
	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}
}
