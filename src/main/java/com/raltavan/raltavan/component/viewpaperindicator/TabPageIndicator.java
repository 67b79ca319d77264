/*
 * A scrollable row of tab titles, one TextView per ViewPager page, taken from the adapter. The
 * view registers itself as the pager's page-change listener and forwards every callback to an
 * optional outside listener. A page change recolours the tabs, scrolls the chosen tab toward the
 * centre and moves the underline, which dispatchDraw paints over the children.
 */
package com.raltavan.raltavan.component.viewpaperindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltavan.raltavan.util.Local;

/**
 * ViewPager的标签条：每页一个标题(取自getPageTitle)，点标题翻到该页，当前页标题下画一条线。
 */
public class TabPageIndicator extends HorizontalScrollView implements ViewPager.OnPageChangeListener {

	/**
	 * This is the only child of the scroll view. Its width wraps the tabs so a long row can
	 * scroll.
	 */
	private LinearLayout tabLayout;
	private ViewPager viewPager;
	/**
	 * Outside code must register here, because setViewPager takes the pager's own listener slot.
	 */
	private ViewPager.OnPageChangeListener listener;
	private int selectedIndex;
	private Paint paint = new Paint();

	public TabPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		tabLayout = new LinearLayout(context);
		addView(tabLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		paint.setColor(0xFF7B1FA2);
	}

	/**
	 * The pager must already have an adapter. Tabs are rebuilt on each call, so later changes to
	 * the page count need another call. Any listener set on the pager before this call is
	 * replaced.
	 */
	public void setViewPager(ViewPager pager) {
		viewPager = pager;
		pager.setOnPageChangeListener(this);
		tabLayout.removeAllViews();
		PagerAdapter adapter = pager.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			// The loop index is copied into a final local so each click listener keeps its own
			// page number.
			final int index = i;
			TextView tab = new TextView(getContext());
			tab.setText(adapter.getPageTitle(i));
			tab.setGravity(Gravity.CENTER);
			tab.setPadding(Local.dip2px(14), Local.dip2px(10), Local.dip2px(14), Local.dip2px(10));
			tab.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					viewPager.setCurrentItem(index);
				}
			});
			tabLayout.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		}
		selectTab(pager.getCurrentItem());
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	private void selectTab(int index) {
		selectedIndex = index;
		for (int i = 0; i < tabLayout.getChildCount(); i++)
			((TextView) tabLayout.getChildAt(i)).setTextColor(i == index ? 0xFF7B1FA2 : 0xFF666666);
		// getChildAt returns null for an index outside the tabs, which skips the scroll.
		final View tab = tabLayout.getChildAt(index);
		if (tab != null) {
			// The scroll is posted so it runs after layout, when getLeft and getWidth hold real
			// values.
			post(new Runnable() {

				@Override
				public void run() {
					// This centres the tab; for example, left 500 and width 100 in a 300-wide
					// strip gives 500 - 100 = 400. smoothScrollTo clamps the value to the
					// scrollable range.
					smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
				}
			});
		}
		invalidate();
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The underline is drawn after the children so it lies on top of them, 2dp tall under the
		// selected tab.
		super.dispatchDraw(canvas);
		View tab = tabLayout.getChildAt(selectedIndex);
		if (tab != null)
			canvas.drawRect(tab.getLeft(), getHeight() - Local.dip2px(2), tab.getRight(), getHeight(), paint);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		selectTab(position);
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}
}
