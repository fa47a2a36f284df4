/*
 * A mutable holder of one comment's fields, all kept as strings (ids included), so callers compare
 * and pass them as text; nothing is checked, and whatever a setter receives, null included, is
 * kept.
 */
package com.zalrador.bean;

/** A comment on a post; Reply_userid "0" when it answers nobody. */
public class Comment {
	private String id;
	private String userid;
	private String name;
	/**
	 * reply_userid and reply_name describe the same answered user but are set separately, so a
	 * caller changing one should change the other.
	 */
	private String reply_userid;
	private String reply_name;
	private String content;
	private String face_url;
	private String myrole;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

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

	public String getReply_userid() {
		return reply_userid;
	}

	public void setReply_userid(String reply_userid) {
		this.reply_userid = reply_userid;
	}

	public String getReply_name() {
		return reply_name;
	}

	public void setReply_name(String reply_name) {
		this.reply_name = reply_name;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getFace_url() {
		return face_url;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
	}

	public String getMyrole() {
		return myrole;
	}
}
