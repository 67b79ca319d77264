/*
 * An EditText that forwards each text change, as the whole current text, to one optional listener
 * after the framework's own handling.
 */
package com.raltavan.emoji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 输入框，表情以Unicode字符直接写在文字里。每次文字变化把全部文字报给监听者。
 */
public class EmoticonEditText extends EditText {

	public interface OnTextChangedListener {
		public void onTextChanged(CharSequence text);
	}

	private OnTextChangedListener onTextChangedListener;

	public EmoticonEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextChangedListener(OnTextChangedListener listener) {
		onTextChangedListener = listener;
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// The null check also covers changes reported before any listener is set, including those
		// during construction.
		if (onTextChangedListener != null)
			onTextChangedListener.onTextChanged(text);
	}
}
