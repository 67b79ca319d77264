/*
 * Static helpers in three groups: readers that pull typed values out of org.json objects, parsers
 * that turn user input into numbers and dates with a fallback value instead of an exception, and
 * formatters that render values for display. Dates are read and written with the shared DATE and
 * DATE_TIME patterns, so both directions use the same text. Each call builds its own
 * SimpleDateFormat or DecimalFormat, and dates use Locale.CHINA.
 */
package com.raltavan.raltavan.util;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Text helpers: JSON reading (a missing key or JSON null gives null), parsing of input and display
 * text (null shows as ""). Dates travel as "yyyy-MM-dd HH:mm:ss" and "yyyy-MM-dd".
 */
public class Strings {

	public static final String DATE = "yyyy-MM-dd";
	public static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";

	public static String getString(JSONObject json, String key) {
		// isNull is true both for a missing key and for JSON null, so both give null rather than a
		// default value.
		return json.isNull(key) ? null : json.optString(key);
	}

	public static Integer getInt(JSONObject json, String key) {
		// A value that is present but not numeric still gives 0 here, since optInt falls back to
		// 0.
		return json.isNull(key) ? null : json.optInt(key);
	}

	public static Boolean getBool(JSONObject json, String key) {
		return json.isNull(key) ? null : json.optBoolean(key);
	}

	/** A JSON number or numeric string. */
	public static BigDecimal getMoney(JSONObject json, String key) {
		// The value is read through its string form, so 12.5 and "12.50" both parse; text that is
		// not a number throws NumberFormatException.
		return json.isNull(key) ? null : new BigDecimal(json.optString(key));
	}

	/** Also reads the date part of a date-time. */
	public static Date getDate(JSONObject json, String key) {
		// SimpleDateFormat.parse reads only the leading "yyyy-MM-dd" and ignores the rest, so a
		// date-time string gives midnight of its day.
		return parseDate(getString(json, key), DATE);
	}

	public static Date getDateTime(JSONObject json, String key) {
		return parseDate(getString(json, key), DATE_TIME);
	}

	public static JSONArray getArray(JSONObject json, String key) {
		return json.optJSONArray(key);
	}

	public static JSONObject getJson(JSONArray array, int index) {
		return array.optJSONObject(index);
	}

	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isTrue(Boolean b) {
		return b != null && b;
	}

	public static boolean isInteger(String str) {
		// Only unsigned digits qualify: "-5", " 5" and "" are all false.
		return str != null && str.matches("[0-9]+");
	}

	public static boolean isNumeric(String str) {
		return str != null && str.matches("[0-9]+(\\.[0-9]+)?");
	}

	public static boolean isMobileNO(String mobile) {
		// Eleven digits: a 1, then 3 to 9, then nine more.
		return mobile != null && mobile.matches("1[3-9][0-9]{9}");
	}

	/** Empty or malformed input gives 0. */
	public static Integer parseInt(String str) {
		Integer i = parseInteger(str);
		return i == null ? 0 : i;
	}

	/** Empty or malformed input gives null. */
	public static Integer parseInteger(String str) {
		try {
			// trim lets " 42 " parse; a null str throws NullPointerException, which the catch
			// turns into null like any other bad text.
			return Integer.valueOf(str.trim());
		} catch (Exception e) {
			return null;
		}
	}

	/** Empty or malformed input gives 0. */
	public static BigDecimal parseMoney(String str) {
		try {
			return new BigDecimal(str.trim());
		} catch (Exception e) {
			return BigDecimal.ZERO;
		}
	}

	public static Float parseDecimalToFloat(BigDecimal d) {
		return d == null ? 0f : d.floatValue();
	}

	public static Float parseIntToFloat(Integer i) {
		return i == null ? 0f : i.floatValue();
	}

	public static Date parseDate(String str) {
		return parseDate(str, DATE);
	}

	/** Null or malformed text gives null. */
	public static Date parseDate(String str, String pattern) {
		try {
			// A null str also throws inside the try, so it gives null too.
			return new SimpleDateFormat(pattern, Locale.CHINA).parse(str);
		} catch (Exception e) {
			return null;
		}
	}

	public static String format(Date date, String pattern) {
		return date == null ? "" : new SimpleDateFormat(pattern, Locale.CHINA).format(date);
	}

	public static String formatTime(Date date) {
		return format(date, "HH:mm");
	}

	public static String text(Object o) {
		return o == null ? "" : o.toString();
	}

	public static String text(int i) {
		return String.valueOf(i);
	}

	public static String text(Integer i, String def) {
		return i == null ? def : i.toString();
	}

	public static String textString(String str) {
		return str == null ? "" : str.trim();
	}

	public static String textDate(Date date) {
		return format(date, DATE);
	}

	public static String textDate(Date date, String pattern) {
		return format(date, pattern);
	}

	public static String textDateTime(Date date) {
		return format(date, DATE_TIME);
	}

	/** e.g. "2015-06-01 14:30 星期一" */
	public static String textDateTimeWeek(Date date) {
		return format(date, "yyyy-MM-dd HH:mm EEEE");
	}

	public static String textTime(Date date) {
		return format(date, "HH:mm");
	}

	public static String textMoney(BigDecimal money) {
		return textMoney("0.00", money);
	}

	public static String textMoney(BigDecimal money, String def) {
		// The default is used only for null; any other value gets the "0.00" pattern.
		return money == null ? def : textMoney(money);
	}

	public static String textMoney(String pattern, BigDecimal money) {
		// DecimalFormat rounds half-even by default, so 2.345 shows as "2.34" with "0.00".
		return money == null ? "" : new DecimalFormat(pattern).format(money);
	}

	/** 10.00 gives "10", 10.50 gives "10.5". */
	public static String roundBigDecimal(BigDecimal d) {
		// setScale rounds to cents first, so 10.005 becomes 10.01; toPlainString avoids the "1E+1"
		// that stripTrailingZeros leaves for 10.
		return d == null ? "" : d.setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}

	/** A null id is sent as "0". */
	public static String integerToNotNullAndZeroString(Integer i) {
		return i == null ? "0" : i.toString();
	}

	/** Minutes rounded up to the next half hour; an unknown duration is half an hour. */
	public static int getHalfTime(Integer minutes) {
		// Adding 29 before integer division rounds up: 45 gives 74 / 30 = 2, so 60; 30 stays 30; 0
		// gives 0.
		return minutes == null ? 30 : (minutes + 29) / 30 * 30;
	}

	public static String getFriendlyTime(Date date) {
		if (date == null) {
			return "";
		}
		// Whole seconds since date; a date in the future gives a negative count and so shows "刚刚".
		long s = (System.currentTimeMillis() - date.getTime()) / 1000;
		if (s < 60) {
			return "刚刚";
		} else if (s < 3600) {
			return s / 60 + "分钟前";
		} else if (s < 86400) {
			return s / 3600 + "小时前";
		} else if (s < 86400 * 7) {
			// Up to six whole days show as days; a week or more falls back to the date with
			// minutes.
			return s / 86400 + "天前";
		}
		return format(date, "yyyy-MM-dd HH:mm");
	}
}
