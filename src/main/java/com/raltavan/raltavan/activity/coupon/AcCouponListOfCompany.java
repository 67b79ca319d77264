/*
 * Shows a pull-to-refresh, load-more list of coupons for the company. initViews sets the layout,
 * runs the extractData hook, sets the title, wires an XListView to a paged listener and then asks
 * the list to start loading. The anonymous PagedListListener calls doLoad for each page, which
 * forwards to getData. createAdapter and getData are overridable hooks, so a subclass can swap the
 * adapter or the data source without touching the wiring.
 */
package com.raltavan.raltavan.activity.coupon;

import android.os.Bundle;

import com.raltavan.raltavan.adapter.CouponListOfTypeAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.CouponTypeDao;
import com.raltavan.raltavan.model.Coupon;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 某个美容院的红包领取记录列表
 */
public class AcCouponListOfCompany extends BaseAc {
    private CouponListOfTypeAdapter couponListAdapter;

    private XListView listView;

    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.common_xlistview);
        extractData();
        setTitle("红包领取纪录");
        setListView();
        loadData();
    }

    /**
     * Empty hook, called before the title and list are set up, so a subclass can read its inputs
     * before the list is wired.
     */
    protected void extractData() {
    }

    private void setListView() {
        listView = (XListView) findViewById(R.id.common_xlistview);
        listView.setBackgroundColor(getResources().getColor(R.color.white));
        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(true);

        couponListAdapter = createAdapter();
        new PagedListListener<Coupon>(aq, listView, couponListAdapter) {
            @Override
            protected List<Coupon> doLoad(int curPage, int perPage) {
                return getData(curPage);
            }
        };
    }

    private void loadData() {
        listView.startLoadMore();
    }

    protected CouponListOfTypeAdapter createAdapter() {
        return new CouponListOfTypeAdapter(this);
    }

    protected List<Coupon> getData(int pageNo) {
        return CouponTypeDao.getInstance().findCouponsOfCompany(pageNo);
    }
}
