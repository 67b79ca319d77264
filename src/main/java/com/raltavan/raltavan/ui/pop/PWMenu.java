/*
 * A bottom menu with up to four buttons, labeled in order from the varargs and shown only when a
 * label exists for them. A click on any button goes to one listener, and then the menu closes.
 */
package com.raltavan.raltavan.ui.pop;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.ty.raltavan.R;

public class PWMenu extends BaseBottomAD implements OnClickListener
{
	/**
	 * These are public so a listener can tell the buttons apart by v.getId().
	 */
	public static final int R_ID_BTN_0 = R.id.button0;
	public static final int R_ID_BTN_1 = R.id.button1;
	public static final int R_ID_BTN_2 = R.id.button2;
	public static final int R_ID_BTN_3 = R.id.button3;
	
	private OnClickListener onClickListener;
	
	public PWMenu setOnClickListener(OnClickListener onClickListener)
	{
		this.onClickListener = onClickListener;
		return this;
	}
	
	public PWMenu(Context context, String... menus)
	{
		super(context, R.layout.unit_dialog_common);
		if (menus != null)
		{
			// Labels after the fourth are ignored. With two labels, only button0, button1 and
			// divide0 are shown.
			int len = menus.length;
			if (len > 0)
			{
				aq.id(R.id.button0).visible().text(menus[0]).clicked(this);
			}
			if (len > 1)
			{
				aq.id(R.id.button1).visible().text(menus[1]).clicked(this);
				// Each divider appears only with the button below it, so none shows above the
				// first button.
				aq.id(R.id.divide0).visible();
			}
			if (len > 2)
			{
				aq.id(R.id.button2).visible().text(menus[2]).clicked(this);
				aq.id(R.id.divide1).visible();
			}
			if (len > 3)
			{
				aq.id(R.id.button3).visible().text(menus[3]).clicked(this);
				aq.id(R.id.divide2).visible();
			}
		}
		aq.id(R.id.btn_cancel).clicked(new OnClickListener() {
			
			@Override
			public void onClick(View v)
			{
				PWMenu.this.dismiss();
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		if (onClickListener != null) {
			onClickListener.onClick(v);
		}
		dismiss();
	}
	
}
