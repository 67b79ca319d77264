package com.raltavan.raltavan.util;

/**
 * Pinyin initials of Chinese characters for the A–Z index and search, from the GB2312 code ranges
 * of its first level (the 3755 common characters, ordered by pinyin).
 */
public class CharacterParser {

	private static final int[] STARTS = { 0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7, 0xBFA6, 0xC0AC, 0xC2E8,
			0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6, 0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1, 0xD7FA };
	private static final String LETTERS = "abcdefghjklmnopqrstwxyz";

	private static final CharacterParser instance = new CharacterParser();

	public static CharacterParser getInstance() {
		return instance;
	}

	/** The initial of the first character ("张" gives "z"); other characters come back unchanged. */
	public String convert(String str) {
		String c = str.substring(0, 1);
		try {
			byte[] b = c.getBytes("GB2312");
			int code = b.length == 2 ? (b[0] & 0xff) << 8 | (b[1] & 0xff) : 0;
			for (int i = 0; i < LETTERS.length(); i++) {
				if (code >= STARTS[i] && code < STARTS[i + 1]) {
					return String.valueOf(LETTERS.charAt(i));
				}
			}
		} catch (Exception e) {
		}
		return c;
	}

	/** Initials of the whole text: "面部护理" gives "mbhl". */
	public String getSelling(String str) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < str.length(); i++) {
			sb.append(convert(str.substring(i, i + 1)));
		}
		return sb.toString();
	}
}
