package com.raltavan.raltavan.ui.pop;

import android.content.Context;
import android.view.View;

import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;

import java.util.Calendar;
import java.util.Date;

/**
 * Time of day in half-hour steps, 00:00 to 23:30, on one wheel. A time between steps opens at the
 * step before it.
 */
public class PWSelHalfDateTime extends PWWheelList
{
	private Calendar calendar = Calendar.getInstance();

	public PWSelHalfDateTime(Context context, Date date)
	{
		super(context);
		setTitle("选择时间");
		String[] times = new String[48];
		for (int i = 0; i < times.length; i++)
		{
			times[i] = String.format("%02d:%02d", i / 2, i % 2 * 30);
		}
		setData(times);
		if (date != null)
		{
			calendar.setTime(date);
		}
		setCurrentItem(calendar.get(Calendar.HOUR_OF_DAY) * 2 + calendar.get(Calendar.MINUTE) / 30);
	}

	public PWSelHalfDateTime setOnEventListener(final OnEventListener<Object> onEventListener)
	{
		setOnOKListener(new OnEventListener<Integer>()
		{
			@Override
			public void onEvent(View v, EventAction<Integer> e)
			{
				onEventListener.onEvent(v, new EventAction<Object>());
			}
		});
		return this;
	}

	/**
	 * The given date (or today) at the chosen time, seconds zeroed.
	 */
	public Date getDate()
	{
		calendar.set(Calendar.HOUR_OF_DAY, position / 2);
		calendar.set(Calendar.MINUTE, position % 2 * 30);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return calendar.getTime();
	}
}
