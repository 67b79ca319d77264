/*
 * Drives the app's feed screens end to end under Robolectric. Each test seeds the in-memory server
 * store through the static feed and colleague helpers, signs in through AppDriver, and taps by
 * visible text or view id. It then checks both what the screen shows and what the server kept in
 * its store and request log. A new AppDriver is built before every test and stopped after it, so
 * no records or activities carry over between tests. FeedRulesAppTest imports feed and colleague
 * statically, so changing their arguments or stored fields affects both classes.
 */
package com.raltavan.raltavan.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.Device;
import com.raltavan.raltavan.activity.customer.AcCustomerDetail;
import com.raltavan.raltavan.activity.customer.CustomerSelectorActivity;
import com.raltavan.raltavan.activity.feed.AcAnswerForm;
import com.raltavan.raltavan.activity.feed.AcFeedDetail;
import com.raltavan.raltavan.activity.feed.AcFeedForm;
import com.raltavan.raltavan.activity.feed.AcFeedList;
import com.raltavan.raltavan.activity.map.CheckInActivity;
import com.raltavan.raltavan.activity.record.AcNurseLogForm;
import com.raltavan.raltavan.component.qrview.QrActivity;
import com.raltavan.raltavan.fragment.FeedListFragment;
import com.raltavan.raltavan.fragment.feed.FeedListItemFragment;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.stub.Store;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The feed (工作) jobs, each run from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedJobsTest {

	/**
	 * Driver for the current test; its server field gives the record store and the log of requests
	 * the app made.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** A feed of the demo company and shop standing on the server. */
	static Map<String, Object> feed(AppDriver app, Object user, int type, Object customer, String content) {
		// Every seeded feed is in company 1 and shop 1, with sub-type 0 and no attachments; only
		// author, type, customer and content vary. Some tests put new values (shop_id,
		// feed_sub_type) into the returned map after adding it and expect the app to see them.
		// They therefore rely on this map being the stored record itself.
		return app.server.store.add("feeds", Store.rec("user_id", user, "shop_id", 1, "company_id", 1, "feed_type", type,
				"feed_sub_type", 0, "customer_id", customer, "content", content, "feed_attachments", new ArrayList<Object>(), "created_at", "2026-12-01 10:00:00"));
	}

	static Object colleague(AppDriver app) {
		// Adds a beautician in company 1 and returns only the id, so feeds can be written by
		// someone other than the signed-in user; the tests tap and mention this user as 员工0005.
		return app.user(1, "13900000005", "beautician").get("id");
	}

	private List<Map<String, Object>> feeds() {
		// All feed records in store order; tests that post exactly one feed read it back with
		// get(0).
		return app.server.store.find("feeds", f -> true);
	}

	/** The contents of the feeds listed in tab pos of the work feed. */
	private String tab(int pos) {
		// Concatenates the content of every Feed row on the given pager page, so callers can only
		// test with contains, not with order or count.
		StringBuilder sb = new StringBuilder();
		for (Fragment f : ((FragmentActivity) app.top()).getSupportFragmentManager().getFragments()) {
			if (f instanceof FeedListFragment) {
				// The page fragment is looked up by the tag FragmentPagerAdapter gives its pages,
				// so page pos must already be created; otherwise findFragmentByTag yields null and
				// getView throws.
				View v = f.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.feed_list_view_paper + ":" + pos).getView();
				ListAdapter a = ((ListView) v.findViewById(R.id.common_xlistview)).getAdapter();
				for (int i = 0; i < a.getCount(); i++) {
					// Rows that are not Feed objects add an empty string, so they leave no mark in
					// the result.
					sb.append(a.getItem(i) instanceof Feed ? ((Feed) a.getItem(i)).getContent() : "");
				}
			}
		}
		return sb.toString();
	}

	/** 拍照 from the form's picture menu: the device's camera answers, its picture the file the test writes where the form asked. */
	static void shoot(AppDriver app) throws Exception {
		// R.id.button0 is the first entry of the picture menu (拍照); Device.camera then answers the
		// camera request the form has just launched.
		app.tap("图片").tap(R.id.button0);
		Device.camera(app);
	}

	@Test
	public void browseFeedByTypeInTabs() {
		Object other = colleague(app);
		// One type-2 feed holding report JSON and ten type-1 shares, all by the colleague; the log
		// tab should list only the report.
		feed(app, other, 2, 0, "{\"summary\":\"完成三单\",\"plan\":\"\",\"thought\":\"\"}");
		for (int i = 0; i < 10; i++) {
			feed(app, other, 1, 0, "{\"text\":\"分享" + i + "号\"}");
		}
		app.asEmployee("beautician");
		// The first list must show a share before 日志 is tapped; tab(2) then reads the third pager
		// page, the one 日志 selects.
		app.waitFor("分享9号").tap("日志").waitFor("完成三单");
		assertTrue(tab(2).contains("完成三单") && !tab(2).contains("分享9号"));
	}

	@Test
	public void postShareWithEmojiPhotosPlaceCustomerAtAndTopic() throws Exception {
		// The result is unused: this colleague exists only so that 员工0005 can be picked in the @
		// list.
		colleague(app);
		app.customer("王芳");
		// A topic of company 1, so 新品 appears in the 话题 picker.
		app.server.store.add("subjects", Store.rec("name", "新品", "company_id", 1, "created_at", "2026-12-01 10:00:00"));
		Device.album(Device.photo("a.jpg"));
		Device.place(31.23, 121.47);
		app.asEmployee("beautician");
		app.tap("发布").tap("发分享").on(AcFeedForm.class);
		app.type(R.id.feed_form_share_edit_text, "上新了").tap(R.id.feed_form_emoji_bottom_text_view).tap("😀");
		// One camera photo here and one album photo on the next line give the two attachments
		// asserted below.
		shoot(app);
		app.tap("图片").tap("从相册选择").tap("相机胶卷").tap(R.id.image).tap("完成");
		app.tap("位置").on(CheckInActivity.class);
		app.type(R.id.check_in_address, "南京路1号").tap("确定").waitFor("南京路1号");
		app.tap("档案").tap("王芳").waitFor("顾客：王芳");
		// The @ pick and the topic pick each return to the form before 确定 posts.
		app.tap("@").tap("员工0005").tap("确定").tap("话题").tap("新品").on(AcFeedForm.class);
		app.tap("确定").waitFor("工作");
		assertTrue(ShadowToast.showedToast("分享成功"));
		Map<String, Object> f = feeds().get(0);
		String content = (String) f.get("content");
		// The stored content keeps the text with its @name and #topic# marks, the emoji, the typed
		// address and latitude, and the mentioned name as a quoted JSON key.
		assertTrue(content.contains("上新了") && content.contains("😀") && content.contains("@员工0005") && content.contains("#新品#"));
		assertTrue(content.contains("南京路1号") && content.contains("31.23") && content.contains("\"员工0005\""));
		assertEquals(2, ((List<?>) f.get("feed_attachments")).size());
		// Customer id 1 is the only customer this test creates, picked through 档案.
		assertEquals(1, ((Number) f.get("customer_id")).intValue());
		app.waitFor("南京路1号");
	}

	/** Posting as the boss: the customer picker lists the wheel's first shop when it first opens, and asks for no list of no shop. */
	@Test
	public void theBossesCustomerPickerWaitsForTheWheelsShop() {
		app.customer("王芳");
		app.asBoss();
		app.tap("发布").tap("发分享").on(AcFeedForm.class);
		// Marks the request log before the picker opens, so the frequency count below covers only
		// the picker's requests.
		int before = app.server.log.size();
		app.tap("档案").on(CustomerSelectorActivity.class);
		app.waitFor("王芳").settle();
		// Exactly one of-shop request: the picker asks once for the wheel's first shop and makes
		// no request before a shop is chosen.
		assertEquals(1, Collections.frequency(app.server.log.subList(before, app.server.log.size()), "GET /customers/of_shop.json"));
	}

	@Test
	public void postWeeklyReport() {
		app.asEmployee("beautician");
		app.tap("发布").tap("发日志").tap("周报告").on(AcFeedForm.class);
		// The weekly form's summary hint confirms that 周报告, not the daily form, was opened.
		assertEquals("请填写本周工作总结", app.<android.widget.EditText>view(R.id.feed_form_summary_edit_text).getHint().toString());
		app.type(R.id.feed_form_summary_edit_text, "本周做了十单").type(R.id.feed_form_plan_edit_text, "下周二十单").tap("确定");
		app.waitFor("本周做了十单");
		Map<String, Object> f = feeds().get(0);
		assertEquals(2, ((Number) f.get("feed_type")).intValue());
		// A log is feed type 2, and the 周报告 choice stores sub-type 22.
		assertEquals(22, ((Number) f.get("feed_sub_type")).intValue());
	}

	@Test
	public void checkInAtTheCurrentPlace() {
		Device.place(31.23, 121.47);
		app.asEmployee("beautician");
		app.tap(R.id.feedMap).on(CheckInActivity.class);
		// The check-in screen shows the coordinates that Device.place set.
		app.waitFor("纬度 31.23，经度 121.47");
		app.type(R.id.check_in_address, "南京路1号").tap("确定").waitFor("南京路1号");
		assertTrue(ShadowToast.showedToast("签到成功"));
		Map<String, Object> f = feeds().get(0);
		// A check-in is stored as sub-type 11, and its content includes the longitude.
		assertEquals(11, ((Number) f.get("feed_sub_type")).intValue());
		assertTrue(((String) f.get("content")).contains("121.47"));
	}

	@Test
	public void clockInByScanningTheShopQrCode() throws Exception {
		app.asEmployee("beautician");
		app.tap(R.id.feedPunch);
		// decode must report the scanned text as handled; shop 1 exists, so the clock-in goes
		// through.
		assertTrue(app.on(QrActivity.class).decode(Device.qr("{\"shop_id\":1}")));
		app.settle();
		assertTrue(ShadowToast.showedToast("打卡成功"));
		// A clock-in posts an attendance and also stores a feed of type 7.
		assertEquals(7, ((Number) feeds().get(0).get("feed_type")).intValue());
		assertTrue(app.server.log.contains("POST /attendances.json"));
	}

	@Test
	public void aNursingReminderRowOpensTheNursingLogForm() {
		Object c = app.customer("王芳").get("id");
		// Type 3 with sub-type 331, set after adding, is the nursing-reminder row that carries the
		// 写护理日志 action.
		feed(app, colleague(app), 3, c, "{\"text\":\"王芳该做护理了\"}").put("feed_sub_type", 331);
		app.asEmployee("beautician");
		app.waitFor("王芳该做护理了").tap("写护理日志").on(AcNurseLogForm.class);
	}

	@Test
	public void feedDetailAndDeletingMyOwn() {
		Map<String, Object> me = app.user(1, "13900000001", "beautician");
		feed(app, me.get("id"), 1, 0, "{\"text\":\"我的旧分享\"}");
		// Signs in as the feed's author, so the detail screen offers 删除.
		app.login("13900000001", "123456").waitFor("我的旧分享").tap("我的旧分享").on(AcFeedDetail.class);
		// Confirms with R.id.btn_ok, then polls until the row is gone from the screen.
		app.waitFor("删除").tap("删除").tap(R.id.btn_ok).until("deleted", () -> !app.shows("我的旧分享"));
		assertTrue(ShadowToast.showedToast("删除成功"));
		assertTrue(feeds().isEmpty());
	}

	@Test
	public void likeAndUnlike() {
		feed(app, colleague(app), 1, 0, "{\"text\":\"求赞\"}");
		app.asEmployee("beautician");
		app.waitFor("求赞").tap(R.id.feed_list_tv_praise_item);
		// The praise control shows the count once liked and goes back to the word 赞 at zero; each
		// tap adds or removes one feed_favorites record.
		app.until("liked", () -> app.text(R.id.feed_list_tv_praise_item).equals("1"));
		assertEquals(1, app.server.store.find("feed_favorites", x -> true).size());
		app.tap(R.id.feed_list_tv_praise_item).until("unliked", () -> app.text(R.id.feed_list_tv_praise_item).equals("赞"));
		assertTrue(app.server.store.find("feed_favorites", x -> true).isEmpty());
	}

	@Test
	public void commentWithMention() {
		Object other = colleague(app);
		feed(app, other, 1, 0, "{\"text\":\"新品到了\"}");
		app.asEmployee("beautician");
		app.waitFor("新品到了").tap(R.id.feed_list_tv_answer_item).on(AcAnswerForm.class);
		// The trailing space separates the typed text from the inserted @mention.
		app.type(R.id.feed_answer_tv_content, "辛苦了 ").tap(R.id.feed_comment_tv_at_bottom).tap("员工0005").tap("确定").on(AcAnswerForm.class);
		app.tap("保存").until("counted", () -> app.text(R.id.feed_list_tv_answer_item).equals("1"));
		Map<String, Object> c = app.server.store.find("feed_comments", x -> true).get(0);
		// The stored comment keeps the mention text and, after a colon, the mentioned user's id.
		assertTrue(((String) c.get("content")).contains("辛苦了 @员工0005") && ((String) c.get("content")).contains(":" + other));
	}

	@Test
	public void oneUsersFeedThenATopicsFromItsLink() {
		Object topic = app.server.store.add("subjects", Store.rec("name", "新品", "company_id", 1)).get("id");
		// Closes the content object with a subjects map from the #新品# mark to the topic id, which
		// is what makes the mark a link.
		String tag = ",\"subjects\":{\"#新品#\":" + topic + "}}";
		feed(app, colleague(app), 1, 0, "{\"text\":\"同事的分享 #新品#\"" + tag);
		feed(app, app.user(1, "13900000001", "beautician").get("id"), 1, 0, "{\"text\":\"我的分享 #新品#\"" + tag);
		// A feed by user id 1 that belongs to neither the colleague's list nor the topic's list.
		feed(app, 1, 1, 0, "{\"text\":\"别的事\"}");
		// Tapping the author's name opens that user's feed list, fetched through
		// /feeds/of_user.json.
		app.login("13900000001", "123456").waitFor("同事的分享").tap("员工0005").on(AcFeedList.class);
		app.waitFor("同事的分享");
		assertFalse(app.shows("我的分享") || app.shows("别的事"));
		TextView text = (TextView) app.find("同事的分享");
		Spanned link = (Spanned) text.getText();
		// The first ClickableSpan in the shown text is the #新品# link; calling onClick directly
		// opens the topic's list.
		link.getSpans(0, link.length(), ClickableSpan.class)[0].onClick(text);
		app.settle().waitFor("我的分享");
		// The topic list holds both tagged feeds (by the colleague and by me) but not the untagged
		// one.
		assertTrue(app.shows("#新品#") && !app.shows("别的事"));
		assertTrue(app.server.log.contains("GET /feeds/of_user.json") && app.server.log.contains("GET /feeds/of_subject.json"));
	}

	@Test
	public void aShopsFeedFromItsNameAndTheFeedThatMentionsMe() {
		Object shop2 = app.server.store.add("shops", Store.rec("name", "二店", "company_id", 1)).get("id");
		Object me = app.user(1, "13900000001", "beautician").get("id");
		// Moves the colleague's feed to the second shop after adding it; the shop name 二店 shown on
		// that row is what gets tapped.
		feed(app, colleague(app), 1, 0, "{\"text\":\"二店的分享\"}").put("shop_id", shop2);
		feed(app, 1, 1, 0, "{\"text\":\"一店的事\"}");
		// Maps the @员工0001 mark to my id, so this feed belongs in the @我 list.
		feed(app, 1, 1, 0, "{\"text\":\"@员工0001 看看\",\"ats\":{\"@员工0001\":" + me + "}}");
		app.login("13900000001", "123456").waitFor("二店的分享").tap("二店").on(AcFeedList.class);
		app.waitFor("二店的分享");
		assertFalse(app.shows("一店的事") || app.shows("看看"));
		// Nothing on screen is tapped here: the @我 list's extras are built with ParamBuilder from
		// my id and the AT data type, and the activity is opened directly.
		Bundle at = new AcFeedList.ParamBuilder().typeFeedList(((Number) me).intValue(), "@我", FeedListItemFragment.DataSourceType.DATATYPE_AT);
		app.open(AcFeedList.class, new Intent().putExtras(at)).waitFor("看看");
		// The @ list shows only the feed that mentions me.
		assertFalse(app.shows("二店的分享") || app.shows("一店的事"));
	}

	@Test
	public void oneCustomersFeedInTheCustomersDetail() {
		Object c = app.customer("王芳").get("id");
		Object other = colleague(app);
		feed(app, other, 1, c, "{\"text\":\"王芳做了护理\"}");
		feed(app, other, 1, 0, "{\"text\":\"别的事\"}");
		app.asBoss();
		app.tap("档案").tap("王芳").on(AcCustomerDetail.class);
		// The 跟进 tab lists only feeds whose customer_id is this customer's, fetched through
		// /feeds/of_customer.json.
		app.tap("跟进").waitFor("王芳做了护理");
		assertFalse(app.shows("别的事"));
		assertTrue(app.server.log.contains("GET /feeds/of_customer.json"));
	}
}
