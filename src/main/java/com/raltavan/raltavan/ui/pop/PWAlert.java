/*
 * An alert dialog at 70% of Local's width that shows its title and content as hint text. The OK
 * button passes the click to an optional listener, then closes the dialog.
 */
package com.raltavan.raltavan.ui.pop;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.ty.raltavan.R;

public class PWAlert extends BaseAD implements OnClickListener
{
	private OnClickListener onClickListener;
	
	public PWAlert setOnClickListener(OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
		return this;
	}
	
	@Override
	public void onClick(View v) {
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
		// The dialog closes even when a listener is set, after the listener runs.
		dialog.dismiss();
	}
	
	public PWAlert(Context context, String title, String content)
	{
		super(context, R.layout.unit_dialog_alert);
		setTitle(title);
		this.setBaseSize(0.7f, 0);
		aq.id(R.id.tvShowContent).getTextView().setHint(content);
		aq.id(R.id.btn_ok).clicked(this);
	}
}
