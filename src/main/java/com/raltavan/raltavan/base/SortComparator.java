/*
 * A base comparator whose sort key comes from the subclass's `getSortValue`, with `type` picking
 * the current sort column and one ascending/descending flag kept per column. The `setIcon` methods
 * mirror that state onto views: marker views, and radio buttons with arrow icons.
 */
package com.raltavan.raltavan.base;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.widget.RadioButton;

import com.ty.raltavan.R;

import java.util.Comparator;

public abstract class SortComparator<T> implements Comparator<T> {

	/**
	 * One descending flag per sort type, indexed by `type`, so `type` must lie in [0, length).
	 */
	protected boolean[] arrIsDesc;
	protected int type;

	public SortComparator(int length) {
		arrIsDesc = new boolean[length];
	}

	public void init() {
		this.type = 0;
		// A fresh array resets every column to ascending, since new boolean arrays hold false.
		arrIsDesc = new boolean[arrIsDesc.length];
	}

	public boolean isDesc() {
		return arrIsDesc[type];
	}

	public void setDesc(boolean v) {
		this.arrIsDesc[type] = v;
	}

	public int getType() {
		return type;
	}

	public void setType(int v) {
		this.type = v;

	}

	public int compare(T o1, T o2) {
		Comparable val1 = getSortValue(o1);
		Comparable val2 = getSortValue(o2);
		int ret;
		// When ascending, a null value sorts before a non-null one. Example: null against "a"
		// gives -1, and -1 becomes 1 once `isDesc()` negates it.
		if (val1 == null && val2 == null) {
			ret = 0;
		} else if (val1 == null) {
			ret = -1;
		} else if (val2 == null) {
			ret = 1;
		} else {
			ret = val1.compareTo(val2);
		}
		if (this.isDesc()) {
			ret = -ret;
		}
		return ret;
	}

	protected abstract Comparable getSortValue(T o);

	public void setIcon(AQ aq, int[] visArr, int[] radios) {
		// Only the view at index `type` in `visArr` is shown; the rest are made invisible.
		for (int i = 0; i < visArr.length; i++) {
			aq.id(visArr[i]);
			if (type == i) {
				aq.visible();
			} else {
				aq.invisible();
			}
		}
		setIcon(aq, radios);
	}

	public void setIcon(AQ aq, int[] radios) {
		Resources r = aq.getContext().getResources();
		int rid;
		if (this.isDesc()) {
			rid = R.drawable.icon_sort_desc_current;
		} else {
			rid = R.drawable.icon_sort_asc_current;
		}
		Drawable d1 = r.getDrawable(R.drawable.icon_sort_desc);
		Drawable d2 = r.getDrawable(rid);
		d1.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
		// Both icons take the unselected icon's minimum size, so every radio button gets an icon
		// box of the same size.
		d2.setBounds(0, 0, d1.getMinimumWidth(), d1.getMinimumHeight());
		for (int j = 0; j < radios.length; j++) {
			int id = radios[j];
			RadioButton rb = (RadioButton) aq.id(id).getView();
			// The radio at index `type` gets the current-direction icon and is checked; all others
			// get the plain descending icon.
			if (j != type) {
				rb.setCompoundDrawables(null, null, d1, null);
			} else {
				rb.setCompoundDrawables(null, null, d2, null);
				rb.setChecked(true);
			}
		}
	}

}
