/*
 * Holds one meeting's fields for display and for passing between screens; being Serializable, an
 * instance can go whole into an Intent extra or Bundle. Id and state are ints, every date and
 * contact value is a string, and no setter checks its input.
 */
package com.zalrador.bean;

import java.io.Serializable;

/** A meeting as /meeting/ lists it; State 0 not started, 1 started, 2 ended, -1 cancelled. */
public class MeetingManager implements Serializable {
	/**
	 * Fixed so that adding or removing fields does not change the serialized identity; without it
	 * the runtime derives a value from the class shape, and copies written before a change would
	 * fail to load.
	 */
	private static final long serialVersionUID = 1L;
	private int id;
	private int state;
	private String name;
	private String address;
	/**
	 * Start and end stay as text; nothing here parses them or checks that the start comes before
	 * the end.
	 */
	private String datestart;
	private String dateend;
	private String addtime;
	private String content;
	private String linkman;
	private String linkphone;
	private String linkmobile;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getDatestart() {
		return datestart;
	}

	public void setDatestart(String datestart) {
		this.datestart = datestart;
	}

	public String getDateend() {
		return dateend;
	}

	public void setDateend(String dateend) {
		this.dateend = dateend;
	}

	public void setAddtime(String addtime) {
		this.addtime = addtime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getLinkman() {
		return linkman;
	}

	public void setLinkman(String linkman) {
		this.linkman = linkman;
	}

	public String getLinkphone() {
		return linkphone;
	}

	public void setLinkphone(String linkphone) {
		this.linkphone = linkphone;
	}

	public String getLinkmobile() {
		return linkmobile;
	}

	public void setLinkmobile(String linkmobile) {
		this.linkmobile = linkmobile;
	}
}
