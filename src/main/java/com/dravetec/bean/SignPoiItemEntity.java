/*
 * Holds one sign-in record: text, name, time, place, contact and mobile number, coordinates, face
 * address and two image address lists. Unlike the task entity, it does not implement Serializable.
 */
package com.dravetec.bean;

import java.util.ArrayList;

/** A row of the sign point list. */
public class SignPoiItemEntity {
	private String content;
	private String name;
	/**
	 * The time is kept as the string given, unparsed.
	 */
	private String createtime;
	private String place;
	private String mobileno;
	private String contact;
	/**
	 * Latitude and longitude are strings; a caller that needs numbers must parse them and handle
	 * null or malformed text.
	 */
	private String lat;
	private String lng;
	/**
	 * face_url has only a setter here.
	 */
	private String face_url;
	/**
	 * The small and big image lists are separate, may be null, and are returned as the same
	 * instances that were set.
	 */
	private ArrayList<String> imageUrls;
	private ArrayList<String> bigUrls;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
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

	public String getPlace() {
		return place;
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public String getMobileno() {
		return mobileno;
	}

	public void setMobileno(String mobileno) {
		this.mobileno = mobileno;
	}

	public String getContact() {
		return contact;
	}

	public void setContact(String contact) {
		this.contact = contact;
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

	public void setFace_url(String face_url) {
		this.face_url = face_url;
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
}
