/*
 * Checks edge rules of the statistics screens: the date navigation stops at today and this month,
 * figures follow each record's time, refunds lower totals, and ratios with nothing behind them
 * show zero. It drives a StatisticJobsTest instance, whose setUp and tearDown it calls and whose
 * driver, seeded sales and helpers it shares.
 */
package com.raltavan.raltavan.statistic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.activity.analyze.AcShopAnalyze;
import com.raltavan.raltavan.activity.statistic.AcBossStatisticList;
import com.raltavan.raltavan.activity.statistic.StatisticDetailActivity;
import com.ty.raltavan.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.LocalDate;
import java.util.Map;

/** The rules the statistics rest on: the date picker's bound, figures per day, the ledger's signs, the zero guards of the analysis. */
@RunWith(RobolectricTestRunner.class)
public class StatisticRulesTest {

	/**
	 * The jobs test is used as a plain object, not run by JUnit, so its setup is called by hand
	 * here.
	 */
	StatisticJobsTest jobs = new StatisticJobsTest();
	AppDriver app;

	@Before
	public void setUp() throws Exception {
		jobs.setUp();
		app = jobs.app;
	}

	@After
	public void tearDown() {
		jobs.tearDown();
	}

	@Test
	public void datesStopAtTodayAndFiguresFollowTheDay() throws Exception {
		jobs.sales(app.asBoss(), null);
		// LocalDate prints as yyyy-MM-dd, so the stored time reads as yesterday at 10:00.
		String yesterday = LocalDate.now().minusDays(1) + " 10:00:00";
		// Only accounts, trades and commissions move to yesterday, and the customer keeps today's
		// date.
		for (String col : new String[]{"accounts", "trades", "commissions"}) {
			for (Map<String, Object> x : app.server.store.all(col)) x.put("time", yesterday);
		}
		jobs.go("业绩分析").on(AcBossStatisticList.class);
		app.waitFor("体验店");
		// Today's row is all zero once every sale is dated yesterday.
		assertEquals("体验店|0|0|0.00|0.00|0.00|0.00", jobs.row());
		app.tap("后一天");
		assertEquals("客官莫急，只能统计到今天了！", app.toast());
		app.tap("前一天").waitFor("1100.00");
		// 张三 came yesterday but was filed today: no new customer of yesterday
		assertEquals("体验店|1|0|1100.00|100.00|400.00|35.00", jobs.row());
		app.tap("按月统计").tap("后一月");
		assertEquals("客官莫急，只能统计到本月了！", app.toast());
	}

	@Test
	public void repaymentsAddAndRefundsSubtract() throws Exception {
		jobs.sales(app.asBoss(), null);
		// A debit of type 2 for 300 and a debit of type 1 for 200.
		jobs.post("/accounts.json", "account[customer_id]", StatisticJobsTest.id(jobs.customer), "account[money]", 300, "account[debit_type]", 2,
				"account[employee1_id]", jobs.beautician, "account[employee1_rate]", 100);
		jobs.post("/accounts.json", "account[customer_id]", StatisticJobsTest.id(jobs.customer), "account[money]", 200, "account[debit_type]", 1,
				"account[employee1_id]", jobs.beautician, "account[employee1_rate]", 100);
		jobs.go("业绩分析").on(AcBossStatisticList.class);
		app.waitFor("1000.00");
		// 1000 is 1000−300 of top-up, plus 200 repaid, plus 100 cash; 90 is 10% of the 900
		// credited.
		assertEquals("体验店|1|1|1000.00|90.00|400.00|35.00", jobs.row());
		StatisticDetailActivity a = app.tap("体验店").on(StatisticDetailActivity.class);
		app.until("charts", () -> StatisticJobsTest.drawn(a.findViewById(R.id.statistic_detail_account_money_pieview)).contains("开单"));
		// 100, 200 and 700 of 1000 give 10%, 20% and 70%.
		assertEquals("开单  100.00  10%|还款  200.00  20%|充值  700.00  70%|",
				StatisticJobsTest.drawn(a.findViewById(R.id.statistic_detail_account_money_pieview)));
	}

	@Test
	public void shopAnalysisWithoutSalesShowsZeroRatios() throws Exception {
		app.asBoss();
		jobs.go("店面分析").on(AcShopAnalyze.class);
		app.waitFor("耗卡率");
		// With no sales, the test checks that every ratio and per-unit value shows zero rather
		// than failing on a zero divisor.
		String seen = jobs.scrolled(R.id.group_list);
		for (String s : new String[]{"耗卡率|0.00%", "新客成交率|0.00%", "顾客回店率|0.00%", "项目健康值|0.00%", "单位床位产值|0.00", "每平米产值|0.00"}) {
			assertTrue(s + seen, seen.contains("|" + s + "|"));
		}
	}
}
