/*
 * Horizontal timeline of one day between the opening and closing minute, split into 30-minute
 * cells. It draws light cells with hour labels, grey bars for schedules that start on the shown
 * day (running to midnight if they end later) and a purple bar for the current order when it falls
 * on that day. Minutes map linearly to x across the padded width. A tap is turned back into a
 * minute, rounded down to its cell and reported as a Calendar on the shown day.
 */
package com.raltavan.raltavan.component.calendar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.model.UserSchedule;
import com.raltavan.raltavan.util.Local;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 一天的营业时间轴，每格半小时：灰色是已有日程，紫色是当前预约，点某格回调该格开始的时间。
 */
public class TimeView extends TextView {

	public interface OnTimeClickListener {
		public void onTimeClick(Calendar selectedTime);
	}

	/**
	 * Cell size in minutes; it is also the minimum width of the selection bar.
	 */
	private static final int STEP = 30;

	/** 营业时间(一天中的分钟)，门店数据到之前按8:00-22:00画 */
	private int openTime = 8 * 60;
	private int closeTime = 22 * 60;
	private Calendar day = Calendar.getInstance();
	private List<UserSchedule> schedules = new ArrayList<UserSchedule>();
	private Calendar selStart;
	private int selDuration;
	private OnTimeClickListener listener;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int labelHeight = Local.dip2px(16);

	public TimeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMinHeight(Local.dip2px(56));
		paint.setTextSize(Local.dip2px(10));
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setShopTime(int openTime, int closeTime) {
		this.openTime = openTime;
		this.closeTime = closeTime;
		invalidate();
	}

	/**
	 * day decides which schedules and which selection get drawn; the given list replaces the one
	 * used in drawing.
	 */
	public void setData(Calendar day, List<UserSchedule> schedules) {
		this.day = day;
		this.schedules = schedules;
		invalidate();
	}

	/** 按预约的开始时间和时长(分钟)标出选中段，没有开始时间则不标 */
	public void setCurrentSelect(Order order) {
		selStart = null;
		if (order.getStartTime() != null) {
			selStart = Calendar.getInstance();
			selStart.setTime(order.getStartTime());
			selDuration = order.getDuration();
		}
		invalidate();
	}

	public void setOnTimeClickListener(OnTimeClickListener listener) {
		this.listener = listener;
	}

	private float toX(int minute) {
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		// Minutes outside business hours clamp to the edges, e.g. with 8:00-22:00 over 840 px,
		// minute 600 maps to 120 px past the left padding and 1440 maps to the right edge.
		int m = Math.max(openTime, Math.min(closeTime, minute));
		return getPaddingLeft() + (float) (m - openTime) * w / (closeTime - openTime);
	}

	private void drawRange(Canvas canvas, int from, int to, int color) {
		paint.setColor(color);
		// Bars leave a 1 px gap on each side and start below the hour-label strip.
		canvas.drawRect(toX(from) + 1, labelHeight, toX(to) - 1, getHeight() - getPaddingBottom(), paint);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (closeTime <= openTime)
			return;
		int today = CalendarHelper.getIntDate(day);
		for (int m = openTime; m < closeTime; m += STEP) {
			drawRange(canvas, m, m + STEP, 0xFFF0F0F0);
			// Only full hours get a label: the hour number, centered on that cell's left edge.
			if (m % 60 == 0) {
				paint.setColor(0xFF999999);
				canvas.drawText(String.valueOf(m / 60), toX(m), labelHeight - Local.dip2px(4), paint);
			}
		}
		for (UserSchedule s : schedules) {
			if (CalendarHelper.getIntDate(s.getStartTime()) == today) {
				// A schedule that runs past midnight is drawn to the end of the day, which toX
				// clamps to closing time.
				int end = CalendarHelper.getIntDate(s.getEndTime()) == today
						? CalendarHelper.getTimeInOneDay(s.getEndTime()) : 24 * 60;
				drawRange(canvas, CalendarHelper.getTimeInOneDay(s.getStartTime()), end, 0xFFBBBBBB);
			}
		}
		if (selStart != null && CalendarHelper.getIntDate(selStart) == today) {
			int start = CalendarHelper.getTimeInOneDay(selStart);
			// A selection shorter than one cell still shows as a full 30-minute bar.
			drawRange(canvas, start, start + Math.max(selDuration, STEP), 0xFF7B1FA2);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP && closeTime > openTime && listener != null) {
			int w = getWidth() - getPaddingLeft() - getPaddingRight();
			// Example with 8:00-22:00 over 840 px: a tap at 130 px gives minute 610, which floors
			// to 600, i.e. 10:00.
			int minute = openTime + (int) ((event.getX() - getPaddingLeft()) * (closeTime - openTime) / w);
			// Taps in the padding fall outside the range and are ignored.
			if (minute >= openTime && minute < closeTime) {
				minute = openTime + (minute - openTime) / STEP * STEP;
				// Clones the shown day so the caller gets a new Calendar with seconds and
				// milliseconds zeroed.
				Calendar time = (Calendar) day.clone();
				time.set(Calendar.HOUR_OF_DAY, minute / 60);
				time.set(Calendar.MINUTE, minute % 60);
				time.set(Calendar.SECOND, 0);
				time.set(Calendar.MILLISECOND, 0);
				listener.onTimeClick(time);
			}
		}
		// Consuming every touch, including the down event, is what makes the release event reach
		// this view.
		return true;
	}
}
