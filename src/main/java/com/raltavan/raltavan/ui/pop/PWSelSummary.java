package com.raltavan.raltavan.ui.pop;

import android.content.Context;

/**
 * Picks the kind of report to write: button0 daily, button1 weekly, button2 monthly.
 */
public class PWSelSummary extends PWMenu
{
	public PWSelSummary(Context context)
	{
		super(context, "日报告", "周报告", "月报告");
	}
}
