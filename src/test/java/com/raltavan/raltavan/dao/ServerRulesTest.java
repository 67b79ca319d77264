/*
 * Calls the app's DAO singletons directly through ServerSignInTest.run against app.server, then
 * reads app.server.store to see what each call changed on the server. setUp creates a user holding
 * the cashier and beautician roles and signs in as that user with as. as writes the user id and a
 * freshly issued token into Local, and later DAO calls are made as that user. A test calls as
 * again to switch callers partway through. last reads back ids that the insert calls do not
 * return, and map builds the name-to-id map used for @-mentions.
 */
package com.raltavan.raltavan.dao;

import static com.raltavan.raltavan.dao.ServerSignInTest.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raltavan.raltavan.AppDriver;
import com.raltavan.raltavan.model.Account;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Comment;
import com.raltavan.raltavan.model.Feed;
import com.raltavan.raltavan.model.Subject;
import com.raltavan.raltavan.model.Trade;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.model.UserSchedule;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.stub.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Server rules the jobs rest on that no screen test reaches, through the app's own DAOs inside an AQCallback. */
@RunWith(RobolectricTestRunner.class)
public class ServerRulesTest {

	private AppDriver app;
	/**
	 * The default caller, restored with as(me) after any switch.
	 */
	private Map<String, Object> me;

	@Before
	public void setUp() throws Exception {
		app = new AppDriver();
		me = app.user(1, "13900000001", "cashier", "beautician");
		as(me);
	}

	@After
	public void tearDown() {
		app.stop();
	}

	/** Calls from now on are the user's, as after a login. */
	private void as(Map<String, Object> u) {
		int id = ((Number) u.get("id")).intValue();
		// This is the same state a login leaves, so no login request is needed.
		Local.updateUser(id, app.server.newToken(id));
	}

	private Integer last(String col) {
		List<Map<String, Object>> l = app.server.store.all(col);
		// Takes the id of the collection's last row as the newest one. An empty collection throws.
		return ((Number) l.get(l.size() - 1).get("id")).intValue();
	}

	private static HashMap<String, Integer> map(String name, Object id) {
		HashMap<String, Integer> m = new HashMap<String, Integer>();
		// The id must be a Number, since store ids are read through intValue.
		m.put(name, ((Number) id).intValue());
		return m;
	}

	@Test
	public void voidingATopUpATradeACardReturnAndACardGivesBackWhatEachMoved() throws Exception {
		// Balance 1000 and every discount 100, which means no discount, as the starting point for
		// the three void cases.
		Map<String, Object> c = app.server.store.add("customers", Store.rec("company_id", 1, "shop_id", 1, "name", "王芳", "money", new BigDecimal("1000"),
				"owe_money", BigDecimal.ZERO, "service_discount", 100, "item_discount", 100, "card_discount", 100));
		Map<String, Object> q = app.server.store.add("coupons", Store.rec("company_id", 1, "shop_id", 1, "customer_id", c.get("id"), "kind", 1,
				"money", new BigDecimal("50"), "used", false));
		Integer id = (Integer) c.get("id");
		Account a = new Account();
		a.setCustomerId(id);
		a.setDebitType(0);
		a.setMoney(new BigDecimal("100"));
		a.setServiceDiscount(90);
		run(() -> AccountDao.getInstance().insert(a));
		// A top-up carrying service discount 90 sets the customer's service_discount to 90, and
		// voiding the top-up puts back the 100.
		assertEquals(90, c.get("service_discount"));
		// insert does not fill in the new id, so it is read from the store before delete.
		a.setId(last("accounts"));
		run(() -> AccountDao.getInstance().delete(a));
		assertEquals(100, c.get("service_discount"));

		TradeItem i = new TradeItem();
		i.setProductName("面部护理");
		i.setCount(1);
		i.setMoney(new BigDecimal("100"));
		Trade t = new Trade();
		t.setCustomerId(id);
		t.setTradeType(0);
		t.setDepositMoney(new BigDecimal("50"));
		// Paying part of the trade with the coupon marks the coupon used, and deleting the trade
		// frees it again.
		t.setCouponId((Integer) q.get("id"));
		t.setCouponMoney(new BigDecimal("50"));
		t.setTradeItems(Arrays.asList(i));
		run(() -> TradeDao.getInstance().insert(t, null));
		assertEquals(true, q.get("used"));
		t.setId(last("trades"));
		run(() -> TradeDao.getInstance().delete(t));
		assertEquals(false, q.get("used"));

		Card k = new Card();
		k.setCustomerId(id);
		k.setCount(10);
		k.setMoney(new BigDecimal("500"));
		k.setDepositMoney(new BigDecimal("500"));
		k.setTradeType(1);
		// Balance trace: the card's 500 deposit takes 1000 to 500, the return gives it back
		// (1000.00), deleting the return takes it again (500.00) and deleting the card restores
		// 1000.00.
		run(() -> CardDao.getInstance().insert(k));
		k.setId(last("cards"));
		run(() -> CardDao.getInstance().returnCard(k, null));
		assertEquals(new BigDecimal("1000.00"), c.get("money"));
		run(() -> CardDao.getInstance().deleteReturnCard(k));
		assertEquals(new BigDecimal("500.00"), c.get("money"));
		run(() -> CardDao.getInstance().delete(k));
		assertEquals(new BigDecimal("1000.00"), c.get("money"));
	}

	@Test
	public void aNewTopicLeadsToItsFeedAndMentionsAndLikesCountForTheirOwnUser() throws Exception {
		Map<String, Object> boss = app.user(2, "13900000002");
		Feed.Share s = new Feed.Share();
		s.setText("@院长0002 看 #新品#");
		// The ats map ties the "@院长0002" label to the boss's id. With subjects set to null, the
		// server has to find the "#新品#" topic in the text.
		s.setAts(map("院长0002", boss.get("id")));
		s.setSubjects(null);
		Feed f = new Feed();
		f.setFeedType(1);
		f.setContent(s.toJson());
		run(() -> FeedDao.getInstance().insertWithImage(f, null));
		int feed = last("feeds");
		List<Subject> topics = run(() -> SubjectDao.getInstance().findTopics());
		assertEquals("新品", topics.get(0).getName());
		// A topic first made by this feed is flagged as newly created.
		assertTrue(topics.get(0).isNewCreate());
		// The stored share maps the "#新品#" tag to the topic id, which then finds exactly this one
		// feed.
		Integer topic = run(() -> FeedDao.getInstance().get(feed)).getShare().getSubjects().get("#新品#");
		assertEquals(1, run(() -> FeedDao.getInstance().findFeedsOfSubject(topic, 1, 0)).size());

		as(boss);
		// The @-mention counts as one new feed mention for the boss only, so the count is read
		// after switching to the boss.
		assertEquals(Integer.valueOf(1), run(() -> MessageDao.getInstance().getNewMessageCount()).getFeedAtCount());
		run(() -> FeedDao.getInstance().insertFeedFavorite(feed));
		Comment.Content reply = new Comment.Content();
		reply.setText("@员工0001 好");
		reply.setAts(map("员工0001", me.get("id")));
		run(() -> FeedDao.getInstance().insertFeedComment(feed, reply.toJson()));
		as(me);
		// The boss's reply mentions me, so my comment-mention count is 1.
		assertEquals(Integer.valueOf(1), run(() -> MessageDao.getInstance().getNewMessageCount()).getFeedCommentAtCount());
		Feed seen = run(() -> FeedDao.getInstance().get(feed));
		assertEquals(Integer.valueOf(1), seen.getFeedFavoritesCount());
		assertEquals(Integer.valueOf(0), seen.getFeedFavoriteId());
	}

	@Test
	public void listsComeTenAPageAndEmptyPastTheLast() throws Exception {
		Feed f = new Feed();
		f.setFeedType(1);
		f.setContent("{\"text\":\"分享\"}");
		run(() -> {
			for (int n = 0; n < 12; n++) {
				FeedDao.getInstance().insert(f);
			}
			return null;
		});
		// Twelve feeds in pages of ten: page 1 holds 10, page 2 the remaining 2, and page 3 is
		// empty.
		assertEquals(10, run(() -> FeedDao.getInstance().findFeedsByPage(0, 1)).size());
		assertEquals(2, run(() -> FeedDao.getInstance().findFeedsByPage(0, 2)).size());
		assertEquals(0, run(() -> FeedDao.getInstance().findFeedsByPage(0, 3)).size());
	}

	@Test
	public void theWeekScheduleHoldsTheEmployeesOrdersOfThatWeekUntilTheirEnd() throws Exception {
		Object other = app.user(1, "13900000003", "beautician").get("id");
		order(me.get("id"), "2030-01-02 10:00:00", 90);
		order(me.get("id"), "2030-01-09 10:00:00", 60);
		order(other, "2030-01-03 10:00:00", 60);
		int id = ((Number) me.get("id")).intValue();
		List<UserSchedule> week = run(() -> UserScheduleDao.getInstance().findUserSchedulesForUser(id, "2030-01-04"));
		// The week containing 2030-01-04 holds my 01-02 order but not my 01-09 order, and never
		// another employee's order.
		assertEquals(1, week.size());
		// The end time is the start plus the duration: 10:00 plus 90 minutes gives 11:30.
		assertEquals("2030-01-02 11:30", Strings.textDate(week.get(0).getEndTime().getTime(), "yyyy-MM-dd HH:mm"));
	}

	private void order(Object user, String start, int minutes) {
		// start_time and time are given the same value.
		app.server.store.add("orders", Store.rec("company_id", 1, "shop_id", 1, "user_id", user, "start_time", start, "time", start, "duration", minutes));
	}
}
