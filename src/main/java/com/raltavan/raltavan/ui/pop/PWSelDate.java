package com.raltavan.raltavan.ui.pop;

import android.content.Context;
import android.view.View;

import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.component.WheelView;
import com.raltavan.raltavan.ui.view.wheel.adapter.NumLabelWheelAdapter;
import com.ty.raltavan.R;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker of year, month and day wheels. Mode 0 shows all three, 1 year and month, 2 only
 * the year, 3 all three plus a 农历 switch (birthdays), 4 adds hour and minute. Fields without a
 * wheel keep the given date's value; a null date starts at now.
 */
public class PWSelDate extends BaseBottomTitleAD
{
	private static final int[] WHEEL_IDS = { R.id.wheel_year, R.id.wheel_month, R.id.wheel_day, R.id.wheel_hour, R.id.wheel_minute };
	private static final int[] FIELDS = { Calendar.YEAR, Calendar.MONTH, Calendar.DAY_OF_MONTH, Calendar.HOUR_OF_DAY, Calendar.MINUTE };
	private static final int[] LO = { 1900, 1, 1, 0, 0 };
	private static final int[] HI = { 2100, 12, 31, 23, 59 };
	private static final String[] LABELS = { "年", "月", "日", "时", "分" };

	protected Calendar calendar = Calendar.getInstance();
	private WheelView[] wheels = new WheelView[WHEEL_IDS.length];
	private OnEventListener<Object> onEventListener;

	public PWSelDate(Context context, Date date, int mode)
	{
		this(context, date, mode, false);
	}

	public PWSelDate(Context context, Date date, int mode, boolean lunar)
	{
		super(context, R.layout.wheel_window_date);
		setTitle(mode == 4 ? "选择时间" : "选择日期");
		if (date != null)
		{
			calendar.setTime(date);
		}
		int last = mode == 1 ? 1 : mode == 2 ? 0 : mode == 4 ? 4 : 2;
		for (int i = 0; i <= last; i++)
		{
			NumLabelWheelAdapter adapter = new NumLabelWheelAdapter(context, LO[i], HI[i], i > 2 ? "%02d" : "%d");
			adapter.setLabel(LABELS[i]);
			wheels[i] = (WheelView) aq.id(WHEEL_IDS[i]).visible().getView();
			wheels[i].setViewAdapter(adapter);
			// Calendar.MONTH counts from 0, its wheel from 1.
			wheels[i].setCurrentItem(calendar.get(FIELDS[i]) + (i == 1 ? 1 : 0) - LO[i]);
		}
		if (mode == 3)
		{
			aq.id(R.id.cb_lunar).visible().checked(lunar);
		}
		aq.id(R.id.btn_ok).clicked(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if (onEventListener != null)
				{
					onEventListener.onEvent(v, new EventAction<Object>());
				}
				dismiss();
			}
		});
	}

	public PWSelDate setOnEventListener(OnEventListener<Object> onEventListener)
	{
		this.onEventListener = onEventListener;
		return this;
	}

	/**
	 * The date on the wheels; a day past the month's end becomes its last day (31 Feb gives 28 or
	 * 29 Feb).
	 */
	public Date getDate()
	{
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		calendar.set(Calendar.DAY_OF_MONTH, 1);
		for (int i = 0; i < wheels.length; i++)
		{
			if (wheels[i] != null)
			{
				int value = LO[i] + wheels[i].getCurrentItem() - (i == 1 ? 1 : 0);
				if (i == 2)
				{
					day = value;
				}
				else
				{
					calendar.set(FIELDS[i], value);
				}
			}
		}
		calendar.set(Calendar.DAY_OF_MONTH, Math.min(day, calendar.getActualMaximum(Calendar.DAY_OF_MONTH)));
		return calendar.getTime();
	}

	public boolean isLunar()
	{
		return aq.id(R.id.cb_lunar).isChecked();
	}
}
