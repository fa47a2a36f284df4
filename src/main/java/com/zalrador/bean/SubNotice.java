package com.zalrador.bean;

/** A sub-notice of a notice: its name, picture (a local path, then the uploaded address) and web address. */
public class SubNotice {
	private String icon;
	private String name;
	private String weburl;

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getWeburl() {
		return weburl;
	}

	public void setWeburl(String weburl) {
		this.weburl = weburl;
	}
}
