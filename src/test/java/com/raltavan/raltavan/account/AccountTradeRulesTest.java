/*
 * Checks the account and trade forms' refusals. Each test seeds a customer and opens a form
 * directly as a cashier. It then leaves out or over-fills an input and expects an alert, a toast,
 * or a jump to the screen that supplies what is missing. Last, it checks the server's log or store
 * to confirm nothing was posted. alerted waits for an exact alert text before confirming, so a
 * changed wording fails the wait.
 */
package com.raltavan.raltavan.account;

import static com.raltavan.raltavan.account.AccountTradeJobsTest.customer;
import static com.raltavan.raltavan.account.AccountTradeJobsTest.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.activity.account.AcAccountForm;
import com.raltavan.raltavan.activity.account.AcRepayAccount;
import com.raltavan.raltavan.activity.cashier.AcConfirmSigner;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.activity.product.AcProductSelector;
import com.raltavan.raltavan.activity.trade.AcTradeForm;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.stub.Store;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.Map;

/** The checks the account and trade forms make on missing input, and the server's refusals they show. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AccountTradeRulesTest {

	private AppDriver app;
	private Map<String, Object> owner;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		owner = app.user(1, "13900000003", "beautician");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Waits for the alert or prompt ("title|message") and confirms it. */
	private void alerted(String alert) {
		// Polls until the current alert matches exactly, then taps the confirm button on it.
		app.until(alert, () -> alert.equals(app.alert())).tap("确定");
	}

	@Test
	public void topUpFormAsksForAmountAndSignature() {
		Map<String, Object> c = customer(app, "王芳", "0", "0", owner);
		app.asEmployee("cashier");
		app.open(AcAccountForm.class, new Intent().putExtra("account", CustomerDao.getInstance().get((Integer) c.get("id"))));
		app.tap("保存");
		alerted("温馨提示|请输入充值金额");
		field(app, "金额").setText("100");
		field(app, "其中欠款").setText("200");
		app.tap("保存");
		// The amount must be at least the owed part, so 100 against 200 is refused.
		alerted("温馨提示|充值金额不能小于其中欠款");
		field(app, "其中欠款").setText("0");
		app.tap("保存").on(AcConfirmSigner.class);
		// Confirming with no signature drawn brings a toast, and the signer screen stays open.
		app.tap("确定");
		assertEquals("请顾客签字", app.toast());
		app.on(AcConfirmSigner.class);
		assertFalse(app.server.log.contains("POST /accounts.json"));
	}

	@Test
	public void refundWithoutBalanceAndRepaymentOfAPaidDebtAreRefused() {
		Map<String, Object> c = customer(app, "李娜", "0", "300", owner);
		app.asEmployee("cashier");
		// Read once from the dao and reused, so the second open still carries the 300 debt after
		// the server record is cleared.
		Customer seen = CustomerDao.getInstance().get((Integer) c.get("id"));
		app.open(AcRepayAccount.class, new Intent().putExtra("customer", seen).putExtra("groupType", 3));
		app.tap("保存");
		// In refund mode, groupType 3, a balance of 0 is refused before any signature.
		alerted("温馨提示|该用户无余额");
		c.put("owe_money", new BigDecimal("0.00"));
		app.open(AcRepayAccount.class, new Intent().putExtra("customer", seen).putExtra("groupType", 1));
		// Only the server's copy was cleared, so the form's own check passes and the refusal comes
		// back from the server as a toast.
		app.tap("保存").sign();
		assertEquals("该用户无欠款", app.toast());
		app.on(AcRepayAccount.class);
		assertTrue(app.server.store.all("accounts").isEmpty());
	}

	@Test
	public void tradeFormAsksForCustomerAndItems() {
		customer(app, "王五", "1000", "0", owner);
		app.asEmployee("cashier");
		app.open(AcTradeForm.class, new Intent());
		// Saving without a customer opens the customer picker with the alert over it.
		app.tap("保存").on(AcSelCustomer.class);
		alerted("温馨提示|请选择顾客");
		app.waitFor("王五").tap("王五").on(AcTradeForm.class);
		// Saving without items likewise opens the item picker.
		app.tap("保存").on(AcProductSelector.class);
		alerted("温馨提示|请选择消费项目");
		assertFalse(app.server.log.contains("POST /trades.json"));
	}

	@Test
	public void aCouponDoesNotMakeUpFreeAndOweMoneyBeyondTheTotal() {
		Map<String, Object> c = customer(app, "王五", "1000", "0", owner);
		app.server.store.add("products", Store.rec("company_id", 1, "name", "玫瑰精油SPA", "product_type", 0, "category_id", 1, "price", 100, "enabled", true));
		app.server.store.add("coupons", Store.rec("company_id", 1, "shop_id", 1, "customer_id", c.get("id"), "customer_name", "王五",
				"money", new BigDecimal("50"), "kind", 0, "coupon_type_name", "新客红包", "used", false));
		app.asEmployee("cashier");
		app.open(AcTradeForm.class, new Intent().putExtra("account", CustomerDao.getInstance().get((Integer) c.get("id"))));
		app.tap("选择消费项目").waitFor("玫瑰精油SPA").tap("玫瑰精油SPA").tap("完成").on(AcTradeForm.class);
		app.tap("优惠券收").waitFor("新客红包").tap("新客红包").on(AcTradeForm.class);
		app.tap("免单金额").type(R.id.edit_public, "80").tap("完成").on(AcTradeForm.class);
		app.tap("欠款金额").type(R.id.edit_public, "50").tap("完成").on(AcTradeForm.class);
		app.tap("保存");
		// Coupon 50, free 80 and owed 50 add up to 180 against a total of 100, so saving is
		// refused.
		alerted("温馨提示|支付金额跟总金额不相等");
		assertFalse(app.server.log.contains("POST /trades.json"));
	}

	@Test
	public void tradeFormOffersATopUpWhenTheBalanceFallsShort() {
		Map<String, Object> c = customer(app, "王五", "100", "0", owner);
		app.server.store.add("products", Store.rec("company_id", 1, "name", "玫瑰精油SPA", "product_type", 0, "category_id", 1, "price", 300, "enabled", true));
		app.asEmployee("cashier");
		app.open(AcTradeForm.class, new Intent().putExtra("account", CustomerDao.getInstance().get((Integer) c.get("id"))));
		app.tap("选择消费项目").waitFor("玫瑰精油SPA").tap("玫瑰精油SPA").tap("完成").on(AcTradeForm.class);
		// The balance of 100 is short of the 300 item, so picking it prompts for a top-up and
		// confirming opens the top-up form.
		alerted("余额不足|该顾客的储值账户余额不足，是否前去充值？");
		app.on(AcAccountForm.class);
		field(app, "金额").setText("500");
		app.tap("保存").sign();
		app.on(AcTradeForm.class);
		// Back on the trade form the figures refresh: the 300 item now fits the balance and 100.00
		// is no longer shown.
		app.until("deposit 300.00", () -> app.shows("300.00") && !app.shows("100.00"));
		app.tap("保存").tap("确定");
		assertEquals("消费成功", app.toast());
		// 100 plus the 500 top-up, minus the 300 consumption, leaves 300.00.
		assertEquals(new BigDecimal("300.00"), c.get("money"));
	}
}
