/*
 * Row container that slides its second child, the surface, left over the first child, the panel,
 * by changing offset. Touches go through handleTouch from both onInterceptTouchEvent and
 * onTouchEvent. A mostly horizontal move past the touch slop starts a drag, which moves the
 * surface within -panelWidth to 0 and stops the parent from intercepting. On release the row snaps
 * open or closed and reports to the OnSwipeListener. Taps and long presses not taken by the
 * children go to the enclosing AdapterView's click and long-click listeners.
 */
package com.raltavan.raltavan.ui.view.xlist;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 可左滑的行：第一个子View是右侧的操作面板(如删除)，第二个是行内容。内容向左拖过面板一半宽度时松手即打开，
 * 否则合上。没有拖动的点击交给所在列表当作点了这一行(打开时则先合上)。
 */
public class SwipeLayout extends FrameLayout {

	public interface OnSwipeListener {
		public void onOpen(SwipeLayout layout);

		public void onClose(SwipeLayout layout);
	}

	private OnSwipeListener swipeListener;
	private int offset;
	private boolean open;
	private boolean dragging;
	private boolean longPressed;
	private float downX;
	private float downY;
	private int startOffset;
	private int touchSlop;

	/**
	 * Posted on ACTION_DOWN only when the row itself handles the touch, and removed on a move past
	 * the slop or on release. Once it runs, longPressed stops the release from also counting as a
	 * click.
	 */
	private Runnable longPress = new Runnable() {
		@Override
		public void run() {
			longPressed = true;
			AdapterView<?> list = getList();
			if (list != null && list.getOnItemLongClickListener() != null) {
				int position = list.getPositionForView(SwipeLayout.this);
				list.getOnItemLongClickListener().onItemLongClick(list, rowView(list), position,
						list.getItemIdAtPosition(position));
			}
		}
	};

	public SwipeLayout(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setOnSwipeListener(OnSwipeListener swipeListener) {
		this.swipeListener = swipeListener;
	}

	public boolean isOpen() {
		return open;
	}

	public void open() {
		setOpen(true);
	}

	public void close() {
		setOpen(false);
	}

	private void setOpen(boolean open) {
		this.open = open;
		// Before the first layout the panel width is 0, so offset stays 0. onLayout sets it again
		// from the measured width while the row is open.
		offset = open && getChildCount() > 1 ? -getChildAt(0).getWidth() : 0;
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (getChildCount() < 2) {
			super.onLayout(changed, left, top, right, bottom);
			return;
		}
		View panel = getChildAt(0);
		View surface = getChildAt(1);
		int w = right - left;
		int h = bottom - top;
		// The panel stays fixed at the right edge; only the surface moves.
		panel.layout(w - panel.getMeasuredWidth(), 0, w, h);
		if (open)
			offset = -panel.getMeasuredWidth();
		surface.layout(offset, 0, offset + surface.getMeasuredWidth(), surface.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		handleTouch(ev, false);
		// Returning true once dragging takes the rest of the gesture away from the children.
		return dragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		handleTouch(ev, true);
		// Always returns true, so the row keeps receiving the gesture it began handling.
		return true;
	}

	/** self为true时事件没有被子View接收，由本行处理点击和长按 */
	private void handleTouch(MotionEvent ev, boolean self) {
		if (getChildCount() < 2)
			return;
		View surface = getChildAt(1);
		int panelWidth = getChildAt(0).getWidth();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			startOffset = offset;
			dragging = false;
			longPressed = false;
			if (self)
				postDelayed(longPress, ViewConfiguration.getLongPressTimeout());
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			if (Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)
				removeCallbacks(longPress);
			// A drag starts only when horizontal travel passes the slop and beats vertical travel,
			// so vertical scrolls stay with the list.
			if (!dragging && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				dragging = true;
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (dragging) {
				// The offset is clamped. With a 200 px panel, starting closed, dx -260 gives -200
				// and dx +30 gives 0.
				int newOffset = Math.max(-panelWidth, Math.min(0, (int) (startOffset + dx)));
				// Moves the surface by the difference without a new layout pass.
				surface.offsetLeftAndRight(newOffset - offset);
				offset = newOffset;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			removeCallbacks(longPress);
			if (dragging) {
				dragging = false;
				// Opens past half the panel width. With a 200 px panel, offset -120 opens and -80
				// closes.
				boolean toOpen = offset < -panelWidth / 2;
				setOpen(toOpen);
				if (swipeListener != null) {
					if (toOpen)
						swipeListener.onOpen(this);
					else
						swipeListener.onClose(this);
				}
			} else if (self && !longPressed && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				if (open) {
					close();
					if (swipeListener != null)
						swipeListener.onClose(this);
				} else {
					AdapterView<?> list = getList();
					if (list != null) {
						int position = list.getPositionForView(this);
						list.performItemClick(rowView(list), position, list.getItemIdAtPosition(position));
					}
				}
			}
			break;
		}
	}

	/**
	 * Returns null when no ancestor is an AdapterView.
	 */
	private AdapterView<?> getList() {
		ViewParent p = getParent();
		while (p != null && !(p instanceof AdapterView))
			p = p.getParent();
		return (AdapterView<?>) p;
	}

	/** 行的根View，即列表的直接子View */
	private View rowView(AdapterView<?> list) {
		// Called only with a list found among the ancestors by getList, so the walk ends at that
		// list.
		View v = this;
		while (v.getParent() != list)
			v = (View) v.getParent();
		return v;
	}
}
