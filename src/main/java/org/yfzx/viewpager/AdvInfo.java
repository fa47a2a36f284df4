package org.yfzx.viewpager;

/** An advert of the home banner: its picture, the page it links to and its text. */
public class AdvInfo {
	private String imagesrc;
	private String imageurl;
	private String t;

	public String getImagesrc() {
		return imagesrc;
	}

	public void setImagesrc(String imagesrc) {
		this.imagesrc = imagesrc;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}
}
