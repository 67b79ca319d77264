/*
 * Extends the query helper with a request wrapper that shows a loading indicator and runs an
 * Action's work off the UI thread through an AQCallback. It then turns the HTTP status into a
 * simple result code and a user-facing message before handing everything back to the Action. An
 * image override sends missing URLs to the fallback resource.
 */
package com.raltavan.raltavan.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.AcLogin;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Config;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;

public class AQ extends AQuery {
	public AQ(Activity act) {
		super(act);
	}

	public AQ(Activity act, View root) {
		super(act, root);
	}

	public AQ(Context context) {
		super(context);
	}

	public AQ(View root) {
		super(root);
	}

	public Object ajax(AQCallback callback) {
		// Sets the result type to Object before the library runs the callback, matching the
		// AjaxCallback<Object> that AQCallback extends.
		callback.type(Object.class);
		return super.ajax(callback);
	}

	public void action(final Action action) {
		if (action == null)
			return;

		final int silentType = action.getSilentType();

		// A negative silent type runs with no spinner and no error toast; zero or above shows
		// both.
		if (silentType >= 0) {
			UIUtils.showLoading(getContext(), "");
		}

		ajax(new AQCallback() {

			@Override
			public Object doAction() {
				return action.action();
			}

			@Override
			public void callback(String url, Object object,
					AjaxStatus status) {
				if (silentType >= 0) {
					UIUtils.hideLoading();
				}

				int code = status.getCode();
				int callcode = 0;

				// Only statuses outside 200–299 count as failures, so success keeps callcode 0. A
				// 422 gives callcode 1 and any other failure gives -1.
				if (code < 200 || code >= 300) {
					String error = status.getError();

					if (Config.isDebug) {
						UIUtils.showDebugToast("网络返回" + code + "\r\n" + url);
					}

					if (error == null) {
						error = "网络不给力哦~";
					}

					if (code == 422) {
						callcode = 1;

						// A 422 carrying 用户不存在 (user not found) keeps callcode 1 but shows no
						// toast.
						if ("用户不存在".equals(error)) {
							error = null;
						}
					} else {
						callcode = -1;
						if (code == 500) {
							if (Config.isDebug && error != null) {
								// In debug builds, a 500 page is toasted from its <body tag onward
								// before the message is replaced.
								int p = error.indexOf("<body");
								if (p >= 0) {
									UIUtils.showDebugToast(error.substring(p));
								}
							}

							error = "系统错误";
						} else if (code == 401) {
							error = "会话失效，请重新登录";
						}
					}

					switch (silentType) {
					case -1:
						error = null;
						break;
					case 0:
						break;
					default:
						break;
					}

					if (error != null && silentType >= 0) {
						UIUtils.showToast(AQ.this.getContext(), error);

					}

					// A 401 outside the login screen opens login, clears the stored user and
					// finishes the app's activities; a non-Activity context skips this.
					if( code == 401 && !(AQ.this.getContext() instanceof AcLogin) ){
						if(AQ.this.getContext() instanceof Activity){
							GoPageUtil.goPage(AQ.this.getContext(), AcLogin.class);
							Local.clearUser();
							BaseApp.getApp((Activity)AQ.this.getContext()).finishAllActivity();
						}
						
					}
				}

				// The action's callback runs for success and failure alike, after any redirect to
				// login.
				action.callback(callcode, url, object, status);
			}
		});
	}

	@Override
	protected AQuery image(String url, boolean memCache, boolean fileCache,
			int targetWidth, int fallbackId, Bitmap preset, int animId,
			float ratio, int round, String networkUrl) {
		// A URL that Strings.isNull rejects shows the fallback image instead of starting a
		// request.
		if (Strings.isNull(url)) {
			return image(fallbackId);
		}

		return super.image(url, memCache, fileCache, targetWidth, fallbackId,
				preset, animId, ratio, round, networkUrl);
	}

}
