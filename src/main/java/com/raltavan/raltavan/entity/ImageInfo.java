package com.raltavan.raltavan.entity;

import java.io.Serializable;

/**
 * A picture: a feed or record attachment (small_url, middle_url) or an application
 * entry (text and a drawable id).
 */
public class ImageInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String smallUrl;
	private String middleUrl;
	private String text;
	private int urlid;

	public String getSmallUrl() {
		return smallUrl;
	}

	public void setSmallUrl(String smallUrl) {
		this.smallUrl = smallUrl;
	}

	public String getMiddleUrl() {
		return middleUrl;
	}

	public void setMiddleUrl(String middleUrl) {
		this.middleUrl = middleUrl;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public int getUrlid() {
		return urlid;
	}

	public void setUrlid(int urlid) {
		this.urlid = urlid;
	}
}
