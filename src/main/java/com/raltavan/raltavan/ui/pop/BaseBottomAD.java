package com.raltavan.raltavan.ui.pop;

import android.content.Context;

/**
 * BaseAD shown at full width against the bottom edge.
 */
public class BaseBottomAD extends BaseAD
{
	protected BaseBottomAD(Context context, int layoutId)
	{
		super(context, layoutId);
	}

	@Override
	public void show()
	{
		this.showBottom();
	}
}
