package com.raltavan.raltavan.util;

/**
 * Every server address comes from the system property "raltavan.server" (default
 * http://127.0.0.1:3000), read when this class loads and again by load().
 */
public class Config {

	public static final boolean isDebug = false;
	public static final long DELAY_WELCOME = 1500;

	public static String BASE_ADDRESS;
	public static String PAY_ADDRESS;
	public static String UPDATE_PATH;
	public static String HELP_PATH;

	static {
		load();
	}

	public static void load() {
		BASE_ADDRESS = System.getProperty("raltavan.server", "http://127.0.0.1:3000");
		PAY_ADDRESS = BASE_ADDRESS + "/pay";
		UPDATE_PATH = BASE_ADDRESS + "/update.json";
		HELP_PATH = BASE_ADDRESS + "/help.html";
	}

	/** path is a server path such as "/marketing/red_packet?id=1". */
	public static String getMarketingUrl(String path) {
		return BASE_ADDRESS + path;
	}

	public static String getDealUrl(String path) {
		return BASE_ADDRESS + path;
	}
}
