/*
 * Lists one customer's coupons page by page and lets the user void a coupon. The customer id and a
 * canDelete flag come from the launching Intent, and canDelete is handed to the adapter. The
 * adapter calls back setOnItemClick when an item's void control is used. Tapping a row opens
 * AcCouponDetail with that row's Coupon. Voiding asks for confirmation, runs the delete through
 * aq.action and, on code 0, drops the coupon from the adapter.
 */
package com.raltavan.raltavan.activity.coupon;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.CustomerCouponAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.CouponDao;
import com.raltavan.raltavan.model.Coupon;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmInvalid;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.List;

public class AcCustomerCouponList extends BaseAc implements CustomerCouponAdapter.OnMyListItemClickListener {

    private CustomerCouponAdapter adapter;
    private XListView listView = null;
    private int customerId;
    private boolean canDelete;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.n_ac_customer_coupon_list);

        // Defaults to 0 when the extra is absent, and the value is passed unchanged into every
        // page request.
        customerId = getIntent().getIntExtra("customerId", 0);
        canDelete = getIntent().getBooleanExtra("canDelete", false);
        setTitle("优惠券记录");

        adapter = new CustomerCouponAdapter(this);
        adapter.setListItemClickListener(this);
        // Passed to the adapter before the list is bound; what it toggles is decided inside
        // CustomerCouponAdapter.
        adapter.setCanDelete(canDelete);
        listView = (XListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Bundle bundle = new Bundle();
                // List items are cast to Serializable so they can go into the Bundle under the key
                // "coupon".
                bundle.putSerializable("coupon", (Serializable) adapterView.getItemAtPosition(position));
                GoPageUtil.goPage(AcCustomerCouponList.this, AcCouponDetail.class, bundle);
                UIUtils.anim2Left(AcCustomerCouponList.this);
            }
        });
        // Created only to hook into listView and the adapter, and no reference to it is kept.
        // perPage is ignored, so the page size is whatever CouponDao returns for a page number.
        new PagedListListener<Coupon>(aq, listView, adapter) {
            @Override
            protected List<Coupon> doLoad(int curPage, int perPage) {
                return CouponDao.getInstance().findAllByCustomerId(customerId, curPage);
            }
        };

        doAction();
    }

    private void doAction() {
        // Starts the first page load through the list's load-more path rather than fetching
        // directly.
        listView.startLoadMore();
    }

    @Override
    public void setOnItemClick(final Coupon coupon, final int position) {
        // A null coupon is ignored, so no dialog opens.
        if (coupon != null) {
            new PWConfirmInvalid(aq.getContext()).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(final View v) {
                            // action() runs the delete, and its String result reaches callback
                            // together with a status code. Only code 0 is treated as success; any
                            // other code is silently ignored.
                            aq.action(
                                    new Action<String>() {
                                        public String action() {
                                            return CouponDao.getInstance()
                                                    .delete(coupon);
                                        }

                                        public void callback(int code,
                                                String url,
                                                String object,
                                                AjaxStatus status) {
                                            if (code == 0) {
                                                UIUtils.showToast(AcCustomerCouponList.this,
                                                        "优惠券作废成功");
                                                // Removes the voided coupon itself locally, instead of
                                                // reloading. Pages already loaded stay in place.
                                                adapter.remove(coupon);
                                                adapter.notifyDataSetChanged();
                                            }
                                        }
                                    });
                        }
                    }).show();
        }
    }
}
