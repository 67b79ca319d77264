/*
 * Contract for a keyboard view that takes its configuration as an EmoticonsKeyboardBuilder.
 */
package com.raltavan.emoji.view.interfaces;

import com.raltavan.emoji.util.EmoticonsKeyboardBuilder;

public interface IEmoticonsKeyboard
{
	public void setBuilder(EmoticonsKeyboardBuilder builder);
}
