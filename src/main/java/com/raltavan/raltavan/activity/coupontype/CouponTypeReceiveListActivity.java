/*
 * Lists coupons that have been received, either for one coupon type or for the whole company, in a
 * paged pull-to-refresh list. initViews reads the mode and the coupon type id from the launch
 * extras and configures the adapter for that mode. A PagedListListener's doLoad then picks the
 * matching DAO query for each page. Tapping a row in single-type mode opens another instance of
 * this screen for the given coupon type.
 */
package com.raltavan.raltavan.activity.coupontype;

import android.os.Bundle;

import com.raltavan.raltavan.adapter.CouponListOfTypeAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.CouponTypeDao;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 优惠券被领取后的列表
 *
 */
public class CouponTypeReceiveListActivity extends BaseAc implements CouponListOfTypeAdapter.OnItemClickListener {

    private int couponTypeId;

    private int type;

    private CouponListOfTypeAdapter adapter;

    private XListView xListView;

    /**
     * The "type" extra value that selects single-type mode. Any other value, including the default
     * 0, gives the company-wide list.
     */
    public static final int RECEIVE_LIST_ONE = 1;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.common_xlistview);
        setTitle("红包领取记录");
        Bundle bundle = getIntent().getExtras();
        // Without extras, type and couponTypeId both stay 0, so the screen falls back to the
        // company-wide query.
        if(bundle != null){
            type = bundle.getInt("type", 0);
            couponTypeId = bundle.getInt("couponTypeId");
        }
        xListView = (XListView)aq.id(R.id.common_xlistview).getView();
        xListView.setPullRefreshEnable(true);
        xListView.setPullLoadEnable(true);
        adapter = new CouponListOfTypeAdapter(this);
        adapter.setOnItemClickListener(this);

        // The adapter is switched to single-type mode before setAdapter attaches it to the list.
        if(this.type == RECEIVE_LIST_ONE) {
            adapter.setOneCouponTypesGotListItem();
        }

        xListView.setAdapter(adapter);

        // The listener is not kept in a field. It receives the list and the adapter when it is
        // constructed, and doLoad branches on type for every page.
        new PagedListListener<Coupon>(aq, xListView, adapter) {
            protected List<Coupon> doLoad(int curPage, int perPage) {
                return type == RECEIVE_LIST_ONE
                        ? CouponTypeDao.getInstance().findOneCouponTypesGotListByPageNo(couponTypeId, curPage)
                        : CouponTypeDao.getInstance().findCouponsOfCompany(curPage);
            }
        };

        loadData();
    }

    @Override
    public void onItemClick(int type, int couponTypeId) {
        Bundle bd = new Bundle();
        // Only single-type mode navigates, reopening this screen with the tapped coupon type id.
        // Any other type value makes the tap do nothing.
        if(type == RECEIVE_LIST_ONE){
            bd.putInt("type", RECEIVE_LIST_ONE);
            bd.putInt("couponTypeId", couponTypeId);
            GoPageUtil.goPage(CouponTypeReceiveListActivity.this, CouponTypeReceiveListActivity.class, bd);
            UIUtils.anim2Left(CouponTypeReceiveListActivity.this);
        }
    }

    private void loadData(){
        xListView.startLoadMore();
    }

}
