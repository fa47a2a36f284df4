package com.dravetec.bean;

import java.io.Serializable;

/** An entry of the discover tab (a web page with its icon), as GET /discover/ lists it. */
public class FindDataInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String id;
	private String title;
	private String picurl;
	private String weburl;
	private String issplit;

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPicurl() {
		return picurl;
	}

	public String getWeburl() {
		return weburl;
	}

	/** "0" when the entry is followed by a short divider. */
	public String getIssplit() {
		return issplit;
	}
}
