package com.raltavan.raltavan.ui.pop;

import android.content.Context;

import java.util.Date;

/**
 * PWSelDate in mode 4: hour and minute wheels after the day.
 */
public class PWSelDateTime extends PWSelDate
{
	public PWSelDateTime(Context context, Date date)
	{
		super(context, date, 4, false);
	}
}
