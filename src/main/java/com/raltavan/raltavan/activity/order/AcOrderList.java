/*
 * Lists orders as not-expired or expired, chosen by two radio buttons, for either one shop or all
 * shops. type holds the chosen tab (1 not expired, 0 expired) and shopId holds the shop. Both feed
 * doLoad, and every refresh goes through doAction(), which resets paging to page 1 and starts
 * loading. Users of type 2 pick a shop from a PWShopWheel whose OK event calls doAction(Shop);
 * other users are bound to their own shop. Row taps, the adapter's edit action and the add button
 * open OrderFormActivity with request code 1001, whose RESULT_OK reply reloads the list; the
 * adapter's delete action removes an order after a confirmation popup.
 */
package com.raltavan.raltavan.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.OrderListAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.OrderDao;
import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmDel;
import com.raltavan.raltavan.ui.pop.PWShopWheel;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AcOrderList extends BaseAc implements OrderListAdapter.OnMyListItemClickListener,
        OnEventListener<Integer> {

    /**
     * Filled by initRadios in this order: not-expired first, then expired.
     */
    List<RadioButton> radios = new ArrayList<RadioButton>();
    /**
     * 1 loads not-expired orders and 0 loads expired ones; doLoad returns null for any other
     * value.
     */
    private int type;

    private OrderListAdapter adapter;
    private OrderDao orderDao = OrderDao.getInstance();
    private PagedListListener<Order> listListener;
    private XListView listView;
    /**
     * Set to -1 when a user who is not type 2 has no shop id; the shop click handler then shows a
     * not-found toast instead of the wheel.
     */
    private int shopId;

    private PWShopWheel shopSpinner;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.n_ac_order_list);
        this.setTitle("预约登记");
        // Only user type 1 gets the add button, and onRightClick checks the same type before
        // opening the form.
        if (Local.getUser().getUserType() == 1) {
            this.setRightText("添加预约");
        } else {
            this.setRightText("");
        }

        listView = (XListView) this.findViewById(R.id.order_list_listview);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @SuppressWarnings("unchecked")
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = (Order) parent.getItemAtPosition(position);

                Bundle extras = new Bundle();
                extras.putSerializable("item", order);
                extras.putBoolean("ifEditMode", true);
                extras.putInt("shopId", shopId);
                // A row without a customer id shows an alert and does not open the form.
                if(order.getCustomerId() == null){
                    UIUtils.alert(AcOrderList.this, "数据异常");
                }else {
                    GoPageUtil.goPage(AcOrderList.this, OrderFormActivity.class, extras, 1001);
                    UIUtils.anim2Left(AcOrderList.this);
                }
            }
        });

        adapter = new OrderListAdapter(this);
        listListener = new PagedListListener<Order>(aq, listView, adapter) {

            @Override
            protected List<Order> doLoad(int curPage, int perPage) {
                if (type == 1) { // 未过期
                    // A type 1 user whose getChageRole() is 3 sees orders from all shops; everyone
                    // else is limited to shopId. The same rule is applied to the expired branch
                    // below.
                    if (Local.getUser().getUserType() == 1 && Local.getChageRole() == 3) {
                        return orderDao.findAllNotExpired(curPage);
                    } else {
                        return orderDao.findAllNotExpiredByShop(curPage, shopId);
                    }
                } else if (type == 0) { // 已过期
                    if (Local.getUser().getUserType() == 1 && Local.getChageRole() == 3) {
                        return orderDao.findAllExpired(curPage);
                    } else {
                        return orderDao.findAllExpiredByShop(curPage, shopId);
                    }
                }
                return null;
            }
        };
        // 注册店铺选择
        aq.id(R.id.common_ib_shop_click).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // shopId is negative only in the -1 case set below, so a missing shop shows the
                // toast instead of opening the wheel.
                if (shopId < 0) {
                    UIUtils.showToast(AcOrderList.this, "店面没有找到~");
                } else {
                    shopSpinner.show(v);
                }
            }
        });

        initRadios();
        aq.id(R.id.order_list_tv_time).text(Strings.textDateTimeWeek(new Date()));

        adapter.setListItemClickListener(this);
        UserDetail user = Local.getUser();
        // shopSpinner is created only for type 2. For other users the shop bar is gone, so its
        // click handler cannot reach a null shopSpinner. For type 2 the list loads once the wheel
        // reports its first shop.
        if (user.getUserType() == 2) { // 选择店家
            shopSpinner = new PWShopWheel(this);
            shopSpinner.setOnOKListener(this);
        } else {
            aq.id(R.id.common_shop).gone();
            shopId = user.getShopId() == null ? -1 : user.getShopId();
        }

        type = 1; // 第一次显示，默认显示未过期的；
        // A null shopSpinner means the shop is already known from the user, so the first page can
        // load immediately.
        if (shopSpinner == null) {
            doAction();
        }
    }

    /**
     * Records the chosen shop and shows its name before reloading, so doLoad queries the new shop.
     */
    private void doAction(Shop s) {
        shopId = s.getId();
        aq.id(R.id.common_tv_shop_name).text(s.getName());
        doAction();
    }

    private void initRadios() {
        radios.add((RadioButton) (RadioButton) aq.id(R.id.order_list_noexpired_radio).getView());
        radios.add((RadioButton) (RadioButton) aq.id(R.id.order_list_expired_radio).getView());
        for (int i = 0; i < radios.size(); i++) {
            // Both radios share the same listener body, and a change to unchecked is ignored, so
            // only the newly checked radio triggers a reload.
            radios.get(i).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                    if (isChecked) {
                        if (view.getId() == R.id.order_list_noexpired_radio) {
                            type = 1;
                        } else {
                            type = 0;
                        }
                        doAction();
                    }
                }
            });
        }
    }

    @Override
    public void onRightClick() {
        if (Local.getUser().getUserType() == 1) {
            Bundle bundle = new Bundle();
            bundle.putBoolean("ifEditMode", false);
            bundle.putInt("shopId", shopId);
            GoPageUtil.goPage(this, OrderFormActivity.class, bundle, 1001);
            UIUtils.anim2Up(this);
        }
    }

    private void doAction() {

        // Passes the tab type to the adapter, then restarts paging from page 1 with the current
        // type and shopId.
        adapter.setType(type);
        listListener.setCurPage(1);
        listListener.startLoad();
    }

    /**
     * Here type is the row action reported by the adapter, not the tab field it hides: 0 deletes
     * and 1 edits.
     */
    @Override
    public void setOnItemClick(int type, final int position) {
        if (type == 0) { // 删除
            // The order is taken by position now, before the confirmation popup is shown.
            final Order order = (Order) adapter.getItem(position);
            new PWConfirmDel(aq.getContext()).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    aq.action(new Action<String>() {
                        @Override
                        public String action() {
                            // The item was taken by position when the row action was clicked,
                            // before the confirmation was shown.
                            return orderDao.delete(order);
                        }
                        @Override
                        public void callback(int resultCode, String url, String json, AjaxStatus status) {
                            // On success the whole list reloads from page 1; any other result code
                            // shows nothing from here.
                            if (resultCode == 0) {
                                UIUtils.showToast(AcOrderList.this, "删除预约成功");
                                doAction();
                            }
                        }
                    });
                }
            }).show();

        } else if (type == 1) { // 编辑
            Bundle bundle = new Bundle();
            bundle.putSerializable("item", adapter.getItem(position));
            bundle.putBoolean("ifEditMode", true);
            bundle.putInt("shopId", shopId);
            GoPageUtil.goPage(this, OrderFormActivity.class, bundle, 1001);
            UIUtils.anim2Left(this);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1001 covers the row tap, the edit action and the add button alike, so any
        // saved form reloads the current tab.
        if (requestCode == 1001 && resultCode == RESULT_OK) {
            doAction();
        }
    }

    @Override
    public void onEvent(View anchor, EventAction<Integer> action) {
        // action.obj is used as an index into the wheel's shop list, so 0 picks the first shop and
        // reloads for it.
        doAction(shopSpinner.getShops().get(action.obj));
    }

}
