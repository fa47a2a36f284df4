/*
 * Holds one row's values as strings and lists, with a plain getter and setter per field and no
 * checks. Every field stays null until a caller sets it.
 */
package com.zalrador.activity.workteam;

import com.zalrador.bean.Comment;
import com.zalrador.bean.Praise;

import java.util.ArrayList;

/** A row of the work circle or the sign records. */
public class ItemEntity {
	private String id;
	private String content;
	private String userid;
	private String name;
	private String createtime;
	private String face_url;
	/**
	 * The praise and comment counts are text and separate from praiseList and commentList. Nothing
	 * here keeps a count equal to its list's size.
	 */
	private String praise_times;
	private String comment_times;
	private String sign_type;
	private String address;
	/**
	 * Latitude and longitude are stored as text, so no number check or range applies here.
	 */
	private String lat;
	private String lng;
	/**
	 * The two picture lists are stored independently, and nothing makes their lengths or orders
	 * match.
	 */
	private ArrayList<String> imageUrls;
	private ArrayList<String> bigUrls;
	private ArrayList<Praise> praiseList;
	private ArrayList<Comment> commentList;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getFace_url() {
		return face_url;
	}

	public void setFace_url(String face_url) {
		this.face_url = face_url;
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

	public String getSign_type() {
		return sign_type;
	}

	public void setSign_type(String sign_type) {
		this.sign_type = sign_type;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLng() {
		return lng;
	}

	public void setLng(String lng) {
		this.lng = lng;
	}

	/**
	 * The list getters return the stored list itself, so adding to it changes this row. They
	 * return null when nothing was set.
	 */
	public ArrayList<String> getImageUrls() {
		return imageUrls;
	}

	/**
	 * The setters keep the caller's list, not a copy, so the caller's later changes show up in
	 * this row.
	 */
	public void setImageUrls(ArrayList<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public ArrayList<String> getBigUrls() {
		return bigUrls;
	}

	public void setBigUrls(ArrayList<String> bigUrls) {
		this.bigUrls = bigUrls;
	}

	public ArrayList<Praise> getPraiseList() {
		return praiseList;
	}

	public void setPraiseList(ArrayList<Praise> praiseList) {
		this.praiseList = praiseList;
	}

	public ArrayList<Comment> getCommentList() {
		return commentList;
	}

	public void setCommentList(ArrayList<Comment> commentList) {
		this.commentList = commentList;
	}
}
