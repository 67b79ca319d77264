/*
 * A prompt dialog built like the alert but from its own layout, at 70% width with its title and
 * content shown as hints. The OK button runs an optional listener and then closes the dialog.
 */
package com.raltavan.raltavan.ui.pop;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.ty.raltavan.R;

public class PWPrompt extends BaseAD implements OnClickListener
{
	private OnClickListener onClickListener;
	
	public PWPrompt setOnClickListener(OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
		return this;
	}
	
	@Override
	public void onClick(View v) {
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
		// The dialog closes after the listener runs.
		dialog.dismiss();
	}
	
	public PWPrompt(Context context, String title, String content)
	{
		super(context, R.layout.unit_dialog_prompt);
		setTitle(title);
		this.setBaseSize(0.7f, 0);
		aq.id(R.id.tvShowContent).getTextView().setHint(content);
		aq.id(R.id.btn_ok).clicked(this);
	}
}
