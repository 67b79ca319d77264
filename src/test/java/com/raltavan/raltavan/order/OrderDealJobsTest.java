/*
 * Runs the appointment screens and the limited-time deal screens end to end, each test signed in
 * as the role that reaches the screen. Orders and deals are seeded in the stub server's store
 * relative to today. The form's timeline is tapped through slot, which turns a clock time into a
 * touch position. Results are checked through toasts, alerts, stored records, the request log, and
 * intents or shares sent outside the app.
 */
package com.raltavan.raltavan.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.Device;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.view.MotionEvent;

import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.activity.customer.AcCustomerDetail;
import com.raltavan.raltavan.activity.AcWebView;
import com.raltavan.raltavan.activity.deal.DealActivity;
import com.raltavan.raltavan.activity.deal.DealFormActivity;
import com.raltavan.raltavan.activity.deal.DealListActivity;
import com.raltavan.raltavan.activity.dealorder.DealOrderListActivity;
import com.raltavan.raltavan.activity.order.AcCustomerOrderList;
import com.raltavan.raltavan.activity.order.AcOrderList;
import com.raltavan.raltavan.activity.order.OrderFormActivity;
import com.raltavan.raltavan.component.calendar.TimeView;
import com.raltavan.raltavan.component.WheelView;
import com.raltavan.raltavan.ui.WebViewJavascriptBridge;
import com.raltavan.stub.Store;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.BaseShareContent;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Appointments (O) and limited-time deals (D), each run from the start as the role that reaches it. */
@RunWith(RobolectricTestRunner.class)
public class OrderDealJobsTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private Map<String, Object> order(Object customerId, Object userId, String start) {
		// start_time and time are given the same value, with a 60-minute duration, in company 1
		// and shop 1 unless the caller changes the map afterwards.
		return app.server.store.add("orders", Store.rec("company_id", 1, "shop_id", 1, "customer_id", customerId, "user_id", userId,
				"start_time", start, "time", start, "duration", 60, "ori_duration", 60, "remark", ""));
	}

	/** Taps the half-hour at the given time on the form's timeline (shop hours 9:00-21:00). */
	private void slot(int hour, int minute) {
		// 540 is 9:00 and 720 is the twelve open minutes-span in minutes: 20:00 gives
		// 1200+5-540=665, so the touch lands 665/720 across the content width, five minutes into
		// the 20:00 half-hour.
		TimeView tv = app.view(R.id.schedule_edit_choose_time);
		// The width is zero until layout, which would put every touch at the left padding.
		app.until("the timeline", () -> tv.getWidth() > 0);
		float w = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
		float x = tv.getPaddingLeft() + (hour * 60 + minute + 5 - 540) * w / 720;
		// A single ACTION_UP at half height is the only event sent.
		tv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, tv.getHeight() / 2f, 0));
	}

	/** As the cashier, opens the add form from the 预约 tab; the server has a customer, a beautician and a service. */
	private Map<String, Object> cashierForm() {
		app.customer("赵约");
		Map<String, Object> b = app.user(1, "13900000003", "beautician");
		// An enabled service of category 4 with product_type 1, which the 项目 tab then lists.
		app.server.store.add("products", Store.rec("name", "补水护理", "company_id", 1, "category_id", 4, "enabled", true, "product_type", 1));
		app.asEmployee("cashier");
		app.tap("预约").tap("添加预约").on(OrderFormActivity.class);
		return b;
	}

	private void pickEmployeeAndService(Map<String, Object> b) {
		// The employee row is picked by the beautician's stored name.
		app.tap(R.id.order_form_ll_employee).tap(b.get("name").toString()).on(OrderFormActivity.class);
		app.tap(R.id.order_form_rel_product).tap("项目").tap("补水护理").on(OrderFormActivity.class);
	}

	@Test
	public void listAppointments() {
		app.asBoss();
		// Tomorrow's order is upcoming, yesterday's has expired, and the one two days back belongs
		// to the second shop.
		order(app.customer("张来").get("id"), 1, LocalDate.now().plusDays(1) + " 10:00:00");
		order(app.customer("李过").get("id"), 1, LocalDate.now().minusDays(1) + " 10:00:00");
		Object shop2 = app.server.store.add("shops", Store.rec("name", "二店", "company_id", 1)).get("id");
		order(app.customer("王二").get("id"), 1, LocalDate.now().minusDays(2) + " 10:00:00").put("shop_id", shop2);
		app.tap("应用").tap("预约").on(AcOrderList.class);
		app.waitFor("张来");
		assertFalse(app.shows("李过") || app.shows("王二"));
		app.tap("已过期").waitFor("李过");
		assertFalse(app.shows("张来"));
		app.tap("切换门店");
		// Wheel index 1 is the second shop, 二店.
		app.<WheelView>view(R.id.wheel).setCurrentItem(1);
		app.tap("确定").waitFor("王二");
		assertTrue(app.shows("二店") && !app.shows("李过"));
	}

	@Test
	public void bookAppointment() {
		Map<String, Object> b = cashierForm();
		app.tap(R.id.order_form_rel_customer).on(AcSelCustomer.class);
		app.waitFor("赵约").tap("赵约").on(OrderFormActivity.class);
		pickEmployeeAndService(b);
		app.tap(R.id.order_form_rel_time).tap("1小时").on(OrderFormActivity.class);
		// A 1-hour appointment at 20:00 ends exactly at the 21:00 closing time, so it is accepted.
		slot(20, 0);
		app.tap("保存").on(AcMainTab.class);
		assertEquals("添加预约成功", app.toast());
		Map<String, Object> o = app.server.store.all("orders").get(0);
		assertEquals(LocalDate.now() + " 20:00:00", o.get("start_time"));
		Object c = app.server.store.first("customers", "name", "赵约").get("id");
		assertTrue(Store.same(c, o.get("customer_id")) && Store.same(b.get("id"), o.get("user_id")) && Store.same(60, o.get("duration")));
		// Whether 20:00 today is still ahead depends on when the test runs, so the tab holding the
		// new order is chosen by the clock.
		app.tap(LocalTime.now().isBefore(LocalTime.of(20, 0)) ? "未过期" : "已过期").waitFor("赵约");
	}

	@Test
	public void changeThenCancelAppointment() {
		Map<String, Object> b = app.user(1, "13900000003", "beautician");
		Map<String, Object> o = order(app.customer("张改").get("id"), b.get("id"), LocalDate.now().plusDays(1) + " 10:00:00");
		o.put("product_id", app.server.store.add("products", Store.rec("name", "补水护理", "company_id", 1, "category_id", 4)).get("id"));
		app.asEmployee("manager");
		app.tap("应用").tap("预约").on(AcOrderList.class);
		app.waitFor("张改").tap("张改").on(OrderFormActivity.class);
		app.tap(R.id.order_form_rel_time).tap("2小时").on(OrderFormActivity.class);
		app.tap("保存").on(AcOrderList.class);
		assertEquals("修改预约成功", app.toast());
		// Changing to 2小时 stores 120 minutes and keeps the assigned beautician.
		assertTrue(Store.same(120, o.get("duration")) && Store.same(b.get("id"), o.get("user_id")));
		app.waitFor("张改").tap("张改").on(OrderFormActivity.class);
		app.tap(R.id.order_form_tv_delete).on(AcOrderList.class);
		assertEquals("删除预约成功", app.toast());
		assertTrue(app.server.store.all("orders").isEmpty());
		app.until("the list without it", () -> !app.shows("张改"));
	}

	@Test
	public void customersAppointments() {
		Object a = app.customer("孙甲").get("id"), b = app.customer("周乙").get("id");
		order(a, 1, LocalDate.now().plusDays(1) + " 10:00:00").put("remark", "甲一");
		order(a, 1, LocalDate.now().minusDays(3) + " 10:00:00").put("remark", "甲二");
		order(b, 1, LocalDate.now().plusDays(1) + " 11:00:00").put("remark", "乙一");
		app.asEmployee("manager");
		// Customer a has one future and one past order, and both are listed; customer b's order is
		// not.
		app.open(AcCustomerOrderList.class, new Intent().putExtra("customerId", (Integer) a).putExtra("customerName", "孙甲"));
		app.waitFor("甲一").waitFor("甲二");
		assertFalse(app.shows("乙一"));
		assertTrue(app.server.log.contains("GET /orders/of_customer.json"));
	}

	@Test
	public void bookFromTreatmentCard() {
		Map<String, Object> b = app.user(1, "13900000003", "beautician"), c = app.customer("钱卡");
		// The customer's owner is the beautician, and the card booking takes that owner as the
		// order's user.
		c.put("owner_id", b.get("id"));
		Map<String, Object> k = app.server.store.add("cards", Store.rec("customer_id", c.get("id"), "company_id", 1, "shop_id", 1, "product_id", 9,
				"product_name", "美白疗程", "category_id", 4, "product_duration", 60, "count", 10, "remain_count", 10, "returned", false, "time", LocalDate.now() + " 09:00:00"));
		app.asEmployee("manager");
		app.tap("档案").waitFor("钱卡").tap("钱卡").on(AcCustomerDetail.class);
		// 预约 on the card row opens the form with customer, card and service already set, so only a
		// time is needed.
		app.waitFor("美白疗程").tap("预约").on(OrderFormActivity.class);
		slot(20, 0);
		app.tap("保存").on(AcCustomerDetail.class);
		assertEquals("添加预约成功", app.toast());
		Map<String, Object> o = app.server.store.all("orders").get(0);
		assertTrue(Store.same(k.get("id"), o.get("card_id")) && Store.same(b.get("id"), o.get("user_id")) && Store.same(c.get("id"), o.get("customer_id")));
		assertEquals(LocalDate.now() + " 20:00:00", o.get("start_time"));
	}

	@Test
	public void orderFormRefusesNoCustomerNoTimeAndPastClosing() {
		Map<String, Object> b = cashierForm();
		// Saving with no customer opens the picker and shows the alert; 确定 closes it.
		app.tap("保存").on(AcSelCustomer.class);
		assertEquals("温馨提示|请选择顾客", app.alert());
		app.tap("确定").waitFor("赵约").tap("赵约").on(OrderFormActivity.class);
		pickEmployeeAndService(b);
		app.tap("保存");
		assertEquals("请选择项目开始时间", app.toast());
		// 20:30 plus one hour would end at 21:30, past the 21:00 closing, so 1小时 is refused and
		// the time field stays empty.
		slot(20, 30);
		app.tap(R.id.order_form_rel_time).tap("1小时").on(OrderFormActivity.class);
		assertEquals("时长不可选，请调整开始时间", app.toast());
		assertEquals("", app.text(R.id.order_form_tv_time));
		assertTrue(app.server.store.all("orders").isEmpty());
	}

	@Test
	public void dealFormAsksTitlePricesAndEndDateInTurn() {
		app.asBoss();
		app.open(DealFormActivity.class, new Intent());
		// Each step gives the hint of the field to fill, its value, and the alert expected while
		// that field is still empty; the last step has no field, since the end date comes from a
		// wheel.
		String[][] steps = {{"请输入标题", "周年庆", "请填写标题!"}, {"请输入原价", "298", "请输入原价!"}, {"请输入优惠价", "99", "请输入优惠价!"}, {null, null, "请填写截止日期!"}};
		for (String[] step : steps) {
			app.tap("保存");
			assertEquals("温馨提示|" + step[2], app.alert());
			app.tap("确定");
			// Fills the field only after the alert is dismissed, so the next save moves on to the
			// next check.
			if (step[0] != null) app.edit(step[0]).setText(step[1]);
		}
		assertTrue(app.top() instanceof DealFormActivity && app.server.store.all("deals").isEmpty());
	}

	private Map<String, Object> deal(String title) {
		return app.server.store.add("deals", Store.rec("company_id", 1, "title", title, "description", "", "price", 99, "original_price", 298,
				"end_time", LocalDate.now().plusDays(9) + " 23:59:59", "small_cover", ""));
	}

	@Test
	public void publishDeal() throws Exception {
		Device.album();
		app.asBoss();
		app.tap("应用").tap("限时优惠").on(DealActivity.class);
		app.tap("发布限时优惠").on(DealFormActivity.class);
		app.tap("封面图片").tap("拍照");
		Device.camera(app);
		Device.camera(app);
		app.edit("请输入标题").setText("周年庆补水");
		app.edit("请输入原价").setText("298");
		app.edit("请输入优惠价").setText("99");
		ListView form = app.view(R.id.group_list);
		// Scrolls to the last row so that the 截止日期 row is created and can be tapped.
		form.setSelection(form.getCount() - 1);
		app.settle().tap("截止日期");
		// The year wheel's items count from 1900, so this index selects next year; the stored end
		// time is that date at 23:59:59.
		app.<WheelView>view(R.id.wheel_year).setCurrentItem(LocalDate.now().getYear() + 1 - 1900);
		app.tap("确定");
		app.edit("说明信息").setText("限前50名");
		app.tap("保存").on(DealActivity.class);
		assertEquals("发布成功", app.toast());
		Map<String, Object> d = app.server.store.all("deals").get(0);
		assertEquals("周年庆补水|限前50名|" + LocalDate.now().plusYears(1) + " 23:59:59", d.get("title") + "|" + d.get("description") + "|" + d.get("end_time"));
		// Price is compared by value, since the store may hold it as a number or as a string.
		assertEquals(0, new BigDecimal("99").compareTo(new BigDecimal(d.get("price").toString())));
		// The cover photo is uploaded to the stub server, and the deal stores its URL.
		assertTrue(d.get("small_cover").toString().startsWith(app.server.base() + "/uploads/"));
	}

	@Test
	public void listEditAndShareDeal() throws Exception {
		Map<String, Object> d = deal("美甲特惠");
		app.asBoss();
		app.tap("应用").tap("限时优惠").on(DealActivity.class);
		app.tap("限时优惠列表").on(DealListActivity.class);
		app.waitFor("美甲特惠").tap("编辑").on(DealFormActivity.class);
		app.edit("请输入优惠价").setText("88");
		app.tap("保存").on(DealListActivity.class);
		assertEquals("修改成功", app.toast());
		assertEquals(0, new BigDecimal("88").compareTo(new BigDecimal(d.get("price").toString())));
		app.waitFor("88").tap("分享").on(AcWebView.class);
		String url = shadowOf(app.<WebView>view(R.id.webview)).getLastLoadedUrl();
		// The share page URL carries the deal id and company 1 before any further query
		// parameters.
		assertTrue(url, url.startsWith(app.server.base() + "/marketing/deal?id=" + d.get("id") + "&company_id=1&"));
		String page;
		// Fetches the page from the stub server with a plain URL read, since the WebView does not
		// run it.
		try (java.io.InputStream in = new java.net.URL(url).openStream()) {
			page = new String(in.readAllBytes(), "UTF-8");
		}
		assertTrue(page.contains("<h3>美甲特惠</h3>"));
		// Robolectric runs no script: the page's bridge calls are made as its WebView would on ready.
		WebViewJavascriptBridge bridge = (WebViewJavascriptBridge) shadowOf(app.<WebView>view(R.id.webview)).getJavascriptInterface("WebViewJavascriptBridge");
		// Finds each callHandler('name', JSON.stringify({...})) call in the page and replays it on
		// the bridge with the same handler name and JSON.
		Matcher m = Pattern.compile("callHandler\\('(\\w+)', JSON.stringify\\((\\{.*?\\})\\)\\)").matcher(page);
		while (m.find()) bridge.callHandler(m.group(1), m.group(2));
		// Clearing the last share first means the check below sees only what this 分享 tap sent.
		UMSocialService.lastShare = null;
		app.settle().tap("分享");
		BaseShareContent wx = UMSocialService.lastShare.shareMedia.get(0);
		// The first share medium carries the deal title and the deal URL without the company
		// parameter.
		assertEquals("美甲特惠 " + app.server.base() + "/marketing/deal?id=" + d.get("id"), wx.title + " " + wx.targetUrl);
	}

	@Test
	public void dealReservationsAndCall() {
		Map<String, Object> d = deal("美甲特惠");
		app.server.store.add("deal_orders", Store.rec("deal_id", d.get("id"), "deal_title", "美甲特惠", "company_id", 1, "customer_name", "吴预",
				"customer_mobile", "13611112222", "customer_small_avatar", "", "created_at", LocalDate.now() + " 09:00:00"));
		app.asBoss();
		app.tap("应用").tap("限时优惠").on(DealActivity.class);
		app.tap("限时优惠预约记录").on(DealOrderListActivity.class);
		app.waitFor("吴预").tap("13611112222");
		// Polls until the tap has sent an intent outside the app; that intent must be a call to
		// the customer's number.
		app.until("the call", () -> !app.outside.isEmpty());
		Intent call = app.outside.get(0);
		assertEquals(Intent.ACTION_CALL + " tel:13611112222", call.getAction() + " " + call.getData());
	}
}
