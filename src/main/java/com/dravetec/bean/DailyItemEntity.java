package com.dravetec.bean;

import com.zalrador.activity.workteam.ItemEntity;

/** A row of the daily reports (today's work in content, tomorrow's plan here) or of the work circle. */
public class DailyItemEntity extends ItemEntity {
	private String content_tomorrow;
	private String praise_type;

	public String getContent_tomorrow() {
		return content_tomorrow;
	}

	public void setContent_tomorrow(String content_tomorrow) {
		this.content_tomorrow = content_tomorrow;
	}

	public void setPraise_type(String praise_type) {
		this.praise_type = praise_type;
	}
}
