/*
 * Runs an action's work on a worker thread and lets that work make blocking HTTP calls that carry
 * the login token and user id. run sends backgroundWork off the UI thread; backgroundWork
 * publishes this callback in a thread-local, calls doAction and stores its return value as the
 * result. The http helpers build the URL and parameters, then superBackWork fetches synchronously
 * with a second callback and copies its result and status into this one. bNetwork records whether
 * any request ran, so status is only marked done in backgroundWork when none did.
 */
package com.raltavan.raltavan.base;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.util.AQUtility;
import com.raltavan.raltavan.util.Config;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Logger;

import java.io.File;
import java.util.AbstractMap;
import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * AjaxCallback 扩展，实现backgroundWork, 支持多线程并发，异步逻辑
 */
public abstract class AQCallback extends AjaxCallback<Object> {
	/**
	 * Set only while doAction runs on the worker thread, so code it calls can reach the running
	 * callback through getInstance; it is null elsewhere.
	 */
	private static ThreadLocal<AQCallback> instance = new ThreadLocal<AQCallback>();
	/**
	 * Per-thread flag that becomes true once doAction has issued a request through httpDo or
	 * httpPayDo.
	 */
	private static ThreadLocal<Boolean> bNetwork = new ThreadLocal<Boolean>();

	public static AQCallback getInstance() {
		return instance.get();
	}

	/*
	 * 启动线程
	 */
	@Override
	public void run() {
		// async hands this to a worker thread, which calls backgroundWork and posts this back;
		// on the UI thread the status is done and the library's run delivers callback.
		if (AQUtility.isUIThread()) {
			super.run();
			return;
		}
		// Any throwable from the action becomes a network-error status, so the posted callback
		// still completes.
		try {
			backgroundWork();
		} catch (Throwable e) {
			AQUtility.debug(e);
			status.code(AjaxStatus.NETWORK_ERROR).done();
		}
		AQUtility.post(this);
	}

	/* 
	 * 后台线程调用 doAction
	 */
	protected void backgroundWork() {
		instance.set(this);
		bNetwork.set(false);

		Object callback;
		try {
			callback = doAction();
		} finally {
			instance.remove();
		}

		// If doAction made no request, nothing else has finished the status, so it is done here;
		// otherwise the fetched status already stands.
		if (!bNetwork.get()) {
			status.done();
		}

		// The result becomes doAction's return value, replacing the raw response a request stored.
		this.result = callback;
	}

	protected abstract Object doAction();

	// method codes: 0 = GET, 1 = POST, 2 = DELETE, 3 = PUT
	public String httpGet(String url) {
		return httpGet(url, new HashMap<String, Object>());
	}

	public String httpGet(String url, Map<String, Object> params) {
		return httpDo(url, params, 0);
	}

	public String httpPost(String url, Map<String, Object> params) {
		return httpDo(url, params, 1);
	}
	
	public String httpPayPost(String url, Map<String, Object> params) {
		return httpPayDo(url, params, 1);
	}

	public String httpPut(String url, Map<String, Object> params) {
		return httpDo(url, params, 3);
	}

	public String httpDel(String url) {
		return httpDo(url, null, 2);
	}

	public String httpDo(String url, Map<String, Object> params, int method) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}

		switch (method) {
		case 0:
		case 2:
			// GET and DELETE put the credentials in the query string: ? starts it unless the URL
			// already has one, and & joins otherwise. For /shop?id=4 with token T and user 7, the
			// URL becomes BASE_ADDRESS/shop?id=4&login_token=T&login_user_id=7.
			String middle = "";

			if (url.indexOf('?') != -1) {
				middle = "%s%s&";
			} else {
				middle = "%s%s?";
			}

			middle += "login_token=%s&login_user_id=%d";

			// Callers may pass their own login_token or login_user_id in params to override the
			// stored ones.
			String token = (String) params.get("login_token");

			if (token == null) {
				token = Local.getToken();
			}

			Integer userId = (Integer) params.get("login_user_id");
			if (userId == null) {
				userId = Local.getUid();
			}

			url = String
					.format(middle, Config.BASE_ADDRESS, url, token, userId);

			// Params are dropped so nothing goes in a body; the credentials already sit in the
			// URL.
			params = null;
			break;
		case 1:
		case 3:
			url = String.format("%s%s", Config.BASE_ADDRESS, url);
			// POST and PUT carry the credentials as form fields, replacing any the caller set.
			params.put("login_token", Local.getToken());
			params.put("login_user_id", Local.getUid());
			break;
		}
		
		((AjaxCallback<Object>)((AjaxCallback<Object>)url(url)).params(params)).method(method);
		

		if (Config.isDebug) {
			// The token is masked in both the logged URL and the logged parameters.
			Logger.i(url.replaceAll("login_token=[^&]*", "login_token=***"));
			Logger.i(String.valueOf(method));
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					Object value = entry.getValue();
					if (value == null) {
						continue;
					}

					if ("login_token".equals(entry.getKey())) {
						Logger.i("["+entry.getKey()+"]:[***]");
						continue;
					}
					
					if (value.getClass().isArray()) {
						Object[] arrays = (Object[]) value;
						for (int i = 0; i < arrays.length; i++) {
							value = arrays[i];
							if (value != null) {
								Logger.i("["+entry.getKey()+"]:[" + value.toString()+"]");
							}
						}
					} else {
						Logger.i("["+entry.getKey()+"]:[" + value.toString()+"]");
					}
				}
			}
			
		}
		
		bNetwork.set(true);
		// Result is cleared so a failed fetch returns null rather than an earlier response.
		result = null;

		// Fetches synchronously on this worker thread; superBackWork copies in result and status.
		superBackWork(url, params, method);

		String res = result == null ? null : result.toString();

		if (Config.isDebug) {
			Logger.i(String.valueOf(status.getCode()));
			Logger.i(res);
			Logger.i(String.valueOf(status.getSource()));
		}

		return res;
	}
	
	
	public String httpPayDo(String url, Map<String, Object> params, int method) {
		if (params == null) {
			params = new HashMap<String, Object>();
		}

		// Follows the same flow as httpDo, but against PAY_ADDRESS with camelCase credential
		// names. Only POST is rewritten; any other method passes the URL and params through
		// unchanged.
		switch (method) {
		case 1:
			url = String.format("%s%s", Config.PAY_ADDRESS, url);
			params.put("loginToken", Local.getToken());
			params.put("loginUserId", Local.getUid());
			break;
		}
		
		((AjaxCallback<Object>)((AjaxCallback<Object>)url(url)).params(params)).method(method);
		

		if (Config.isDebug) {
			Logger.i(url);
			Logger.i(String.valueOf(method));
			if (params != null) {
				for (Map.Entry<String, Object> entry : params.entrySet()) {
					Object value = entry.getValue();
					if (value == null) {
						continue;
					}

					if ("loginToken".equals(entry.getKey())) {
						Logger.i("["+entry.getKey()+"]:[***]");
						continue;
					}
					
					if (value.getClass().isArray()) {
						Object[] arrays = (Object[]) value;
						for (int i = 0; i < arrays.length; i++) {
							value = arrays[i];
							if (value != null) {
								Logger.i("["+entry.getKey()+"]:[" + value.toString()+"]");
							}
						}
					} else {
						Logger.i("["+entry.getKey()+"]:[" + value.toString()+"]");
					}
				}
			}
			
		}
		
		bNetwork.set(true);
		result = null;

		superBackWork(url, params, method);

		String res = result == null ? null : result.toString();

		if (Config.isDebug) {
			Logger.i(String.valueOf(status.getCode()));
			Logger.i(res);
			Logger.i(String.valueOf(status.getSource()));
		}

		return res;
	}


	/**
	 * Fetches on this thread with a plain AjaxCallback (0.25.9 keeps its own fetch private); its
	 * result and status become this callback's. An array value goes as repeated keys, in order,
	 * and a PUT that carries a File goes as a multipart POST with _method=put.
	 */
	protected void superBackWork(String url, Map<String, Object> params, int method) {
		// Flattens params into ordered key–value pairs, with an Object[] value giving one pair per
		// element; for example, ids → [3, 5] yields ids=3 and ids=5.
		final List<Map.Entry<String, Object>> wire = new ArrayList<Map.Entry<String, Object>>();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				Object v = e.getValue();
				for (Object o : v instanceof Object[] ? (Object[]) v : new Object[] { v }) {
					wire.add(new AbstractMap.SimpleEntry<String, Object>(e.getKey(), o));
					// Only the first File in a PUT triggers the switch, since method is 1
					// afterwards, so _method=put is added once.
					if (o instanceof File && method == 3) {
						method = 1;
						wire.add(new AbstractMap.SimpleEntry<String, Object>("_method", "put"));
					}
				}
			}
		}
		// The inner callback gets its own status object, and uiCallback(false) keeps it from
		// posting back to the UI thread.
		AjaxCallback<String> cb = new AjaxCallback<String>() {
			{ status = new AjaxStatus(); }
		};
		// When params is null none are sent. Otherwise the map handed over is a view over wire, so
		// repeated keys that a HashMap would collapse still reach the request.
		cb.url(url).type(String.class).method(method).uiCallback(false).params(params == null ? null : new AbstractMap<String, Object>() {
			@Override
			public Set<Map.Entry<String, Object>> entrySet() {
				// a view over the list: equal repeated pairs (ids[]=3 twice) all go
				return new AbstractSet<Map.Entry<String, Object>>() {
					@Override
					public Iterator<Map.Entry<String, Object>> iterator() {
						return wire.iterator();
					}

					@Override
					public int size() {
						return wire.size();
					}
				};
			}
		}).run();
		// Copying status replaces this callback's status object with the fetched one, which
		// backgroundWork then leaves as it is.
		result = cb.getResult();
		status = cb.getStatus();
	}

}
