/*
 * Draws one line of values over ySteps horizontal grid lines, with the y axis scaled from 0 to the
 * largest value. Points are spread evenly across the padded width and labelled below, every fifth
 * one when there are more than 12. A release on the chart picks the nearest point by x, highlights
 * it with its value and reports it to the listener. initData and selectValueNoCallback set the
 * highlight without calling the listener.
 */
package com.raltavan.raltavan.component.linechartview.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.raltavan.raltavan.component.linechartview.listener.LineChartOnValueSelectListener;
import com.raltavan.raltavan.component.linechartview.model.PointValue;
import com.raltavan.raltavan.component.linechartview.model.SelectedValue;
import com.raltavan.raltavan.util.Local;

import java.util.ArrayList;
import java.util.List;

/**
 * 单条折线图：第i个点对应第i+1月(或日)，点中某点时选中它并回调，选中点上方写出它的值。
 */
public class LineView extends View {

	private List<Float> values = new ArrayList<Float>();
	private int selectedIndex = -1;
	private int dateType;
	private int ySteps = 4;
	private LineChartOnValueSelectListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int padLeft = Local.dip2px(40);
	private int padRight = Local.dip2px(12);
	private int padTop = Local.dip2px(22);
	private int padBottom = Local.dip2px(20);

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(Local.dip2px(10));
		paint.setStrokeWidth(Local.dip2px(2));
	}

	/** index是要标出的点，超出范围则不标 */
	public void initData(List<Float> values, int index) {
		this.values = values;
		selectedIndex = index;
		invalidate();
	}

	/** dateType：0按月(横轴写"n月")，1按日；ySteps是纵轴分几格 */
	public void setTypeDate(int dateType, int ySteps) {
		this.dateType = dateType;
		this.ySteps = Math.max(1, ySteps);
		invalidate();
	}

	public void setOnValueTouchListener(LineChartOnValueSelectListener listener) {
		this.listener = listener;
	}

	public void selectValueNoCallback(SelectedValue value) {
		selectedIndex = value.getPointIndex();
		invalidate();
	}

	private static String text(float v) {
		// Whole values print without decimals and others with two, e.g. 3.0 gives "3" and 2.5
		// gives "2.50".
		return v == (long) v ? String.valueOf((long) v) : String.format("%.2f", v);
	}

	private float pointX(int i) {
		float w = getWidth() - padLeft - padRight;
		// A single point sits at mid-width; otherwise points are evenly spaced, e.g. 3 points over
		// 200 px land at 0, 100 and 200 past padLeft.
		return padLeft + (values.size() == 1 ? w / 2 : w * i / (values.size() - 1));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = values.size();
		float bottom = getHeight() - padBottom;
		float h = bottom - padTop;
		float max = 0;
		for (Float v : values)
			max = Math.max(max, v);
		// With no positive value, which includes an empty list, the scale falls back to ySteps so
		// the division by max below has a non-zero divisor.
		if (max <= 0)
			max = ySteps;
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i <= ySteps; i++) {
			float y = bottom - h * i / ySteps;
			paint.setColor(0xFFEEEEEE);
			canvas.drawLine(padLeft, y, getWidth() - padRight, y, paint);
			paint.setColor(0xFF999999);
			// Grid label i is max * i / ySteps, e.g. max 200 with 4 steps gives labels 0, 50, 100,
			// 150 and 200.
			canvas.drawText(text(max * i / ySteps), padLeft - Local.dip2px(4), y + paint.getTextSize() / 3, paint);
		}
		paint.setTextAlign(Paint.Align.CENTER);
		// With more than 12 points, only indexes 0, 5, 10 and so on get a label, shown as 1, 6,
		// 11.
		int labelStep = n > 12 ? 5 : 1;
		float lastX = 0, lastY = 0;
		for (int i = 0; i < n; i++) {
			float x = pointX(i);
			float y = bottom - h * values.get(i) / max;
			if (i % labelStep == 0) {
				paint.setColor(0xFF999999);
				// Labels are 1-based, and dateType 0 adds the month suffix.
				canvas.drawText((i + 1) + (dateType == 0 ? "月" : ""), x, getHeight() - Local.dip2px(5), paint);
			}
			paint.setColor(0xFFD84D7A);
			if (i > 0)
				canvas.drawLine(lastX, lastY, x, y, paint);
			canvas.drawCircle(x, y, Local.dip2px(3), paint);
			lastX = x;
			lastY = y;
		}
		// An out-of-range index, such as the initial -1, draws no highlight.
		if (selectedIndex >= 0 && selectedIndex < n) {
			float x = pointX(selectedIndex);
			float y = bottom - h * values.get(selectedIndex) / max;
			paint.setColor(0xFF7B1FA2);
			canvas.drawCircle(x, y, Local.dip2px(5), paint);
			canvas.drawText(text(values.get(selectedIndex)), x, y - Local.dip2px(8), paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int n = values.size();
		if (event.getAction() == MotionEvent.ACTION_UP && n > 0) {
			float w = getWidth() - padLeft - padRight;
			// Inverts pointX and rounds to the nearest point, e.g. with 3 points over 200 px a tap
			// 140 px past padLeft gives round(1.4) = 1.
			int i = n == 1 ? 0 : Math.round((event.getX() - padLeft) * (n - 1) / w);
			// Taps in the padding clamp to the first or last point.
			selectedIndex = Math.max(0, Math.min(n - 1, i));
			invalidate();
			// The line index is always 0 here, and the PointValue's x is the point index.
			if (listener != null)
				listener.onValueSelected(0, selectedIndex, new PointValue(selectedIndex, values.get(selectedIndex)));
		}
		// Consuming all touches, including the down event, is what makes the release event reach
		// this view.
		return true;
	}
}
