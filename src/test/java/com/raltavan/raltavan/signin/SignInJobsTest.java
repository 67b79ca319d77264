/*
 * Drives the whole app under Robolectric through AppDriver for each sign-in job: role home tabs,
 * role switching, the double back press, manual then automatic login, registration, password
 * reset, experience accounts, logout, push binding and push messages, and buying the edition. Each
 * test builds a fresh driver in setUp and stops it in tearDown. Results are checked in three
 * places: the screen and its toasts, the session kept in Local, and the server's request log and
 * record store reached through app.server.
 */
package com.raltavan.raltavan.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.igexin.sdk.PushManager;
import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.activity.AcExperienceLogin;
import com.raltavan.raltavan.activity.AcFindPassword;
import com.raltavan.raltavan.activity.AcLogin;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.AcSplash;
import com.raltavan.raltavan.activity.common.AcCommonSingleSel;
import com.raltavan.raltavan.activity.pay.AcPay;
import com.raltavan.raltavan.activity.register.AcRegisterMobile;
import com.raltavan.raltavan.activity.register.AcRegisterPassword;
import com.raltavan.raltavan.activity.register.AcRegisterSmsCode;
import com.raltavan.raltavan.activity.user.AcExperienceSelector;
import com.raltavan.raltavan.base.BaseApp;
import com.raltavan.raltavan.fragment.BossApplicationFragment;
import com.raltavan.raltavan.fragment.BossUserCenterFragment;
import com.raltavan.raltavan.fragment.CashierApplicationFragment;
import com.raltavan.raltavan.fragment.CashierMainCustomerFragment;
import com.raltavan.raltavan.fragment.EmployeeUserCenterFragment;
import com.raltavan.raltavan.fragment.FeedListFragment;
import com.raltavan.raltavan.receiver.MessageActivity;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Permission;
import java.util.Collections;
import java.util.Map;

/** The sign-in, role, push and pay jobs, each run from the launcher against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	/**
	 * Replaced before every test, so no screen, session or server state carries over between
	 * tests.
	 */
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		// PayTask.testPaid is static and only aPaidAnswerOnlyReloginsTheServerStillSaysUnpaid sets
		// it, so it is reset here before the driver stops; without this, later pay tests would get
		// the paid answer too.
		PayTask.testPaid = false;
		app.stop();
	}

	/**
	 * AcMainTab adds each tab's fragment under its index as a string tag ("0" to "3"); a tab never
	 * opened has no fragment and this throws, which is why the tests tap a tab before asking for
	 * its class.
	 */
	private Class<?> tabFragment(int idx) {
		return app.on(AcMainTab.class).getSupportFragmentManager().findFragmentByTag(String.valueOf(idx)).getClass();
	}

	/**
	 * Returns the first user record with that mobile, or null when none exists.
	 */
	private Map<String, Object> stored(String mobile) {
		return app.server.store.first("users", "mobile", mobile);
	}

	@Test
	public void landOnTheRolesHomeTabs() {
		app.asBoss();
		app.waitFor("院长首页");
		assertTrue(app.shows("工作") && app.shows("档案") && app.shows("应用"));
		app.tap("应用").tap("我");
		assertEquals(FeedListFragment.class, tabFragment(0));
		assertEquals(BossApplicationFragment.class, tabFragment(2));
		assertEquals(BossUserCenterFragment.class, tabFragment(3));
	}

	@Test
	public void cashierLandsOnTheFrontDeskTabs() {
		// The account holds both cashier and beautician, and the front-desk home is the one shown,
		// so the cashier role is taken first.
		app.asEmployee("cashier", "beautician");
		app.waitFor("前台首页");
		assertTrue(app.shows("首页") && app.shows("预约"));
		app.tap("应用");
		assertEquals(CashierMainCustomerFragment.class, tabFragment(0));
		assertEquals(CashierApplicationFragment.class, tabFragment(2));
		// Role code 2 goes with the front-desk home here and after the switch below;
		// SignInRulesTest shows code 1 for the manager.
		assertEquals(2, Local.getChageRole());
	}

	@Test
	public void switchBetweenMyRoles() {
		app.asEmployee("manager", "cashier");
		app.waitFor("店长首页").tap("我").tap("切换角色");
		app.on(AcCommonSingleSel.class);
		app.tap("前台").tap("确定");
		app.waitFor("前台首页");
		assertEquals(2, Local.getChageRole());
		app.tap("我");
		assertEquals(EmployeeUserCenterFragment.class, tabFragment(3));
	}

	@Test
	public void switchTheExperienceRole() {
		experience("美容师");
		// The boss account the switch signs into is marked paid first; an unpaid boss login lands
		// on AcPay instead, as buyTheEdition shows.
		app.server.markPaid(((Number) stored("18800000002").get("id")).intValue());
		app.tap("我").tap(R.id.experienceChange).on(AcCommonSingleSel.class);
		app.tap("院长");
		app.waitFor("院长首页");
		assertTrue(app.server.log.contains("GET /users/experience.json"));
		// User type 2 is the boss type, the same value app.user(2, ...) gives the pay tests'
		// bosses, and the switch resets the role code to 0.
		assertEquals(2, Local.getUser().getUserType().intValue());
		assertEquals(0, Local.getChageRole());
	}

	@Test
	public void leaveTheAppWithBackPressedTwice() {
		app.asEmployee("beautician");
		AcMainTab tab = app.on(AcMainTab.class);
		// The same key event is sent twice: the first press only shows the toast and keeps the
		// activity open.
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", app.toast());
		assertFalse(tab.isFinishing());
		// The second press ends in System.exit(0), so a SecurityManager that throws on checkExit
		// stops the JVM from quitting and carries the status in its message; the empty
		// checkPermission lets every other call through, including the restore in finally.
		SecurityManager sm = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			tab.onKeyDown(KeyEvent.KEYCODE_BACK, back);
			// Reached only when the second press made no exit call.
			throw new AssertionError("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			System.setSecurityManager(sm);
		}
		// Finishing and killing the process happen before the exit call, so both are already
		// recorded once the exception is caught.
		assertTrue(tab.isFinishing());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void logInByHandThenAutomaticallyOnTheNextStart() {
		Map<String, Object> e = app.asEmployee("beautician");
		assertTrue(app.server.log.contains("POST /users/login.json"));
		assertEquals(((Number) e.get("id")).intValue(), Local.getUid());
		((BaseApp) app.top().getApplication()).finishAllActivity();
		app.server.log.clear();
		app.launch().on(AcMainTab.class);
		// The restart reaches AcMainTab without a login request because the session kept in Local
		// is reused.
		assertFalse(app.server.log.contains("POST /users/login.json"));
		app.waitFor("美容师首页");
		// Exactly one fetch of the user record on restart; for an id of 5 the entry is "GET
		// /users/5.json".
		assertEquals(1, Collections.frequency(app.server.log, "GET /users/" + e.get("id") + ".json"));
	}

	@Test
	public void register() {
		app.launch().waitFor("注册").tap("注册").on(AcRegisterMobile.class);
		app.type(R.id.register_et_mobile, "13911112222").tap(R.id.register_tv_next_nor).on(AcRegisterSmsCode.class);
		app.toast("请求成功，请注意查收短信！");
		// The code typed is the one the server issued for this mobile, read only after the SMS
		// toast has appeared.
		app.type(R.id.register_et_smscode, app.server.smsCode("13911112222")).tap(R.id.register_tv_next_nor).on(AcRegisterPassword.class);
		app.type(R.id.register_edt_password, "abcdef").tap(R.id.register_tv_finish).on(AcMainTab.class);
		Map<String, Object> u = stored("13911112222");
		// A newly registered account is user type 1, and it lands on the beautician home below.
		assertEquals(1, ((Number) u.get("user_type")).intValue());
		assertEquals("abcdef", u.get("password"));
		assertEquals(((Number) u.get("id")).intValue(), Local.getUid());
		app.waitFor("美容师首页");
	}

	@Test
	public void resetAForgottenPassword() {
		// Seeds a type-1 beautician account; its password is 123456, as SignInRulesTest checks
		// after a failed reset.
		app.user(1, "13900000001", "beautician");
		app.launch().waitFor("登录").tap("登录").on(AcLogin.class);
		app.tap("忘记密码").on(AcFindPassword.class);
		app.type(R.id.findpwd_edt_find_tel, "13900000001").tap(R.id.findpwd_tv_pwdcode);
		app.toast("请求成功，请注意查收短信！");
		app.type(R.id.findpwd_edt_authcode, app.server.smsCode("13900000001")).type(R.id.findpwd_edt_newpwd, "654321");
		app.tap(R.id.findpassword_submit).on(AcLogin.class);
		assertTrue(app.toast().startsWith("密码已经重置"));
		assertEquals("654321", stored("13900000001").get("password"));
		app.type(R.id.login_et_mobile, "13900000001").type(R.id.login_et_password, "654321").tap(R.id.btn_action);
		app.waitFor("美容师首页");
	}

	/**
	 * Whatever mobile is typed, the login lands on a preset account:
	 * tryTheAppWithAnExperienceAccount finds the uid of 18800000001 after choosing 美容师.
	 */
	private void experience(String role) {
		app.launch().waitFor("体验").tap("体验").on(AcExperienceLogin.class);
		app.type(R.id.experience_et_mobile, "13922223333").tap(R.id.experience_tv_smscode_nor);
		app.toast("请求成功，请注意查收短信！");
		app.type(R.id.experience_et_smscode, app.server.smsCode("13922223333")).tap(R.id.experience_tv_submit_nor);
		app.on(AcExperienceSelector.class);
		app.tap(role).on(AcMainTab.class);
	}

	@Test
	public void tryTheAppWithAnExperienceAccount() {
		experience("美容师");
		app.waitFor("美容师首页");
		assertTrue(Local.getUser().isExperience());
		assertEquals(stored("18800000001").get("id"), Local.getUid());
		assertTrue(app.server.log.contains("POST /users/experience_login.json"));
		app.tap("我");
		assertTrue(app.view(R.id.lin_experience).isShown());
	}

	@Test
	public void logOut() throws Exception {
		app.asEmployee("beautician");
		int uid = Local.getUid();
		String token = Local.getToken();
		app.tap("我");
		// The 我 tab is tag "3"; selecting the last row of its list brings 注销登录 into the laid-out
		// rows, and settle lets that finish before the tap.
		ListView list = app.on(AcMainTab.class).getSupportFragmentManager().findFragmentByTag("3").getView().findViewById(R.id.group_list);
		list.setSelection(list.getCount() - 1);
		app.settle().tap("注销登录").on(AcSplash.class);
		// The logout request is sent after the splash screen opens, so the log is polled.
		app.until("logout", () -> app.server.log.contains("GET /users/logout.json"));
		assertEquals(0, Local.getUid());
		// Calls the server directly with the old uid and token; 401 shows the server dropped the
		// token, not only the local session.
		HttpURLConnection c = (HttpURLConnection) new URL(app.server.base() + "/users/" + uid + ".json?login_user_id=" + uid
				+ "&login_token=" + token).openConnection();
		assertEquals(401, c.getResponseCode());
	}

	@Test
	public void registerTheDeviceForPush() {
		Map<String, Object> e = app.asEmployee("beautician");
		// Polls until the push client id equals the getui_client_id on the user's server record,
		// which the bind request puts there.
		app.until("bind_getui", () -> PushManager.getInstance().clientId.equals(e.get("getui_client_id")));
		assertTrue(app.server.log.contains("POST /users/bind_getui.json"));
	}

	/**
	 * Makes the activity manager report AcMainTab as the top and base of the only running task,
	 * then broadcasts the push SDK action to this package with action 10001 and the JSON as
	 * payload bytes; the message screen must open.
	 */
	private void push(String json) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), AcMainTab.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(PushManager.ACTION).setPackage(RuntimeEnvironment.getApplication().getPackageName())
				.putExtra("action", 10001).putExtra("payload", json.getBytes()));
		app.settle().on(MessageActivity.class);
	}

	@Test
	public void approveABindRequestFromAPush() {
		app.asBoss();
		// A roleless type-1 user marked unchecked; its id becomes the push's sourceId, and
		// approving the subtype-101 message sets checked to true on the same record.
		Map<String, Object> e = app.user(1, "13900000005");
		e.put("checked", false);
		push("{\"messageType\":1,\"messageSubType\":101,\"title\":\"绑定申请\",\"content\":\"员工00005申请绑定\",\"sourceId\":" + e.get("id") + "}");
		app.waitFor("员工00005申请绑定是否同意？");
		app.tap(R.id.message_ok_text_view).on(AcMainTab.class);
		assertEquals("用户绑定成功", app.toast());
		assertEquals(true, e.get("checked"));
	}

	@Test
	public void forcedLogoutAndReloginAfterARoleChange() {
		app.asEmployee("beautician");
		// Subtype 103 makes the OK button refetch the user; subtype 102 afterwards ends in a
		// forced logout to AcSplash.
		push("{\"messageType\":1,\"messageSubType\":103,\"title\":\"角色变更\",\"content\":\"您的角色已变更\"}");
		app.tap(R.id.message_ok_text_view).on(AcMainTab.class);
		assertTrue(app.server.log.contains("GET /users/" + Local.getUid() + ".json"));
		push("{\"messageType\":1,\"messageSubType\":102,\"title\":\"解除绑定\",\"content\":\"您已被解除绑定\"}");
		app.waitFor("您已被解除绑定").tap(R.id.message_ok_text_view).on(AcSplash.class);
		app.until("logout", () -> app.server.log.contains("GET /users/logout.json"));
		assertEquals(0, Local.getUid());
	}

	@Test
	public void buyTheEdition() {
		Map<String, Object> boss = app.user(2, "13900000002");
		// An unpaid boss is sent to AcPay right after login.
		app.login("13900000002", "123456").on(AcPay.class);
		app.tap(R.id.pay_plan2_radio_button).type(R.id.pay_buy_shops_edit_text, "2");
		// Plan 2 with 2 shops totals 9600.00, and the payment record carries that same amount.
		app.waitFor("总金额:9600.00元");
		app.tap(R.id.pay_alipay_linear_layout);
		app.until("payment", () -> !app.server.store.all("payments").isEmpty());
		Map<String, Object> pay = app.server.store.all("payments").get(0);
		assertEquals("9600.00", pay.get("money").toString());
		assertEquals(boss.get("id"), pay.get("user_id"));
		// With the default pay answer the toast ends in 6001, the boss stays unpaid and AcPay
		// stays on top.
		app.until("toast", () -> String.valueOf(app.toast()).endsWith("6001"));
		assertEquals(false, boss.get("payed"));
		assertTrue(app.top() instanceof AcPay);
	}

	@Test
	public void aPaidAnswerOnlyReloginsTheServerStillSaysUnpaid() {
		Map<String, Object> boss = app.user(2, "13900000002");
		app.login("13900000002", "123456").on(AcPay.class);
		// Forces the pay SDK to answer paid; the app then refetches the user, but the server
		// record is still unpaid.
		PayTask.testPaid = true;
		app.type(R.id.pay_buy_shops_edit_text, "1").tap(R.id.pay_alipay_linear_layout);
		app.until("paid toast", () -> String.valueOf(app.toast()).startsWith("支付成功")).on(AcPay.class);
		assertTrue(app.server.log.contains("GET /users/" + boss.get("id") + ".json"));
		assertEquals(false, boss.get("payed"));
	}
}
