/*
 * Signs up, logs in and logs out through RegisterDao and LoginDao against app.server, and checks
 * each result together with its status code and message. The static run helper, shared with
 * ServerRulesTest, puts the DAO calls into an AQCallback's doAction and starts them with AQuery.
 * It then pumps the main looper until the callback has filled in a status or ten seconds pass.
 * Each run leaves its status in the static said field, so said holds only the outcome of the most
 * recent run and is read straight after it.
 */
package com.raltavan.raltavan.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.base.AQCallback;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.util.Local;
import com.raltavan.stub.Users;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Signing in against the stand-in server in-process, through the app's own DAOs inside an AQCallback. */
@RunWith(RobolectricTestRunner.class)
public class ServerSignInTest {

	/**
	 * The mobile that the sign-up tests register.
	 */
	private static final String M = "13911112222";
	/** Code and error of the last run, e.g. "422 验证码错误". */
	static String said;
	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Runs the DAO calls as doAction of an AQCallback (on a worker thread, as a screen's Action does) and returns their result. */
	@SuppressWarnings("unchecked")
	static <T> T run(final Callable<T> calls) throws Exception {
		// got[0] holds the result and got[1] the status text. got[1] stays null until callback
		// runs.
		final Object[] got = new Object[2];
		AQCallback cb = new AQCallback() {
			@Override
			protected Object doAction() {
				try {
					return calls.call();
				} catch (Exception e) {
					// doAction cannot throw checked exceptions, so they are wrapped.
					throw new RuntimeException(e);
				}
			}

			@Override
			public void callback(String url, Object object, AjaxStatus status) {
				got[0] = object;
				got[1] = status.getCode() + " " + status.getError();
			}
		};
		new AQuery(RuntimeEnvironment.getApplication()).ajax(cb.type(Object.class));
		// Idling the main looper delivers the callback, and the sleep gives the worker thread time
		// to finish. If ten seconds pass first, said and the result both come back null.
		for (long end = System.currentTimeMillis() + 10000; got[1] == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		said = (String) got[1];
		return (T) got[0];
	}

	@Test
	public void registerWithTheSmsCodeThenLogIn() throws Exception {
		run(() -> RegisterDao.getInstance().GetSmsCode(M));
		// smsCode reads the code the server issued for M. User type 2 is checked again after
		// login.
		run(() -> RegisterDao.getInstance().regiest(M, "abcdef", app.server.smsCode(M), 2, ""));
		assertTrue(said, said.startsWith("200"));
		UserDetail u = run(() -> LoginDao.getInstance().Login(M, "abcdef"));
		assertEquals(Integer.valueOf(2), u.getUserType());
		assertFalse(u.isPayed());
		assertNotNull(u.getToken());
	}

	@Test
	public void aWrongCodeAndAnUnknownMobileFailWith422AndTheirMessages() throws Exception {
		run(() -> RegisterDao.getInstance().GetSmsCode(M));
		// Picks whichever of two fixed codes differs from the issued one, so the code sent is
		// always wrong.
		String wrong = app.server.smsCode(M).equals("000000") ? "111111" : "000000";
		assertNull(run(() -> RegisterDao.getInstance().regiest(M, "abcdef", wrong, 2, "")));
		assertEquals("422 验证码错误", said);
		assertNull(run(() -> LoginDao.getInstance().Login("13900000009", "123456")));
		assertEquals("422 用户不存在", said);
	}

	@Test
	public void aCallWithARevokedTokenGets401() throws Exception {
		UserDetail u = run(() -> LoginDao.getInstance().Login(Users.DEMO_EMPLOYEE_MOBILE, Users.DEMO_PASSWORD));
		// Storing the login's id and token is what autoLogin signs in with.
		Local.updateUser(u.getId(), u.getToken());
		assertEquals(u.getId(), run(() -> LoginDao.getInstance().autoLogin()).getId());
		run(() -> {
			LoginDao.getInstance().logout(u.getId(), u.getToken());
			return null;
		});
		// After logout the stored token no longer works, so autoLogin returns null with a 401.
		assertNull(run(() -> LoginDao.getInstance().autoLogin()));
		assertTrue(said, said.startsWith("401 "));
	}
}
