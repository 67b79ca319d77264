/*
 * Launches the app through its driver and checks that it lands on the splash screen with the 登录,
 * 注册 and 体验 texts, that the launch requested the update file, and that the splash runs under the
 * app's own application class; a new driver is made before the test and stopped after it.
 */
package com.raltavan.raltavan.activity;

import static org.junit.Assert.assertTrue;

import com.raltavan.raltavan.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The start: the manifest's launcher, past the welcome delay and the update check, lands on the splash. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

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
	public void launcherReachesSplashWithItsThreeButtons() {
		app.launch();
		AcSplash splash = app.on(AcSplash.class);
		app.waitFor("登录");
		assertTrue(app.shows("注册") && app.shows("体验"));
		// The launch must have requested the update file from the server on its way to the splash.
		assertTrue(app.server.log.contains("GET /update.json"));
		assertTrue(splash.getApplication() instanceof com.ty.raltavan.MyApplication);
	}
}
