/*
 * Shows a bottom wheel popup listing the shops returned by ShopDao.findAll and pops itself up once
 * that list arrives. Both constructors show a loading state and start an asynchronous load. The
 * callback replaces the shop list, fills the wheel with shop names, chooses the starting row,
 * reports that row to the OK listener as event type 1, and then calls show. The listener only
 * receives this event if it was set before the load finished.
 */
package com.raltavan.raltavan.ui.pop;

import android.content.Context;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.dao.ShopDao;
import com.raltavan.raltavan.entity.CustemObject;
import com.raltavan.raltavan.model.Shop;

import java.util.ArrayList;
import java.util.List;

public class PWShopWheel extends PWWheelList {

	private List<Shop> shops = new ArrayList<Shop>();

	public PWShopWheel(Context context) {
		super(context);
		this.initLoad = true;
		super.setTitle("选择门店");
		this.showLoading();
		this.doAction(0, false);
	}

	public PWShopWheel(Context context, Integer shopId) {
		super(context);
		this.initLoad = true;
		super.setTitle("选择门店");
		this.showLoading();
		this.doAction(shopId, true);
	}
	
	public List<Shop> getShops() {
		return shops;
	}

	/**
	 * Matches by shop id. An id that matches no shop leaves the current selection unchanged.
	 */
	public void setCurrent(Integer id) {
		int index = -1;
		for (int i = 0; i < shops.size(); i++) {
			if (shops.get(i).getId().equals(id)) {
				index = i;
				break;
			}
		}
		if (index >= 0) {
			setCurrentItem(index);
		}
	}

	/**
	 * Falls back to row 0 when nothing matches. With shop ids [5, 9], shopId 9 gives 1 and shopId
	 * 7 gives 0.
	 */
	private Integer shopIdToIndex(Integer shopId) {
		for (int i = 0; i < shops.size(); i++) {
			if (shops.get(i).getId().equals(shopId)) {
				return i;
			}
		}
		return 0;
	}

	/**
	 * When type is false, shopId is ignored and the first shop is preselected.
	 */
	private void doAction(final int shopId, final boolean type) {
		aq.action(new Action<List<Shop>>() {
			@Override
			public List<Shop> action() {
				return ShopDao.getInstance().findAll();
			}

			@Override
			public void callback(int code, String url, List<Shop> object, AjaxStatus status) {
				// A failed or empty result never calls setData or show, so the popup does not
				// appear.
				if (code == 0 && object != null) {
					shops = object;
					if (shops.size() > 0) {
						List<CustemObject> shopNames = new ArrayList<CustemObject>();
						for (Shop shop : shops) {
							CustemObject item = new CustemObject();
							item.setData(shop.getName());
							shopNames.add(item);
						}
						setData(shopNames);
						int index = 0;
						if (type) {
							index = shopIdToIndex(shopId);// 用shopId查找shops list index
						}
						// setData has already moved the wheel to row 0. Storing the index here
						// lets the later show call move the wheel to it.
						position = index;
						if (okListener != null) {
							EventAction<Integer> action = new EventAction<Integer>();
							// Type 1 separates this automatic initial selection from the OK
							// button's type 0.
							action.type = 1;
							action.obj = position;
							okListener.onEvent(null, action);
						}
						show(null);
					}
				}
			}
		});
	}

}
