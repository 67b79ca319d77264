/*
 * Checks that the product, staff, salon, binding and commission forms refuse empty or wrong input
 * with a toast or an alert, and that the server refuses an already registered mobile. Each test
 * drives the app through a fresh AppDriver, walks to one form, saves it step by step as each rule
 * is met, and ends by asserting through the fake server's store or request log that nothing was
 * written.
 */
package com.raltavan.raltavan.staff;

import static com.raltavan.raltavan.staff.StaffShopProductJobsTest.inRow;
import static com.raltavan.raltavan.staff.StaffShopProductJobsTest.pickTime;
import static com.raltavan.raltavan.staff.StaffShopProductJobsTest.typeRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.commission.AcCommissionRateForm;
import com.raltavan.raltavan.activity.company.AcCompanyDetail;
import com.raltavan.raltavan.activity.company.AcCompanyForm;
import com.raltavan.raltavan.activity.shop.AcShopForm;
import com.raltavan.raltavan.activity.product.AcProductList;
import com.raltavan.raltavan.activity.product.ProductFormActivity;
import com.raltavan.raltavan.activity.product.ProductPriceFormActivity;
import com.raltavan.raltavan.activity.user.AcEmployeeForm;
import com.raltavan.raltavan.activity.user.AcEmployeeList;
import com.raltavan.raltavan.activity.user.AcEmployeeUpdateRole;
import com.raltavan.raltavan.activity.usercenter.AcBindBoss;
import com.raltavan.stub.Store;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The checks the product, staff and salon forms make on empty or wrong input, and the server's refusals. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h1600dp")
public class StaffShopProductRulesTest {

	/**
	 * A new driver per test, made in setUp and stopped in tearDown, so no test sees another's
	 * data.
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

	@Test
	public void serviceFormWantsCategoryDurationAndName() {
		app.asBoss();
		app.tap("我").tap("基础资料设置").tap("价目表").on(AcProductList.class);
		app.tap("添加项目").on(ProductFormActivity.class);
		// Each save here is refused in turn: category first, then duration, then name, so the
		// order of these steps matches the order the form checks its fields.
		app.tap("保存");
		app.toast("请选择分类");
		// Picking a category returns to the product form, where the save is fired straight through
		// onRightClick.
		app.tap("分类").tap("面部护理").on(ProductFormActivity.class).onRightClick();
		app.toast("时长不能为0分钟");
		app.edit("请输入时长(分钟)").setText("60");
		app.tap("保存");
		app.toast("请输入名称");
		// The request log proves that no refusal reached the server.
		assertFalse(app.server.log.contains("POST /products.json"));
	}

	@Test
	public void shopPriceWantsPriceAndCardCount() {
		// A service priced 280 with a 10-use card at 2000 gives the manager a product to price.
		app.server.store.add("products", Store.rec("company_id", 1, "name", "水光护理", "product_type", 0, "category_id", 1, "price", 280,
				"card_price", 2000, "card_count", 10, "enabled", true));
		app.asEmployee("manager");
		app.open(AcProductList.class, new Intent());
		app.waitFor("水光护理").tap("水光护理").on(ProductPriceFormActivity.class);
		// The single price is emptied before saving, so the empty-price rule fires first.
		app.type(R.id.product_price_form_price_edit_text, "").tap("保存");
		app.toast("单次价格不能为空");
		// A valid price of 260 passes, and a card count of 0 counts as missing, like an empty one.
		app.type(R.id.product_price_form_price_edit_text, "260").type(R.id.product_price_form_card_count_edit_text, "0").tap("保存");
		app.toast("包含次数不能为空或为0");
		// No price row for product 1 means both refusals stopped before any write.
		assertNull(app.server.store.first("product_prices", "product_id", 1));
	}

	@Test
	public void staffFormWantsNameGoodMobileAndARoleAndTheServerRefusesAKnownMobile() {
		// An existing cashier, 小丽, whose mobile is reused below to meet the server's duplicate
		// check.
		app.user(1, "13911110001", "cashier").put("name", "小丽");
		app.asBoss();
		app.open(AcEmployeeList.class, new Intent());
		app.waitFor("小丽").tap("小丽").on(AcEmployeeUpdateRole.class);
		// Tapping the cashier role turns off her only role, so the save is refused.
		app.tap(R.id.role_img_cashier).tap("保存");
		app.toast("至少需要设置一个角色");
		app.top().onBackPressed();
		app.settle().on(AcEmployeeList.class);
		app.tap("添加家人").on(AcEmployeeForm.class);
		app.tap("保存");
		// The alert text is read as title and message joined by '|'.
		assertEquals("温馨提示|请添加家人姓名", app.alert());
		app.tap(R.id.btn_ok);
		app.edit("请输入家人姓名").setText("小美");
		app.edit("请输入家人手机").setText("1391111");
		app.tap("保存");
		assertEquals("温馨提示|请输入正确的手机号", app.alert());
		app.tap(R.id.btn_ok);
		app.edit("请输入家人手机").setText("13911110001");
		// After this tap no permission is set, as the alert that follows shows.
		app.tap(inRow(app, "美容师", R.id.img_product_enable)).tap("保存");
		assertEquals("温馨提示|请至少设置一项权限", app.alert());
		// With 前台 set the form passes locally, and the only refusal left is the server's, on the
		// known mobile.
		app.tap(R.id.btn_ok).tap(inRow(app, "前台", R.id.img_product_enable)).tap("保存");
		app.toast("该手机号已注册");
		// 小丽's record keeps her name and cashier role, so the refused add did not overwrite her.
		assertEquals("小丽", app.server.store.first("users", "mobile", "13911110001").get("name"));
		assertEquals(true, app.server.store.first("users", "mobile", "13911110001").get("role_cashier"));
	}

	@Test
	public void bindingWantsAMobileOfABossWithASalon() {
		Map<String, Object> u = app.user(1, "13911110001");
		// User 1 has neither company nor shop, so the binding screen is reachable.
		u.put("company_id", null);
		u.put("shop_id", null);
		// User 2 has no company, so the lookup by that mobile finds no salon.
		app.user(2, "13900000009").put("company_id", null);
		app.login("13911110001", "123456").on(AcMainTab.class);
		app.tap("我").tap("绑定美容院").on(AcBindBoss.class);
		app.tap(R.id.bindboss_tv_find);
		app.toast("请输入手机号");
		app.type(R.id.bindboss_edt_phone, "13900000009").tap(R.id.bindboss_tv_find);
		app.toast("未找到门店");
		// The map from app.user still has no shop_id after the failed lookup.
		assertNull(u.get("shop_id"));
	}

	@Test
	public void shopAndCompanyFormsWantNamesAndOpeningBeforeClosing() {
		app.asBoss();
		app.tap("我").tap("基础资料设置").tap("门店信息").on(AcCompanyDetail.class);
		app.tap("添加门店").on(AcShopForm.class);
		// The start is picked at 40 and the end at 20; the toast below shows the form takes this
		// as opening not before closing.
		pickTime(app, "营业开始时间", 40);
		pickTime(app, "营业结束时间", 20);
		app.tap("保存");
		app.toast("请输入店名");
		app.edit("请输入名称").setText("二号店");
		app.edit("请输入电话").setText("057166666666");
		app.edit("请输入地址").setText("文三路5号");
		// With name, phone and address filled, the time rule is the one left to refuse the save.
		app.tap("保存");
		app.toast("开始时间必须小于结束时间");
		app.top().onBackPressed();
		app.settle().tap("院名").on(AcCompanyForm.class);
		// Saving waits until the company form has loaded its city.
		app.until("loaded", () -> app.text(R.id.company_form_city).equals("杭州市"));
		// A name of one space is refused like an empty one.
		app.type(R.id.company_form_name, " ").tap("保存");
		app.toast("请输入院名");
		// Still only the one existing shop, and the company keeps its name.
		assertEquals(1, app.server.store.all("shops").size());
		assertEquals("体验美容院", app.server.store.get("companies", 1).get("name"));
	}

	@Test
	public void commissionTiersWantAnEndAndARate() {
		app.asBoss();
		app.tap("我").tap("基础资料设置").tap("提成设置").on(AcCommissionRateForm.class);
		// The action in the 添加 row adds a second tier, which typeRow fills as row 1.
		app.waitFor("添加").tap(inRow(app, "添加", R.id.rel_item_action));
		// Row 0 gets a rate of 3 but no end amount.
		typeRow(app, 0, "", "3");
		app.tap("保存");
		app.toast("请填写截止金额");
		typeRow(app, 0, "5000", "3");
		// Row 0 is now complete, and row 1 gets an empty rate.
		typeRow(app, 1, null, "");
		app.tap("保存");
		app.toast("请填写提成比率");
		assertFalse(app.server.log.contains("POST /commission_rates/batch.json"));
	}
}
