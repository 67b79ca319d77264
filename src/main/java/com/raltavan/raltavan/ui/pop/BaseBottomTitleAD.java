/*
 * Places a caller's layout inside a shared wrapper layout that carries a title, a cancel button
 * and a loading indicator. Subclasses can switch between showing the loading indicator and showing
 * the content.
 */
package com.raltavan.raltavan.ui.pop;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;

import com.ty.raltavan.R;

public class BaseBottomTitleAD extends BasePW
{	
	protected BaseBottomTitleAD(Context context, int layoutId)
	{
		super(context, R.layout.n_unit_dialog_common_wrapper);
		((ViewGroup)aq.id(R.id.content).getView()).addView(inflater.inflate(layoutId, null), new LayoutParams(-1, -2));
		aq.id(R.id.ll_popup).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// just for block PopWindow Event
			}
		});
		aq.id(R.id.btn_cancel).clicked(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});
	}
	
	public void setTitle(String title)
	{
		aq.id(R.id.tvShowTitle).text(title);
	}
	
	protected void showLoading() {
		aq.id(R.id.loading_progress_bar).visible();
		// The content is made invisible rather than gone, so it keeps its space while loading.
		aq.id(R.id.content).invisible();
	}
	
	protected void Loaded() {
		aq.id(R.id.loading_progress_bar).gone();
		aq.id(R.id.content).visible();
	}
}
