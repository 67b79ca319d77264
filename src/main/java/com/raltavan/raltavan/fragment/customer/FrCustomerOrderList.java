/*
 * Lists a customer's treatment cards page by page, opens a card's detail on tap, and turns the
 * adapter's booking action into a prefilled order form. Cards come from CardDao by customer id.
 * The customer record from the arguments also supplies the name, owner and shop used to fill the
 * order. The one Order field is refilled on each booking click before it is passed to the form.
 */
package com.raltavan.raltavan.fragment.customer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.raltavan.raltavan.activity.card.AcCardDetail;
import com.raltavan.raltavan.activity.order.OrderFormActivity;
import com.raltavan.raltavan.adapter.FrCustomerOrderAdapter;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

/**
 * 顾客的疗程
 * 
 */
public class FrCustomerOrderList extends BaseFragment implements FrCustomerOrderAdapter.OnMyListItemClickListener {
	private FrCustomerOrderAdapter adapter;
	private int customerId;
	/**
	 * One Order instance serves every booking; each click overwrites the fields set in
	 * setOnItemClick before the order is sent on.
	 */
	private Order order = new Order();
	private Customer customer = new Customer();
	private XListView listView = null;
	private PagedListListener<Card> listener = null;
	private int shopId;

	@Override
	protected View initViews(View v, Bundle savedInstanceState) {
		aq.id(R.id.common_xlistview_relative_layout).gone();
		aq.id(R.id.common_xlistview_title).gone();
		customer = (Customer) getArguments().getSerializable("customer");
		// A null id or shop id becomes 0 before it goes to the DAO and the order.
		customerId = (customer.getId() == null) ? 0 : customer.getId();
		shopId = (customer.getShopId() != null) ? customer.getShopId() : 0;
		adapter = new FrCustomerOrderAdapter(getActivity());
		adapter.setListItemClickListener(this);

		listView = (XListView) v.findViewById(R.id.common_xlistview);

		// Only curPage is passed to CardDao, so the page size is left to it.
		listener = new PagedListListener<Card>(aq, listView, adapter) {
			@Override
			protected List<Card> doLoad(int curPage, int perPage) {
				return CardDao.getInstance().findAllByCustomerId(customerId,
						curPage);
			}
		};
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
					Bundle bundle = new Bundle();
					// The detail screen receives only the card id.
					bundle.putInt("cardId", ((Card)parent.getItemAtPosition(position)).getId());
					GoPageUtil.goPage(getActivity(), AcCardDetail.class, bundle);
					UIUtils.anim2Left(getActivity());
				
			}
		});

		doAction();

		return v;
	}

	private void doAction() {
		// Resets to page 1 before loading, so the load starts from the first page.
		listener.setCurPage(1);
		listView.startLoadMore();
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void setOnItemClick(Card card, int position, int type) {
		// Only type 2 is handled; any other action type the adapter reports is ignored.
		switch (type) {
		case 2:
			// book an appointment for this card
			order.setCustomerId(customerId);
			order.setCustomerName(Strings.text(customer.getCustomerName()));
			order.setProductId(card.getProductId());
			order.setCardId(card.getId());
			order.setProductName(card.getProductName());
			order.setCategoryId(card.getCategoryId());
			order.setUserId(customer.getOwnerId());
			order.setUserName(customer.getOwnerName());
			order.setShopId(shopId);
			// The duration is derived from the product's duration through Strings.getHalfTime, and
			// the start time is the moment of the click.
			order.setDuration(Strings.getHalfTime(card.getProductDuration()));
			order.setStartTime(new Date());
			Bundle bundle = new Bundle();
			bundle.putSerializable("item", order);
			// shopId goes in as a boxed Serializable next to the order. The form is opened without
			// a request code, so this list is not reloaded after a booking.
			bundle.putSerializable("shopId", shopId);
			bundle.putInt("cardType", 101);
			GoPageUtil.goPage(getActivity(), OrderFormActivity.class, bundle);
			UIUtils.anim2Up(getActivity());
			break;
		}
	}

	@Override
	public int initInflateView() {
		return R.layout.common_xlistview;
	}
}
