/*
 * Drives the app's user-centre (我) screens and the hot-article pages through Robolectric, one
 * scenario per test. Each test checks the outcome in the UI and in the server-side data the driver
 * exposes. setUp gives every test a fresh AppDriver, which tearDown stops. Most tests log in with
 * asBoss or asEmployee, then tap through screens by visible text or view id. They assert on
 * toasts, the top activity, the user map the login call returned, records in app.server.store, or
 * intents recorded in app.outside. get fetches a served page over HTTP, and loadedUrl reads the
 * last URL the WebView was asked to load.
 */
package com.raltavan.raltavan.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.Device;
import com.raltavan.raltavan.activity.AcWebView;
import com.raltavan.raltavan.activity.article.ArticleActivity;
import com.raltavan.raltavan.activity.article.ArticleListActivity;
import com.raltavan.raltavan.activity.common.AcCommonSingleSel;
import com.raltavan.raltavan.activity.commission.AcCommissionRateForm;
import com.raltavan.raltavan.activity.company.AcCompanyDetail;
import com.raltavan.raltavan.activity.company.AcCompanyForm;
import com.raltavan.raltavan.activity.product.AcProductList;
import com.raltavan.raltavan.activity.record.AcImageShower;
import com.raltavan.raltavan.activity.usercenter.AcAdvice;
import com.raltavan.raltavan.activity.usercenter.AcPersonInfo;
import com.raltavan.raltavan.activity.usercenter.AcShareCore;
import com.raltavan.raltavan.activity.usercenter.AcUpdatePassword;
import com.raltavan.raltavan.activity.usercenter.InitDetailActivity;
import com.raltavan.raltavan.ui.WebViewJavascriptBridge;
import com.raltavan.raltavan.util.Local;
import com.raltavan.stub.Store;
import com.ty.raltavan.R;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The user centre (我) and article jobs, each run from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UserCentreJobsTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		// lastShare is static, so without this reset a share recorded in an earlier test could
		// satisfy the share assertions of a later one.
		UMSocialService.lastShare = null;
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Reads the whole response body as UTF-8; an unreachable host or an HTTP error status throws
	 * out of the test.
	 */
	static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), "UTF-8");
		}
	}

	/**
	 * Finds the WebView in the AcWebView that app.on returns and reads the last URL its
	 * Robolectric shadow recorded; nothing is rendered, so page text has to be checked with get.
	 */
	private String loadedUrl() {
		return shadowOf((WebView) app.on(AcWebView.class).findViewById(R.id.webview)).getLastLoadedUrl();
	}

	@Test
	public void editMyProfile() throws Exception {
		Device.album();
		Map<String, Object> boss = app.asBoss();
		app.tap("我").waitFor("院长0002").tap("院长0002").on(AcPersonInfo.class);
		app.tap("头像").tap("拍照");
		Device.camera(app);
		Device.camera(app);
		app.edit("请输入名字").setText("张院长");
		app.edit("请输入我的职务").setText("院长");
		app.edit("请输入我的QQ").setText("10001");
		app.edit("请输入我的微信").setText("zhang_wx");
		app.tap("性别").on(AcCommonSingleSel.class);
		app.tap("男").on(AcPersonInfo.class);
		app.tap("保存");
		app.toast("修改信息成功").waitFor("张院长");
		// The five stored fields are joined so one assertion shows them all on failure; gender 1
		// is what choosing 男 is expected to store.
		assertEquals("张院长|院长|10001|zhang_wx|1", boss.get("name") + "|" + boss.get("job_title") + "|" + boss.get("qq") + "|" + boss.get("wechat") + "|" + boss.get("gender"));
		// Only the prefix is compared: the uploaded avatar must be served from the server's
		// /uploads/ path.
		assertTrue(boss.get("avatar").toString().startsWith(app.server.base() + "/uploads/"));
	}

	@Test
	public void changeMyPassword() {
		Map<String, Object> e = app.asEmployee("cashier");
		app.tap("我").tap("修改密码").on(AcUpdatePassword.class);
		app.type(R.id.update_pass_old, "123456").type(R.id.update_pass_new, "654321").type(R.id.update_pass_confirm, "654321");
		app.tap("保存");
		app.toast("密码修改成功");
		// The employee map is read after the save and is expected to hold the new password.
		assertEquals("654321", e.get("password"));
		// A successful change should close the form, so it must no longer be the top activity.
		assertFalse(app.top() instanceof AcUpdatePassword);
	}

	@Test
	public void basicDataHub() {
		app.asBoss();
		app.tap("我").tap("基础资料设置").on(InitDetailActivity.class);
		app.tap("门店信息").on(AcCompanyDetail.class);
		// Back is pressed on the top activity directly, and each return to InitDetailActivity is
		// checked before the next entry is tapped.
		app.waitFor("体验店").top().onBackPressed();
		app.on(InitDetailActivity.class);
		app.tap("美容院资料").on(AcCompanyForm.class);
		app.waitFor("体验美容院").top().onBackPressed();
		app.on(InitDetailActivity.class);
		app.tap("价目表").on(AcProductList.class).onBackPressed();
		app.on(InitDetailActivity.class);
		// The last entry only checks that the form opens; no back step follows.
		app.tap("提成设置").on(AcCommissionRateForm.class);
	}

	@Test
	public void shareTheApp() {
		app.asEmployee("beautician");
		app.tap("我").tap("给好友").on(AcShareCore.class);
		app.tap(R.id.share_core_btn);
		// shareMedia keeps the order of the setShareMedia calls, so index 0 and 1 are the first
		// and second content objects the share screen added.
		BaseShareContent wx = UMSocialService.lastShare.shareMedia.get(0), circle = UMSocialService.lastShare.shareMedia.get(1);
		// Title and link are joined so one comparison covers both; the link is the app's
		// Config.BASE_ADDRESS, not the test server's base.
		assertEquals("美容院管理好帮手 " + com.raltavan.raltavan.util.Config.BASE_ADDRESS, wx.title + " " + wx.targetUrl);
		assertEquals(wx.targetUrl, circle.targetUrl);
	}

	@Test
	public void clearTheLocalCache() throws Exception {
		// A 4096-byte file is written under the cache path before login, with its folder created
		// if needed, so the clear has something to delete.
		File cached = new File(Local.getCachePath(), "cached.img");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[4096]);
		app.asBoss();
		app.tap("我").tap("清除本地缓存");
		// The test passes only once the file itself is gone, not on the toast alone.
		app.toast("清除成功").until("cache emptied", () -> !cached.exists());
	}

	@Test
	public void readTheHelpPage() throws Exception {
		app.asEmployee("manager");
		app.tap("我").tap("使用帮助");
		String url = loadedUrl();
		// The help entry should load the server's /help.html, and get confirms the page text.
		assertEquals(app.server.base() + "/help.html", url);
		assertTrue(get(url).contains("如有问题请联系客服"));
	}

	@Test
	public void sendFeedback() {
		Map<String, Object> e = app.asEmployee("manager");
		app.tap("我").tap("意见反馈").on(AcAdvice.class);
		app.type(R.id.feedback_form_content, "希望能导出报表");
		app.tap("保存");
		app.toast("反馈意见成功");
		// The feedback is looked up by its content, then must belong to the logged-in employee's
		// id.
		Map<String, Object> f = app.server.store.first("feedbacks", "content", "希望能导出报表");
		assertTrue(Store.same(e.get("id"), f.get("user_id")));
	}

	@Test
	public void callCustomerService() {
		app.asBoss();
		app.tap("我").tap("联系客服");
		// The last intent recorded in app.outside is taken as the one this tap produced.
		Intent call = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_DIAL + " tel:400-000-0000", call.getAction() + " " + call.getDataString());
	}

	@Test
	public void checkForAnUpdate() {
		// Raising the server's version by one makes it newer than the app's, which is the case
		// that should bring up the update prompt.
		app.server.appVersion++;
		app.asEmployee("cashier");
		app.tap("我").tap("当前版本 V");
		assertEquals("发现新版本|", app.alert());
		app.tap("确定");
		Intent view = app.outside.get(app.outside.size() - 1);
		// Confirming should open the server's /app.apk with ACTION_VIEW.
		assertEquals(Intent.ACTION_VIEW + " " + app.server.base() + "/app.apk", view.getAction() + " " + view.getDataString());
	}

	@Test
	public void myAvatarFullSize() {
		Map<String, Object> boss = app.asBoss();
		// The URL is put on the stored user before the user centre opens, so the screen can only
		// show it if it reads the profile after this point.
		boss.put("middle_avatar", app.server.base() + "/uploads/me.jpg");
		app.tap("我").waitFor("院长0002").tap(R.id.center_head_img);
		AcImageShower shower = app.on(AcImageShower.class);
		// The image viewer receives its URLs as a list in the lstLargeUrl extra; here it is a
		// one-element list holding the middle_avatar value.
		assertEquals(Arrays.asList(app.server.base() + "/uploads/me.jpg"), shower.getIntent().getSerializableExtra("lstLargeUrl"));
	}

	/** The boss opens 应用 → 热文广告 → 微信热文 and the first article of the list. */
	private Map<String, Object> openArticle() {
		app.asBoss();
		app.tap("应用").tap("热文广告").on(ArticleActivity.class);
		app.tap("微信热文").on(ArticleListActivity.class);
		app.waitFor("门店拓客的十个小方法");
		// A title expected to be absent from this list checks that 微信热文 shows only its own
		// articles.
		assertFalse(app.shows("秋冬季节如何补水"));
		app.tap("门店拓客的十个小方法");
		// The article's stored record is returned so callers can build the expected URLs from its
		// id.
		return app.server.store.first("articles", "title", "门店拓客的十个小方法");
	}

	@Test
	public void readArticlesByCategory() throws Exception {
		Map<String, Object> a = openArticle();
		String url = loadedUrl();
		// Only the start is compared because user_id comes last; the url passed as the message
		// shows the actual value on failure.
		assertTrue(url, url.startsWith(app.server.base() + "/marketing/article?id=" + a.get("id") + "&company_id=1&shop_id=1&user_id="));
		assertTrue(get(url).contains("老带新"));
	}

	@Test
	public void shareAMarketingPage() throws Exception {
		Map<String, Object> a = openArticle();
		WebView web = app.on(AcWebView.class).findViewById(R.id.webview);
		// Robolectric runs no script: the page's bridge calls are made as its WebView would on ready.
		WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(web).getJavascriptInterface("WebViewJavascriptBridge");
		// Each callHandler('name', JSON.stringify({...})) in the served page is matched: group 1
		// is the handler name and group 2 the object literal, matched lazily up to the first
		// closing brace.
		Matcher m = Pattern.compile("callHandler\\('(\\w+)', JSON.stringify\\((\\{.*?\\})\\)\\)").matcher(get(shadowOf(web).getLastLoadedUrl()));
		while (m.find()) bridge.callHandler(m.group(1), m.group(2));
		app.settle().tap("分享");
		BaseShareContent wx = UMSocialService.lastShare.shareMedia.get(0), circle = UMSocialService.lastShare.shareMedia.get(1);
		// The shared link is the bare article URL, without the company, shop and user ids the
		// loaded page URL carries.
		assertEquals("门店拓客的十个小方法 " + app.server.base() + "/marketing/article?id=" + a.get("id"), wx.title + " " + wx.targetUrl);
		assertEquals(wx.targetUrl, circle.targetUrl);
	}
}
