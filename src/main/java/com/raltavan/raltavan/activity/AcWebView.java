/*
 * Shows a web page in an in-app WebView and lets that page drive the native title bar and a WeChat
 * share action. The URL arrives as the "url" intent extra, which open or openDeal set. initViews
 * sets up the WebView, a JavaScript bridge object and the page clients, then loads that URL. The
 * bridge is given mHandler, whose messages set the title, the right-hand bar button and the share
 * data. onRightClick later reads that share data and falls back to the page's own URL and title
 * where a value is missing. After each page finishes loading, a ready event is dispatched into the
 * page so its scripts can start using the bridge.
 */
package com.raltavan.raltavan.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.WebViewJavascriptBridge;
import com.raltavan.raltavan.util.Config;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.common.SocializeConstants;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

import org.json.JSONObject;

@SuppressLint("SetJavaScriptEnabled")
public class AcWebView extends BaseAc {

	private WebView webView;
	private String url;
	/**
	 * Share fields set by message 102; a null value makes onRightClick substitute the page's
	 * current URL or title, or the launcher icon for the image.
	 */
	private String shareTitle;
	private String shareContent;
	private String shareUrl;
	private String shareImageUrl;

	private UMSocialService mController = null;

	private static final int RIGHT_BAR_BUTTON_ITEM_TYPE_NONE	= 0;
	private static final int RIGHT_BAR_BUTTON_ITEM_TYPE_SHARE	= 1;

	/**
	 * Only RIGHT_BAR_BUTTON_ITEM_TYPE_SHARE makes onRightClick do anything; the value is set by
	 * message 101 and is left as is when a new page finishes loading.
	 */
	private int rightBarButtonItemType = RIGHT_BAR_BUTTON_ITEM_TYPE_NONE;

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			// Messages without an obj are ignored, whatever their code.
			if (message.obj != null) {
				switch (message.what) {
					case 100:	// setTitle
						setTitle(message.obj.toString());
						break;
					case 101:	// addBarButtonItem
						if( message.obj == null ){
							rightBarButtonItemType	= RIGHT_BAR_BUTTON_ITEM_TYPE_NONE;
							setRightText("");
						} else {
							try {
								// A missing "type" or "title" key makes get throw, and the catch
								// swallows it, so with no "type" the button text is not set
								// either; a type other than "share" keeps the earlier button type.
								JSONObject jsonObject = new JSONObject(message.obj.toString());
								if( ((String) jsonObject.get("type")).equals("share") ){
									rightBarButtonItemType	= RIGHT_BAR_BUTTON_ITEM_TYPE_SHARE;
								}
								String title = (String) jsonObject.get("title");
								setRightText(title);
							} catch (Exception e) {
								
							}
						}
						break;
					case 102:	// set share data
						try {
							JSONObject jsonObject = new JSONObject(message.obj.toString());
							// Each missing key clears the earlier value, except content, which
							// copies the title just read; for example {"title":"A"} gives title
							// "A", content "A", and null url and image, so sharing then uses the
							// page URL and the launcher icon.
							if( jsonObject.has("title") ){
								shareTitle	= jsonObject.getString("title");
							} else {
								shareTitle	= null;
							}
							if( jsonObject.has("content") ){
								shareContent	= jsonObject.getString("content");
							} else {
								shareContent	= shareTitle;
							}
							if( jsonObject.has("url") ){
								shareUrl	= jsonObject.getString("url");
							} else {
								shareUrl	= null;
							}
							if( jsonObject.has("image_url") ){
								shareImageUrl	= jsonObject.getString("image_url");
							} else {
								shareImageUrl	= null;
							}
						} catch (Exception e) {
							
						}
						break;
				}
			}
		}
	};
	
	@Override
	public void onRightClick(){
		if( rightBarButtonItemType == RIGHT_BAR_BUTTON_ITEM_TYPE_SHARE ){
			// share
			String shareUrl	= this.shareUrl == null ? webView.getUrl() : this.shareUrl;
			String shareTitle	= this.shareTitle == null ? webView.getTitle() : this.shareTitle;
			// Empty content is treated like missing content and replaced by the resolved title.
			String shareContent	= ( this.shareContent == null || this.shareContent.isEmpty() ) ? shareTitle : this.shareContent;
			
			UMImage shareImage;
			if( shareImageUrl == null ){
				shareImage	= new UMImage(AcWebView.this, R.drawable.icon_launcher);
			} else {
				shareImage	= new UMImage(AcWebView.this, shareImageUrl);
			}
			
			SocializeConstants.APPKEY	= "YOUR_UMENG_APPKEY";
			
			mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			mController.setShareContent(shareContent);
			mController.setShareImage(shareImage);

			// Limits the share panel to WeChat friends and WeChat Moments; each needs its own
			// handler registered below, and the second one is flagged for the circle.
			SocializeConfig config = mController.getConfig();
			config.setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);

			UMWXHandler wxHandler = new UMWXHandler(AcWebView.this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
			wxHandler.addToSocialSDK();
			
			// 支持微信朋友圈
			UMWXHandler wxCircleHandler = new UMWXHandler(AcWebView.this,"YOUR_WEIXIN_APP_ID","YOUR_WEIXIN_APP_SECRET");
			wxCircleHandler.setToCircle(true);
			wxCircleHandler.addToSocialSDK();


			// 设置微信好友分享内容
			WeiXinShareContent weixinContent = new WeiXinShareContent();
			// 设置分享文字
			weixinContent.setShareContent(shareContent);
			// 设置title
			weixinContent.setTitle(shareTitle);
			// 设置分享内容跳转URL
			weixinContent.setTargetUrl(shareUrl);
			// 设置分享图片
			weixinContent.setShareImage(shareImage);
			// Friends and Moments get separate content objects that carry the same text, title,
			// image and target URL.
			mController.setShareMedia(weixinContent);

			// 设置朋友圈分享的内容
			CircleShareContent circleMedia = new CircleShareContent();
			circleMedia.setShareContent(shareContent);
			// 设置朋友圈title
			circleMedia.setTitle(shareTitle);
			circleMedia.setShareImage(shareImage);
			circleMedia.setTargetUrl(shareUrl);
			mController.setShareMedia(circleMedia);

			// 是否只有已登录用户才能打开分享选择页
			mController.openShare(AcWebView.this, false);
		}
	}
	
	@Override
	public void onBackPressed() {
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Shows the loading indicator, which onPageFinished hides; does nothing while the WebView has
	 * not been found.
	 */
	public void loadUrl(String url) {
		if (webView != null) {
			webView.loadUrl(url);
			UIUtils.showLoading(this, "");
			webView.reload();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through WebView history first and reaches the default handling only when no
		// earlier page remains; onBackPressed follows the same rule.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void initViews(Bundle savedInstanceState) {

		setContentView(R.layout.n_ac_webview);
		this.url = getIntent().getStringExtra("url");

		webView = (WebView) this.findViewById(R.id.webview);

		// Session cookies, cache and history are dropped and caching is turned off, so each
		// opening of this screen starts the page fresh.
		CookieSyncManager.createInstance(this);
		CookieSyncManager.getInstance().startSync();
		CookieManager.getInstance().removeSessionCookie();

		webView.clearCache(true);
		webView.clearHistory();
		
		// Registered before loadUrl so the page can find the "WebViewJavascriptBridge" object when
		// its scripts run.
		webView.addJavascriptInterface(new WebViewJavascriptBridge(this, mHandler), "WebViewJavascriptBridge");

		WebSettings webSetting = webView.getSettings();
		webSetting.setJavaScriptEnabled(true);
		webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

		if (webView != null) {

			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Tel links open the dialer with the number instead of loading in the WebView;
					// the link is consumed even when no number follows "tel:".
					if (url.startsWith("tel:")) {
						String phone = url.substring(4);
						if (!TextUtils.isEmpty(phone)) {
							Uri uri = Uri.parse("tel:" + phone);
							Intent intent = new Intent(Intent.ACTION_DIAL, uri);
							startActivity(intent);
						}
						return true;
					}
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Clears the bar texts left by the previous page; the page sets them again
					// through the bridge after it hears the ready event.
					setTitle("");
					setRightText("");
					webView.loadUrl("javascript:var readyEvent = document.createEvent('Events'); readyEvent.initEvent('WebViewJavascriptBridgeReady'); document.dispatchEvent(readyEvent);");
					UIUtils.hideLoading();
					super.onPageFinished(view, url);
				}
			});

			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// WebView reports 0 to 100, while the window progress scale runs to 10000, so
					// 50 becomes 5000.
					setProgress(newProgress * 100);
				}
			});

			loadUrl(url);
			
		}

	}

	/**
	 * Passes the URL through Config.getMarketingUrl; openDeal differs only in using
	 * Config.getDealUrl.
	 */
	public static void open(Activity ac, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", Config.getMarketingUrl(url));
		GoPageUtil.goPage(ac, AcWebView.class, bundle);
	}

	public static void openDeal(Activity ac, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("url", Config.getDealUrl(url));
		GoPageUtil.goPage(ac, AcWebView.class, bundle);
	}

}
