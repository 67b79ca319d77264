package com.raltavan.raltavan.ui.pop;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.raltavan.raltavan.base.AQ;

/**
 * Shows an inflated layout in a full-screen PopupWindow; the PopupWindow twin of BaseAD. A tap on
 * the layout's root, outside the panel it holds, closes the popup.
 */
public class BasePW
{
	protected Context context;
	protected LayoutInflater inflater;
	protected PopupWindow popupWindow;
	protected AQ aq;
	protected View view;
	/**
	 * Set by a popup that loads its own data: the first show() is skipped, so the show that ends
	 * the initial load does not pop it up unasked.
	 */
	protected boolean initLoad;

	protected BasePW(Context context, int layoutId)
	{
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.view = inflater.inflate(layoutId, null);
		this.aq = new AQ(view);
		popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
		// A background lets the back key close the popup.
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		view.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}

	/**
	 * anchor only gives the window to show on; null means the activity's own window.
	 */
	public void show(View anchor)
	{
		if (initLoad)
		{
			initLoad = false;
			return;
		}
		if (anchor == null)
		{
			anchor = ((Activity) context).getWindow().getDecorView();
		}
		popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public void dismiss()
	{
		popupWindow.dismiss();
	}
}
