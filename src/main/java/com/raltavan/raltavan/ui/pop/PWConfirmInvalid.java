package com.raltavan.raltavan.ui.pop;

import android.content.Context;

/**
 * PWPrompt asking to confirm voiding (作废) a record; the listener runs on OK.
 */
public class PWConfirmInvalid extends PWPrompt
{
	public PWConfirmInvalid(Context context)
	{
		super(context, "作废", "确认作废?");
	}
}
