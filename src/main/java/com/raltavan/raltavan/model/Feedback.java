/*
 * Holds a feedback message and the id of the user sending it, set and read through plain
 * accessors.
 */
package com.raltavan.raltavan.model;

/**
 * 意见反馈
 */
public class Feedback {

	private Integer userId;
	private String content;

	public Integer getUserId() {
		return userId;
	}

	public void setUserId(Integer userId) {
		this.userId = userId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
