package com.raltavan.raltavan.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.activity.account.AcAccountCommissionList;
import com.raltavan.raltavan.activity.account.AcAccountDetail;
import com.raltavan.raltavan.activity.account.AcAccountForm;
import com.raltavan.raltavan.activity.account.AcRepayAccount;
import com.raltavan.raltavan.activity.account.AcShopAccountList;
import com.raltavan.raltavan.activity.cashier.AcCashierLog;
import com.raltavan.raltavan.activity.customer.AcCustomerCashierDetail;
import com.raltavan.raltavan.activity.trade.AcCustomerTradeList;
import com.raltavan.raltavan.activity.trade.AcShopTradeList;
import com.raltavan.raltavan.activity.trade.AcTradeDetail;
import com.raltavan.raltavan.activity.trade.AcTradeForm;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.stub.Store;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/** The account and trade jobs, run from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class AccountTradeJobsTest {

	private AppDriver app;
	private Map<String, Object> owner;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		// User 1 with the beautician role owns every seeded customer. It is also the employee
		// behind the direct posts unless a test passes another one.
		owner = app.user(1, "13900000003", "beautician");
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** A customer of the demo shop on the server with balance and debt, owned by the user. */
	static Map<String, Object> customer(AppDriver app, String name, String money, String owe, Map<String, Object> owner) {
		// The map returned is the customer record held in the server's store. Tests read it again
		// after driving the app to see the server-side balance, debt and discount. Money is given
		// as strings and turned into BigDecimal.
		return app.customer(name, "mobile", "13812345678", "money", new BigDecimal(money), "owe_money", new BigDecimal(owe), "owner_id", owner.get("id"));
	}

	/** Posts a form to the server as the user; the record made. */
	static Map<String, Object> post(AppDriver app, Map<String, Object> user, String path, String col, Object... kv) throws Exception {
		// Relies on the server appending the record it creates, so the last entry of the
		// collection is the one this post made.
		app.post(user, path, kv);
		List<Map<String, Object>> all = app.server.store.all(col);
		return all.get(all.size() - 1);
	}

	/** A top-up of the customer, all commission to the employee. */
	static Map<String, Object> topUp(AppDriver app, Map<String, Object> c, String money, Map<String, Object> employee) throws Exception {
		// debit_type 0 with owe 0 makes a plain top-up, and employee1_rate 100 gives the whole
		// commission to one employee.
		return post(app, employee, "/accounts.json", "accounts", "account[customer_id]", c.get("id"), "account[debit_type]", 0, "account[money]", money,
				"account[owe_money]", 0, "account[employee1_id]", employee.get("id"), "account[employee1_rate]", 100);
	}

	/** A consumption of the customer: one item paid from the balance, partly owed. */
	static Map<String, Object> trade(AppDriver app, Map<String, Object> c, String item, String money, String owe, Map<String, Object> employee) throws Exception {
		// Key prefix for the first and only line item of the nested trade form.
		String i = "trade[trade_items_attributes][0]";
		// The part not owed is paid from the balance: money 300 with owe 200 posts deposit 100.
		return post(app, employee, "/trades.json", "trades", "trade[customer_id]", c.get("id"), "trade[trade_type]", 0,
				"trade[deposit_money]", new BigDecimal(money).subtract(new BigDecimal(owe)), "trade[owe_money]", owe, i + "[product_name]", item,
				i + "[price]", money, i + "[count]", 1, i + "[money]", money, i + "[employee1_id]", employee.get("id"), i + "[employee1_rate]", 100);
	}

	/** The edit field of the form row labelled so. */
	static EditText field(AppDriver app, String label) {
		// The input sits in the same row as the label text, so the row is reached through the
		// label's parent and searched for item_content.
		return ((View) app.find(label).getParent()).findViewById(R.id.item_content);
	}

	@Test
	public void topUp() {
		Map<String, Object> c = customer(app, "王芳", "0", "0", owner);
		app.asEmployee("cashier");
		app.waitFor("王芳").tap("王芳").on(AcCustomerCashierDetail.class);
		app.tap(R.id.btn_recharge).on(AcAccountForm.class);
		field(app, "金额").setText("1000");
		field(app, "其中欠款").setText("200");
		((SeekBar) ((View) app.find("单次折扣").getParent().getParent()).findViewById(R.id.timeline)).setProgress(80);
		// Opens the employee picker from the preselected chip and adds a second employee.
		app.tap("员工0003(100%)").waitFor("员工0001").tap("员工0001").tap("完成");
		// With two employees the share is split evenly, and that label is awaited before saving
		// and signing.
		app.waitFor("员工0003(50%)员工0001(50%)").tap("保存").sign();
		assertEquals("充值成功", app.toast());
		app.waitFor("王芳").tap("王芳").on(AcCustomerCashierDetail.class);
		app.waitFor("1000.00");
		assertEquals("200.00", app.text(R.id.tv_main_customer_owe));
		// The slider set to 80 on the single-discount row is saved to the customer as
		// service_discount 80.
		assertEquals(80, c.get("service_discount"));
		Map<String, Object> a = app.server.store.first("accounts", "customer_id", c.get("id"));
		assertNotNull(a.get("large_signature"));
		List<Map<String, Object>> cs = app.server.store.find("commissions", x -> Store.same(x.get("account_id"), a.get("id")));
		assertEquals(2, cs.size());
		// The 1000 top-up split 50/50 gives each of the two commission rows an account_money of
		// 500.00.
		assertEquals(new BigDecimal("500.00"), cs.get(0).get("account_money"));
	}

	@Test
	public void repayDebt() {
		Map<String, Object> c = customer(app, "李娜", "0", "300", owner);
		app.asEmployee("cashier");
		app.waitFor("李娜").tap("李娜").on(AcCustomerCashierDetail.class);
		app.tap(R.id.tv_main_customer_owe).on(AcRepayAccount.class);
		field(app, "金额").setText("100");
		app.tap("保存").sign();
		assertEquals("还欠款成功", app.toast());
		app.on(AcCustomerCashierDetail.class);
		// The debt is polled rather than read once, because the screen refreshes after returning:
		// 300 owed minus 100 repaid leaves 200.00.
		app.until("debt 200.00", () -> app.text(R.id.tv_main_customer_owe).equals("200.00"));
		assertEquals(new BigDecimal("200.00"), c.get("owe_money"));
		// debit_type 1 marks a debt repayment, against 0 for the top-ups posted by the helper.
		assertEquals(1, app.server.store.first("accounts", "customer_id", c.get("id")).get("debit_type"));
	}

	@Test
	public void refundBalance() {
		Map<String, Object> c = customer(app, "赵敏", "500", "0", owner);
		app.asEmployee("cashier");
		// Opens the repay screen directly with groupType 3, the refund mode, passing the customer
		// as the app's dao reads it.
		app.open(AcRepayAccount.class, new Intent().putExtra("customer", CustomerDao.getInstance().get((Integer) c.get("id"))).putExtra("groupType", 3));
		app.waitFor("退款");
		// In refund mode the amount is prefilled with the whole balance of 500.00, which saving
		// then takes down to zero.
		assertEquals("500.00", field(app, "金额").getText().toString());
		app.tap("保存").sign();
		assertEquals("退款成功", app.toast());
		assertEquals(new BigDecimal("0.00"), c.get("money"));
		assertEquals("退款", app.server.store.first("accounts", "customer_id", c.get("id")).get("account_type_name"));
	}

	@Test
	public void voidAccountRecord() throws Exception {
		Map<String, Object> c = customer(app, "周芷若", "0", "0", owner);
		// The top-up is posted straight to the server before the cashier logs in, so it exists
		// before any screen is opened.
		topUp(app, c, "1000", owner);
		app.asEmployee("cashier");
		app.waitFor("周芷若").tap("周芷若").on(AcCustomerCashierDetail.class);
		app.waitFor("1000.00").tap(R.id.accountList).waitFor("+1000.00");
		// Uses the row's swipe-edit control to void the record, then confirms.
		app.press("+1000.00", R.id.common_swip_edit).tap("确定");
		assertEquals("作废成功", app.toast());
		app.until("balance 0.00", () -> app.text(R.id.tv_main_customer_money).equals("0.00"));
		assertFalse(app.shows("+1000.00"));
		// Voiding removes the account record together with its commissions, and the 1000 top-up
		// comes off the balance.
		assertTrue(app.server.store.all("accounts").isEmpty() && app.server.store.all("commissions").isEmpty());
		assertEquals(new BigDecimal("0.00"), c.get("money"));
	}

	@Test
	public void accountDetail() throws Exception {
		Map<String, Object> c = customer(app, "黄蓉", "0", "0", owner);
		topUp(app, c, "800", owner);
		app.asEmployee("cashier");
		app.waitFor("黄蓉").tap("黄蓉").on(AcCustomerCashierDetail.class);
		app.tap(R.id.accountList).waitFor("+800.00").tap("+800.00").on(AcAccountDetail.class);
		app.waitFor("800.00");
		assertTrue(app.shows("充值") && app.shows("黄蓉") && app.shows("员工0003") && app.shows("现金"));
	}

	@Test
	public void shopAccountsOfDay() throws Exception {
		Map<String, Object> c = customer(app, "郭靖", "0", "0", owner), d = customer(app, "杨过", "0", "0", owner);
		topUp(app, c, "300", owner);
		// This record's time is moved off the current day, so the day's list must leave it out.
		topUp(app, d, "400", owner).put("time", "2020-01-01 10:00:00");
		// debit_type 1 is a repayment, which the top-up list opened with accountType 0 must not
		// show.
		post(app, owner, "/accounts.json", "accounts", "account[customer_id]", customer(app, "杨康", "0", "100", owner).get("id"), "account[debit_type]", 1,
				"account[money]", 100);
		app.asEmployee("cashier");
		app.open(AcShopAccountList.class, new Intent().putExtra("accountType", 0).putExtra("actType", 0));
		app.waitFor("充值记录").waitFor("郭靖");
		assertTrue(app.shows("300.00") && !app.shows("杨过") && !app.shows("杨康"));
		app.press("郭靖", R.id.common_swip_edit).tap("确定");
		assertEquals("作废成功", app.toast());
		app.until("row gone", () -> !app.shows("郭靖"));
		// Voiding from the shop list takes the 300 top-up back off 郭靖's balance.
		assertEquals(new BigDecimal("0.00"), c.get("money"));
	}

	@Test
	public void debtRowOpensTopUpForItsCustomer() throws Exception {
		Map<String, Object> c = customer(app, "小龙女", "100", "0", owner);
		// With a balance of 100, spending 300 with 200 owed uses a deposit of 100. That empties
		// the balance and leaves a debt row.
		trade(app, c, "面部护理", "300", "200", owner);
		app.asEmployee("cashier");
		app.open(AcShopAccountList.class, new Intent().putExtra("accountType", 1).putExtra("actType", 1));
		app.waitFor("欠款记录").waitFor("小龙女");
		// On the debt list the row's control opens a top-up form for that customer instead of
		// asking to void.
		app.press("小龙女", R.id.common_swip_edit).on(AcAccountForm.class);
		app.waitFor("员工0003(100%)");
		field(app, "金额").setText("200");
		app.tap("保存").sign();
		assertEquals("充值成功", app.toast());
		app.on(AcShopAccountList.class);
		// A 200 top-up onto the emptied balance gives 200.00.
		assertEquals(new BigDecimal("200.00"), c.get("money"));
	}

	@Test
	public void todaysCashLog() throws Exception {
		topUp(app, customer(app, "令狐冲", "0", "0", owner), "600", owner);
		app.asEmployee("cashier");
		app.tap("应用").waitFor("今日收银记录").tap("今日收银记录").on(AcCashierLog.class);
		app.tap("充值记录").on(AcShopAccountList.class);
		app.waitFor("令狐冲");
		assertTrue(app.shows("600.00"));
	}

	@Test
	public void myCommissionOfDay() throws Exception {
		Map<String, Object> me = app.asEmployee("beautician");
		topUp(app, customer(app, "任盈盈", "0", "0", owner), "900", me);
		topUp(app, customer(app, "岳灵珊", "0", "0", owner), "700", owner);
		topUp(app, customer(app, "东方白", "0", "0", owner), "500", me);
		// This commission is moved off the current day. Together with 岳灵珊's top-up credited to the
		// owner, that leaves only 任盈盈's 900 in the logged-in user's list.
		app.server.store.first("commissions", "customer_name", "东方白").put("time", "2020-01-01 10:00:00");
		app.open(AcAccountCommissionList.class, new Intent());
		app.waitFor("任盈盈");
		assertTrue(app.shows("900.00") && !app.shows("岳灵珊") && !app.shows("东方白"));
	}

	@Test
	public void recordConsumption() {
		Map<String, Object> c = customer(app, "王五", "1000", "0", owner);
		// A discount of 80 prices the 300 item at 240.00, the figure awaited after picking it.
		c.put("service_discount", 80);
		app.server.store.add("products", Store.rec("company_id", 1, "name", "玫瑰精油SPA", "product_type", 0, "category_id", 1, "price", 300,
				"commission_rate", 10, "handwork_money", 0, "enabled", true));
		Map<String, Object> coupon = app.server.store.add("coupons", Store.rec("company_id", 1, "shop_id", 1, "customer_id", c.get("id"),
				"customer_name", "王五", "money", new BigDecimal("50"), "kind", 0, "coupon_type_name", "新客红包", "used", false));
		app.asEmployee("cashier");
		app.waitFor("王五").tap("王五").on(AcCustomerCashierDetail.class);
		app.tap(R.id.btn_trade).on(AcTradeForm.class);
		app.tap("选择消费项目").waitFor("玫瑰精油SPA").tap("玫瑰精油SPA").tap("完成").on(AcTradeForm.class);
		app.waitFor("240.00").tap("员工0003").waitFor("员工0001").tap("员工0001").tap("完成").on(AcTradeForm.class);
		app.tap("优惠券收").waitFor("新客红包").tap("新客红包").on(AcTradeForm.class);
		// Of the 240: the coupon covers 50, free 20 and owed 40. That leaves 130 to take from the
		// balance, which is the total awaited before saving.
		app.tap("免单金额").type(R.id.edit_public, "20").tap("完成").on(AcTradeForm.class);
		app.tap("欠款金额").type(R.id.edit_public, "40").tap("完成").on(AcTradeForm.class);
		app.waitFor("130.00").tap("保存").tap("确定");
		assertEquals("消费成功", app.toast());
		app.on(AcCustomerCashierDetail.class);
		// 1000 minus the 130 paid from the balance.
		app.until("balance 870.00", () -> app.text(R.id.tv_main_customer_money).equals("870.00"));
		assertEquals("40.00", app.text(R.id.tv_main_customer_owe));
		assertEquals(true, coupon.get("used"));
		List<Map<String, Object>> cs = app.server.store.all("commissions");
		assertEquals(2, cs.size());
		// 12.00 is the item's 10% commission on 240, halved between the two employees.
		assertEquals(new BigDecimal("12.00"), cs.get(0).get("money"));
	}

	@Test
	public void tradeDetailVoid() throws Exception {
		// The 300 trade with 100 owed takes 200 from the balance of 500 and adds 100 of debt. The
		// void must restore both.
		Map<String, Object> c = customer(app, "张无忌", "500", "0", owner), t = trade(app, c, "面部护理", "300", "100", owner);
		app.asEmployee("cashier");
		app.open(AcTradeDetail.class, new Intent().putExtra("tradeId", (Integer) t.get("id")));
		app.waitFor("面部护理");
		assertTrue(app.shows("300.00") && app.shows("张无忌"));
		app.tap("作废").tap("确定");
		assertEquals("作废成功", app.toast());
		assertTrue(app.server.store.all("trades").isEmpty());
		assertEquals(new BigDecimal("500.00"), c.get("money"));
		assertEquals(new BigDecimal("0.00"), c.get("owe_money"));
	}

	@Test
	public void shopTradesOfDay() throws Exception {
		Map<String, Object> c = customer(app, "殷素素", "900", "0", owner);
		trade(app, c, "面部护理", "300", "0", owner);
		// Moved off the current day, so the day's trade list shows only the first trade.
		trade(app, c, "肩颈按摩", "200", "0", owner).put("time", "2020-01-01 10:00:00");
		app.asEmployee("cashier");
		app.open(AcShopTradeList.class, new Intent().putExtra("tradeType", 0));
		app.waitFor("消费记录").waitFor("殷素素");
		assertFalse(app.shows("肩颈按摩"));
		app.tap("殷素素").on(AcTradeDetail.class);
		app.waitFor("面部护理");
	}

	@Test
	public void customerTrades() throws Exception {
		Map<String, Object> c = customer(app, "谢逊", "900", "0", owner);
		trade(app, c, "面部护理", "300", "0", owner);
		// A second customer's trade, which must not appear in 谢逊's list.
		trade(app, customer(app, "韦一笑", "900", "0", owner), "肩颈按摩", "200", "0", owner);
		app.asEmployee("cashier");
		app.open(AcCustomerTradeList.class, new Intent().putExtra("id", (Integer) c.get("id")));
		app.waitFor("面部护理");
		assertFalse(app.shows("肩颈按摩"));
	}
}
