/*
 * Singleton for coupon templates and the coupons issued from them. Its three paged reads cover the
 * company's templates, the company's coupons and the coupons of one template, each fetched with
 * doGet and parsed with the CouponType or Coupon JSON helper. insert and update send
 * CouponType.toParams through doPost and doPut. getRedPacketWebUrl only builds a path and makes no
 * request.
 */
package com.raltavan.raltavan.dao;

import android.annotation.SuppressLint;

import com.raltavan.raltavan.base.BaseDao;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.model.CouponType;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.util.Strings;

import java.util.List;
import java.util.Map;

/**
 * 代金券模板数据接口
 * 
 */
@SuppressLint("DefaultLocale")
public class CouponTypeDao extends BaseDao<CouponType> {

	private static final CouponTypeDao INSTANCE = new CouponTypeDao();

	public static final CouponTypeDao getInstance() {
		return INSTANCE;
	}

	public List<CouponType> findCouponTypesofCompany(Integer pageNo) {
		String url = String.format("/coupon_types/of_company.json?page=%d", pageNo);
		String json = doGet(url);
		List<CouponType> list = CouponType.getListFromJson(json);
		return list;
	}

	/**
	 * Returns Coupon objects, although the class is typed on CouponType.
	 */
	public List<Coupon> findCouponsOfCompany(Integer pageNo) {
		String url = String.format("/coupons/of_company.json?page=%d", pageNo);
		String json = doGet(url);
		List<Coupon> list = Coupon.getListFromJson(json);
		return list;
	}

	public List<Coupon> findOneCouponTypesGotListByPageNo(Integer couponTypeId, Integer pageNo) {
		String url = String.format("/coupons/of_type.json?coupon_type_id=%d&page=%d", couponTypeId, pageNo);
		String json = doGet(url);
		List<Coupon> list = Coupon.getListFromJson(json);
		return list;
	}

	/**
	 * company_id and user_id are formatted with %d, while shop_id takes the string from
	 * Strings.integerToNotNullAndZeroString through %s.
	 */
	public String getRedPacketWebUrl(Integer couponTypesId, UserDetail user) {
		String redPacketUrl = String.format("/marketing/red_packet?id=%d&company_id=%d&shop_id=%s&user_id=%d",
				couponTypesId, user.getCompanyId(), Strings.integerToNotNullAndZeroString(user.getShopId()),
				user.getId());
		return redPacketUrl;
	}

	@Override
	public String insert(CouponType entity) {
		String url = "/coupon_types.json";
		Map<String, Object> params = CouponType.toParams(entity);
		return doPost(url, params);
	}

	@Override
	public String update(CouponType entity) {
		// The id is filled into this template at the call, e.g. id 5 gives /coupon_types/5.json.
		String url = "/coupon_types/%d.json";
		Map<String, Object> params = CouponType.toParams(entity);
		return doPut(String.format(url, entity.getId()), params);
	}
}
