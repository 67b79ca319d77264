/*
 * Array adapter base whose list rows can be swiped open. The first time a row is built, createView
 * moves the view with id ll_swipe into a new SwipeLayout beside an inflated delete panel, then
 * registers the row with SwipeItemMangerImpl. Recycled rows are only re-bound to their new
 * position. Open and close queries and the mode are forwarded to that manager. After the data
 * changes or is invalidated, Single mode closes the one open row so it does not stay open over
 * moved data.
 */
package com.raltavan.raltavan.ui.view.xlist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Config;
import com.ty.raltavan.R;

import java.util.List;

public abstract class BaseSwipeAdapter<T, K> extends BaseArrayAdapter<T, K>
		implements SwipeItemMangerInterface, SwipeAdapterInterface {

	/**
	 * Holds the open and closed state for all rows. It receives this adapter so it can reach back
	 * to it.
	 */
	protected SwipeItemMangerImpl mItemManger = new SwipeItemMangerImpl(this);

	public BaseSwipeAdapter(Context c, int resourceId) {
		super(c, resourceId);
	}

	public BaseSwipeAdapter(Context c, int resourceId, List<T> data) {
		super(c, resourceId, data);
	}

	/**
	 * Final, so every row's SwipeLayout gets the same id, which createView assigns.
	 */
	public final int getSwipeLayoutResourceId(int position) {
		return R.id.layout_swipe;
	}

	/**
	 * Subclasses may override this to wrap a different content view.
	 */
	protected int getWrapLayoutResourceId(int position) {
		return R.id.ll_swipe;
	}
	
	@SuppressLint("InflateParams") @Override
	protected View createView(LayoutInflater inflater, int position,
			View convertView, ViewGroup parent) {
		// A null convertView means a fresh row, so only then is the tree restructured. Recycled
		// rows already contain the SwipeLayout.
		boolean initialized = convertView == null;
		View v = super.createView(inflater, position, convertView, parent);
		if (initialized) {
			View content = v.findViewById(getWrapLayoutResourceId(position));
			if (content != null) {
				ViewGroup contentParent = (ViewGroup) content.getParent();
				// The old index is kept so the SwipeLayout takes the content's exact place among
				// its siblings.
				int index = contentParent.indexOfChild(content);
				contentParent.removeView(content);
				SwipeLayout swpi = new SwipeLayout(getContext());
				swpi.setId(getSwipeLayoutResourceId(position));
				// The delete panel is added first, at wrap-content width and full height, and the
				// content after it.
				swpi.addView(
					inflater.inflate(R.layout.item_right_delete, null),
					new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 
							LinearLayout.LayoutParams.MATCH_PARENT)
				);
				swpi.addView(content);
				contentParent.addView(swpi, index);
			} else if (Config.isDebug) {
				UIUtils.showDebugToast(this.getClass().getName()
						+ " is not swipe layout by defined ll_swipe");
			}
			mItemManger.initialize(v, position);
		} else {
			mItemManger.updateConvertView(v, position);
		}
		return v;
	}

	public void openItem(int position) {
		mItemManger.openItem(position);
	}

	public void closeItem(int position) {
		mItemManger.closeItem(position);
	}

	public void closeAllExcept(SwipeLayout layout) {
		mItemManger.closeAllExcept(layout);
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		closeOpened();
	}
	
	private void closeOpened(){
		// mOpenPosition -1 means no row is open. Multiple mode is left untouched.
		if (mItemManger.getMode() == SwipeItemMangerImpl.Mode.Single){
			int position = mItemManger.mOpenPosition;
			if (position != -1)
				mItemManger.closeItem(position);
		}
	}
	
	@Override
	public void notifyDataSetInvalidated() {
		super.notifyDataSetInvalidated();
		closeOpened();
	}

	public List<Integer> getOpenItems() {
		return mItemManger.getOpenItems();
	}

	public List<SwipeLayout> getOpenLayouts() {
		return mItemManger.getOpenLayouts();
	}

	public void removeShownLayouts(SwipeLayout layout) {
		mItemManger.removeShownLayouts(layout);
	}

	public boolean isOpen(int position) {
		return mItemManger.isOpen(position);
	}

	public SwipeItemMangerImpl.Mode getMode() {
		return mItemManger.getMode();
	}

	public void setMode(SwipeItemMangerImpl.Mode mode) {
		mItemManger.setMode(mode);
	}

}
