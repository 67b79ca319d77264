/*
 * Drives the card, coupon and red-packet screens end to end through AppDriver. Each test seeds
 * records in the server's store, signs in as cashier or boss, and taps through the screens by
 * visible text or view id. It then checks both the screen and the stored records. The static
 * helpers build seeded records and find or press views; CardCouponRulesTest reuses several of
 * them. Tests keep the maps the helpers return and later read them, so the assertions expect the
 * server's changes to show in those same maps.
 */
package com.raltavan.raltavan.card;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.activity.AcWebView;
import com.raltavan.raltavan.activity.card.AcCardDetail;
import com.raltavan.raltavan.activity.card.AcCardForm;
import com.raltavan.raltavan.activity.card.AcCardSelector;
import com.raltavan.raltavan.activity.card.AcConsumeCardForm;
import com.raltavan.raltavan.activity.card.AcCustomerCardList;
import com.raltavan.raltavan.activity.card.AcInitCardForm;
import com.raltavan.raltavan.activity.card.AcReturnCard;
import com.raltavan.raltavan.activity.card.AcShopCardList;
import com.raltavan.raltavan.activity.coupon.AcCouponDetail;
import com.raltavan.raltavan.activity.coupon.AcCouponForm;
import com.raltavan.raltavan.activity.coupon.AcCouponList;
import com.raltavan.raltavan.activity.coupon.AcShopCouponList;
import com.raltavan.raltavan.activity.coupontype.CouponTypeActivity;
import com.raltavan.raltavan.activity.coupontype.CouponTypeFormActivity;
import com.raltavan.raltavan.activity.coupontype.CouponTypeListActivity;
import com.raltavan.raltavan.activity.coupontype.CouponTypeReceiveListActivity;
import com.raltavan.raltavan.activity.customer.AcCustomerCashierDetail;
import com.raltavan.raltavan.activity.customer.AcCustomerInitDetail;
import com.raltavan.raltavan.activity.customer.AcInitCustomerList;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.activity.product.AcProductSelector;
import com.raltavan.raltavan.activity.trade.AcTradeDetail;
import com.raltavan.raltavan.model.Card;
import com.raltavan.stub.Store;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.math.BigDecimal;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** The card, coupon and red-packet jobs, run from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CardCouponJobsTest {

	/**
	 * Read once when the class loads, in ISO year-month-day form; joined with a time of day it
	 * makes the time stamps that the "today" filters compare against.
	 */
	static final String TODAY = LocalDate.now().toString();
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** A customer of the demo shop on the server, with the balance given. */
	static Map<String, Object> customer(AppDriver app, String name, String money) {
		// Balance comes from money and debt starts at zero; every customer gets the same mobile
		// number, which the red-packet test dials.
		return app.customer(name, "mobile", "13812345678", "money", new BigDecimal(money), "owe_money", BigDecimal.ZERO, "level", -1,
				"customer_type", -1, "phone", "", "remark", "");
	}

	/** A card of the customer sold today: count uses for money. */
	static Map<String, Object> card(AppDriver app, Map<String, Object> c, String product, int count, String money) {
		// unit_money is money divided by count with no scale given, which throws
		// ArithmeticException when the quotient does not end; the values used here, 1000 over 10
		// and 500 over 5, both give 100.
		return app.server.store.add("cards", Store.rec("company_id", 1, "shop_id", 1, "customer_id", c.get("id"), "customer_name", c.get("name"), "product_name", product,
				"count", count, "remain_count", count, "discount", 100, "money", new BigDecimal(money), "paid", true, "returned", false,
				"unit_money", new BigDecimal(money).divide(BigDecimal.valueOf(count)), "time", TODAY + " 10:00:00"));
	}

	/** A voucher (kind 1) given to the customer today. */
	static Map<String, Object> coupon(AppDriver app, Map<String, Object> c, String money, String created) {
		// The expiry lies far ahead, so the coupon counts as unexpired; created fills both
		// created_at and time, so the caller decides which day's lists it falls in.
		return app.server.store.add("coupons", Store.rec("company_id", 1, "shop_id", 1, "customer_id", c.get("id"), "customer_name", c.get("name"),
				"customer_mobile", c.get("mobile"), "kind", 1, "coupon_type_name", "代金券", "money", new BigDecimal(money), "total_money", new BigDecimal(money),
				"used", false, "expired_date", "2999-01-01", "note", "", "created_at", created, "time", created));
	}

	/** A product sold as a card of count uses for price. */
	static Map<String, Object> cardProduct(AppDriver app, String name, int count, int price) {
		// card_price and card_count carry the arguments, while the single price is always 100.
		return app.server.store.add("products", Store.rec("company_id", 1, "name", name, "product_type", 0, "category_id", 1, "price", 100, "commission_rate", 10,
				"card_price", price, "card_count", count, "enabled", true, "handwork_money", 0, "duration", 60));
	}

	/** Every visible view of the top screen showing exactly the text. */
	static List<View> all(AppDriver app, String text) {
		// Walks the top activity's whole view tree from its decor view.
		List<View> out = new ArrayList<View>();
		collect(app.top().getWindow().getDecorView(), text, out);
		return out;
	}

	private static void collect(View v, String text, List<View> out) {
		// A view that is not visible prunes its whole subtree, so nothing inside a hidden
		// container is ever collected.
		if (v.getVisibility() != View.VISIBLE) return;
		// Matches on text or on hint; a null hint becomes the string "null" and so does not match.
		// Parents are added before their children, so the last match is the last in tree order.
		if (v instanceof TextView && (text.contentEquals(((TextView) v).getText()) || text.contentEquals(String.valueOf(((TextView) v).getHint())))) out.add(v);
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), text, out);
	}

	/** Presses a swipe button (it acts on touch down), as a finger does. */
	static void press(AppDriver app, View v) {
		long t = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at (1,1) with no ACTION_UP, since the swipe button reacts on touch
		// down and a full click is not needed.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		app.settle();
	}

	/** The cashier opens the customer's detail from the front-desk home. */
	private void cashierOpens(String name) {
		app.asEmployee("cashier");
		// The name must show on the front-desk home before it is tapped, and the tap must land on
		// AcCustomerCashierDetail.
		app.waitFor(name).tap(name).on(AcCustomerCashierDetail.class);
	}

	/** The card form opened by intent (nothing live opens it) with the customer and the card product picked. */
	static void cardFormWith(AppDriver app, String customer, String product) {
		app.open(AcCardForm.class, new Intent()).on(AcCardForm.class);
		// Several views read 顾客; the tests rely on the last one in tree order being the row that
		// opens the customer picker.
		List<View> rows = all(app, "顾客");
		app.tap(rows.get(rows.size() - 1)).on(AcSelCustomer.class);
		app.waitFor(customer).tap(customer).on(AcCardForm.class);
		app.tap("选择卡项").on(AcProductSelector.class);
		app.waitFor(product).tap(product).on(AcCardForm.class);
	}

	@Test
	public void sellCard() {
		Map<String, Object> c = customer(app, "王芳", "2000");
		cardProduct(app, "肩颈护理卡", 10, 1000);
		app.asEmployee("cashier");
		cardFormWith(app, "王芳", "肩颈护理卡");
		// 300 is entered as debt on a 1000 card, so 700 is paid, which the next line waits for;
		// the balance then falls from 2000 to 1300 and owe_money rises to 300.
		app.tap("欠款金额").type(R.id.edit_public, "300").tap("完成").on(AcCardForm.class);
		app.waitFor("700.00").tap("保存").tap(R.id.btn_ok);
		app.toast("办疗程卡成功");
		Map<String, Object> k = app.server.store.first("cards", "customer_id", c.get("id"));
		assertEquals(10, k.get("remain_count"));
		assertEquals("肩颈护理卡", k.get("product_name"));
		// compareTo is used so that a different scale, such as 1300 against 1300.00, still counts
		// as equal.
		assertEquals(0, new BigDecimal("1300").compareTo((BigDecimal) c.get("money")));
		assertEquals(0, new BigDecimal("300").compareTo((BigDecimal) c.get("owe_money")));
	}

	@Test
	public void useCard() {
		Map<String, Object> c = customer(app, "王芳", "0"), k = card(app, c, "面部护理", 10, "1000");
		cashierOpens("王芳");
		// The use count starts at 1 and consume_plus raises it to 2, so 10 uses minus 2 leaves 8.
		app.waitFor("剩余10/10次").tap(R.id.btn_action).tap(R.id.consume_plus).tap("选择员工");
		app.waitFor("员工0001").tap("员工0001").tap("完成");
		app.waitFor("员工0001").tap("确认划卡");
		// The use is signed before it is posted; the trade must then carry large_signature.
		app.sign();
		app.on(AcCustomerCashierDetail.class);
		app.waitFor("剩余8/10次");
		assertEquals(8, k.get("remain_count"));
		Map<String, Object> item = app.server.store.first("trade_items", "card_id", k.get("id"));
		assertEquals(2, item.get("count"));
		assertEquals("员工0001", item.get("employee1_name"));
		assertNotNull(app.server.store.first("trades", "customer_id", c.get("id")).get("large_signature"));
	}

	@Test
	public void useSeveralCards() {
		Map<String, Object> c = customer(app, "王芳", "0"), a = card(app, c, "面部护理", 10, "1000"), b = card(app, c, "肩颈护理", 5, "500");
		cashierOpens("王芳");
		// Waits for the second card's row before opening the batch form.
		app.waitFor("剩余5/5次").tap("批量划卡").on(AcConsumeCardForm.class);
		app.tap("选择疗程卡").on(AcCardSelector.class);
		app.waitFor("肩颈护理").tap("面部护理").tap("肩颈护理").tap("完成").on(AcConsumeCardForm.class);
		// Each picked card starts at one use: the ten-use card goes 10 to 9 and the five-use card
		// 5 to 4, in one trade with two items.
		app.waitFor("划1次(剩余5次)").tap("划卡");
		app.sign();
		app.toast("划卡成功");
		assertEquals(9, a.get("remain_count"));
		assertEquals(4, b.get("remain_count"));
		assertEquals(1, app.server.store.all("trades").size());
		assertEquals(2, app.server.store.all("trade_items").size());
	}

	@Test
	public void returnCard() {
		Map<String, Object> c = customer(app, "王芳", "0"), k = card(app, c, "面部护理", 10, "1000");
		// Six uses left of ten bought for 1000: the refund is 100 per use times 6, so the balance
		// goes from 0 to 600.
		k.put("remain_count", 6);
		cashierOpens("王芳");
		app.waitFor("剩余6/10次").tap("退卡").on(AcReturnCard.class);
		app.waitFor("面部护理").tap("下一步").waitFor("退疗程卡确认").tap("确定");
		app.toast("退卡成功");
		app.on(AcCustomerCashierDetail.class);
		app.waitFor("已退");
		assertEquals(true, k.get("returned"));
		assertEquals(0, new BigDecimal("600").compareTo((BigDecimal) c.get("money")));
	}

	@Test
	public void cardDetailAndVoidAUse() {
		Map<String, Object> c = customer(app, "王芳", "0"), k = card(app, c, "面部护理", 10, "1000");
		// A past use of three at 100 each, in a trade linked to the card through its trade item;
		// remain_count is lowered to 7 to match it.
		Map<String, Object> t = app.server.store.add("trades", Store.rec("company_id", 1, "shop_id", 1, "customer_id", c.get("id"), "customer_name", "王芳",
				"trade_type", 2, "trade_type_name", "划疗程卡", "money", new BigDecimal("300"), "product_names", "面部护理", "time", TODAY + " 11:00:00"));
		app.server.store.add("trade_items", Store.rec("trade_id", t.get("id"), "card_id", k.get("id"), "product_name", "面部护理", "count", 3,
				"money", new BigDecimal("300"), "employee1_name", "小美", "created_at", TODAY + " 11:00:00"));
		k.put("remain_count", 7);
		cashierOpens("王芳");
		app.waitFor("剩余7/10次").tap("面部护理").on(AcCardDetail.class);
		app.waitFor("3次");
		assertEquals("7次", app.text(R.id.card_detail_tv_remain_count));
		app.tap("3次").on(AcTradeDetail.class);
		// Voiding the trade deletes it and gives the three uses back: 7 plus 3 makes 10.
		app.tap("作废").tap(R.id.btn_ok).on(AcCardDetail.class);
		app.waitFor("10次");
		assertEquals(10, k.get("remain_count"));
		assertNull(app.server.store.get("trades", t.get("id")));
	}

	@Test
	public void customerCardList() {
		Map<String, Object> c = customer(app, "王芳", "0"), k = card(app, c, "面部护理", 10, "1000");
		app.asEmployee("cashier");
		app.open(AcInitCustomerList.class, new Intent()).tap(R.id.btn_ok).waitFor("王芳").tap("王芳").on(AcCustomerInitDetail.class);
		// The last view showing 疗程卡 is the one that opens the card list.
		List<View> rows = all(app, "疗程卡");
		app.tap(rows.get(rows.size() - 1)).on(AcCustomerCardList.class);
		app.waitFor("面部护理");
		// The 作废 swipe button acts on touch down, so it is pressed rather than tapped; btn_ok then
		// confirms.
		press(app, all(app, "作废").get(0));
		app.tap(R.id.btn_ok);
		app.toast("疗程卡作废成功");
		assertFalse(app.shows("面部护理"));
		assertNull(app.server.store.get("cards", k.get("id")));
	}

	@Test
	public void shopCardSalesAndReturnsOfTheDay() {
		Map<String, Object> c = customer(app, "王芳", "0"), back = card(app, c, "肩颈护理", 5, "500");
		card(app, c, "面部护理", 10, "1000");
		// One card is returned today, one is simply sold today, and one was sold long ago: type 1
		// must list today's sales including the returned one, and type 3 only today's returns.
		back.putAll(Store.rec("returned", true, "return_time", TODAY + " 12:00:00", "return_money", new BigDecimal("500")));
		card(app, c, "眼部护理", 5, "500").put("time", "2020-01-01 10:00:00");
		app.asEmployee("cashier");
		app.open(AcShopCardList.class, new Intent().putExtra("cardType", 1)).waitFor("面部护理");
		assertTrue(app.shows("肩颈护理") && !app.shows("眼部护理"));
		app.open(AcShopCardList.class, new Intent().putExtra("cardType", 3)).waitFor("退疗程卡记录").waitFor("肩颈护理");
		assertFalse(app.shows("面部护理"));
		press(app, all(app, "作废").get(0));
		app.tap(R.id.btn_ok);
		app.toast("作废成功");
		// Voiding a return record undoes the return; the card stays in the store with returned set
		// back to false.
		assertEquals(false, back.get("returned"));
		assertFalse(app.shows("肩颈护理"));
	}

	@Test
	public void enterHeldCard() {
		Map<String, Object> c = customer(app, "王芳", "0");
		cardProduct(app, "肩颈护理卡", 10, 1000);
		app.asEmployee("cashier");
		app.open(AcInitCustomerList.class, new Intent()).tap(R.id.btn_ok).waitFor("王芳").tap("王芳").on(AcCustomerInitDetail.class);
		app.waitFor("添加疗程卡").tap("添加疗程卡").on(AcInitCardForm.class);
		app.tap("卡项").on(AcProductSelector.class);
		app.waitFor("肩颈护理卡").tap("肩颈护理卡").on(AcInitCardForm.class);
		app.tap("剩余次数").type(R.id.edit_public, "4").tap("完成").on(AcInitCardForm.class);
		app.tap("保存");
		app.toast("录入疗程卡成功");
		Map<String, Object> k = app.server.store.first("cards", "customer_id", c.get("id"));
		assertEquals(4, k.get("remain_count"));
		// A held card is entered as unpaid and leaves the balance untouched.
		assertEquals(false, k.get("paid"));
		assertEquals(0, BigDecimal.ZERO.compareTo((BigDecimal) c.get("money")));
	}

	@Test
	public void pickUsableCards() {
		Map<String, Object> c = customer(app, "王芳", "0"), k = card(app, c, "面部护理", 10, "1000");
		// A returned card and a card with no uses left must not be offered.
		card(app, c, "肩颈护理", 5, "500").put("returned", true);
		card(app, c, "眼部护理", 5, "500").put("remain_count", 0);
		app.asEmployee("cashier");
		app.open(AcCardSelector.class, new Intent().putExtra("customerId", (Integer) c.get("id")).putExtra("tradeItems", new ArrayList<Object>()));
		app.waitFor("面部护理");
		assertFalse(app.shows("肩颈护理") || app.shows("眼部护理"));
		AcCardSelector s = app.on(AcCardSelector.class);
		app.tap("面部护理").tap("完成");
		@SuppressWarnings("unchecked")
		List<Card> picked = (List<Card>) shadowOf(s).getResultIntent().getSerializableExtra("selCards");
		assertEquals(k.get("id"), picked.get(0).getId());
	}

	@Test
	public void giveCoupon() {
		Map<String, Object> c = customer(app, "王芳", "0");
		cashierOpens("王芳");
		app.tap(R.id.couponList).tap("送优惠券").on(AcCouponForm.class);
		app.edit("输入优惠券金额").setText("50");
		// Picks the 代金券 kind, opens the expiry picker and confirms what it shows, which the check
		// below expects to be today.
		app.tap("代金券").tap("有效期至").tap(R.id.btn_ok).tap("保存");
		app.toast("送优惠券成功");
		app.on(AcCustomerCashierDetail.class);
		app.waitFor("50.00");
		Map<String, Object> q = app.server.store.first("coupons", "customer_id", c.get("id"));
		assertEquals(TODAY, q.get("expired_date"));
		assertEquals(1, q.get("kind"));
	}

	@Test
	public void listAndVoidCoupons() {
		Map<String, Object> c = customer(app, "王芳", "0"), q = coupon(app, c, "80", TODAY + " 09:00:00");
		cashierOpens("王芳");
		app.tap(R.id.couponList).waitFor("80.00");
		press(app, all(app, "作废").get(0));
		app.tap(R.id.btn_ok);
		app.toast("优惠券作废成功");
		assertFalse(app.shows("80.00"));
		assertNull(app.server.store.get("coupons", q.get("id")));
	}

	@Test
	public void couponDetail() {
		Map<String, Object> c = customer(app, "王芳", "0"), q = coupon(app, c, "30", TODAY + " 09:00:00");
		// Of a total of 50, a trade used 20, leaving the 30 shown; the detail must show the total,
		// the note, the unused state and the product of that trade.
		q.putAll(Store.rec("total_money", new BigDecimal("50"), "note", "开业赠送"));
		app.server.store.add("trades", Store.rec("company_id", 1, "customer_id", c.get("id"), "coupon_id", q.get("id"), "coupon_money", new BigDecimal("20"),
				"product_names", "面部护理", "time", TODAY + " 10:00:00"));
		cashierOpens("王芳");
		app.tap(R.id.couponList).waitFor("30.00").tap("30.00").on(AcCouponDetail.class);
		app.waitFor("面部护理");
		assertTrue(app.shows("50.00") && app.shows("开业赠送") && app.shows("未用"));
	}

	@Test
	public void shopCouponsOfTheDay() {
		// Another customer's kind-2 coupon from today must still be listed, while a coupon from
		// long ago must not.
		coupon(app, customer(app, "张敏", "0"), "50", TODAY + " 10:00:00").put("kind", 2);
		Map<String, Object> c = customer(app, "王芳", "0"), q = coupon(app, c, "80", TODAY + " 09:00:00");
		coupon(app, customer(app, "李娜", "0"), "60", "2020-01-01 09:00:00");
		app.asEmployee("cashier");
		app.open(AcShopCouponList.class, new Intent()).waitFor("王芳");
		assertTrue(app.shows("80.00") && app.shows("张敏") && !app.shows("李娜"));
		// The test expects the first 作废 in tree order to belong to the coupon of the customer
		// seeded second.
		press(app, all(app, "作废").get(0));
		app.tap(R.id.btn_ok);
		app.toast("作废成功");
		assertNull(app.server.store.get("coupons", q.get("id")));
	}

	@Test
	public void applyCouponWhileTrading() {
		Map<String, Object> c = customer(app, "王芳", "2000"), q = coupon(app, c, "100", TODAY + " 09:00:00");
		cardProduct(app, "肩颈护理卡", 10, 1000);
		app.asEmployee("cashier");
		cardFormWith(app, "王芳", "肩颈护理卡");
		app.tap("优惠券收").on(AcCouponList.class);
		// Picking the 100 voucher lowers the amount due from 1000 to 900; the balance then goes
		// from 2000 to 1100, and the coupon is marked used and linked to the new card.
		app.waitFor("100.00").tap("代金券").on(AcCardForm.class);
		app.waitFor("900.00").tap("保存").tap(R.id.btn_ok);
		app.toast("办疗程卡成功");
		assertEquals(true, q.get("used"));
		assertEquals(0, new BigDecimal("1100").compareTo((BigDecimal) c.get("money")));
		assertEquals(q.get("id"), app.server.store.first("cards", "customer_id", c.get("id")).get("coupon_id"));
	}

	/** The boss opens 应用 → 红包拓客. */
	private void redPackets() {
		app.asBoss();
		app.tap("应用").tap("红包拓客").on(CouponTypeActivity.class);
	}

	/**
	 * Fetches a page from the server over HTTP, so a test can read what a share link serves.
	 */
	private static String get(String url) throws Exception {
		try (InputStream in = new URL(url).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void createRedPacketAndShare() throws Exception {
		redPackets();
		app.tap("包个红包").on(CouponTypeFormActivity.class);
		app.edit("请填写红包转发时标题").setText("新客见面礼");
		app.edit("请填写红包个数").setText("10");
		app.edit("请填写单个红包金额").setText("20");
		app.tap("保存");
		WebView web = app.on(AcWebView.class).findViewById(R.id.webview);
		Map<String, Object> t = app.server.store.first("coupon_types", "title", "新客见面礼");
		assertEquals(10, t.get("count"));
		String url = shadowOf(web).getLastLoadedUrl();
		// The share URL is the server's red_packet page for the new type's id, followed by further
		// query parameters.
		assertTrue(url, url.startsWith(app.server.base() + "/marketing/red_packet?id=" + t.get("id") + "&"));
		assertTrue(get(url).contains("新客见面礼"));
	}

	@Test
	public void listEditAndShareRedPackets() throws Exception {
		Map<String, Object> t = app.server.store.add("coupon_types", Store.rec("company_id", 1, "shop_id", 1, "title", "新客见面礼", "count", 10,
				"money", new BigDecimal("20"), "description", "", "created_at", TODAY + " 09:00:00"));
		redPackets();
		app.tap("红包列表").on(CouponTypeListActivity.class);
		// The list shows the total count; after the edit to 30, both the list and the stored type
		// must show it.
		app.waitFor("总数：10").tap("修改").on(CouponTypeFormActivity.class);
		app.edit("请填写红包个数").setText("30");
		app.tap("保存");
		app.toast("修改红包成功");
		app.on(CouponTypeListActivity.class);
		app.waitFor("总数：30");
		assertEquals(30, t.get("count"));
		app.tap("预览");
		String url = shadowOf((WebView) app.on(AcWebView.class).findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(get(url).contains("共 30 个"));
	}

	@Test
	public void redPacketReceiversAndCallThem() {
		Map<String, Object> t = app.server.store.add("coupon_types", Store.rec("company_id", 1, "shop_id", 1, "title", "新客见面礼", "count", 10,
				"money", new BigDecimal("20"), "description", "", "created_at", TODAY + " 09:00:00"));
		// A receipt is a coupon linked to the red-packet type through coupon_type_id; the other
		// customer's coupon has no link and must not be listed.
		coupon(app, customer(app, "王芳", "0"), "20", TODAY + " 09:00:00").putAll(Store.rec("coupon_type_id", t.get("id"), "kind", 0, "coupon_type_name", "红包"));
		coupon(app, customer(app, "李娜", "0"), "50", TODAY + " 09:00:00");
		redPackets();
		app.tap("红包领取记录").on(CouponTypeReceiveListActivity.class);
		app.waitFor("王芳");
		assertFalse(app.shows("李娜"));
		// Tapping the mobile number must send a call intent, read back as the last one recorded in
		// app.outside.
		app.tap("13812345678");
		Intent call = app.outside.get(app.outside.size() - 1);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13812345678", call.getDataString());
	}
}
