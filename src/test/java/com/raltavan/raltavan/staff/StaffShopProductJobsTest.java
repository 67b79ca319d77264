/*
 * Runs the boss and staff jobs on products, staff, shops, the company and commission tiers end to
 * end on a 400dp by 1600dp screen, each starting from a login or a direct activity launch and
 * ending with checks on the server store. Helpers seed records straight into app.server.store; the
 * records come back as live maps, so a test can keep one and read what later requests wrote to it.
 * Many tests rely on the driver's seeded company 1 and shop 1, shown as 体验美容院 and 体验店. inRow,
 * pickTime and typeRow are static and take the driver, so they can be used outside this class.
 */
package com.raltavan.raltavan.staff;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.Device;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.commission.AcCommissionRateForm;
import com.raltavan.raltavan.activity.company.AcCompanyDetail;
import com.raltavan.raltavan.activity.company.AcCompanyForm;
import com.raltavan.raltavan.activity.customer.AcContacts;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.activity.map.LocationPickerActivity;
import com.raltavan.raltavan.activity.order.OrderFormActivity;
import com.raltavan.raltavan.activity.product.AcProductList;
import com.raltavan.raltavan.activity.product.AcProductOrderSelector;
import com.raltavan.raltavan.activity.product.AcProductSelector;
import com.raltavan.raltavan.activity.product.ProductFormActivity;
import com.raltavan.raltavan.activity.product.ProductOrderSelectorActivity;
import com.raltavan.raltavan.activity.product.ProductPriceFormActivity;
import com.raltavan.raltavan.activity.shop.AcShopForm;
import com.raltavan.raltavan.activity.trade.AcTradeForm;
import com.raltavan.raltavan.activity.user.AcEmployeeCheck;
import com.raltavan.raltavan.activity.user.AcEmployeeForm;
import com.raltavan.raltavan.activity.user.AcEmployeeList;
import com.raltavan.raltavan.activity.user.AcEmployeeSelector;
import com.raltavan.raltavan.activity.user.AcEmployeeUpdateRole;
import com.raltavan.raltavan.activity.usercenter.AcBindBoss;
import com.raltavan.raltavan.activity.usercenter.InitDetailActivity;
import com.raltavan.raltavan.component.WheelView;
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

/** Products, staff, shops, company and commission: one run per job, from the login on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StaffShopProductJobsTest {

	/**
	 * Rebuilt in setUp for every test and stopped in tearDown.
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

	/** The view of the id in the row that shows the text. */
	static View inRow(AppDriver app, String text, int id) {
		// Climbs from the view showing the text through its parents until one contains the id, so
		// the nearest match in that row wins over the same id in other rows.
		for (View v = app.find(text); ; v = (View) v.getParent()) if (v.findViewById(id) != null) return v.findViewById(id);
	}

	/** Picks a time of day, in half hours, on the wheel the row opens. */
	static void pickTime(AppDriver app, String row, int halfHours) {
		// The wheel index counts half hours from midnight: 18 is 09:00, 42 is 21:00 and 20 is
		// 10:00, matching the saved times checked in bossFirstRun and addEditAndDeleteAShop.
		app.tap(row).<WheelView>view(R.id.wheel).setCurrentItem(halfHours);
		app.tap(R.id.btn_ok);
	}

	/**
	 * Returns the first record of the collection whose key equals the value, or null when none
	 * matches.
	 */
	private Map<String, Object> table(String col, String key, Object value) {
		return app.server.store.first(col, key, value);
	}

	/** A paid boss with no company logs in and makes one; the first-run wizard then shows it. */
	private Map<String, Object> newCompany() {
		// Clearing company and shop sends the login to AcCompanyForm, and marking the boss paid
		// keeps AcPay from opening first.
		Map<String, Object> boss = app.user(2, "13900000003");
		boss.put("company_id", null);
		boss.put("shop_id", null);
		app.server.markPaid((Integer) boss.get("id"));
		app.login("13900000003", "123456").on(AcCompanyForm.class);
		app.type(R.id.company_form_name, "美丽人生").tap("保存").on(AcCompanyDetail.class);
		return boss;
	}

	@Test
	public void bossFirstRun() {
		Map<String, Object> boss = newCompany();
		app.tap("添加门店").on(AcShopForm.class);
		pickTime(app, "营业开始时间", 18);
		pickTime(app, "营业结束时间", 42);
		app.edit("请输入名称").setText("西湖店");
		app.edit("请输入电话").setText("057188888888");
		app.edit("请输入地址").setText("湖滨路2号");
		app.tap("保存").on(AcCompanyDetail.class);
		app.waitFor("湖滨路2号").tap("下一步").on(AcEmployeeList.class);
		app.waitFor("西湖店").tap("添加家人").on(AcEmployeeForm.class);
		app.edit("请输入家人姓名").setText("小美");
		app.edit("请输入家人手机").setText("13911112222");
		app.tap("保存").on(AcEmployeeList.class);
		app.waitFor("小美").tap("完成").on(AcMainTab.class);
		// Checks the chain the wizard built: the boss points to the company, the shop to the
		// company, and the new staff member to the shop.
		Object company = table("companies", "name", "美丽人生").get("id");
		assertEquals(company, boss.get("company_id"));
		Map<String, Object> shop = table("shops", "name", "西湖店"), staff = table("users", "mobile", "13911112222");
		assertEquals(company, shop.get("company_id"));
		assertEquals(shop.get("id"), staff.get("shop_id"));
		// Staff added through the form get the beautician role by default.
		assertEquals(true, staff.get("role_beautician"));
		assertTrue(String.valueOf(shop.get("business_end_time")).endsWith(" 21:00:00"));
		app.waitFor("院长首页");
	}

	@Test
	public void addingStaffBeforeAnyShopAsksForOne() {
		newCompany();
		app.tap("下一步").on(AcEmployeeList.class);
		// With no shop yet, adding staff only shows the toast and stays on the list.
		app.tap("添加家人").toast("请选择店铺").on(AcEmployeeList.class);
	}

	/**
	 * Seeds an enabled product of company 1 with a 60-minute duration and a 10-use card at 8 times
	 * the price, e.g. price 280 gives a card price of 2240; type 0 is a service and 1 a retail
	 * product, as the price list tabs show.
	 */
	private Map<String, Object> product(String name, int type, int category, int price) {
		return app.server.store.add("products", Store.rec("company_id", 1, "name", name, "product_type", type, "category_id", category, "price", price,
				"card_price", price * 8, "card_count", 10, "enabled", true, "duration", 60));
	}

	/** Logs in as the paid boss and opens 基础资料设置 from the 我 tab. */
	private void bossInitDetail() {
		app.asBoss();
		app.tap("我").tap("基础资料设置").on(InitDetailActivity.class);
	}

	@Test
	public void priceListOfServicesAndProducts() {
		product("水光护理", 0, 1, 280);
		product("玫瑰精油", 1, 17, 99);
		app.asEmployee("beautician");
		app.tap("应用").tap("价目表").on(AcProductList.class);
		app.waitFor("水光护理");
		// The list opens on type 0 items; category 1 shows as 面部护理 and prices show two decimals.
		assertTrue(app.shows("面部护理") && app.shows("280.00元") && !app.shows("玫瑰精油"));
		app.tap(R.id.product_item_radio).waitFor("玫瑰精油");
		assertTrue(app.shows("99.00元") && !app.shows("水光护理"));
	}

	@Test
	public void bossAddsEditsAndDeletesAServiceWithAPicture() throws Exception {
		bossInitDetail();
		app.tap("价目表").on(AcProductList.class);
		app.tap("添加项目").on(ProductFormActivity.class);
		app.tap("分类").tap("眼部护理").on(ProductFormActivity.class);
		app.edit("请输入名称").setText("眼周紧致");
		app.edit("请输入时长(分钟)").setText("90");
		app.edit("请输入单次价格").setText("280");
		// Puts a photo in the device album before the picker opens, so 相机胶卷 has an image to
		// choose.
		Device.album(Device.photo("a.jpg"));
		app.tap("封面图片").tap("从相册选择").tap("相机胶卷").tap(R.id.image);
		Device.camera(app);
		app.tap("保存").on(AcProductList.class);
		app.waitFor("眼周紧致");
		Map<String, Object> p = table("products", "name", "眼周紧致");
		// The picture was uploaded, since the saved cover path lies under /uploads/.
		assertTrue(String.valueOf(p.get("small_cover")).contains("/uploads/"));
		// 眼部护理 is saved as category 3.
		assertEquals(3, p.get("category_id"));
		assertEquals(90, p.get("duration"));
		app.tap("眼周紧致").on(ProductFormActivity.class);
		app.edit("请输入单次价格").setText("300");
		app.tap("保存").on(AcProductList.class);
		app.waitFor("300.00元");
		// The same map kept from before the edit now holds the new price.
		assertEquals("300", String.valueOf(p.get("price")));
		app.tap("眼周紧致").on(ProductFormActivity.class);
		app.tap("删除").tap(R.id.btn_ok).on(AcProductList.class);
		app.until("deleted", () -> table("products", "name", "眼周紧致") == null);
	}

	@Test
	public void savingADisabledServiceKeepsItDisabled() {
		Map<String, Object> p = product("停用护理", 0, 1, 100);
		// Disabled after seeding, so saving the form unchanged must not turn it back on.
		p.put("enabled", false);
		bossInitDetail();
		app.tap("价目表").on(AcProductList.class);
		app.waitFor("停用护理").tap("停用护理").on(ProductFormActivity.class);
		app.tap("保存").on(AcProductList.class);
		assertEquals("false", String.valueOf(p.get("enabled")));
	}

	@Test
	public void cashierSetsTheShopsOwnPrice() {
		Map<String, Object> p = product("水光护理", 0, 1, 280);
		app.asEmployee("cashier");
		app.open(AcProductList.class, new Intent());
		app.waitFor("水光护理").tap("水光护理").on(ProductPriceFormActivity.class);
		app.type(R.id.product_price_form_price_edit_text, "260").type(R.id.product_price_form_card_price_edit_text, "2000");
		app.tap("保存").on(AcProductList.class);
		app.waitFor("260.00元");
		// The shop's price goes into its own product_prices record for shop 1; the company price
		// stays 280.
		assertEquals(280, p.get("price"));
		Map<String, Object> own = table("product_prices", "product_id", p.get("id"));
		assertEquals(1, own.get("shop_id"));
		assertEquals("260", String.valueOf(own.get("price")));
	}

	/** The boss opens a shop's staff list (nothing but the first-run wizard opens it) and waits for the staff of shop 1. */
	private void staffList(String name) {
		app.asBoss();
		app.open(AcEmployeeList.class, new Intent());
		app.waitFor(name);
	}

	@Test
	public void staffListAndUnbinding() {
		// Seeds a cashier in shop 1 and names them so the list row can be found.
		app.user(1, "13911110001", "cashier").put("name", "小丽");
		staffList("小丽");
		app.tap("小丽").on(AcEmployeeUpdateRole.class);
		app.tap("解绑").tap(R.id.btn_ok).on(AcEmployeeList.class);
		app.until("gone", () -> !app.shows("小丽"));
		Map<String, Object> u = table("users", "mobile", "13911110001");
		// Unbinding clears the shop and removes the role.
		assertNull(u.get("shop_id"));
		assertEquals(false, u.get("role_cashier"));
	}

	@Test
	public void bossApprovesAStaffMemberWhoAskedToJoin() {
		Map<String, Object> u = app.user(1, "13911110001", "beautician");
		u.put("name", "小丽");
		// An unchecked staff member opens the approval screen; once approved, the same tap opens
		// the role screen.
		u.put("checked", false);
		staffList("小丽");
		app.tap("小丽").on(AcEmployeeCheck.class);
		app.tap(R.id.employee_img_check).tap("保存").on(AcEmployeeList.class);
		app.until("checked", () -> Boolean.TRUE.equals(u.get("checked")));
		app.tap("小丽").on(AcEmployeeUpdateRole.class);
	}

	@Test
	public void bossSetsAStaffMembersRoles() {
		Map<String, Object> u = app.user(1, "13911110001", "beautician");
		u.put("name", "小丽");
		staffList("小丽");
		app.tap("小丽").on(AcEmployeeUpdateRole.class);
		// Each tap toggles a role, so manager turns on and beautician turns off.
		app.tap(R.id.role_img_manager).tap(R.id.role_img_beautician).tap("保存").on(AcEmployeeList.class);
		app.until("roles", () -> Boolean.TRUE.equals(u.get("role_manager")));
		assertEquals(false, u.get("role_beautician"));
		assertEquals(false, u.get("role_cashier"));
	}

	@Test
	public void e6e8_companyAndItsShopsAndTheCompanyProfile() {
		// Adds a second shop to company 1 directly in the store, so the details screen must list
		// it next to 体验店.
		app.server.store.add("shops", Store.rec("name", "二号店", "company_id", 1, "address", "文三路5号"));
		bossInitDetail();
		app.tap("门店信息").on(AcCompanyDetail.class);
		app.waitFor("文三路5号");
		assertTrue(app.shows("体验店") && app.shows("体验美容院"));
		app.tap("院名").on(AcCompanyForm.class);
		// The form fills in asynchronously; waiting for the city keeps the name edit from being
		// overwritten by the load.
		app.until("loaded", () -> app.text(R.id.company_form_city).equals("杭州市"));
		app.type(R.id.company_form_name, "体验美容会所").tap("保存").on(AcCompanyDetail.class);
		app.waitFor("体验美容会所");
		assertEquals("体验美容会所", app.server.store.get("companies", 1).get("name"));
	}

	@Test
	public void addEditAndDeleteAShop() {
		bossInitDetail();
		app.tap("门店信息").on(AcCompanyDetail.class);
		app.tap("添加门店").on(AcShopForm.class);
		pickTime(app, "营业开始时间", 20);
		pickTime(app, "营业结束时间", 44);
		app.edit("请输入名称").setText("二号店");
		app.edit("请输入电话").setText("057166666666");
		app.edit("请输入床位数").setText("6");
		app.edit("请输入面积").setText("120.5");
		// Sets the position the location picker reads; its latitude is stored as 30.25.
		Device.place(30.25, 120.16);
		app.tap(R.id.item_location).on(LocationPickerActivity.class);
		app.type(R.id.check_in_address, "文三路5号").tap("确定").on(AcShopForm.class);
		app.tap("保存").on(AcCompanyDetail.class);
		app.waitFor("文三路5号");
		Map<String, Object> shop = table("shops", "name", "二号店");
		assertEquals(6, shop.get("beds_count"));
		assertEquals("30.25", String.valueOf(shop.get("latitude")));
		// The area typed as 120.5 is stored with two decimals.
		assertEquals(new BigDecimal("120.50"), shop.get("area"));
		assertTrue(String.valueOf(shop.get("business_start_time")).endsWith(" 10:00:00"));
		app.tap("二号店").on(AcShopForm.class);
		app.waitFor("057166666666");
		app.edit("请输入电话").setText("057177777777");
		app.tap("保存").on(AcCompanyDetail.class);
		app.until("saved", () -> "057177777777".equals(shop.get("phone")));
		app.tap("二号店").on(AcShopForm.class);
		app.waitFor("057177777777").tap("删除").tap(R.id.btn_ok).on(AcCompanyDetail.class);
		app.until("deleted", () -> table("shops", "name", "二号店") == null);
	}

	@Test
	public void staffBindsToASalonByTheBossesMobileThenLeavesIt() {
		// A type-1 user without company or shop, and a boss whose mobile is used to find the
		// salon.
		Map<String, Object> u = app.user(1, "13911110001");
		u.put("company_id", null);
		u.put("shop_id", null);
		app.user(2, "13900000002");
		app.login("13911110001", "123456").on(AcMainTab.class);
		app.tap("我").tap("绑定美容院").on(AcBindBoss.class);
		app.type(R.id.bindboss_edt_phone, "13900000002").tap(R.id.bindboss_tv_find).tap("体验店").tap(R.id.btn_ok);
		app.until("bound", () -> Store.same(u.get("shop_id"), 1)).on(AcMainTab.class);
		// Binding leaves the staff member unchecked until the boss approves.
		assertEquals(false, u.get("checked"));
		app.tap("我").tap("我的美容院").on(AcBindBoss.class);
		app.waitFor("体验店").tap(R.id.unbind_boss_text_view).tap(R.id.btn_ok);
		app.until("left", () -> u.get("company_id") == null).on(AcMainTab.class);
		assertNull(u.get("company_id"));
	}

	@Test
	public void bossSetsTheCommissionRates() {
		bossInitDetail();
		app.tap("提成设置").on(AcCommissionRateForm.class);
		// Taps the action of the 添加 row, which adds the second tier row filled in below.
		app.waitFor("添加").tap(inRow(app, "添加", R.id.rel_item_action));
		// Row 0 ends at 5000 with rate 3; row 1 gets only a rate of 5, and the server starts it at
		// 5001.00, one above the previous end.
		typeRow(app, 0, "5000", "3");
		typeRow(app, 1, null, "5");
		app.tap("保存");
		app.until("saved", () -> app.server.store.all("commission_rates").size() == 2);
		List<Map<String, Object>> l = app.server.store.all("commission_rates");
		assertEquals(new BigDecimal("5000.00"), l.get(0).get("end_money"));
		assertEquals(new BigDecimal("5001.00"), l.get(1).get("start_money"));
		assertEquals(new BigDecimal("5.00"), l.get(1).get("rate"));
	}

	/** Types the end money (unless null) and the rate of a commission tier row. */
	static void typeRow(AppDriver app, int row, String end, String rate) {
		View v = app.<ViewGroup>view(R.id.list).getChildAt(row);
		if (end != null) ((EditText) v.findViewById(R.id.item_end_money)).setText(end);
		((EditText) v.findViewById(R.id.item_rate)).setText(rate);
	}

	@Test
	public void addStaffFromContacts() throws Exception {
		app.user(1, "13911110001", "cashier").put("name", "小丽");
		// Each contact row is id, name, number in its written form and a sort key; the +86 prefix
		// and spaces are stripped, so 陈静 is saved as 13822220002.
		Device.contacts(new Object[][] {{1, "小丽", "139-1111-0001", "XIAO 小 LI 丽"}, {2, "陈静", "+86 138 2222 0002", "CHEN 陈 JING 静"}});
		staffList("小丽");
		app.tap("添加家人").tap("通讯录导入").on(AcContacts.class);
		app.waitFor("陈静").tap("陈静").tap("小丽").tap("导入家人");
		// 小丽 is already staff, so one of the two chosen contacts is reported as added before.
		app.toast("有1个家人已经被添加过了");
		// Backs out of two screens, settling after each, to return to the staff list.
		app.top().onBackPressed();
		app.settle().top().onBackPressed();
		app.settle().on(AcEmployeeList.class);
		app.waitFor("陈静");
		Map<String, Object> u = table("users", "mobile", "13822220002");
		// Imported contacts join shop 1 as beauticians.
		assertEquals(1, u.get("shop_id"));
		assertEquals(true, u.get("role_beautician"));
	}

	@Test
	public void pickServicesForATrade() {
		product("水光护理", 0, 1, 280);
		product("眼周紧致", 0, 3, 300);
		// Disabled products must not appear in the selector.
		product("停用护理", 0, 1, 100).put("enabled", false);
		app.customer("王五", "mobile", "13811110005");
		app.asEmployee("cashier");
		app.open(AcTradeForm.class, new Intent());
		app.tap("请选择").on(AcSelCustomer.class);
		app.waitFor("王五").tap("王五").on(AcTradeForm.class);
		app.tap("选择消费项目").on(AcProductSelector.class);
		app.waitFor("水光护理");
		assertFalse(app.shows("停用护理"));
		assertEquals("", app.text(R.id.filter_edit));
		// Filtering by 眼周 hides 水光护理 and leaves 眼周紧致.
		app.type(R.id.filter_edit, "眼周").settle();
		assertFalse(app.shows("水光护理"));
		app.tap("眼周紧致").tap("完成").on(AcTradeForm.class);
		app.waitFor("眼周紧致");
		assertTrue(app.server.log.contains("GET /products/enabled_of_company.json"));
	}

	@Test
	public void pickACardForAnAppointmentAndAServiceByIntent() {
		Map<String, Object> p = product("水光护理", 0, 1, 280);
		Object c = app.customer("王五", "mobile", "13811110005").get("id");
		// Seeds a card for the customer on the product, so the appointment selector lists it by
		// its card name.
		app.server.store.add("cards", Store.rec("company_id", 1, "shop_id", 1, "customer_id", c, "product_id", p.get("id"), "product_name", "水光护理卡",
				"category_id", 1, "remain_count", 5, "count", 10, "returned", false, "time", "2026-12-01 10:00:00"));
		app.asEmployee("cashier");
		app.tap("预约").tap("添加预约").on(OrderFormActivity.class);
		app.tap(R.id.order_form_rel_customer).on(AcSelCustomer.class);
		app.waitFor("王五").tap("王五").on(OrderFormActivity.class);
		app.tap(R.id.order_form_rel_product).on(ProductOrderSelectorActivity.class);
		app.waitFor("水光护理卡").tap("水光护理卡").on(OrderFormActivity.class);
		assertEquals("水光护理卡", app.text(R.id.order_form_tv_product_name));
		// Opens the product selector directly; picking a service finishes it, and onResult reads
		// the chosen product back from its result intent.
		Activity old = app.open(AcProductOrderSelector.class, new Intent()).on(AcProductOrderSelector.class);
		app.waitFor("水光护理").tap("水光护理").on(OrderFormActivity.class);
		assertEquals("水光护理", AcProductOrderSelector.onResult(shadowOf(old).getResultIntent()).get(0).getName());
	}

	@Test
	public void bossPicksAStaffMemberOfAnotherShop() {
		// A second shop with a staff member in it; the boss sees them only after switching the
		// wheel to index 1.
		Object shop2 = app.server.store.add("shops", Store.rec("name", "二号店", "company_id", 1)).get("id");
		app.user(1, "13911110001", "beautician").put("shop_id", shop2);
		app.customer("王五", "mobile", "13811110005");
		app.asBoss();
		app.tap("档案").waitFor("王五").tap("操作").tap("分配").waitFor("分配档案");
		app.tap("王五").tap("确定").on(AcEmployeeSelector.class);
		app.tap("切换门店").<WheelView>view(R.id.wheel).setCurrentItem(1);
		app.tap(R.id.btn_ok).waitFor("员工0001");
	}
}
