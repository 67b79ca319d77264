/*
 * Carries the emoticon list to EmoticonKeyboard.setBuilder, which pages it; the list is kept and
 * returned as passed.
 */
package com.raltavan.emoji.util;

import com.raltavan.emoji.model.Emoticon;

import java.util.List;

/**
 * 表情键盘的配置：要显示的表情。
 */
public class EmoticonsKeyboardBuilder {

	private List<Emoticon> emoticons;

	public EmoticonsKeyboardBuilder(List<Emoticon> emoticons) {
		this.emoticons = emoticons;
	}

	public List<Emoticon> getEmoticons() {
		return emoticons;
	}
}
