/*
 * Draws a pie chart whose left square holds one slice per Pie and whose right side holds a legend
 * row per Pie. setData swaps in the list and the colour offset, then asks for a redraw. onDraw
 * recomputes the layout from the current view size on every pass. Negative values count as zero
 * for angles and percentages, but the legend still prints the raw value.
 */
package com.raltavan.raltavan.component.piechartview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.raltavan.raltavan.entity.Pie;
import com.raltavan.raltavan.util.Local;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图：左边按各块的值画扇形，右边是图例(标题、金额、占比)。没有正值时画灰色圆和"暂无数据"。
 */
public class PieView extends View {

	/** setData的类型，只决定配色的起点，使两张饼图颜色不同 */
	public static final int ACCOUNT_MONEY = 0;
	/**
	 * Each type step shifts the palette start by three, so slice 0 of a MONEY chart takes
	 * COLORS[3] while an ACCOUNT_MONEY chart starts at COLORS[0].
	 */
	public static final int MONEY = 1;

	public interface OnPieClickListener {
		public void onPieClick(int position);
	}

	private static final int[] COLORS = { 0xFFD84D7A, 0xFF7B1FA2, 0xFF42A5F5, 0xFF66BB6A, 0xFFFFA726, 0xFF8D6E63,
			0xFF26C6DA, 0xFFEC407A };

	private List<Pie> pies = new ArrayList<Pie>();
	private int type;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF oval = new RectF();

	public PieView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(Local.dip2px(12));
	}

	/**
	 * The list reference is kept as given, so changes made to it later show up on the next redraw;
	 * a null list would fail in onDraw.
	 */
	public void setData(List<Pie> pies, int type) {
		this.pies = pies;
		this.type = type;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int pad = Local.dip2px(10);
		// The pie gets at most half the width, leaving the rest for the legend. Example: a 400x200
		// px view with pad 20 gives min(200, 200) - 40 = 160.
		float d = Math.min(getHeight(), getWidth() / 2) - 2 * pad;
		if (d <= 0)
			return;
		oval.set(pad, (getHeight() - d) / 2, pad + d, (getHeight() + d) / 2);
		float total = 0;
		// Clamping here keeps total consistent with the per-slice clamping below, so the angles
		// still add up to a full 360 degrees.
		for (Pie p : pies)
			total += Math.max(0, p.getValue());
		if (total <= 0) {
			paint.setColor(0xFFDDDDDD);
			canvas.drawOval(oval, paint);
			paint.setColor(0xFF999999);
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText("暂无数据", oval.centerX(), oval.centerY(), paint);
			return;
		}
		// An angle of -90 starts the first slice at twelve o'clock, and the slices then run
		// clockwise.
		float start = -90;
		float legendX = oval.right + 2 * pad;
		float lineHeight = Local.dip2px(20);
		// This centres the legend block vertically, and 0.7 of a line drops the first baseline
		// into its row. Example: height 200, lineHeight 40 and 3 slices give (200 - 120) / 2 + 28
		// = 68.
		float legendY = (getHeight() - lineHeight * pies.size()) / 2 + lineHeight * 0.7f;
		paint.setTextAlign(Paint.Align.LEFT);
		for (int i = 0; i < pies.size(); i++) {
			Pie p = pies.get(i);
			float value = Math.max(0, p.getValue());
			paint.setColor(COLORS[(i + type * 3) % COLORS.length]);
			canvas.drawArc(oval, start, value / total * 360, true, paint);
			start += value / total * 360;
			float y = legendY + lineHeight * i;
			canvas.drawRect(legendX, y - pad, legendX + pad, y, paint);
			paint.setColor(0xFF333333);
			// Each percentage is rounded on its own, so the sum can differ from 100; three equal
			// slices print 33% each.
			canvas.drawText(p.getTitle() + "  " + String.format("%.2f", p.getValue()) + "  "
					+ Math.round(value * 100 / total) + "%", legendX + 1.5f * pad, y, paint);
		}
	}
}
