package com.raltavan.raltavan.util;

import com.raltavan.raltavan.base.AQCallback;

import java.util.Map;

/**
 * BaseDao's client: each call goes to the AQCallback running on the current thread, so DAOs are
 * called inside AQCallback.doAction (AQ.action). Returns the response body, null on failure.
 */
public class HttpClientUtil {

	private static final HttpClientUtil instance = new HttpClientUtil();

	public static HttpClientUtil getInstance() {
		return instance;
	}

	public String doGet(String url) {
		return AQCallback.getInstance().httpGet(url);
	}

	public String doGet(String url, Map<String, Object> params) {
		return AQCallback.getInstance().httpGet(url, params);
	}

	public String doPost(String url, Map<String, Object> params) {
		return AQCallback.getInstance().httpPost(url, params);
	}

	public String doPut(String url, Map<String, Object> params) {
		return AQCallback.getInstance().httpPut(url, params);
	}

	public String doDelete(String url) {
		return AQCallback.getInstance().httpDel(url);
	}

	public String doPay(String url, Map<String, Object> params) {
		return AQCallback.getInstance().httpPayPost(url, params);
	}
}
