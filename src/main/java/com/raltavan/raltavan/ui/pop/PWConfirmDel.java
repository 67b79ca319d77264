package com.raltavan.raltavan.ui.pop;

import android.content.Context;

/**
 * PWPrompt asking to confirm a deletion; the listener runs on OK.
 */
public class PWConfirmDel extends PWPrompt
{
	public PWConfirmDel(Context context)
	{
		super(context, "删除", "确认删除?");
	}
}
