/*
 * Checks the refusals of the user-centre forms and the profile-completion figure. Each test starts
 * a fresh AppDriver and stops it afterwards. A refusal is confirmed by the toast shown, by the
 * form staying on top, and by no change to the server's records or to the intents leaving the app.
 */
package com.raltavan.raltavan.usercenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.usercenter.AcAdvice;
import com.raltavan.raltavan.activity.usercenter.AcUpdatePassword;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Map;

/** The checks the user centre's forms make, and the server's refusals and figures behind them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class UserCentreRulesTest {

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
	 * Fills the three password fields, taps 保存 and expects the given toast; the form stays open
	 * between calls.
	 */
	private void password(String old, String pass, String confirm, String says) {
		app.type(R.id.update_pass_old, old).type(R.id.update_pass_new, pass).type(R.id.update_pass_confirm, confirm).tap("保存");
		app.toast(says);
	}

	@Test
	public void changePasswordRefusesBadInput() {
		Map<String, Object> boss = app.asBoss();
		app.tap("我").tap("修改密码").on(AcUpdatePassword.class);
		// Each case breaks one rule: empty old password, empty new one, five characters (under the
		// six-character minimum), a confirmation that differs, and finally an old password other
		// than the stored 123456.
		password("", "654321", "654321", "请输入原密码");
		password("123456", "", "", "请输入新密码");
		password("123456", "65432", "65432", "密码至少为6位");
		password("123456", "654321", "654320", "两次输入的新密码不一致");
		password("111111", "654321", "654321", "原密码错误");
		assertTrue(app.top() instanceof AcUpdatePassword);
		// After all five refusals the stored password must still be the original.
		assertEquals("123456", boss.get("password"));
	}

	@Test
	public void emptyFeedbackIsNotSent() {
		app.asEmployee("beautician");
		app.tap("我").tap("意见反馈").on(AcAdvice.class);
		app.tap("保存");
		app.toast("请输入您的意见");
		assertTrue(app.top() instanceof AcAdvice);
		// find with an always-true test returns every stored feedback, and there must be none.
		assertTrue(app.server.store.find("feedbacks", f -> true).isEmpty());
	}

	@Test
	public void noUpdateWhenTheServersVersionIsNotNewer() {
		app.asBoss();
		app.tap("我").tap("当前版本 V");
		app.toast("当前版本已是最新");
		// No dialog should open, which the absence of 取消 shows.
		assertFalse(app.shows("取消"));
		// Nothing may have been sent outside the app.
		assertTrue(app.outside.isEmpty());
	}

	@Test
	public void profileCompletionCountsFilledFields() {
		Map<String, Object> boss = app.user(2, "13900000002");
		app.server.markPaid(((Number) boss.get("id")).intValue());
		// The three fields are set directly on the stored user before login, so the completion
		// figure must include them.
		boss.put("qq", "10001");
		boss.put("wechat", "wx");
		boss.put("job_title", "院长");
		app.login("13900000002", "123456").on(AcMainTab.class);
		// 5 × 100 / 11 = 45.45, so the label is expected to read 45%.
		app.tap("我");
		// name, mobile, QQ, WeChat, title: 5 of 11
		app.waitFor("资料完成45%");
	}
}
