/*
 * Checks that the customer screens refuse empty or malformed input with a toast, and that
 * app.server.log then shows none of the matching requests. Each UI test taps up to the point of
 * refusal, reads the toast and checks which screen is still on top. The last test skips the app
 * and sends HTTP requests straight to the server through call, using a token made for a boss user,
 * and checks which customer requests come back 404.
 */
package com.raltavan.raltavan.customer;

import static com.raltavan.raltavan.customer.CustomerJobsTest.customer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.Device;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.customer.AcContacts;
import com.raltavan.raltavan.activity.customer.AcCustomerCashierDetail;
import com.raltavan.raltavan.activity.customer.AcCustomerForm;
import com.raltavan.raltavan.component.qrview.QrActivity;

import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/** The checks the customer screens make on empty or wrong input, and what they refuse to send. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class CustomerRulesTest {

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
	public void formWantsANameAndAGoodMobileBeforeSaving() {
		app.asEmployee("cashier");
		app.tap("添加档案").on(AcCustomerForm.class);
		app.tap("保存");
		assertEquals("请输入姓名", app.toast());
		// A name made only of spaces counts as empty.
		app.edit("请输入顾客名称").setText("  ");
		app.tap("保存");
		assertEquals("请输入姓名", app.toast());
		app.edit("请输入顾客名称").setText("周婷");
		app.tap("保存");
		assertEquals("请输入手机号码", app.toast());
		// Ten digits, one short of an eleven-digit mobile, so the format check fails.
		app.edit("请输入顾客手机").setText("1382222000");
		app.tap("保存");
		assertEquals("请输入正确的手机号码", app.toast());
		assertFalse(app.server.log.contains("POST /customers.json"));
		// After a refusal the form stays on top.
		assertTrue(app.top() instanceof AcCustomerForm);
	}

	@Test
	public void contactsImportWantsAPickedValidMobile() {
		// The only contact has a number that is not a mobile, which reaches the second check once
		// it is picked.
		Device.contacts(new Object[][] {{1, "刘洋", "5551234", "LIU 刘 YANG 洋"}});
		app.asEmployee("cashier");
		app.tap("添加档案").tap("通讯录导入").on(AcContacts.class);
		// Nothing is ticked yet, so the first refusal is about picking a number.
		app.waitFor("刘洋").tap("导入档案");
		assertEquals("请选择要导入的电话", app.toast());
		app.tap("刘洋").tap("导入档案");
		assertEquals("请选择有效的电话号码", app.toast());
		assertFalse(app.server.log.contains("POST /customers/batch.json"));
	}

	@Test
	public void allocatingWantsATickedCustomer() {
		customer(app, "王芳", "13811110001", 0, 1, null);
		app.asBoss();
		app.tap("档案").waitFor("王芳").tap("操作").tap("分配").waitFor("分配档案").tap("确定");
		assertEquals("请勾选要分配的档案", app.toast());
		// The bottom allocate button gives the same refusal as "确定".
		app.tap(R.id.boss_customer_allocate);
		assertEquals("请勾选要分配的档案", app.toast());
		assertTrue(app.top() instanceof AcMainTab);
		assertFalse(app.server.log.contains("POST /customers/allocate.json"));
	}

	@Test
	public void switchingTheLevelTabEndsAnAllocation() {
		customer(app, "王芳", "13811110001", 0, 1, null);
		app.asBoss();
		app.tap("档案").waitFor("王芳").tap("操作").tap("分配").waitFor("分配档案");
		// Switching the level tab leaves allocation mode, so the "操作" menu offers "回收" again.
		app.tap("B类").waitFor("操作").tap("操作");
		assertTrue(app.shows("回收"));
	}

	@Test
	public void aQrCodeThatIsNoCustomerCodeBindsNothing() throws Exception {
		Map<String, Object> c = customer(app, "王芳", "13811110001", 0, 1, null);
		app.asEmployee("cashier");
		app.waitFor("王芳").tap("王芳").on(AcCustomerCashierDetail.class);
		app.waitFor("未绑定").tap("绑定");
		// A plain URL is not the JSON id code that binding expects.
		app.on(QrActivity.class).decode(Device.qr("http://127.0.0.1/x"));
		app.on(AcCustomerCashierDetail.class);
		assertTrue(app.toast().contains("二维码"));
		assertNull(c.get("customer_user_id"));
		assertFalse(app.server.log.contains("POST /customers/" + c.get("id") + "/bind_customer_user.json"));
	}

	@Test
	public void serverKeepsOtherCompaniesCustomersOutOfReach() throws Exception {
		Map<String, Object> c = customer(app, "王芳", "13811110001", 0, 1, null);
		// Moving the customer to company 2 takes it out of the company 1 data that the other tests
		// use.
		c.put("company_id", 2);
		Object boss = app.user(2, "13900000002").get("id");
		// Sign-in is sent as the login_token and login_user_id query parameters, with the token
		// issued by the server for that user id.
		String auth = "login_token=" + app.server.newToken(((Number) boss).intValue()) + "&login_user_id=" + boss;
		assertEquals(404, call("GET", "/customers/" + c.get("id") + ".json?" + auth));
		assertEquals(404, call("POST", "/customers/allocate.json?" + auth + "&owner_id=" + boss + "&customer_ids[]=" + c.get("id")));
		// The shop list still answers 200, so refusals are made per customer record and not for
		// the whole call.
		assertEquals(200, call("GET", "/customers/of_shop.json?shop_id=1&" + auth));
		// The refused allocate left the record unowned.
		assertNull(c.get("owner_id"));
	}

	/**
	 * Returns the HTTP status only. HttpURLConnection reports 404 through getResponseCode and does
	 * not throw.
	 */
	private int call(String method, String pathAndQuery) throws Exception {
		// A method other than GET needs a '?' in pathAndQuery, because pq[1] becomes its request
		// body.
		String[] pq = pathAndQuery.split("\\?", 2);
		// GET keeps the query in the URL, while other methods send only the path and move the
		// query into the body.
		HttpURLConnection h = (HttpURLConnection) new URL(app.server.base() + (method.equals("GET") ? pathAndQuery : pq[0])).openConnection();
		h.setRequestMethod(method);
		if (!method.equals("GET")) {
			h.setDoOutput(true);
			h.getOutputStream().write(pq[1].getBytes("UTF-8"));
		}
		return h.getResponseCode();
	}
}
