/*
 * Runs each customer job end to end through AppDriver: it seeds records in app.server.store, signs
 * in as the boss or an employee role, taps through the screens, and then checks both what is shown
 * and what the store or app.server.log holds. setUp builds a new AppDriver for every test and
 * tearDown stops it, so no rows or open screens carry over between tests. The tests treat each map
 * the store returns as the live record. They put fields on it before a screen loads it, and they
 * read it back after a save or an allocation to see what the app sent. The static customer helper
 * is shared with CustomerRulesTest.
 */
package com.raltavan.raltavan.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.Device;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.account.AcAccountForm;
import com.raltavan.raltavan.activity.card.AcInitCardForm;
import com.raltavan.raltavan.activity.customer.AcContacts;
import com.raltavan.raltavan.activity.customer.AcCustomerCashierDetail;
import com.raltavan.raltavan.activity.customer.AcCustomerDetail;
import com.raltavan.raltavan.activity.customer.AcCustomerForm;
import com.raltavan.raltavan.activity.customer.AcCustomerInitDetail;
import com.raltavan.raltavan.activity.customer.AcCustomerProfileDetail;
import com.raltavan.raltavan.activity.customer.AcInitCustomerList;
import com.raltavan.raltavan.activity.customer.AcRelatedCustomerList;
import com.raltavan.raltavan.activity.trade.AcTradeForm;
import com.raltavan.raltavan.activity.user.AcEmployeeSelector;
import com.raltavan.raltavan.component.WheelView;
import com.raltavan.raltavan.component.qrview.QrActivity;
import com.raltavan.raltavan.component.sidegroup.SideBar;
import com.raltavan.stub.Store;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Map;

/** The customer (档案) jobs, each run from the start against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CustomerJobsTest {

	/**
	 * Rebuilt before every test, so each test starts from a signed-out app and only the rows it
	 * adds itself.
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

	/** A customer of the demo company standing on the server, with no money yet. */
	static Map<String, Object> customer(AppDriver app, String name, String mobile, int level, Object shop, Object owner) {
		// Arguments alternate between key and value. A null owner leaves owner_id unset, which the
		// allocation test later treats as an unallocated customer.
		return app.customer(name, "mobile", mobile, "level", level, "shop_id", shop, "owner_id", owner);
	}

	@Test
	public void bossBrowsesShopCustomersByLevelWithSearch() {
		// The test gives this second shop's customers shop_id 2 and reaches the shop at wheel
		// index 1, so it expects this row to come second after shop 1.
		app.server.store.add("shops", Store.rec("name", "二店", "company_id", 1));
		customer(app, "王芳", "13811110001", 0, 1, null);
		customer(app, "李娜", "13811110002", 1, 1, null);
		customer(app, "张敏", "13811110003", 0, 2, null);
		customer(app, "赵丽", "13811110004", 0, 2, null);
		app.asBoss();
		// The boss first sees only shop 1, so the count is 2 and the shop 2 customers stay hidden.
		app.tap("档案").waitFor("2个档案");
		assertTrue(app.shows("王芳") && app.shows("李娜") && !app.shows("张敏"));
		// The side bar's index letters are the initials of the two names on screen (李娜 gives L, 王芳
		// gives W), in sorted order.
		assertEquals(Arrays.asList("L", "W"), Arrays.asList(app.<SideBar>view(R.id.sidrbar).b));
		// "B类" is level 1 (the form test below saves "B类" as level 1), so only 李娜 remains.
		app.tap("B类").waitFor("1个档案");
		assertTrue(app.shows("李娜") && !app.shows("王芳"));
		// "全部" clears the level filter before the shop switch, so both shop 2 customers can be
		// counted.
		app.tap("全部").tap("切换店").waitFor("选择门店");
		app.<WheelView>view(R.id.wheel).setCurrentItem(1);
		app.tap(R.id.btn_ok).waitFor("二店").waitFor("张敏");
		// settle lets the name filter run before the count is read; only 张敏 contains "张".
		app.type(R.id.filter_edit, "张").settle();
		assertTrue(app.shows("1个档案"));
		assertFalse(app.shows("赵丽"));
	}

	@Test
	public void beauticianSeesOwnAndRelatedCustomers() {
		// asEmployee returns the signed-in user's record; its id is used as the owner below.
		Object me = app.asEmployee("beautician").get("id");
		customer(app, "王芳", "13811110001", 0, 1, me);
		// Owner 99 is not the beautician, so this customer is reachable only through the
		// commission row added below.
		Object other = customer(app, "李娜", "13811110002", 1, 1, 99).get("id");
		customer(app, "张敏", "13811110003", 0, 1, null);
		app.server.store.add("commissions", Store.rec("company_id", 1, "user_id", me, "customer_id", other));
		// The "分配档案" tab lists only customers owned by the beautician, while "关联档案" lists those
		// linked by a commission.
		app.tap("档案").tap("关联档案").tap("分配档案").waitFor("王芳");
		assertFalse(app.shows("李娜") || app.shows("张敏"));
		app.tap("关联档案").waitFor("李娜");
		assertFalse(app.shows("王芳") || app.shows("张敏"));
	}

	@Test
	public void cashierSeesShopCustomersAndTodaysFigures() {
		customer(app, "王芳", "13811110001", 0, 1, null);
		// This customer is in shop 2, so the shop 1 cashier's list must leave it out.
		customer(app, "张敏", "13811110003", 2, 2, null);
		app.asEmployee("cashier");
		app.waitFor("王芳").waitFor("1个档案");
		assertFalse(app.shows("张敏"));
		// With no trades seeded, the day's takings read "0.00" and the new-customer count reads
		// "0".
		assertEquals("0.00", app.text(R.id.dayMoney));
		assertEquals("0", app.text(R.id.dayNewCount));
		assertTrue(app.server.log.contains("GET /statistics/shop_day_statistic.json"));
	}

	@Test
	public void cashierAddsACustomerWithAvatarBirthdayBloodLevelGender() throws Exception {
		Device.album();
		Object me = app.asEmployee("cashier").get("id");
		app.tap("添加档案").on(AcCustomerForm.class);
		app.edit("请输入顾客名称").setText("周婷");
		app.edit("请输入顾客手机").setText("13822220001");
		app.tap("头像").tap("拍照");
		Device.camera(app);
		Device.camera(app);
		app.tap("生日").waitFor("选择日期");
		// The wheels are index-based: year 90 gives 1990, month 4 gives 05 and day 19 gives 20,
		// which yields the "1990-05-20" waited for below.
		app.<WheelView>view(R.id.wheel_year).setCurrentItem(90);
		app.<WheelView>view(R.id.wheel_month).setCurrentItem(4);
		app.<WheelView>view(R.id.wheel_day).setCurrentItem(19);
		// The saved record holds "男" as gender 1, "A型" as blood_type 1 and "B类" as level 1.
		app.tap(R.id.btn_ok).tap("性别").tap("男").tap("血型").tap("A型").tap("类型").tap("B类").waitFor("1990-05-20");
		app.tap("保存").on(AcMainTab.class);
		app.waitFor("周婷");
		Map<String, Object> c = app.server.store.first("customers", "mobile", "13822220001");
		// Comparing the two toString forms checks all six fields in one assertion. owner_id equal
		// to me shows that a cashier's new customer is owned by that cashier.
		assertEquals(Store.rec("name", "周婷", "gender", 1, "blood_type", 1, "level", 1, "birthday", "1990-05-20", "owner_id", me).toString(),
				Store.rec("name", c.get("name"), "gender", c.get("gender"), "blood_type", c.get("blood_type"), "level", c.get("level"),
						"birthday", c.get("birthday"), "owner_id", c.get("owner_id")).toString());
		assertTrue(String.valueOf(c.get("small_avatar")).contains("/uploads/"));
	}

	@Test
	public void importsPhoneContactsAndNamesThoseAlreadyThere() {
		customer(app, "王芳", "13811110001", 0, 1, null);
		// Each row holds an id, a display name, a number and a sort key. "王 芳" with
		// "138-1111-0001" must match the existing 王芳, "+86 138 2222 0002" must come through as
		// 13822220002, and "5551234" is no mobile.
		Device.contacts(new Object[][] {{1, "王 芳", "138-1111-0001", "WANG 王 FANG 芳"}, {2, "陈静", "+86 138 2222 0002", "CHEN 陈 JING 静"},
				{3, "刘洋", "5551234", "LIU 刘 YANG 洋"}});
		app.asEmployee("cashier");
		app.tap("添加档案").tap("通讯录导入").on(AcContacts.class);
		app.waitFor("陈静").tap("王芳").tap("陈静").tap("刘洋").tap("导入档案");
		app.toast("有1个档案已经被添加过了");
		// Two customers: the 王芳 already there plus 陈静. The duplicate and 刘洋's number add nothing.
		assertEquals(2, app.server.store.all("customers").size());
		assertEquals("陈静", app.server.store.first("customers", "mobile", "13822220002").get("name"));
	}

	@Test
	public void editsThenDeletesACustomer() {
		Map<String, Object> c = customer(app, "王芳", "13811110001", 0, 1, null);
		app.asBoss();
		app.tap("档案").tap("王芳").on(AcCustomerDetail.class);
		app.waitFor("未绑定").tap(R.id.customer_detail_info_linear_layout).on(AcCustomerProfileDetail.class);
		app.waitFor("13811110001").tap(R.id.middle_customer_cell_name).on(AcCustomerForm.class);
		app.edit("请输入顾客名称").setText("王芳芳");
		app.tap("保存").on(AcCustomerProfileDetail.class);
		app.waitFor("王芳芳");
		// The store map itself carries the new name, so the save reached the server.
		assertEquals("王芳芳", c.get("name"));
		app.tap(R.id.middle_customer_cell_name).on(AcCustomerForm.class);
		// Deleting returns to the main tab, where the count is read again.
		app.tap("删除").tap("确定").on(AcMainTab.class);
		app.waitFor("0个档案");
		assertEquals(null, app.server.store.get("customers", c.get("id")));
	}

	@Test
	public void bossOpensCustomerDetailWithItsTabs() {
		// The screens label this user "员工0003", from the last four digits of its mobile.
		Object emp = app.user(1, "13900000003", "beautician").get("id");
		Map<String, Object> c = customer(app, "王芳", "13811110001", 0, 1, emp);
		c.put("owe_money", "20.00");
		// A discount of 85 is shown as "8.5折" (85 / 10). Discounts left unset show as "无折扣".
		c.put("service_discount", 85);
		app.asBoss();
		app.tap("档案").tap("王芳").on(AcCustomerDetail.class);
		app.waitFor("员工0003");
		assertEquals("20.00", app.text(R.id.customer_detail_owe_money_text_view));
		assertTrue(app.shows("单次8.5折,疗程卡无折扣,产品无折扣") && app.shows("未绑定"));
		// Each tab loads separately, so settle runs after every tap before the next one.
		app.tap("账户").settle().tap("优惠券").settle().tap("跟进").settle();
		assertTrue(app.server.log.contains("GET /customers/" + c.get("id") + ".json"));
	}

	@Test
	public void cashierOpensCustomerWithMoneyButtonsAndTabs() {
		Object emp = app.user(1, "13900000003", "beautician").get("id");
		Map<String, Object> c = customer(app, "王芳", "13811110001", 0, 1, emp);
		c.put("money", "150.00");
		// A card_discount of 90 shows as "疗程卡9折", while service and product stay "无折扣".
		c.put("card_discount", 90);
		app.asEmployee("cashier");
		app.waitFor("王芳").tap("王芳").on(AcCustomerCashierDetail.class);
		app.waitFor("未绑定");
		assertEquals("150.00", app.text(R.id.tv_main_customer_money));
		assertEquals("0.00", app.text(R.id.tv_main_customer_owe));
		assertTrue(app.shows("员工0003") && app.shows("单次无折扣,疗程卡9折,产品无折扣"));
		// owe_money is unset, so repay opens the "no debt" alert and leaves the screen. "确定"
		// closes the alert.
		app.tap(R.id.imgMainRepay);
		assertEquals("温馨提示|该顾客没有欠款", app.alert());
		app.tap("确定");
		app.tap("账户记录").settle().tap("优惠券").settle().tap("基础资料").settle().tap("疗程卡").settle();
		app.tap("充值").on(AcAccountForm.class);
		// Backing out of the top-up form must land on the cashier detail, which is checked before
		// "消费" is tapped.
		app.top().onBackPressed();
		app.on(AcCustomerCashierDetail.class);
		app.tap("消费").on(AcTradeForm.class);
	}

	@Test
	public void profileShowsTheCustomerAndDialsItsMobile() {
		Map<String, Object> c = customer(app, "王芳", "13811110001", 0, 1, null);
		// blood_type 3 is shown as "AB型", and level 0 as "A类".
		c.putAll(Store.rec("phone", "057188880000", "birthday", "1990-05-20", "blood_type", 3));
		app.asEmployee("cashier");
		app.waitFor("王芳").tap("王芳").on(AcCustomerCashierDetail.class);
		app.tap(R.id.imgHead).on(AcCustomerProfileDetail.class);
		app.waitFor("阳历 1990-05-20");
		assertTrue(app.shows("057188880000") && app.shows("AB型") && app.shows("A类"));
		app.tap("13811110001");
		// app.outside collects intents that leave the app. Tapping the mobile opens the dialer
		// with a tel: URI and does not place a call.
		assertEquals(Intent.ACTION_DIAL, app.outside.get(0).getAction());
		assertEquals("tel:13811110001", app.outside.get(0).getDataString());
	}

	@Test
	public void bossAllocatesCustomersToAnEmployeeAndTakesThemBack() {
		Object emp = app.user(1, "13900000003", "beautician").get("id");
		Map<String, Object> a = customer(app, "王芳", "13811110001", 0, 1, null);
		Map<String, Object> b = customer(app, "李娜", "13811110002", 0, 1, null);
		app.asBoss();
		app.tap("档案").waitFor("王芳").tap("操作").tap("分配").waitFor("分配档案");
		app.tap("王芳").tap("确定").on(AcEmployeeSelector.class);
		app.waitFor("员工0003").tap("员工0003").on(AcMainTab.class);
		// Allocation finishes after the screen returns, so until polls the live record before the
		// label is checked.
		app.until("allocated", () -> emp.equals(a.get("owner_id"))).waitFor("员工0003");
		// Only 王芳 was ticked, so 李娜 keeps no owner.
		assertEquals(null, b.get("owner_id"));
		app.tap("操作").tap("回收").waitFor("回收档案").tap("王芳").tap("确定").until("reclaimed", () -> a.get("owner_id") == null);
		assertFalse(app.shows("员工0003"));
	}

	@Test
	public void bindsAndUnbindsVipByScanningItsQrCode() throws Exception {
		Map<String, Object> c = customer(app, "王芳", "13811110001", 0, 1, null);
		// A user_type 3 user is the account the QR code names for binding.
		Object vip = app.server.store.add("users", Store.rec("mobile", "13700000009", "name", "会员", "user_type", 3)).get("id");
		app.asEmployee("cashier");
		app.waitFor("王芳").tap("王芳").on(AcCustomerCashierDetail.class);
		app.waitFor("未绑定").tap("绑定");
		// The code carries the user id as JSON. decode returns true once the scanner accepts it.
		assertTrue(app.on(QrActivity.class).decode(Device.qr("{\"id\":" + vip + "}")));
		app.on(AcCustomerCashierDetail.class);
		app.waitFor("13700000009").waitFor("解绑");
		assertEquals(vip, c.get("customer_user_id"));
		app.tap("解绑").tap("确定").waitFor("未绑定");
		assertEquals(null, c.get("customer_user_id"));
	}

	@Test
	public void initialisesAnArchiveWithAnOpeningCard() {
		Map<String, Object> c = customer(app, "王芳", "13811110001", 0, 1, null);
		c.put("money", "300.00");
		// A card product priced 600 for 10 sessions is offered in the "卡项" picker.
		app.server.store.add("products", Store.rec("company_id", 1, "name", "补水护理", "product_type", 0, "category_id", 17,
				"card_price", 600, "card_count", 10, "enabled", true));
		app.asEmployee("cashier");
		app.tap("应用").tap("档案初始化").on(AcInitCustomerList.class);
		app.waitFor("王芳").tap("王芳").on(AcCustomerInitDetail.class);
		app.waitFor("300.00").waitFor("0个");
		app.tap("添加疗程卡").on(AcInitCardForm.class);
		app.tap("卡项").waitFor("补水护理").tap("补水护理").on(AcInitCardForm.class);
		app.waitFor("补水护理").tap("保存").on(AcCustomerInitDetail.class);
		app.waitFor("1个");
		Map<String, Object> card = app.server.store.first("cards", "customer_id", c.get("id"));
		// An opening card is saved unpaid, with remain_count taken from card_count (10) and money
		// from card_price (600.00).
		assertEquals(Arrays.asList(false, 10, "600.00"), Arrays.asList(card.get("paid"), card.get("remain_count"), String.valueOf(card.get("money"))));
		// Adding an opening card leaves the customer's balance at 300.00.
		assertEquals("300.00", String.valueOf(c.get("money")));
	}

	@Test
	public void relatedCustomersOpenedByIntentLeadToTheProfile() {
		Object me = app.asEmployee("beautician").get("id");
		Object other = customer(app, "李娜", "13811110002", 1, 1, 99).get("id");
		customer(app, "张敏", "13811110003", 0, 1, null);
		app.server.store.add("commissions", Store.rec("company_id", 1, "user_id", me, "customer_id", other));
		// The related list is opened directly with an empty Intent and still lists the
		// commission-linked customer for the signed-in user.
		app.open(AcRelatedCustomerList.class, new Intent()).waitFor("李娜");
		assertFalse(app.shows("张敏"));
		app.tap("李娜").on(AcCustomerProfileDetail.class);
		app.waitFor("13811110002");
	}
}
