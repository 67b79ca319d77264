/*
 * Checks the rules of the nursing-log and visit forms: text is required, a customer is required,
 * and at most nine album photos can be attached. It also checks the drift reminder the server
 * works out from a customer's last trade. A shared helper runs the two required-field checks on
 * either form, and verifies that neither form's POST shows in the request log. The drift test
 * moves the last trade across the thirty-day line and then switches its setting off in the store.
 */
package com.raltavan.raltavan.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.Device;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.activity.notification.AcNotificationList;
import com.raltavan.raltavan.activity.record.AcNurseLogForm;
import com.raltavan.raltavan.activity.visit.AcVisitForm;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

/** The checks the nursing-log and visit forms make, the nine-photo cap, and the drift reminder the server works out. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationVisitRulesTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Saves the form empty for a given customer, then with no customer: each shows its message and nothing is posted. */
	private void refusesEmptyTextAndNoCustomer(Class<? extends android.app.Activity> form, Bundle customer, String emptyMessage) {
		app.asEmployee("beautician");
		app.open(form, new Intent().putExtras(customer)).tap("保存");
		// alert gives the dialog's title and message joined by a bar.
		assertEquals("温馨提示|" + emptyMessage, app.alert());
		// Saving with no customer opens the customer picker, and the alert appears there; until
		// polls because it shows after the switch.
		app.open(form, new Intent()).tap("保存").on(AcSelCustomer.class);
		app.until("the alert", () -> "温馨提示|请选择顾客".equals(app.alert()));
		assertFalse(app.server.log.contains("POST /records.json") || app.server.log.contains("POST /visits.json"));
	}

	@Test
	public void nursingLogFormRefusesAnEmptyLogAndNoCustomer() {
		Bundle b = new Bundle();
		// The store hands customer ids back as Integer, so the cast can feed putInt directly.
		b.putInt("customerId", (Integer) app.customer("王芳").get("id"));
		refusesEmptyTextAndNoCustomer(AcNurseLogForm.class, b, "请填写护理日志信息");
	}

	@Test
	public void visitFormRefusesAnEmptyVisitAndNoCustomer() {
		Bundle b = new Bundle();
		b.putInt("id", (Integer) app.customer("王芳").get("id"));
		refusesEmptyTextAndNoCustomer(AcVisitForm.class, b, "请填写回访内容");
	}

	@Test
	public void aNursingLogTakesNineAlbumPhotosAtMost() throws Exception {
		File[] photos = new File[10];
		// Ten photos, one more than the cap, so the last selection must be refused.
		for (int i = 0; i < 10; i++) {
			photos[i] = Device.photo(i + ".jpg");
		}
		Device.album(photos);
		Object c = app.customer("王芳").get("id");
		app.asEmployee("beautician");
		app.open(AcNurseLogForm.class, new Intent().putExtra("customerId", ((Number) c).intValue()).putExtra("customerName", "王芳"));
		GridView form = app.view(R.id.record_form_gv_image);
		// On an empty form the only grid child is the add tile; button1 opens the album.
		app.tap(form.getChildAt(0)).tap(R.id.button1).tap("相机胶卷");
		GridView album = app.view(R.id.record_gv_child_image);
		// Clicks every album thumbnail; the tenth one raises the 最多选择9张图片 toast instead of being
		// selected.
		for (int i = 0; i < album.getChildCount(); i++) {
			album.getChildAt(i).findViewById(R.id.image).performClick();
		}
		assertTrue(ShadowToast.showedToast("最多选择9张图片"));
		// The 完成 button label carries the selected count, 9.
		app.tap("完成(9)").on(AcNurseLogForm.class);
		// Ten grid items means nine photos plus the add tile; after settling, that tenth tile is
		// hidden once the cap is reached.
		assertEquals(10, form.getAdapter().getCount());
		app.settle();
		assertFalse(form.getChildAt(9).findViewById(R.id.item_grida_image).isShown());
		app.type(R.id.record_form_et_content, "九张照片").tap("保存");
		// All nine photos are uploaded as attachments of the saved record.
		assertEquals(9, ((List<?>) app.server.store.all("records").get(0).get("record_attachments")).size());
	}

	@Test
	public void aDriftReminderComesThirtyDaysAfterTheLastTradeWhileItsSettingIsOn() {
		Object me = app.asEmployee("beautician").get("id");
		LocalDate today = LocalDate.now();
		// Thirty days since the last trade gives the reminder; twenty-nine days, on the next line,
		// does not.
		app.customer("王五", "owner_id", me, "last_trade_time", today.minusDays(30) + " 10:00:00");
		app.customer("赵六", "owner_id", me, "last_trade_time", today.minusDays(29) + " 10:00:00");
		app.open(AcNotificationList.class, new Intent()).waitFor("王五 30天未到店");
		assertFalse(app.shows("赵六"));
		// Turning alienate_notification off in the store makes the reopened list drop the
		// reminder.
		app.server.store.first("settings", "user_id", me).put("alienate_notification", 0);
		app.open(AcNotificationList.class, new Intent());
		assertFalse(app.shows("王五"));
	}
}
