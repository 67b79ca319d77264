package com.raltavan.raltavan.util;

import com.raltavan.raltavan.base.AQCallback;

import java.util.Map;

/**
 * BaseDao's client: each call goes to the AQCallback running on the current thread (AQ.action), or
 * on a plain worker thread (GetuiReceiver) to one of its own. Returns the response body, null on failure.
 */
public class HttpClientUtil {

	private static final HttpClientUtil instance = new HttpClientUtil();

	public static HttpClientUtil getInstance() {
		return instance;
	}

	private static AQCallback client() {
		AQCallback cb = AQCallback.getInstance();
		return cb != null ? cb : new AQCallback() {
			@Override
			protected Object doAction() {
				return null;
			}
		};
	}

	public String doGet(String url) {
		return client().httpGet(url);
	}

	public String doGet(String url, Map<String, Object> params) {
		return client().httpGet(url, params);
	}

	public String doPost(String url, Map<String, Object> params) {
		return client().httpPost(url, params);
	}

	public String doPut(String url, Map<String, Object> params) {
		return client().httpPut(url, params);
	}

	public String doDelete(String url) {
		return client().httpDel(url);
	}

	public String doPay(String url, Map<String, Object> params) {
		return client().httpPayPost(url, params);
	}
}
