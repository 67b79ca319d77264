/*
 * Singleton that maps card operations onto paths under /cards. Reads put a card id, a customer id
 * with a page, or a day into the path, fetch with the inherited doGet and parse with
 * Card.getFromJson or getListFromJson. Writes build their parameters with Card.toParams and post
 * them, including the return, cancel-return and init actions; findAll and update pass straight
 * through to BaseDao.
 */
package com.raltavan.raltavan.dao;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.util.Strings;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CardDao extends BaseDao<Card> {

	private static final CardDao INSTANCE = new CardDao();

	public static final CardDao getInstance() {
		return INSTANCE;
	}

	@Override
	public Card get(Integer cardId) {
		String url = String.format("/cards/%d.json", cardId);
		String json = doGet(url);
		Card card = Card.getFromJson(json);
		return card;
	}

	@Override
	public List<Card> findAll() {
		return super.findAll();
	}

	public List<Card> findAllByCustomerId(Integer customerId, int page) {
		String url = String.format("/cards/of_customer.json?customer_id=%d&page=%d", customerId, page);
		String json = doGet(url);
		List<Card> list = Card.getListFromJson(json);
		return list;
	}

	/**
	 * Unlike findAllByCustomerId, this read has no page number; only the customer id is in the
	 * query.
	 */
	public List<Card> findUsableByCustomerId(Integer customerId) {
		String url = String.format("/cards/usable_of_customer.json?customer_id=%d", customerId);
		String json = doGet(url);
		List<Card> list = Card.getListFromJson(json);
		return list;
	}

	public List<Card> findCardsOfShopByDay(Date day) {
		String url = String.format("/cards/of_shop.json?date=%s", Strings.textDate(day));
		String json = doGet(url);
		List<Card> list = Card.getListFromJson(json);
		return list;
	}

	/**
	 * Same day query as findCardsOfShopByDay, but on the returned_of_shop path.
	 */
	public List<Card> findReturnedCardsOfShopByDay(Date day) {
		String url = String.format("/cards/returned_of_shop.json?date=%s", Strings.textDate(day));
		String json = doGet(url);
		List<Card> list = Card.getListFromJson(json);
		return list;
	}

	/**
	 * Only returnCard passes a file to Card.toParams; every other write passes null.
	 */
	public String returnCard(Card entity, File file) {
		String url = String.format("/cards/%d/return.json", entity.getId());
		Map<String, Object> params = Card.toParams(entity, file);
		return doPost(url, params);
	}

	/**
	 * Posts the same parameters as insert, but to the init path instead of /cards.json.
	 */
	public String initCard(Card entity) {
		String url = "/cards/init.json";
		Map<String, Object> params = Card.toParams(entity, null);
		return doPost(url, params);
	}

	@Override
	public String insert(Card entity) {
		String url = "/cards.json";
		Map<String, Object> params = Card.toParams(entity, null);
		return doPost(url, params);
	}

	@Override
	public String update(Card entity) {
		return super.update(entity);
	}

	@Override
	public String delete(Card entity) {
		String url = String.format("/cards/%d.json", entity.getId());
		return doDelete(url);
	}

	/**
	 * Undoes a return by posting to cancel_return for the card's id, e.g. id 42 gives
	 * /cards/42/cancel_return.json.
	 */
	public String deleteReturnCard(Card entity) {
		String url = String.format("/cards/%d/cancel_return.json", entity.getId());
		Map<String, Object> params = Card.toParams(entity, null);
		return doPost(url, params);
	}
}
