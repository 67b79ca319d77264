/*
 * A LinearLayout that acts as a Checkable by keeping a checked flag and folding it into its
 * drawable state. State-list backgrounds and children that duplicate the parent state then redraw
 * whenever the flag changes.
 */
package com.raltavan.raltavan.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

/**
 * 列表多选时作为行根布局，选中状态进入drawable state，子View用duplicateParentState跟随显示。
 */
public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

	private boolean checked;

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is reserved so mergeDrawableStates has room for state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (checked)
			mergeDrawableStates(state, CHECKED_STATE_SET);
		return state;
	}

	@Override
	public void setChecked(boolean checked) {
		// The drawable state is rebuilt only when the flag actually changes.
		if (this.checked != checked) {
			this.checked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return checked;
	}

	@Override
	public void toggle() {
		setChecked(!checked);
	}
}
