/*
 * Holds one emoticon's text, which the keyboard shows and inserts unchanged.
 */
package com.raltavan.emoji.model;

/**
 * 一个表情，内容就是它的Unicode字符，直接插入文字中。
 */
public class Emoticon {

	private String content;

	public Emoticon(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}
}
