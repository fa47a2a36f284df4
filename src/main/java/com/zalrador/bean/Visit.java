/*
 * Holds one visit post for a feed: author, text, time, reason, place with area and coordinates,
 * counts, pictures, and the praise and comment lists. Everything is set through setters and
 * nothing is derived, so the counts and the list sizes agree only if the caller keeps them in
 * step.
 */
package com.zalrador.bean;

import java.util.ArrayList;

/** A visit to a customer, with its pictures, praise and comments. */
public class Visit {
	private String id;
	private String name;
	private String faceurl;
	private String content;
	private String createtime;
	private String reason;
	private String address;
	private String area;
	/**
	 * Latitude and longitude are kept as text; a caller needing numbers must parse them, and both
	 * stay null until set.
	 */
	private String lat;
	private String lng;
	/**
	 * The praise and comment counts are strings filled in apart from praiseList and commentList,
	 * so they are not recomputed when those lists change.
	 */
	private String praise_times;
	private String comment_times;
	/**
	 * imageUrls and bigUrls are separate lists; a caller pairing a small picture with its large
	 * one by index relies on both being filled in the same order.
	 */
	private ArrayList<String> imageUrls;
	private ArrayList<String> bigUrls;
	private ArrayList<Comment> commentList;
	private ArrayList<Praise> praiseList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getFaceurl() {
		return faceurl;
	}

	public void setFaceurl(String faceurl) {
		this.faceurl = faceurl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	public String getPraise_times() {
		return praise_times;
	}

	public void setPraise_times(String praise_times) {
		this.praise_times = praise_times;
	}

	public String getComment_times() {
		return comment_times;
	}

	public void setComment_times(String comment_times) {
		this.comment_times = comment_times;
	}

	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<String> getBigUrls() {
		return bigUrls;
	}

	public void setBigUrls(ArrayList<String> bigUrls) {
		this.bigUrls = bigUrls;
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}

	public ArrayList<Praise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(ArrayList<Praise> praiseList) {
		this.praiseList = praiseList;
	}
}
