/*
 * Holds one grid module as read from the module settings, and is Serializable so it can travel
 * whole in an Intent or Bundle. Title, web address, role and picture address are text, while id,
 * company id, type and visibility are ints.
 */
package com.zalrador.bean;

import java.io.Serializable;

/** A module of the home grid as the module settings list it: built in, or a web page added by an admin. */
public class QuickSet implements Serializable {
	private static final long serialVersionUID = 1L;
	private int id;
	private int sysCompanyID;
	private int apptype;
	private String title;
	private String weburl;
	private String myrole;
	private String picurl;
	/**
	 * Visibility is an int flag rather than a boolean, so any value can be stored; it is 0 until
	 * set.
	 */
	private int isvisible;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setSysCompanyID(int sysCompanyID) {
		this.sysCompanyID = sysCompanyID;
	}

	public void setApptype(int apptype) {
		this.apptype = apptype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}

	public String getMyrole() {
		return myrole;
	}

	public void setMyrole(String myrole) {
		this.myrole = myrole;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public int getIsvisible() {
		return isvisible;
	}

	public void setIsvisible(int isvisible) {
		this.isvisible = isvisible;
	}
}
