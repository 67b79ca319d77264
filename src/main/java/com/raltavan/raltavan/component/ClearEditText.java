/*
 * EditText that reserves extra right padding for an 18 dp clear button. It draws that button as a
 * grey circle with a white cross while the field has focus and text, and it empties the text when
 * a touch is released over the padded area.
 */
package com.raltavan.raltavan.component;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.raltavan.raltavan.util.Local;

/**
 * 有内容时右侧画一个清除按钮(圆圈里一个叉)，点它清空输入。
 */
public class ClearEditText extends EditText {

	private int size = Local.dip2px(18);
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Widens the right padding by the button size, so the text lays out to the left of the
		// button.
		setPadding(getPaddingLeft(), getPaddingTop(), getPaddingRight() + size, getPaddingBottom());
		paint.setStrokeWidth(size / 10f);
	}

	private boolean showClear() {
		return isFocused() && length() > 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (showClear()) {
			float r = size / 2f;
			// The scroll offsets are added because the canvas is scrolled along with the text; the
			// circle's left edge sits on the inner edge of the right padding.
			float cx = getScrollX() + getWidth() - getPaddingRight() + r;
			float cy = getScrollY() + getHeight() / 2f;
			paint.setColor(0xFFBBBBBB);
			canvas.drawCircle(cx, cy, r, paint);
			paint.setColor(0xFFFFFFFF);
			float d = r / 2.5f;
			canvas.drawLine(cx - d, cy - d, cx + d, cy + d, paint);
			canvas.drawLine(cx - d, cy + d, cx + d, cy - d, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any release to the right of the text area counts, including the original right padding.
		if (event.getAction() == MotionEvent.ACTION_UP && showClear()
				&& event.getX() > getWidth() - getPaddingRight()) {
			setText("");
			return true;
		}
		return super.onTouchEvent(event);
	}
}
