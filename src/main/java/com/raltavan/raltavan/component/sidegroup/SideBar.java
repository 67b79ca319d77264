/*
 * A vertical index strip that draws each entry of b in equal cells from the top and highlights the
 * touched one. A touch or slide reports a letter to the listener, and shows it in the optional
 * TextView, only when the touched cell changes. Releasing or cancelling clears the highlight and
 * hides the TextView.
 */
package com.raltavan.raltavan.component.sidegroup;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.raltavan.raltavan.util.Local;

/**
 * 右侧字母索引条。按住或滑过某个字母时回调该字母，并在提示框里放大显示。
 */
public class SideBar extends View {

	public interface OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s);
	}

	/** 显示的字母，由列表按实际分组改写 */
	public String[] b = { "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q",
			"R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#" };

	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	/**
	 * -1 means no cell is touched.
	 */
	private int choose = -1;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setTextView(TextView textDialog) {
		this.textDialog = textDialog;
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener listener) {
		this.listener = listener;
	}

	/** 每个字母一格，格高最多20dp，字母从顶部排下来 */
	private float cellHeight() {
		// Cells are capped at 20dp, so short lists leave blank space at the bottom. Example: 540
		// px tall, 27 letters and 20dp = 60 px give min(20, 60) = 20 px. An empty array yields 0,
		// which onTouchEvent treats as "no cell".
		return b.length == 0 ? 0 : Math.min((float) getHeight() / b.length, Local.dip2px(20));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = cellHeight();
		paint.setTextSize(h * 0.6f);
		for (int i = 0; i < b.length; i++) {
			paint.setColor(i == choose ? 0xFF7B1FA2 : 0xFF666666);
			// A baseline at 0.75 of the cell, with text at 0.6 of the cell, roughly centres each
			// letter in its cell.
			canvas.drawText(b[i], getWidth() / 2f, h * i + h * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		float h = cellHeight();
		// A y below the last cell gives c >= b.length and a y above the strip gives a negative c;
		// the range check below ignores both.
		int c = h == 0 ? -1 : (int) (event.getY() / h);
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textDialog != null)
				textDialog.setVisibility(View.INVISIBLE);
		} else if (c != choose && c >= 0 && c < b.length) {
			// Reporting only on a change keeps a finger moving inside one cell from repeating the
			// callback.
			choose = c;
			if (listener != null)
				listener.onTouchingLetterChanged(b[c]);
			if (textDialog != null) {
				textDialog.setText(b[c]);
				textDialog.setVisibility(View.VISIBLE);
			}
		}
		invalidate();
		// Returning true for every event keeps the MOVE and UP events coming after DOWN.
		return true;
	}
}
