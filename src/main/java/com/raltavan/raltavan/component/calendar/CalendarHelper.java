/*
 * Static helpers that turn a Calendar into comparable day and minute numbers and format durations
 * and dates as text.
 */
package com.raltavan.raltavan.component.calendar;

import com.raltavan.raltavan.util.Strings;

import java.util.Calendar;

/**
 * 预约时间轴用到的日期换算。
 */
public class CalendarHelper {

	/** 分钟数写成"1小时30分钟"的样子，不足一小时只写分钟 */
	public static String getFriendlyDurationText(int minutes) {
		int hours = minutes / 60;
		int rest = minutes % 60;
		// E.g. 90 gives "1小时30分钟", 120 gives "2小时" and 0 gives "0分钟".
		return (hours > 0 ? hours + "小时" : "") + (rest > 0 || hours == 0 ? rest + "分钟" : "");
	}

	/** 日期写成整数yyyyMMdd，便于比较是否同一天 */
	public static int getIntDate(Calendar calendar) {
		// MONTH is zero-based, hence the + 1; the resulting ints order the same way as the days
		// they encode.
		return calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH) + 1) * 100
				+ calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static String getNormalDateStr(Calendar calendar) {
		return Strings.textDate(calendar.getTime(), "yyyy-MM-dd");
	}

	/** 一天中的第几分钟，如9:30为570 */
	public static int getTimeInOneDay(Calendar calendar) {
		return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
	}
}
