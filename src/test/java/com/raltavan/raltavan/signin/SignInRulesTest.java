/*
 * Feeds each sign-in form bad input and checks that the form stops it before any request, or that
 * the server refuses it and the app stays put with no record created or changed. The forms covered
 * are login, registration, password reset, experience login, role choice and pay. Each test gets
 * its own AppDriver, and posts counts log entries so a blocked form can be told from one the
 * server turned down.
 */
package com.raltavan.raltavan.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.activity.AcExperienceLogin;
import com.raltavan.raltavan.activity.AcFindPassword;
import com.raltavan.raltavan.activity.AcLogin;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.common.AcCommonSingleSel;
import com.raltavan.raltavan.activity.pay.AcPay;
import com.raltavan.raltavan.activity.register.AcRegisterMobile;
import com.raltavan.raltavan.activity.register.AcRegisterPassword;
import com.raltavan.raltavan.activity.register.AcRegisterSmsCode;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

/** The checks the sign-in forms make on wrong input, and the server's refusals and price rule behind them. */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest {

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
	 * Counts exact matches of a "METHOD /path" entry in the server log; zero proves a check
	 * stopped the form before sending.
	 */
	private int posts(String call) {
		return (int) app.server.log.stream().filter(call::equals).count();
	}

	@Test
	public void loginFormChecksItsInputAndTheServerRefusesAWrongPassword() {
		app.user(1, "13900000001", "beautician");
		// Starts with an empty mobile; each later step fixes one field and breaks the next.
		app.login("", "123456");
		assertEquals("请输入手机号", app.toast());
		app.type(R.id.login_et_mobile, "1390000").tap(R.id.btn_action);
		assertEquals("请输入正确的手机号", app.toast());
		app.type(R.id.login_et_mobile, "13900000001").type(R.id.login_et_password, "").tap(R.id.btn_action);
		assertEquals("请输入您的密码", app.toast());
		// None of the three checks above let a login request through.
		assertEquals(0, posts("POST /users/login.json"));
		// 111111 is not the seeded password 123456, so this request does reach the server and is
		// refused.
		app.type(R.id.login_et_password, "111111").tap(R.id.btn_action);
		app.toast("密码错误");
		assertTrue(app.top() instanceof AcLogin);
		assertEquals(0, Local.getUid());
	}

	@Test
	public void anUnknownMobileIsOfferedRegistration() {
		app.login("13900000009", "123456").waitFor("确定");
		// The alert text is given as title and message joined by a bar.
		assertEquals("没有账号?|点击确定后立即注册", app.alert());
		app.tap("确定").on(AcRegisterMobile.class);
		assertEquals(1, posts("POST /users/login.json"));
	}

	@Test
	public void registrationRefusesAWrongMobileAShortPasswordAndAWrongSmsCode() {
		app.launch().waitFor("注册").tap("注册").on(AcRegisterMobile.class);
		// 12345678901 has the full 11 digits yet is still refused, so the check looks at more than
		// length.
		app.type(R.id.register_et_mobile, "12345678901").tap(R.id.register_tv_next_nor);
		assertEquals("请输入正确手机号！", app.toast());
		app.type(R.id.register_et_mobile, "13911112222").tap(R.id.register_tv_next_nor).on(AcRegisterSmsCode.class);
		app.until("sms code", () -> app.server.smsCode("13911112222") != null);
		// Chooses a code sure to differ from the issued one: 000000, unless that is the real code,
		// then 111111.
		String wrong = app.server.smsCode("13911112222").equals("000000") ? "111111" : "000000";
		// A wrong code still reaches the password page; only the register request is refused.
		app.type(R.id.register_et_smscode, wrong).tap(R.id.register_tv_next_nor).on(AcRegisterPassword.class);
		// A 3-character password is stopped before any register request.
		app.type(R.id.register_edt_password, "abc").tap(R.id.register_tv_finish);
		assertEquals("密码至少为6位", app.toast());
		assertEquals(0, posts("POST /users/register.json"));
		app.type(R.id.register_edt_password, "abcdef").tap(R.id.register_tv_finish);
		app.toast("验证码错误");
		// The refused registration leaves no user with this mobile.
		assertNull(app.server.store.first("users", "mobile", "13911112222"));
		assertTrue(app.top() instanceof AcRegisterPassword);
	}

	@Test
	public void passwordResetChecksItsInputAndRefusesAWrongSmsCode() {
		app.user(1, "13900000001", "beautician");
		app.launch().waitFor("登录").tap("登录").on(AcLogin.class);
		app.tap("忘记密码").on(AcFindPassword.class);
		app.tap(R.id.findpassword_submit);
		assertEquals("请输入手机号", app.toast());
		app.type(R.id.findpwd_edt_find_tel, "13900000001").tap(R.id.findpassword_submit);
		assertEquals("请输入验证码", app.toast());
		app.type(R.id.findpwd_edt_authcode, "000000").type(R.id.findpwd_edt_newpwd, "12345").tap(R.id.findpassword_submit);
		assertEquals("密码至少为6位", app.toast());
		assertEquals(0, posts("POST /users/password.json"));
		app.type(R.id.findpwd_edt_newpwd, "654321").tap(R.id.findpassword_submit);
		app.toast("验证码错误");
		// The refused reset keeps the seeded password.
		assertEquals("123456", app.server.store.first("users", "mobile", "13900000001").get("password"));
	}

	@Test
	public void experienceLoginNeedsTheSmsCode() {
		app.launch().waitFor("体验").tap("体验").on(AcExperienceLogin.class);
		app.type(R.id.experience_et_mobile, "13922223333").tap(R.id.experience_tv_submit_nor);
		assertEquals("请输入验证码", app.toast());
		app.type(R.id.experience_et_smscode, "000000").tap(R.id.experience_tv_submit_nor);
		app.toast("验证码错误");
		assertTrue(app.top() instanceof AcExperienceLogin);
	}

	@Test
	public void aRoleNotHeldCannotBeChosen() {
		app.asEmployee("manager", "cashier");
		app.waitFor("店长首页").tap("我").tap("切换角色").on(AcCommonSingleSel.class);
		// The role list still offers 美容师, but choosing it raises an alert and keeps the manager's
		// role code 1.
		app.tap("美容师").on(AcMainTab.class);
		assertEquals("温馨提示|需要院长给您设置美容师角色后才能切换", app.alert());
		assertEquals(1, Local.getChageRole());
	}

	@Test
	public void payNeedsAShopCountAndFiveShopsOrMoreCostTwentyPercentLess() {
		Map<String, Object> boss = app.user(2, "13900000002");
		app.login("13900000002", "123456").on(AcPay.class);
		// An empty shop count blocks the payment before any payments request.
		app.type(R.id.pay_buy_shops_edit_text, "").tap(R.id.pay_wxpay_linear_layout);
		assertEquals("请输入购买的门店数!", app.toast());
		assertEquals(0, posts("POST /pay/payments"));
		// Five shops total 7920.00, the 20 percent discount off 9900.00.
		app.type(R.id.pay_buy_shops_edit_text, "5").waitFor("总金额:7920.00元");
		// Paying by the plugin creates a payment_type 3 record that stays unpaid after the cancel
		// message.
		app.tap(R.id.pay_plugin_linear_layout).waitFor("用户取消了支付");
		Map<String, Object> pay = app.server.store.all("payments").get(0);
		assertEquals("7920.00", pay.get("money").toString());
		assertEquals(3, ((Number) pay.get("payment_type")).intValue());
		assertEquals(false, pay.get("payed"));
		app.tap("确定");
		assertEquals(false, boss.get("payed"));
		assertFalse(Local.getUser().isPayed());
		assertTrue(app.top() instanceof AcPay);
	}
}
