/*
 * Lets the user pick one of a customer's usable coupons and returns the choice to the calling
 * screen. open() starts it with the customer id and the currently selected coupon id. The list is
 * filled from CouponDao.findUsableByCustomerId, and the adapter is told which id is selected.
 * Tapping a row returns that Coupon under "item" with RESULT_OK. The right button returns
 * RESULT_OK with a null item. onResult reads back either outcome.
 */
package com.raltavan.raltavan.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.CouponListAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.CouponDao;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.List;

/**
 * @description 优惠卷筛选
 */
public class AcCouponList extends BaseAc {

	// Listview显示数据容器
	private ListView couponListView;
	private CouponListAdapter adapter;
	private int customerId;
	// 已选的优惠券ID
	private int couponId;
	
	// Dao层
	private CouponDao couponDao = CouponDao.getInstance();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_coupon_list);
		setTitle("优惠券");
		setRightText("取消");
		// Both keys are put by open(), which is the expected way to start this screen.
		customerId = getIntent().getExtras().getInt("CustomerId");
		couponId = getIntent().getExtras().getInt("CouponId");

		couponListView = (ListView) findViewById(R.id.coupon_listview);
		adapter = new CouponListAdapter(this);
		adapter.setCouponId(couponId);
		couponListView.setAdapter(adapter);

		couponListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				final Intent intent = new Intent();
				final Bundle bundle = new Bundle();
				// The clicked row's Coupon goes back whole, so the caller does not need to reload
				// it.
				bundle.putSerializable("item", (Coupon) parent.getItemAtPosition(position));
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				onBackPressed();
			}
		});

		// 异步操作
		aq.action(new Action<List<Coupon>>() {
			@Override
			public List<Coupon> action() {
				return couponDao.findUsableByCustomerId(customerId);
			}

			@Override
			public void callback(int code, String url, List<Coupon> coupons, AjaxStatus status) {
				// A null result skips the update, so the adapter keeps whatever data it already
				// had.
				if (coupons != null) {
					// 根据模型修改Adapter
					adapter.setData(coupons);
					// 通知Adapter更新数据
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onRightClick() {
		super.onRightClick();

		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// A null "item" still produces RESULT_OK, and onResult turns it into a null coupon for the
		// caller.
		bundle.putSerializable("item", null);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	/**
	 * 打开优惠券列表
	 * 
	 * @param act
	 * @param requestCode
	 * @param customerId 顾客ID
	 * @param couponId 已选的优惠劵ID
	 */
	public static void open(Activity act, int requestCode, int customerId, int couponId) {
		Bundle bundle = new Bundle();
		bundle.putInt("CustomerId", customerId);
		bundle.putInt("CouponId", couponId);
		GoPageUtil.goPage(act, AcCouponList.class, bundle, requestCode);
	}

	/**
	 * 解析Activity结果
	 * 
	 * @param data
	 * @return
	 */
	public static Coupon onResult(Intent data) {
		Coupon item = null;
		// Returns null both when "item" is absent and when it was stored as null; data itself must
		// not be null, since hasExtra is called on it.
		if (data.hasExtra("item")) {
			item = (Coupon) data.getSerializableExtra("item");
		}
		return item;
	}
}
