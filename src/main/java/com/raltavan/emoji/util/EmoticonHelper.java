/*
 * Builds the keyboard configuration from each code point from U+1F600 through U+1F64F, 80 in all,
 * each turned into a string with Character.toChars; the context is not used.
 */
package com.raltavan.emoji.util;

import android.content.Context;

import com.raltavan.emoji.model.Emoticon;

import java.util.ArrayList;
import java.util.List;

/**
 * 键盘用的表情是Unicode表情区U+1F600到U+1F64F的字符，不需要图片。
 */
public class EmoticonHelper {

	public static EmoticonsKeyboardBuilder getBuilder(Context context) {
		List<Emoticon> emoticons = new ArrayList<Emoticon>();
		for (int c = 0x1F600; c <= 0x1F64F; c++)
			emoticons.add(new Emoticon(new String(Character.toChars(c))));
		return new EmoticonsKeyboardBuilder(emoticons);
	}
}
