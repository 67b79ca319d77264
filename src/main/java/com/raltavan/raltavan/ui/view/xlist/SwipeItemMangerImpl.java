/*
 * Tracks which adapter positions of a swipe list are open, apart from the recycled SwipeLayout
 * views that show them. initialize attaches a listener that records opens and closes, then binds
 * the view. updateConvertView maps a reused view to its new position and replays the stored state
 * on it. Single mode keeps one position in mOpenPosition, Multiple mode a set, and setMode clears
 * both. openItem and closeItem change the stored state and any shown layout at that position.
 */
package com.raltavan.raltavan.ui.view.xlist;

import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 记录列表里哪些行是打开的(按适配器位置)。Single模式最多开一行，打开一行时其它行合上；Multiple模式各行独立。
 */
public class SwipeItemMangerImpl {

	public enum Mode {
		Single, Multiple
	}

	private Mode mode = Mode.Single;
	/** Single模式下打开的行，-1表示没有 */
	public int mOpenPosition = -1;
	private Set<Integer> mOpenPositions = new HashSet<Integer>();
	/** 当前显示着的行布局及其位置 */
	private Map<SwipeLayout, Integer> mShownLayouts = new HashMap<SwipeLayout, Integer>();
	private SwipeAdapterInterface adapter;

	public SwipeItemMangerImpl(SwipeAdapterInterface adapter) {
		this.adapter = adapter;
	}

	/**
	 * Returns null when the row has no SwipeLayout under the adapter's id, which makes initialize
	 * and updateConvertView do nothing.
	 */
	private SwipeLayout findLayout(View target, int position) {
		View v = target.findViewById(adapter.getSwipeLayoutResourceId(position));
		return v instanceof SwipeLayout ? (SwipeLayout) v : null;
	}

	public void initialize(View target, int position) {
		final SwipeLayout layout = findLayout(target, position);
		if (layout == null)
			return;
		layout.setOnSwipeListener(new SwipeLayout.OnSwipeListener() {

			@Override
			public void onOpen(SwipeLayout l) {
				if (mode == Mode.Single)
					closeAllExcept(l);
				// The position comes from mShownLayouts. For a layout that was never bound it is
				// null, and setOpenState ignores it.
				setOpenState(mShownLayouts.get(l), true);
			}

			@Override
			public void onClose(SwipeLayout l) {
				setOpenState(mShownLayouts.get(l), false);
			}
		});
		updateConvertView(target, position);
	}

	public void updateConvertView(View target, int position) {
		SwipeLayout layout = findLayout(target, position);
		if (layout == null)
			return;
		// A recycled layout's entry is overwritten with its new position, so the map holds one
		// entry per view, not per row.
		mShownLayouts.put(layout, position);
		if (isOpen(position))
			layout.open();
		else
			layout.close();
	}

	private void setOpenState(Integer position, boolean open) {
		if (position == null)
			return;
		if (mode == Mode.Multiple) {
			if (open)
				mOpenPositions.add(position);
			else
				mOpenPositions.remove(position);
		} else if (open) {
			mOpenPosition = position;
		} else if (mOpenPosition == position) {
			mOpenPosition = -1;
		}
	}

	private void setItem(int position, boolean open) {
		setOpenState(position, open);
		for (Map.Entry<SwipeLayout, Integer> e : mShownLayouts.entrySet()) {
			// The Integer is unboxed here, so positions are compared by value.
			if (e.getValue() == position) {
				if (open)
					e.getKey().open();
				else
					e.getKey().close();
			}
		}
	}

	public void openItem(int position) {
		// In Single mode the previously open row is closed first, both in state and on screen. For
		// example, opening 5 while 2 is open closes 2.
		if (mode == Mode.Single && mOpenPosition != -1 && mOpenPosition != position)
			setItem(mOpenPosition, false);
		setItem(position, true);
	}

	public void closeItem(int position) {
		setItem(position, false);
	}

	public void closeAllExcept(SwipeLayout layout) {
		for (Map.Entry<SwipeLayout, Integer> e : mShownLayouts.entrySet()) {
			// Only layouts currently showing as open are closed, and their positions are cleared
			// from the state.
			if (e.getKey() != layout && e.getKey().isOpen()) {
				e.getKey().close();
				setOpenState(e.getValue(), false);
			}
		}
	}

	/**
	 * Returns a new list each time. In Single mode it holds zero or one position.
	 */
	public List<Integer> getOpenItems() {
		if (mode == Mode.Multiple)
			return new ArrayList<Integer>(mOpenPositions);
		List<Integer> items = new ArrayList<Integer>();
		if (mOpenPosition != -1)
			items.add(mOpenPosition);
		return items;
	}

	public List<SwipeLayout> getOpenLayouts() {
		List<SwipeLayout> layouts = new ArrayList<SwipeLayout>();
		for (SwipeLayout l : mShownLayouts.keySet())
			if (l.isOpen())
				layouts.add(l);
		return layouts;
	}

	public void removeShownLayouts(SwipeLayout layout) {
		mShownLayouts.remove(layout);
	}

	public boolean isOpen(int position) {
		return mode == Mode.Multiple ? mOpenPositions.contains(position) : mOpenPosition == position;
	}

	public Mode getMode() {
		return mode;
	}

	/**
	 * Every stored open position is forgotten. Shown layouts keep their look until they are
	 * rebound, opened or closed.
	 */
	public void setMode(Mode mode) {
		this.mode = mode;
		mOpenPositions.clear();
		mOpenPosition = -1;
	}
}
