/*
 * Checks the validations the card, coupon and red-packet forms run before posting, and what
 * happens when the server refuses a card use. Most tests open a form directly by intent and feed
 * it empty, zero or too-large input. They read the resulting toast or alert, then confirm through
 * the server log that the form never posted. Seeded records and the card-form path come from
 * CardCouponJobsTest's helpers.
 */
package com.raltavan.raltavan.card;

import static com.raltavan.raltavan.card.CardCouponJobsTest.TODAY;
import static com.raltavan.raltavan.card.CardCouponJobsTest.card;
import static com.raltavan.raltavan.card.CardCouponJobsTest.cardFormWith;
import static com.raltavan.raltavan.card.CardCouponJobsTest.cardProduct;
import static com.raltavan.raltavan.card.CardCouponJobsTest.coupon;
import static com.raltavan.raltavan.card.CardCouponJobsTest.customer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.activity.card.AcCardSelector;
import com.raltavan.raltavan.activity.card.AcConsumeCardForm;
import com.raltavan.raltavan.activity.card.AcInitCardForm;
import com.raltavan.raltavan.activity.card.AcReturnCard;
import com.raltavan.raltavan.activity.coupon.AcCouponForm;
import com.raltavan.raltavan.activity.coupon.AcCouponList;
import com.raltavan.raltavan.activity.coupontype.CouponTypeFormActivity;
import com.raltavan.raltavan.activity.customer.AcCustomerCashierDetail;
import com.raltavan.raltavan.model.Customer;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The checks the card and coupon forms make on empty or wrong input, and the server's refusals and filters they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CardCouponRulesTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Builds the customer extra that the forms read, filling only the seeded record's id and name.
	 */
	private Intent withCustomer(Map<String, Object> c) {
		Customer m = new Customer();
		m.setId((Integer) c.get("id"));
		m.setCustomerName((String) c.get("name"));
		return new Intent().putExtra("customer", m);
	}

	private boolean posted(String path) {
		// True when the server log holds a POST to the path; false means the form stopped on its
		// own check.
		return app.server.log.contains("POST " + path);
	}

	@Test
	public void cardUseCountIsCheckedOnTheListAndRefusedByTheServerBeyondWhatRemains() {
		Map<String, Object> c = customer(app, "王芳", "0"), k = card(app, c, "面部护理", 5, "500");
		// One use left of five, so any count above 1 must be refused.
		k.put("remain_count", 1);
		app.asEmployee("cashier");
		app.waitFor("王芳").tap("王芳").on(AcCustomerCashierDetail.class);
		// The count starts at 1, and plus would make it 2, more than the single use left.
		app.waitFor("剩余1/5次").tap(R.id.btn_action).tap(R.id.consume_plus);
		app.toast("划卡次数不能大于剩余次数");
		// Minus from 1 would make 0, which is refused with a different text than a typed 0.
		app.tap(R.id.consume_minus);
		app.toast("划卡次数不能等于0");
		app.type(R.id.consume_card_tv_count, "0").tap("确认划卡");
		app.toast("划卡次数不能为0");
		app.type(R.id.consume_card_tv_count, "2").tap("确认划卡");
		app.toast("划卡次数不能大于剩余次数");
		// None of these refusals left the detail screen.
		assertTrue(app.top() instanceof AcCustomerCashierDetail);
		// the list was loaded with 5 left; another desk used 4 since: the server refuses
		k.put("remain_count", 5);
		// Switching to the coupon list and back reloads the cards, so the screen now allows up to
		// 5.
		app.tap(R.id.couponList).tap(R.id.cardList).waitFor("剩余5/5次");
		// The store drops to 1 behind the loaded screen, so the screen still lets 2 uses through.
		k.put("remain_count", 1);
		// Clears recorded toasts so that the message checked next comes from this attempt.
		ShadowToast.reset();
		app.tap(R.id.btn_action).tap(R.id.consume_plus).tap("确认划卡");
		app.sign();
		app.toast("划卡次数不能大于剩余次数");
		assertTrue(posted("/trades.json"));
		assertEquals(1, k.get("remain_count"));
		// The trade was posted but refused: remain_count stays 1 and no trade was stored.
		assertTrue(app.server.store.all("trades").isEmpty());
	}

	@Test
	public void batchUseNeedsACardAndACountWithinWhatRemains() {
		Map<String, Object> c = customer(app, "王芳", "0");
		card(app, c, "面部护理", 5, "500");
		app.asEmployee("cashier");
		app.open(AcConsumeCardForm.class, withCustomer(c)).tap("划卡");
		// Alerts are read as title and message joined by a bar.
		assertEquals("温馨提示|请选择疗程卡", app.alert());
		app.tap(R.id.btn_ok).tap("选择疗程卡").on(AcCardSelector.class);
		app.waitFor("面部护理").tap("面部护理").tap("完成").on(AcConsumeCardForm.class);
		// 6 is more than the 5 left and 0 is refused, and both leave the label at 1 use; 5 is then
		// accepted.
		app.tap("划1次(剩余5次)").type(R.id.edit_public, "6").tap("完成").on(AcConsumeCardForm.class);
		app.toast("划卡次数不能大于剩余次数");
		app.tap("划1次(剩余5次)").type(R.id.edit_public, "0").tap("完成").on(AcConsumeCardForm.class);
		app.toast("划卡次数不能为0");
		app.tap("划1次(剩余5次)").type(R.id.edit_public, "5").tap("完成").on(AcConsumeCardForm.class);
		app.waitFor("划5次(剩余5次)");
		assertFalse(posted("/trades.json"));
	}

	@Test
	public void cardPickersRefuseAnEmptyPick() {
		Map<String, Object> c = customer(app, "王芳", "0");
		app.asEmployee("cashier");
		// 完成 with nothing picked shows a toast and stays on the picker.
		app.open(AcCardSelector.class, new Intent().putExtra("customerId", (Integer) c.get("id"))).tap("完成");
		app.toast("请选择卡项");
		app.on(AcCardSelector.class);
		app.open(AcInitCardForm.class, withCustomer(c)).tap("保存");
		assertEquals("温馨提示|请选择卡项", app.alert());
		app.tap(R.id.btn_ok).open(AcReturnCard.class, withCustomer(c)).tap("下一步");
		assertEquals("温馨提示|请选择疗程卡", app.alert());
		// Neither the held-card endpoint nor any path with return.json was called.
		assertFalse(posted("/cards/init.json") || app.server.log.toString().contains("return.json"));
	}

	@Test
	public void couponFormNeedsAValueAndAnExpiry() {
		Map<String, Object> c = customer(app, "王芳", "0");
		app.asEmployee("cashier");
		app.open(AcCouponForm.class, withCustomer(c)).tap("保存");
		assertEquals("温馨提示|请输入优惠券金额", app.alert());
		app.tap(R.id.btn_ok);
		// 0 counts as no amount and gets the same alert as an empty field.
		app.edit("输入优惠券金额").setText("0");
		app.tap("保存");
		assertEquals("温馨提示|请输入优惠券金额", app.alert());
		app.tap(R.id.btn_ok);
		app.edit("输入优惠券金额").setText("50");
		app.tap("保存");
		assertEquals("温馨提示|请选择有效期", app.alert());
		assertFalse(posted("/coupons.json"));
	}

	@Test
	public void redPacketFormNeedsTitleCountAndMoney() {
		app.asBoss();
		app.open(CouponTypeFormActivity.class, new Intent().putExtras(new CouponTypeFormActivity.ParamBuilder().create()));
		// A title of spaces only counts as no title.
		app.edit("请填写红包转发时标题").setText("  ");
		app.tap("保存");
		app.toast("请输入红包转发时的标题");
		app.edit("请填写红包转发时标题").setText("新客见面礼");
		app.tap("保存");
		app.toast("请输入红包个数");
		app.edit("请填写红包个数").setText("10");
		app.tap("保存");
		app.toast("请输入单个红包金额");
		assertFalse(posted("/coupon_types.json"));
	}

	@Test
	public void couponPickerOffersOnlyTheCustomersUnusedUnexpiredCoupons() {
		Map<String, Object> c = customer(app, "王芳", "0");
		coupon(app, c, "100", TODAY + " 09:00:00");
		coupon(app, c, "60", TODAY + " 09:00:00").put("used", true);
		coupon(app, c, "70", TODAY + " 09:00:00").put("expired_date", "2020-01-01");
		coupon(app, customer(app, "李娜", "0"), "90", TODAY + " 09:00:00");
		app.asEmployee("cashier");
		// Only the customer's unused, unexpired 100 coupon must be listed, not the used one, the
		// expired one or the other customer's.
		app.open(AcCouponList.class, new Intent().putExtra("CustomerId", (Integer) c.get("id")).putExtra("CouponId", 0)).waitFor("100.00");
		assertFalse(app.shows("60.00") || app.shows("70.00") || app.shows("90.00"));
	}

	@Test
	public void cardSaleBeyondTheBalanceOffersATopUpAndIsNotSaved() {
		customer(app, "王芳", "500");
		cardProduct(app, "肩颈护理卡", 10, 1000);
		app.asEmployee("cashier");
		cardFormWith(app, "王芳", "肩颈护理卡");
		// A balance of 500 against a 1000 card brings the top-up offer as soon as the product is
		// picked; after cancelling, saving is refused because the payment does not match the
		// total.
		assertEquals("余额不足|该顾客的储值账户余额不足，是否前去充值？", app.alert());
		app.tap(R.id.btn_cancel);
		app.tap("保存");
		assertEquals("温馨提示|支付金额跟总金额不相等", app.alert());
		assertFalse(posted("/cards.json"));
	}
}
