/*
 * Checks what the feed screens refuse: a blank share, an empty check-in address, a daily report
 * without a summary, an empty reply, a QR code naming a shop not in the store, and deletion of
 * another user's feed. Each test reuses FeedJobsTest's feed and colleague seeders. Each then
 * confirms the refusal by its toast or by the missing delete button, and confirms through the
 * store that nothing new was saved.
 */
package com.raltavan.raltavan.feed;

import static com.raltavan.raltavan.feed.FeedJobsTest.colleague;
import static com.raltavan.raltavan.feed.FeedJobsTest.feed;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.Device;
import com.raltavan.raltavan.activity.feed.AcAnswerForm;
import com.raltavan.raltavan.activity.feed.AcFeedDetail;
import com.raltavan.raltavan.activity.feed.AcFeedForm;
import com.raltavan.raltavan.activity.map.CheckInActivity;
import com.raltavan.raltavan.component.qrview.QrActivity;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** The checks the feed jobs rest on: what the forms refuse, what a wrong QR code gives, who may delete. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FeedRulesAppTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private int feeds() {
		// Number of feed records on the server, counted fresh on each call.
		return app.server.store.find("feeds", f -> true).size();
	}

	@Test
	public void anEmptyShareIsRefusedButAPlaceAloneIsAShare() {
		Device.place(31.23, 121.47);
		app.asEmployee("beautician");
		app.tap("发布").tap("发分享").on(AcFeedForm.class);
		// Spaces alone count as empty share text.
		app.type(R.id.feed_form_share_edit_text, "   ").tap("确定");
		assertTrue(ShadowToast.showedToast("分享内容不能为空"));
		assertEquals(0, feeds());
		app.tap("位置").on(CheckInActivity.class);
		// The check-in screen refuses an empty address and stays open, so the next line can type
		// into it.
		app.type(R.id.check_in_address, "").tap("确定");
		assertTrue(ShadowToast.showedToast("请输入地址"));
		app.type(R.id.check_in_address, "南京路1号").tap("确定").on(AcFeedForm.class);
		// A share with no text but a place is accepted and posted.
		app.tap("确定").waitFor("南京路1号");
		assertEquals(1, feeds());
	}

	@Test
	public void aReportWithoutSummaryAndAnEmptyReplyAreRefused() {
		feed(app, colleague(app), 1, 0, "{\"text\":\"新品到了\"}");
		app.asEmployee("beautician");
		app.tap("发布").tap("发日志").tap("日报告").on(AcFeedForm.class);
		app.type(R.id.feed_form_plan_edit_text, "明天十单").tap("确定");
		assertTrue(ShadowToast.showedToast("工作总结不能为空"));
		// Leaves the report form so the main feed list, with the seeded feed, is shown again.
		app.top().onBackPressed();
		app.waitFor("新品到了").tap(R.id.feed_list_tv_answer_item).on(AcAnswerForm.class);
		app.tap("保存");
		assertTrue(ShadowToast.showedToast("请输入回复内容"));
		// Still only the seeded feed, and no comment was stored.
		assertEquals(1, feeds());
		assertTrue(app.server.store.find("feed_comments", c -> true).isEmpty());
	}

	@Test
	public void aCodeOfNoShopFailsTheClockIn() throws Exception {
		app.asEmployee("beautician");
		app.tap(R.id.feedPunch);
		// No shop 99 is seeded: the scan screen still accepts the text, but the clock-in fails
		// with a toast and stores no feed.
		assertTrue(app.on(QrActivity.class).decode(Device.qr("{\"shop_id\":99}")));
		app.settle();
		assertTrue(ShadowToast.showedToast("打卡失败，请稍后重试"));
		assertEquals(0, feeds());
	}

	@Test
	public void onlyTheAuthorMayDeleteAFeed() {
		feed(app, colleague(app), 1, 0, "{\"text\":\"同事的分享\"}");
		app.asEmployee("beautician");
		app.waitFor("同事的分享").tap("同事的分享").on(AcFeedDetail.class);
		app.waitFor("同事的分享");
		// Viewed by someone other than the author, the detail screen has no 删除.
		assertFalse(app.shows("删除"));
	}
}
