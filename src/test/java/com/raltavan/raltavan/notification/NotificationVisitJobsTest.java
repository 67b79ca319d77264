/*
 * Runs the notification, message, settings, nursing-log and return-visit screens end to end, each
 * test on a new AppDriver. Customers, orders, records and visits are seeded in the stub server's
 * store, often relative to today, so that the server works out the reminders itself. Screens are
 * reached by tapping or by opening an activity directly with the extras it reads. Each test then
 * checks toasts, screen text, stored records, and the intents the app sent outside itself.
 */
package com.raltavan.raltavan.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.Device;
import com.raltavan.raltavan.activity.customer.AcCustomerDetail;
import com.raltavan.raltavan.activity.message.AcMessage;
import com.raltavan.raltavan.activity.message.AcMessageList;
import com.raltavan.raltavan.activity.notification.AcNotificationList;
import com.raltavan.raltavan.activity.notification.AcNotificationSetting;
import com.raltavan.raltavan.activity.record.AcCustomerLog;
import com.raltavan.raltavan.activity.record.AcImageShower;
import com.raltavan.raltavan.activity.record.AcNurseLogForm;
import com.raltavan.raltavan.activity.usercenter.AcAdvice;
import com.raltavan.raltavan.activity.usercenter.AcSetting;
import com.raltavan.raltavan.activity.visit.AcCustomerVisitList;
import com.raltavan.raltavan.activity.visit.AcVisitForm;
import com.raltavan.raltavan.util.Local;
import com.raltavan.stub.Store;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** Notifications, messages, settings, nursing logs and visits: one run per job, from the start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationVisitJobsTest {

	private AppDriver app;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	private AppDriver tapAddPicture() {
		// The last child of the picture grid is the add tile; the driver is returned so the menu
		// tap can be chained.
		GridView grid = app.view(R.id.record_form_gv_image);
		return app.tap(grid.getChildAt(grid.getChildCount() - 1));
	}

	@Test
	public void notificationListDeleteOneAndOpenTheVisitForm() {
		Object me = app.asEmployee("beautician").get("id");
		LocalDate today = LocalDate.now();
		// A birthday two days ahead, moved to a past year, gives the 生日提醒 row.
		Object li = app.customer("李四", "owner_id", me, "birthday", today.plusDays(2).withYear(1990).toString()).get("id");
		// A last trade forty days ago gives the drift row 王五 40天未到店.
		app.customer("王五", "owner_id", me, "last_trade_time", today.minusDays(40) + " 10:00:00");
		// An appointment tomorrow for this user gives the 预约提醒 row.
		app.server.store.add("orders", Store.rec("user_id", me, "customer_id", li, "start_time", today.plusDays(1) + " 10:00:00"));
		app.open(AcNotificationList.class, new Intent()).waitFor("生日提醒");
		assertTrue(app.shows("预约提醒") && app.shows("王五 40天未到店"));
		// Presses the row's swipe-delete control, then confirms the dialog.
		app.press("预约提醒", R.id.common_swip_delete).tap(R.id.btn_ok);
		assertTrue(ShadowToast.showedToast("删除成功"));
		assertFalse(app.shows("预约提醒"));
		// The deleted reminder stays in the store marked deleted true; type id 2 is the one the
		// 预约提醒 delete changed.
		assertEquals(true, app.server.store.find("notifications", n -> Store.same(n.get("notification_type_id"), 2)).get(0).get("deleted"));
		app.tap("生日提醒").on(AcVisitForm.class);
		// Tapping the birthday reminder opens the visit form with that customer already filled in.
		assertEquals("李四", app.text(R.id.visit_form_tv_customer));
	}

	@Test
	public void reminderSettingsFromTheApplicationTab() {
		Object me = app.asEmployee("beautician").get("id");
		app.tap("应用").tap("提醒设置").on(AcNotificationSetting.class);
		// Settles so the loaded settings are shown before toggling: turning birthday off stores 0,
		// while the untouched order setting stays 1.
		app.settle().tap(R.id.notification_setting_birthday).tap("保存");
		assertTrue(ShadowToast.showedToast("保存成功"));
		Map<String, Object> set = app.server.store.first("settings", "user_id", me);
		assertEquals(0, ((Number) set.get("birthday_notification")).intValue());
		assertEquals(1, ((Number) set.get("order_notification")).intValue());
	}

	@Test
	public void pushOnClearCacheAndFeedbackFromTheReminderList() {
		Object me = app.asEmployee("beautician").get("id");
		// With the push flag stored as false, the list opens with a 未开启推送服务 row that leads to the
		// settings screen.
		Local.saveSPBoolData("if_open_tuisong", false);
		app.open(AcNotificationList.class, new Intent()).tap("未开启推送服务").on(AcSetting.class);
		app.tap(R.id.setting_img_handles);
		// Tapping the handle writes the flag back as true.
		assertTrue(Local.getSPBoolData("if_open_tuisong", false));
		app.tap("清除本地缓存");
		assertTrue(ShadowToast.showedToast("历史缓存清空完毕, 思密达~"));
		app.tap("意见反馈").on(AcAdvice.class);
		app.type(R.id.feedback_form_content, "希望能导出日志").tap("保存").on(AcSetting.class);
		assertTrue(ShadowToast.showedToast("反馈意见成功"));
		assertEquals("希望能导出日志", app.server.store.first("feedbacks", "user_id", me).get("content"));
	}

	@Test
	public void messageCentreCountsAndList() {
		Object me = app.asEmployee("beautician").get("id");
		app.customer("李四", "owner_id", me, "birthday", LocalDate.now().plusDays(1).withYear(1990).toString());
		app.open(AcMessage.class, new Intent()).waitFor("提醒信息");
		// The upcoming birthday makes the reminder group count one, while another group shows
		// zero.
		assertTrue(app.shows("共有1") && app.shows("共有0"));
		app.tap("提醒信息").on(AcMessageList.class);
		app.waitFor("共有1");
	}

	@Test
	public void writeANursingLogWithACameraAndAnAlbumPhoto() throws Exception {
		app.customer("王芳");
		Device.album(Device.photo("a.jpg"));
		app.asBoss();
		app.tap("档案").tap("王芳").on(AcCustomerDetail.class);
		app.tap(R.id.customer_detail_add_record_text_view).on(AcNurseLogForm.class);
		app.type(R.id.record_form_et_content, "面部补水护理");
		tapAddPicture().tap(R.id.button0);
		Device.camera(app);
		tapAddPicture().tap(R.id.button1).tap("相机胶卷").tap(R.id.image).tap("完成").on(AcNurseLogForm.class);
		app.tap("保存").on(AcCustomerDetail.class);
		assertTrue(ShadowToast.showedToast("添加护理日志成功"));
		Map<String, Object> r = app.server.store.all("records").get(0);
		assertEquals("面部补水护理", r.get("content"));
		assertEquals(1, ((Number) r.get("customer_id")).intValue());
		// The record goes to customer 1, the only customer here, with both photos attached.
		assertEquals(2, ((List<?>) r.get("record_attachments")).size());
	}

	@Test
	public void customersNursingLogsAPhotoFullScreenAndDeletingOne() {
		Object me = app.asEmployee("beautician").get("id");
		Object c = app.customer("王芳").get("id");
		// The photo URL points at the stub server, so the list and the full-screen view can load
		// it.
		String url = app.server.base() + "/uploads/a.jpg";
		app.server.store.add("records", Store.rec("customer_id", c, "user_id", me, "content", "补水护理", "time", "2026-12-01 10:00:00",
				"record_attachments", Arrays.asList(Store.rec("small_url", url, "middle_url", url))));
		app.open(AcCustomerLog.class, new Intent().putExtra("customerId", ((Number) c).intValue())).waitFor("补水护理");
		app.tap(R.id.item_grida_image).on(AcImageShower.class);
		// The image viewer receives the record's middle_url as its single large URL.
		assertEquals(Arrays.asList(url), app.top().getIntent().getSerializableExtra("lstLargeUrl"));
		// Tapping the shown page closes the viewer and returns to the log list.
		app.tap(((ViewGroup) app.view(R.id.image_shower_pager)).getChildAt(0)).on(AcCustomerLog.class);
		app.press("补水护理", R.id.common_swip_delete).tap(R.id.btn_ok);
		assertTrue(ShadowToast.showedToast("删除护理日志成功"));
		assertFalse(app.shows("补水护理"));
		assertTrue(app.server.store.all("records").isEmpty());
	}

	@Test
	public void recordAReturnVisitWithAnSmsTemplate() {
		app.customer("王芳");
		app.asBoss();
		app.tap("档案").tap("王芳").on(AcCustomerDetail.class);
		app.tap(R.id.customer_detail_add_visit_text_view).on(AcVisitForm.class);
		// The template button shows the shop's template count; picking 好久不见 fills its text into
		// the content field.
		app.waitFor("门店模板(2)").tap("门店模板").waitFor("好久不见").tap("好久不见");
		assertTrue(app.text(R.id.visit_form_et_content).contains("欢迎预约到店"));
		app.tap("保存").on(AcCustomerDetail.class);
		assertTrue(ShadowToast.showedToast("添加回访成功"));
		// The last intent sent outside the app is the SMS to the customer; its body must equal the
		// stored visit content.
		Intent sms = app.outside.get(app.outside.size() - 1);
		assertEquals("smsto:13811110001", sms.getDataString());
		Map<String, Object> visit = app.server.store.all("visits").get(0);
		assertEquals(sms.getStringExtra("sms_body"), visit.get("content"));
		// A visit sent as an SMS is stored with visit_type 0.
		assertEquals(0, ((Number) visit.get("visit_type")).intValue());
		assertEquals(1, ((Number) visit.get("customer_id")).intValue());
	}

	@Test
	public void aCustomersVisits() {
		Object me = app.asEmployee("beautician").get("id");
		Object c = app.customer("王芳").get("id"), other = app.customer("李四").get("id");
		app.server.store.add("visits", Store.rec("user_id", me, "customer_id", c, "visit_type", 1, "content", "问候护理效果", "time", "2026-12-01 10:00:00"));
		app.server.store.add("visits", Store.rec("user_id", me, "customer_id", other, "visit_type", 0, "content", "别人的回访", "time", "2026-12-02 10:00:00"));
		// The visit list reads the customer from the extra named id, not customerId.
		app.open(AcCustomerVisitList.class, new Intent().putExtra("id", ((Number) c).intValue())).waitFor("问候护理效果");
		// Visit type 1 is shown as 微信, and the other customer's visit is left out.
		assertTrue(app.shows("微信"));
		assertFalse(app.shows("别人的回访"));
	}
}
