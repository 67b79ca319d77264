/*
 * Entry screen: on first creation it goes full screen and configures the analytics SDK, then after
 * a delay it opens AcSplash and finishes itself.
 */
package com.raltavan.raltavan.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;

import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Config;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class AcWelcome extends BaseAc {

	@Override
	protected void initViews(Bundle savedInstanceState) {

		// The fullscreen flags are set only on a fresh start, not when the activity is recreated
		// from saved state.
		if (savedInstanceState == null) {
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.n_ac_welcome);
		
		AnalyticsConfig.setAppkey("YOUR_UMENG_APPKEY");
		// Crash catching and debug logging both follow Config.isDebug.
		MobclickAgent.setCatchUncaughtExceptions(Config.isDebug);
		MobclickAgent.setDebugMode(Config.isDebug);
		MobclickAgent.openActivityDurationTrack(false);
		MobclickAgent.updateOnlineConfig(this);
		
		boolean hasGuide = Local.hasGuide();

		// When Local.hasGuide() is true the wait is Config.DELAY_WELCOME; otherwise it is 1000 ms.
		long delay = hasGuide ? Config.DELAY_WELCOME : 1000;

		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = new Intent(AcWelcome.this, AcSplash.class);
				startActivity(intent);
				UIUtils.anim2Left(AcWelcome.this);
				// Finishing removes this screen from the back stack, so Back from AcSplash does
				// not return here.
				finish();
			}
		}, delay);

	}

}
