/*
 * Vertical picker that draws adapter views itself rather than as children: it keeps a current item
 * plus a pixel offset and draws the items around the middle slot between two lines. Dragging feeds
 * doScroll, which moves currentItem whenever the offset passes half an item. On release, a
 * Scroller fling feeds doScroll from computeScroll, and when the fling ends a short scroll snaps
 * the offset back to zero before scrolling listeners hear that it finished. Tapping another item
 * notifies click listeners and scrolls to it; adapter changes drop cached views and clamp the
 * current item.
 */
package com.raltavan.raltavan.component;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.Scroller;

import com.raltavan.raltavan.ui.view.wheel.OnWheelChangedListener;
import com.raltavan.raltavan.ui.view.wheel.OnWheelClickedListener;
import com.raltavan.raltavan.ui.view.wheel.OnWheelScrollListener;
import com.raltavan.raltavan.ui.view.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器。各项是适配器给出的View，拖动或快速滑动后停在某一项上，中间两条线之间是当前项。
 */
public class WheelView extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	/**
	 * Measured height of one item view; 0 means not yet measured, and resetItems sets it back to 0
	 * on adapter changes.
	 */
	private int itemHeight;
	/** 当前项相对中间位置的偏移(像素)，向下为正 */
	private int scrollingOffset;
	private boolean scrolling;
	private boolean touching;
	private float downY;
	private float lastTouchY;
	/**
	 * Last Scroller y already applied, so computeScroll passes only the step since the previous
	 * frame; it is reset to 0 before each new fling or scroll.
	 */
	private int lastScrollY;
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int touchSlop;
	/**
	 * Used only as the parent argument when the adapter builds item views.
	 */
	private LinearLayout itemParent;
	/**
	 * Item views cached by index, cleared whenever the adapter changes or is replaced.
	 */
	private SparseArray<View> itemViews = new SparseArray<View>();
	private Paint linePaint = new Paint();

	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private List<OnWheelClickedListener> clickingListeners = new ArrayList<OnWheelClickedListener>();

	private DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetItems();
		}

		@Override
		public void onInvalidated() {
			resetItems();
		}
	};

	public WheelView(Context context) {
		super(context);
		initData(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initData(context);
	}

	private void initData(Context context) {
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		itemParent = new LinearLayout(context);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(2);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null)
			viewAdapter.unregisterDataSetObserver(dataObserver);
		viewAdapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(dataObserver);
		resetItems();
	}

	private void resetItems() {
		itemViews.clear();
		itemHeight = 0;
		scroller.forceFinished(true);
		scrollingOffset = 0;
		int count = viewAdapter == null ? 0 : viewAdapter.getItemsCount();
		// Keeps currentItem in range; with zero items count - 1 is -1 and the result is 0.
		currentItem = Math.max(0, Math.min(currentItem, count - 1));
		requestLayout();
		invalidate();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 超出范围的序号取最近的一端 */
	public void setCurrentItem(int index) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return;
		scroller.forceFinished(true);
		scrollingOffset = 0;
		changeItem(Math.max(0, Math.min(index, viewAdapter.getItemsCount() - 1)));
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	private void changeItem(int index) {
		// Listeners fire only when the index actually changes, and they receive both the old and
		// the new index.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners)
				l.onChanged(this, old, index);
		}
	}

	private View itemView(int index) {
		View v = itemViews.get(index);
		if (v == null) {
			// Views are built once per index with no convertView, so each index keeps its own view
			// until the cache is cleared.
			v = viewAdapter.getItem(index, null, itemParent);
			itemViews.put(index, v);
		}
		return v;
	}

	private int getItemHeight() {
		// The height comes from the current item's unconstrained measure, so every item is drawn
		// as tall as that one.
		if (itemHeight == 0 && viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			View v = itemView(currentItem);
			v.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
			itemHeight = v.getMeasuredHeight();
		}
		// Before any item is measured, this falls back to the view height divided by visibleItems,
		// with a floor of 1 because doScroll and the tap handling divide by it.
		return itemHeight > 0 ? itemHeight : Math.max(1, getHeight() / visibleItems);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		if (viewAdapter != null && viewAdapter.getItemsCount() > 0) {
			// Measures the current item first so its measured width is available on the next line.
			getItemHeight();
			width = itemView(currentItem).getMeasuredWidth();
		}
		// Preferred height is visibleItems item heights, e.g. 5 items of 40 px with no padding
		// asks for 200 px.
		setMeasuredDimension(
				resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return;
		int ih = getItemHeight();
		int w = getWidth() - getPaddingLeft() - getPaddingRight();
		// top is the y of the middle slot; item i is drawn (i - currentItem) item heights from it,
		// shifted by scrollingOffset.
		int top = getHeight() / 2 - ih / 2;
		// Draws one item beyond half the visible count on each side so a partly scrolled-in item
		// shows, e.g. 5 visible items with current item 7 draws items 4 to 10, clamped to the list
		// ends.
		int half = visibleItems / 2 + 1;
		int first = Math.max(0, currentItem - half);
		int last = Math.min(viewAdapter.getItemsCount() - 1, currentItem + half);
		for (int i = first; i <= last; i++) {
			View v = itemView(i);
			// Each item is measured and laid out to the exact slot size before drawing, because no
			// parent lays these views out.
			v.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(ih, MeasureSpec.EXACTLY));
			v.layout(0, 0, w, ih);
			canvas.save();
			canvas.translate(getPaddingLeft(), top + (i - currentItem) * ih + scrollingOffset);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + ih, getWidth(), top + ih, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returns true even when disabled or empty, which consumes the gesture without reacting to
		// it.
		if (!isEnabled() || viewAdapter == null || viewAdapter.getItemsCount() == 0)
			return true;
		if (velocityTracker == null)
			velocityTracker = VelocityTracker.obtain();
		velocityTracker.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			touching = true;
			scroller.forceFinished(true);
			downY = lastTouchY = event.getY();
			// Keeps an enclosing scroll container from taking over the gesture once the wheel is
			// touched.
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			break;
		case MotionEvent.ACTION_MOVE:
			// Scrolling starts only after the finger moves past the touch slop from the down
			// point, so small jitter still counts as a tap.
			if (!scrolling && Math.abs(event.getY() - downY) > touchSlop)
				startScrolling();
			if (scrolling) {
				// lastTouchY advances by the truncated int delta, so fractional pixels carry over
				// to the next move instead of being lost.
				int delta = (int) (event.getY() - lastTouchY);
				lastTouchY += delta;
				doScroll(delta);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			lastScrollY = 0;
			if (scrolling) {
				// The velocity, in pixels per second, drives an unbounded fling; computeScroll
				// turns its y positions into doScroll steps.
				velocityTracker.computeCurrentVelocity(1000);
				scroller.fling(0, 0, 0, (int) velocityTracker.getYVelocity(), 0, 0,
						-Integer.MAX_VALUE, Integer.MAX_VALUE);
			} else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
				// 点中的不是当前项时，通知并滚到那一项
				int items = Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
				// items is the tap's distance from the middle in whole slots, e.g. 85 px below
				// center with 40 px items rounds to 2, so index is currentItem + 2.
				int index = currentItem + items;
				if (items != 0 && index >= 0 && index < viewAdapter.getItemsCount()) {
					for (OnWheelClickedListener l : clickingListeners)
						l.onItemClicked(this, index);
					startScrolling();
					// Scrolls by -items item heights over 300 ms; a tap below the middle moves the
					// wheel up, toward a later item.
					scroller.startScroll(0, 0, 0, -items * getItemHeight(), 300);
				}
			}
			// The tracker is released after every gesture and obtained again on the next touch
			// event.
			velocityTracker.recycle();
			velocityTracker = null;
			invalidate();
			break;
		}
		return true;
	}

	private void startScrolling() {
		if (!scrolling) {
			scrolling = true;
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingStarted(this);
		}
	}

	/** 偏移超过半项时换到相邻项，两端不再换项(可拉出，松手后弹回) */
	private void doScroll(int delta) {
		int ih = getItemHeight();
		int count = viewAdapter.getItemsCount();
		scrollingOffset += delta;
		int items = scrollingOffset / ih;
		int rest = scrollingOffset % ih;
		if (Math.abs(rest) > ih / 2)
			items += rest > 0 ? 1 : -1;
		// Example with 40 px items: offset 25 gives items 0 and rest 25 > 20, so items becomes 1,
		// pos moves one item up, and the offset becomes 25 - 40 = -15.
		int pos = currentItem - items;
		// At an end, items is cut to what exists, e.g. current item 0 and offset 60 with 40 px
		// items sets items to 0, so the offset stays 60.
		if (pos < 0) {
			items = currentItem;
			pos = 0;
		} else if (pos >= count) {
			items = currentItem - count + 1;
			pos = count - 1;
		}
		scrollingOffset -= items * ih;
		changeItem(pos);
		invalidate();
	}

	@Override
	public void computeScroll() {
		// Does nothing while a finger is down, so drag and fling never drive doScroll at the same
		// time.
		if (!scrolling || touching || viewAdapter == null)
			return;
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			doScroll(y - lastScrollY);
			lastScrollY = y;
			// Within range, doScroll keeps the offset within half an item, so this only triggers
			// when pulled past an end; the snap branch then brings it back.
			if (Math.abs(scrollingOffset) > getItemHeight())
				scroller.forceFinished(true);
			invalidate();
		} else if (scrollingOffset != 0) {
			// 停下时对齐到最近的一项
			lastScrollY = 0;
			// A 200 ms scroll by -scrollingOffset, starting from a fresh lastScrollY of 0, walks
			// the offset back toward 0.
			scroller.startScroll(0, 0, 0, -scrollingOffset, 200);
			invalidate();
		} else {
			// Finished is reported only once the Scroller has stopped and the offset is 0.
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners)
				l.onScrollingFinished(this);
		}
	}
}
