/*
 * Shows one shop's orders in a paged list and switches between not-expired (type 1) and expired
 * (type 0) orders with two radio buttons. A user of type 2 picks the shop from a wheel; any other
 * user is fixed to their own shop, or -1 when they have none. Whenever the type or the shop
 * changes, doAction() resets paging to page 1 and reloads. Tapping an item, its edit button or the
 * title-bar add button opens OrderFormActivity with TYPE_RESULT_REFRESH, and an OK result from
 * that form reloads the list; a delete asks for confirmation first and reloads on success.
 */
package com.raltavan.raltavan.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.order.OrderFormActivity;
import com.raltavan.raltavan.adapter.OrderListAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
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

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * 
 * 预约列表
 * 
 */

public class CashierOrderListFragment extends BaseFragment implements OrderListAdapter.OnMyListItemClickListener, 
		OnEventListener<Integer> {

	/**
	 * Filled by initRadios with the not-expired button first and the expired button second.
	 */
	List<RadioButton> radios = new ArrayList<RadioButton>();
	
	private XListView listView;
	private OrderListAdapter adapter;
	
	/**
	 * 1 loads not-expired orders and 0 loads expired ones; any other value makes doLoad return
	 * null.
	 */
	private int type;	//单选
	/**
	 * Users who are not type 2 get their own shop id or -1; for type 2 it keeps its default 0
	 * until a shop is picked on the wheel.
	 */
	private int shopId;
	/**
	 * The one request code used for both add and edit launches, so onActivityResult can reload
	 * after either.
	 */
	private static final int TYPE_RESULT_REFRESH = 1001;
	private PagedListListener<Order> listListener;
	private OrderDao orderDao = OrderDao.getInstance();
	
	private PWShopWheel shopSpinner;
	
	public int initInflateView() {
		return R.layout.n_fr_order_list;
	}

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		setTitle("预约登记");
		setRightText("添加预约");
		
		listView = (XListView) v.findViewById(R.id.order_list_listview);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("item", (Serializable) ((Order)parent.getItemAtPosition(pos)));
				bundle.putBoolean("ifEditMode", true);
				bundle.putInt("shopId", shopId);
				GoPageUtil.goPage(CashierOrderListFragment.this, OrderFormActivity.class, bundle, TYPE_RESULT_REFRESH);
				UIUtils.anim2Left(getActivity());
			}
		});
		
		adapter = new OrderListAdapter(getActivity());
		//设置分页监听器
		listListener = new PagedListListener<Order>(aq, listView, adapter) {
			
			@Override
			protected List<Order> doLoad(int curPage, int perPage) {
				// perPage is not used; only curPage and the current shopId reach the DAO.
				if(type == 1)
					return orderDao.findAllNotExpiredByShop(curPage,shopId);
				else if(type == 0)
					return orderDao.findAllExpiredByShop(curPage,shopId);
				else {
					return null;
				}
			}
		};
		
		aq.id(R.id.common_ib_shop_click).clicked(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A negative id means a user who is not type 2 has no shop, and in that case
				// shopSpinner was never created.
				if (shopId < 0) {
					UIUtils.showToast(getActivity(), "店面没有找到~");
				}else{
					shopSpinner.show(v);
				}
			}
		});

		initRadios();
		
		aq.id(R.id.order_list_time).text(Strings.textDateTimeWeek(new Date()));	//设置当前日期
		adapter.setListItemClickListener(this);
		//判断角色
		UserDetail userDetail = Local.getUser();
		// Only user type 2 gets a shop wheel; for every other user the shop row is hidden and the
		// shop comes from the user record.
		if (userDetail.getUserType() == 2) {
			shopSpinner = new PWShopWheel(getActivity());
			shopSpinner.setOnOKListener(this);
		} else {
			aq.id(R.id.common_shop).gone();
			shopId = userDetail.getShopId() == null?-1:userDetail.getShopId();
		}
		// The list first loads not-expired orders for the shop id set above.
		type = 1;
		doAction();
		return v;
	}
	
	/**
	 * Called from onEvent when a shop is chosen on the wheel; it stores the new id and name before
	 * reloading so that doLoad queries the new shop.
	 */
	private void doAction(Shop shop){
		shopId = shop.getId();
		aq.id(R.id.common_tv_shop_name).text(shop.getName());
		doAction();
	}
	
	private void initRadios() {
		radios.add((RadioButton) aq.id(R.id.order_list_noexpired_radio).getView());
		radios.add((RadioButton) aq.id(R.id.order_list_expired_radio).getView());
		for (int i = 0; i < radios.size(); i++) {
			radios.get(i).setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					// Switching radios fires this for both the unchecked and the checked button,
					// so acting only when checked reloads once per switch.
					if (b) {
						if (compoundButton.getId() == R.id.order_list_noexpired_radio) {
							type = 1;		//未过期
						} else {
							type = 0;	//已过期
						}
						doAction();
					}
				}
			});
		}
	}

	@Override
	public void onRightClick(View v) {
		Bundle bundle = new Bundle();
		bundle.putBoolean("ifEditMode", false);
		bundle.putInt("shopId", shopId);
		GoPageUtil.goPage(this, OrderFormActivity.class, bundle, TYPE_RESULT_REFRESH);
		UIUtils.anim2Up(getActivity());
	}

	/**
	 * The type goes to the adapter and paging restarts at page 1, so a new filter or shop never
	 * continues from an old page number.
	 */
	private void doAction() {
		adapter.setType(type);
		listListener.setCurPage(1);
		listListener.startLoad();
	}

	@Override
	public void setOnItemClick(final int type, final int position) {
		if (type == 0) {
			final Order order = (Order) adapter.getItem(position);
			final PWConfirmDel pwConfirmDel = new PWConfirmDel(aq.getContext());
			pwConfirmDel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					aq.action(new Action<String>() {
						@Override
						public String action() {
							// The item was read by position when the dialog opened, not when the
							// deletion is confirmed.
							return orderDao.delete(order);
						}
						
						@Override
						public void callback(int code, String url, String object, AjaxStatus status) {
							// Only code 0 shows the toast and reloads; any other result leaves the
							// list unchanged.
							if(code == 0){
								UIUtils.showToast(getActivity(), "删除预约成功");
								doAction();
							}
						}
					});
				}
			}).show();
		} else if (type == 1) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", (Serializable) adapter.getItem(position));
			bundle.putBoolean("ifEditMode", true);
			bundle.putInt("shopId", shopId);
			GoPageUtil.goPage(this, OrderFormActivity.class, bundle, TYPE_RESULT_REFRESH);	
			UIUtils.anim2Left(getActivity());
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A form closed without RESULT_OK, or a result for another request code, leaves the list
		// as it is.
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == TYPE_RESULT_REFRESH){
				doAction();
			}
		}
	}

	@Override
	public void onEvent(View view, EventAction<Integer> eventAction) {
		// eventAction.obj is the index of the chosen shop in the wheel's shop list.
		doAction(shopSpinner.getShops().get(eventAction.obj));
	}

}
