/*
 * Shows the paged orders of one customer, whose id and name come from the launching intent, in an
 * XListView fed by a PagedListListener whose doLoad asks OrderDao for that customer's page.
 * Tapping a row opens OrderFormActivity in edit mode with the tapped Order. The right-hand button,
 * shown only to users whose type is not 2, opens the same form blank with the customer and the
 * user's shop preset. Both launches use request codes that, on RESULT_OK, reset the listener to
 * page 1 and reload.
 */
package com.raltavan.raltavan.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.adapter.CustomerOrderListAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.OrderDao;
import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.List;

public class AcCustomerOrderList extends BaseAc {
    /**
     * Request code for the blank add form; onActivityResult handles it the same way as
     * RESULT_CODE_ITEM_ORDER.
     */
    private static final int RESULT_CODE_ORDER = 0;
    private static final int RESULT_CODE_ITEM_ORDER=1;

    private OrderDao orderDao = OrderDao.getInstance();
    private int customerId;
    private String customerName;
    private CustomerOrderListAdapter adapter;
    private XListView listView;
    PagedListListener<Order> pagedListListener = null;

    @Override
    protected void initViews(Bundle bundle) {
        setContentView(R.layout.common_xlistview);
        this.setTitle("预约记录");
        // Users of type 2 get no add button, and onRightClick repeats the same check, so a tap on
        // the right area does nothing for them.
        if (Local.getUser().getUserType() != 2){
            this.setRightText("添加");
        }
        // customerId defaults to 0 when the extra is missing, and doLoad then queries with 0.
        this.customerId = this.getIntent().getIntExtra("customerId", 0);
        this.customerName = this.getIntent().getStringExtra("customerName");

        listView = (XListView) this.findViewById(R.id.common_xlistview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle extras = new Bundle();
                extras.putSerializable("item",
                        (Order) parent.getItemAtPosition(position));
                // Edit mode is flagged here; the add path in onRightClick sends false and also
                // passes shop and customer, which this path does not.
                extras.putBoolean("ifEditMode", true);
                GoPageUtil.goPage(AcCustomerOrderList.this, OrderFormActivity.class, extras, RESULT_CODE_ITEM_ORDER);
                UIUtils.anim2Left(AcCustomerOrderList.this);
            }
        });


        adapter = new CustomerOrderListAdapter(this);
        // The listener links listView and adapter and calls doLoad with the page number it tracks;
        // onActivityResult drives it directly through setCurPage and onLoadMore.
        pagedListListener = new PagedListListener<Order>(aq, listView,
                adapter) {

            @Override
            protected List<Order> doLoad(int curPage, int perPage) {
                List<Order> orders = orderDao.findAllByCustomer(curPage, customerId);
                return orders;
            }
        };

        doAction();
    }


    private void doAction() {
        // The first load is started through the list view instead of calling the paged listener
        // directly.
        listView.startLoadMore();
    }


    @Override
    public void onRightClick() {
        if (Local.getUser().getUserType() != 2){
            super.onRightClick();
            Bundle bundle = new Bundle();
            bundle.putBoolean("ifEditMode", false);
            bundle.putInt("shopId", Local.getUser().getShopId());
            bundle.putString("customerName", customerName);
            bundle.putInt("customerId", customerId);
            GoPageUtil.goPage(this, OrderFormActivity.class, bundle, RESULT_CODE_ORDER);
            UIUtils.anim2Up(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A saved new or edited order reloads the list from page 1. Other request codes
                // go to default and change nothing.
                case RESULT_CODE_ORDER:
                case RESULT_CODE_ITEM_ORDER:
                    pagedListListener.setCurPage(1);
                    pagedListListener.onLoadMore();
                    break;

                default:
                    break;
            }
        }
    }
}
