/*
 * Seeds sales on the fake server through the same requests the app sends, then opens each
 * statistics screen and checks the figures it shows. sales sets the seller, customer and
 * beautician fields that post and the tests read later. drawn, scrolled, go and row turn charts,
 * long lists and table rows into '|'-joined text that can be compared. StatisticRulesTest reuses
 * these helpers and fields through an instance of this class.
 */
package com.raltavan.raltavan.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;
import android.widget.AbsListView;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.activity.AcMainTab;
import com.raltavan.raltavan.activity.analyze.AcCustomerAnalyze;
import com.raltavan.raltavan.activity.analyze.AcEmployeeAnalyze;
import com.raltavan.raltavan.activity.analyze.AcShopAnalyze;
import com.raltavan.raltavan.activity.analyze.CustomerAnalyzeDetailActivity;
import com.raltavan.raltavan.activity.analyze.EmployeeAnalyzeDetailActivity;
import com.raltavan.raltavan.activity.commission.AcEmployeeCommissionList;
import com.raltavan.raltavan.activity.statistic.AcBossStatisticList;
import com.raltavan.raltavan.activity.statistic.StatisticDetailActivity;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.Map;

/** The statistics jobs: sales made on the server first, then the figures they give on the screens. */
@RunWith(RobolectricTestRunner.class)
public class StatisticJobsTest {

	/**
	 * Set in setUp; seller, customer and beautician are set by sales and read by post and the
	 * tests.
	 */
	AppDriver app;
	Map<String, Object> seller, customer;
	int beautician;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/**
	 * Record ids arrive as any Number, so this reads them through Number.intValue().
	 */
	static int id(Map<String, Object> rec) {
		return ((Number) rec.get("id")).intValue();
	}

	/**
	 * Every seeded request is sent as the current seller, so sales must run before post is used.
	 */
	Map<String, Object> post(String path, Object... kv) throws Exception {
		return app.post(seller, path, kv);
	}

	/**
	 * Sales of today by the seller for beautician (the id given, else a new one): 10% commission tiers; a new
	 * customer 张三; a top-up of 1000 (200 of it owed); a trade of a 300 course service (handwork 20, commission 10%)
	 * and 100 of goods (commission 5%), paid 300 from the balance and 100 cash.
	 */
	void sales(Map<String, Object> by, Integer emp) throws Exception {
		seller = by;
		// With no id given, a beautician user with id 1 is created and used.
		beautician = emp != null ? emp : id(app.user(1, "13900000003", "beautician"));
		// One tier from 0 to 99999 at 10% covers every amount here, so the top-up's account
		// commission is 100.
		post("/commission_rates/batch.json", "commission_rates[0][start_money]", 0, "commission_rates[0][end_money]", 99999, "commission_rates[0][rate]", 10);
		customer = post("/customers.json", "customer[name]", "张三", "customer[gender]", 1);
		post("/accounts.json", "account[customer_id]", id(customer), "account[money]", 1000, "account[owe_money]", 200, "account[debit_type]", 0,
				"account[employee1_id]", beautician, "account[employee1_rate]", 100);
		// Item 0 is the course service and item 1 the goods, in Rails-style nested form keys.
		String a = "trade[trade_items_attributes][0]", g = "trade[trade_items_attributes][1]";
		post("/trades.json", "trade[customer_id]", id(customer), "trade[trade_type]", 0, "trade[deposit_money]", 300, "trade[charge_money]", 100,
				a + "[trade_item_type]", 2, a + "[category_id]", 1, a + "[product_name]", "面部护理", a + "[count]", 1, a + "[money]", 300,
				a + "[commission_rate]", 10, a + "[unit_handwork_money]", 20, a + "[employee1_id]", beautician, a + "[employee1_rate]", 100,
				g + "[trade_item_type]", 5, g + "[category_id]", 17, g + "[product_name]", "精华液", g + "[count]", 2, g + "[money]", 100,
				g + "[commission_rate]", 5, g + "[employee1_id]", beautician, g + "[employee1_rate]", 100);
	}

	/** The texts a custom-drawn view (chart) draws. */
	static String drawn(View v) {
		StringBuilder sb = new StringBuilder();
		// A fixed 720x400 measure and layout gives the chart a size, so it draws its texts.
		v.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 720, 400);
		// The canvas records only the text of drawText(String, float, float, Paint) calls, each
		// followed by '|'; everything else it draws is kept off the bitmap as usual.
		v.draw(new Canvas(Bitmap.createBitmap(720, 400, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				sb.append(text).append('|');
			}
		});
		return sb.toString();
	}

	/** The texts shown while the list scrolls from top to bottom. */
	String scrolled(int id) {
		// Texts near a jump point can be seen twice, and the callers only look for whether each
		// text is in the result.
		String seen = "";
		AbsListView list = app.view(id);
		// Jumps to every fourth item, settles, and appends what is on screen, so rows beyond the
		// first screen appear too.
		for (int i = 0; i < list.getCount(); i += 4) {
			list.setSelection(i);
			seen += app.settle().screenText();
		}
		return seen;
	}

	/** Opens an entry of the 应用 tab, scrolling its list down to the entry. */
	AppDriver go(String entry) {
		AbsListView list = app.tap("应用").view(R.id.group_list);
		// When the entry is off screen, the list jumps to its last item before the tap.
		if (!app.shows(entry)) {
			list.setSelection(list.getCount() - 1);
			app.settle();
		}
		return app.tap(entry);
	}

	@Test
	public void allShopsByDayAndMonth() throws Exception {
		sales(app.asBoss(), null);
		go("业绩分析").on(AcBossStatisticList.class);
		app.waitFor("1100.00");
		// Two counts of 1 for 张三; 1100 is the 1000 top-up plus 100 cash; 100 is 10% of 1000; 400
		// is the trade; 35 is 300×10% plus 100×5%.
		assertEquals("体验店|1|1|1100.00|100.00|400.00|35.00", row());
		app.tap("按月统计").waitFor("1100.00");
		// The log shows that the month view asks its own endpoint, and it gives the same figures,
		// since all sales fall in this month.
		assertTrue(app.server.log.contains("GET /statistics/shop_month_statistics.json"));
		assertEquals("体验店|1|1|1100.00|100.00|400.00|35.00", row());
	}

	String row() {
		int[] ids = {R.id.item_statistic_shop_name, R.id.item_statistic_count, R.id.item_statistic_new_count, R.id.item_statistic_account_money,
				R.id.item_statistic_account_commission, R.id.item_statistic_money, R.id.item_statistic_commission};
		StringBuilder sb = new StringBuilder();
		// Joins the seven columns of the first matching row with '|', in the order of ids.
		for (int id : ids) sb.append(sb.length() > 0 ? "|" : "").append(app.text(id));
		return sb.toString();
	}

	@Test
	public void shopDetailAndTrend() throws Exception {
		sales(app.asBoss(), null);
		go("业绩分析").on(AcBossStatisticList.class);
		app.waitFor("1100.00").tap("体验店");
		StatisticDetailActivity a = app.on(StatisticDetailActivity.class);
		// The charts fill in only once the server answers, so the test waits until the service pie
		// names 面部护理.
		app.until("charts", () -> drawn(a.findViewById(R.id.statistic_detail_money_pieview)).contains("面部护理"));
		// Out of 1100: cash 100 is 9%, no repayment, and the top-up of 1000 is 91%.
		assertEquals("开单  100.00  9%|还款  0.00  0%|充值  1000.00  91%|", drawn(a.findViewById(R.id.statistic_detail_account_money_pieview)));
		// Out of the 400 trade: service 300 is 75% and goods 100 is 25%.
		assertEquals("面部护理  300.00  75%|产品  100.00  25%|", drawn(a.findViewById(R.id.statistic_detail_money_pieview)));
		assertTrue(drawn(a.findViewById(R.id.statistic_detail_account_money_lineview)).endsWith("|1100|"));
		assertFalse("no label waits for a figure", app.shows("："));
		app.tap("按月统计");
		assertTrue(app.server.log.contains("GET /statistics/shop_months_statistics.json"));
		assertTrue(drawn(a.findViewById(R.id.statistic_detail_money_lineview)).endsWith("|400|"));
	}

	@Test
	public void shopAnalysis() throws Exception {
		sales(app.asBoss(), null);
		// Four beds and 50 square metres give the per-bed and per-area figures below.
		app.server.store.get("shops", 1).put("beds_count", 4);
		app.server.store.get("shops", 1).put("area", 50);
		go("店面分析").on(AcShopAnalyze.class);
		app.waitFor("1100.00");
		String seen = scrolled(R.id.group_list);
		// 36.36% is 400/1100, 75.00% is 300/400, 275.00 is 1100/4 and 22.00 is 1100/50.
		for (String s : new String[]{"业绩|1100.00", "耗卡|400.00", "耗卡率|36.36%", "总档案数|1", "新档案数|1", "总客数|1", "新客数|1", "老客数|0",
				"新客成交率|100.00%", "顾客回店率|0.00%", "大项目耗卡|300.00", "项目健康值|75.00%", "床位数|4", "单位床位产值|275.00", "面积|50.00", "每平米产值|22.00"}) {
			// The wrapping '|' marks stop a label from matching the tail of a longer one.
			assertTrue(s + seen, seen.contains("|" + s + "|"));
		}
	}

	@Test
	public void customerAnalysisAndDetail() throws Exception {
		sales(app.asBoss(), null);
		go("档案分析").on(AcCustomerAnalyze.class);
		app.waitFor("张三");
		// The list row reads the customer's visits, spending of 400 and top-up of 1000.
		assertTrue(app.shows("张三|到店:|1|消费:|400.00|充值:|1000.00|"));
		app.tap("张三").on(CustomerAnalyzeDetailActivity.class);
		app.waitFor("面部护理");
		assertEquals("1", app.text(R.id.statistic_customer_detail_shop_count));
		assertEquals("1000.00", app.text(R.id.statistic_customer_detail_account_money));
		assertEquals("300.00", app.text(R.id.statistic_customer_detail_service_money));
		assertEquals("100.00", app.text(R.id.statistic_customer_detail_item_money));
		assertTrue(app.shows("面部护理|数量:|1|金额:|300.00|") && app.shows("精华液|数量:|2|金额:|100.00|"));
	}

	@Test
	public void employeeAnalysisAndDetail() throws Exception {
		sales(app.asBoss(), null);
		go("员工绩效分析").on(AcEmployeeAnalyze.class);
		app.waitFor("员工0003");
		app.tap("员工0003").on(EmployeeAnalyzeDetailActivity.class);
		app.waitFor("面部护理");
		assertEmployee();
	}

	void assertEmployee() {
		int[] ids = {R.id.statistic_employee_detail_count, R.id.statistic_employee_detail_new_count, R.id.statistic_employee_detail_man_count,
				R.id.statistic_employee_detail_achievement_money, R.id.statistic_employee_detail_account_money, R.id.statistic_employee_detail_account_commission,
				R.id.statistic_employee_detail_commission, R.id.statistic_employee_detail_hand_work_money, R.id.statistic_employee_detail_service_money,
				R.id.statistic_employee_detail_item_money, R.id.statistic_employee_detail_service_commission, R.id.statistic_employee_detail_item_commission};
		// 1400 is the 1000 top-up plus the 400 trade; 100 and 35 are the account and trade
		// commissions; 30 is 300×10% and 5 is 100×5%.
		String[] want = {"1", "1", "1", "1400.00", "1000.00", "100.00", "35.00", "20.00", "300.00", "100.00", "30.00", "5.00"};
		for (int i = 0; i < ids.length; i++) assertEquals(want[i], app.text(ids[i]));
	}

	@Test
	public void myMonthAsBeautician() throws Exception {
		Map<String, Object> me = app.user(1, "13900000001", "beautician");
		// The beautician sells for herself, so no other beautician user is created and her own
		// figures are the ones shown.
		sales(me, id(me));
		app.login("13900000001", "123456").on(AcMainTab.class);
		go("本月绩效分析").on(EmployeeAnalyzeDetailActivity.class);
		app.waitFor("面部护理");
		// Her own view opens the same detail screen, under the title 绩效分析.
		assertTrue(app.screenText().startsWith("绩效分析|"));
		assertEmployee();
	}

	@Test
	public void employeeCommissionsOfMonth() throws Exception {
		sales(app.asBoss(), null);
		// The list is opened directly for the beautician, with the current date selecting the
		// month.
		app.open(AcEmployeeCommissionList.class, new Intent().putExtra("userId", beautician).putExtra("date", new Date()));
		app.waitFor("张三");
		assertTrue(app.shows("充值") && app.shows("1000.00") && app.shows("300.00") && app.shows("100.00"));
		assertTrue(app.server.log.contains("GET /commissions/month_of_employee.json"));
	}

	@Test
	public void cashierTodayFigures() throws Exception {
		Map<String, Object> me = app.user(1, "13900000001", "cashier");
		sales(me, null);
		app.login("13900000001", "123456").on(AcMainTab.class);
		// The main tab loads today's figures on its own, so the test waits for the account total
		// before reading the rest.
		app.until("today's figures", () -> "1100.00".equals(app.text(R.id.dayAccountMoney)));
		assertEquals("400.00", app.text(R.id.dayMoney));
		assertEquals("1", app.text(R.id.dayCount));
		assertEquals("1", app.text(R.id.dayNewCount));
	}
}
