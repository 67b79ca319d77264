package com.raltavan.raltavan.util;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;
import java.util.Date;

/**
 * A date with its Chinese lunar reading: get(CHINESE_YEAR) and getChineseDateString().
 */
public class MyCalendar {

	public static final int CHINESE_YEAR = 801;

	private static final String MONTHS = "正二三四五六七八九十冬腊", DIGITS = "一二三四五六七八九十";
	private static final String[] STARS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	// the day of each month on which the next sign begins
	private static final int[] STAR_DAYS = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };

	private final Calendar cal = Calendar.getInstance();
	private final ChineseCalendar lunar = new ChineseCalendar();

	public MyCalendar() {
		this(new Date());
	}

	public MyCalendar(Date date) {
		cal.setTime(date);
		lunar.setTime(date);
	}

	/** A Calendar field, or CHINESE_YEAR: the lunar year counted like the Gregorian one. */
	public int get(int field) {
		return field == CHINESE_YEAR ? lunar.get(ChineseCalendar.EXTENDED_YEAR) - 2637 : cal.get(field);
	}

	public Date getTime() {
		return cal.getTime();
	}

	/** e.g. "1990年闰五月初三" */
	public String getChineseDateString() {
		int d = lunar.get(ChineseCalendar.DAY_OF_MONTH);
		String day = d % 10 == 0 ? "初二三".charAt(d / 10 - 1) + "十" : "初十廿".charAt((d - 1) / 10) + "" + DIGITS.charAt(d % 10 - 1);
		return get(CHINESE_YEAR) + "年" + (lunar.get(ChineseCalendar.IS_LEAP_MONTH) == 1 ? "闰" : "")
				+ MONTHS.charAt(lunar.get(ChineseCalendar.MONTH)) + "月" + day;
	}

	/** month is Calendar.MONTH (0 for January). */
	public static String date2Constellation(int month, int day) {
		return day < STAR_DAYS[month] ? STARS[month] : STARS[month + 1];
	}
}
