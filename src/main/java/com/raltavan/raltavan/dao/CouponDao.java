/*
 * Singleton that maps coupon reads and writes onto /coupons paths. Reads put a coupon id, a
 * customer id with a page, or a day with a kind into the path, fetch with doGet and parse with
 * Coupon.getFromJson or getListFromJson. insert posts the map from Coupon.toParams and delete
 * sends the id path. findAll and update pass straight through to BaseDao.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.util.Strings;

import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 代金券数据接口
 */
@SuppressLint("DefaultLocale")
public class CouponDao extends BaseDao<Coupon> {

	private static final CouponDao INSTANCE = new CouponDao();

	public static final CouponDao getInstance() {
		return INSTANCE;
	}

	@Override
	public Coupon get(Integer couponId) {
		String url = String.format("/coupons/%d.json", couponId);
		String json = doGet(url);
		Coupon coupon = Coupon.getFromJson(json);
		return coupon;
	}

	@Override
	public List<Coupon> findAll() {
		return super.findAll();
	}

	public List<Coupon> findAllByCustomerId(Integer customerId, int page) {
		String url = String.format("/coupons/of_customer.json?customer_id=%d&page=%d", customerId, page);
		String json = doGet(url);
		List<Coupon> list = Coupon.getListFromJson(json);
		return list;
	}

	/**
	 * Has no page number, unlike findAllByCustomerId; only the customer id is in the query.
	 */
	public List<Coupon> findUsableByCustomerId(Integer customerId) {
		String url = String.format("/coupons/usable_of_customer.json?customer_id=%d", customerId);
		String json = doGet(url);
		List<Coupon> list = Coupon.getListFromJson(json);
		return list;
	}

	/**
	 * kind is written as an integer, e.g. kind 2 gives &kind=2 after the formatted date.
	 */
	public List<Coupon> findCouponsOfShopByDay(Date day, int kind) {
		String url = String.format("/coupons/of_shop.json?date=%s&kind=%d", Strings.textDate(day), kind);
		String json = doGet(url);
		List<Coupon> list = Coupon.getListFromJson(json);
		return list;
	}

	@Override
	public String insert(Coupon entity) {
		String url = "/coupons.json";
		// The whole form comes from Coupon.toParams, so any field the server should receive must
		// be added there.
		Map<String, Object> params = Coupon.toParams(entity);
		return doPost(url, params);
	}

	@Override
	public String update(Coupon entity) {
		return super.update(entity);
	}

	@Override
	public String delete(Coupon entity) {
		String url = String.format("/coupons/%d.json", entity.getId());
		return doDelete(url);
	}

}
