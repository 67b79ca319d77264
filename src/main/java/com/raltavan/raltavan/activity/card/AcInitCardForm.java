/*
 * Collects a customer, a card product, a remaining count and an amount for a card the customer
 * already holds, then saves it through CardDao.initCard. The list rows and onClick share one type
 * number (0 customer, 1 product, 2 count, 3 money). That number picks both what a row shows and
 * which picker or input dialog it opens. Each picker or dialog answers through onActivityResult,
 * which writes into the shared customer and card fields and redraws the list. onRightClick checks
 * the fields, copies the customer onto the card and saves in the background.
 */
package com.raltavan.raltavan.activity.card;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.common.AcCommonInput;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.activity.product.AcProductSelector;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.model.BaseTrade;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 档案初始化: enters a card the customer already holds (extra "customer"), saved with CardDao.initCard.
 */
public class AcInitCardForm extends BaseAc implements View.OnClickListener {

	/**
	 * Request codes let onActivityResult tell which of the four pickers or dialogs is answering;
	 * they only need to differ from each other.
	 */
	private static final int REQUEST_CODE_CUSTOMER = 1001;
	private static final int REQUEST_CODE_PRODUCT = 1002;
	private static final int REQUEST_CODE_COUNT = 1003;
	private static final int REQUEST_CODE_MONEY = 1004;

	/**
	 * Row labels indexed by row type, so their order must match the type numbers used in onClick
	 * and getChildView.
	 */
	private static final String[] NAMES = {"顾客", "卡项", "剩余次数", "金额"};

	private Customer customer;
	/**
	 * Starts empty with a null product id, which both onRightClick and the product row treat as no
	 * card chosen yet.
	 */
	private Card card = new Card();
	private MyAdapter adapter;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		setTitle("录入疗程卡");
		setLeftText("取消");
		setRightText("保存");
		customer = (Customer) getIntent().getSerializableExtra("customer");
		card.setTradeType(BaseTrade.TRADE_TYPE_CARD);
		adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);
	}

	@Override
	public void onClick(View v) {
		// The type was attached to the row by setTypedClicked in getChildView, so it equals the
		// row's index into NAMES.
		switch (BaseGroupListAdapter.getType(v)) {
		case 0:
			AcSelCustomer.open(this, REQUEST_CODE_CUSTOMER, customer);
			UIUtils.anim2Left(this);
			break;
		case 1:
			AcProductSelector.open(this, REQUEST_CODE_PRODUCT, new ArrayList<TradeItem>(),
					AcProductSelector.PRODUCT_SELECTOR_CARD, AcProductSelector.SELECTOR_SINGLE);
			UIUtils.anim2Left(this);
			break;
		case 2:
			UIUtils.openInputDialog(this, REQUEST_CODE_COUNT, "剩余次数", Strings.text(card.getCount()),
					AcCommonInput.TYPE_NUMBER);
			break;
		case 3:
			UIUtils.openInputDialog(this, REQUEST_CODE_MONEY, "金额", Strings.textMoney(card.getMoney()),
					AcCommonInput.TYPE_DECIMAL);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or dialog leaves every field as it was.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		switch (requestCode) {
		case REQUEST_CODE_CUSTOMER:
			customer = AcSelCustomer.onResult(data);
			break;
		case REQUEST_CODE_PRODUCT:
			List<Product> products = AcProductSelector.onResult(data);
			// A single-select picker can still come back with an empty list; then the card keeps
			// its earlier product.
			if (products != null && products.size() > 0) {
				Product product = products.get(0);
				card.setProductId(product.getId());
				card.setCategoryId(product.getCategoryId());
				card.setProductName(product.getName());
				card.setPrice(product.getCardPrice());
				card.setCount(product.getCardCount());
				// The amount starts at the product's card price and the count at its card count;
				// the count and amount rows can then overwrite either, e.g. typing 4 into the
				// count row saves a card with 4 visits left.
				card.setMoney(product.getCardPrice());
				card.setCommissionRate(product.getCommissionRate());
				card.setHandworkMoney(product.getHandWorkMoney());
			}
			break;
		case REQUEST_CODE_COUNT:
			card.setCount(Strings.parseInt(data.getStringExtra("data")));
			break;
		case REQUEST_CODE_MONEY:
			card.setMoney(Strings.parseMoney(data.getStringExtra("data")));
			break;
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRightClick() {
		// Without a customer the save stops and the customer picker opens straight away, without
		// the slide animation that a row tap uses.
		if (customer == null) {
			UIUtils.delayAlert(this, "请先选择顾客!");
			AcSelCustomer.open(this, REQUEST_CODE_CUSTOMER, null);
			return;
		}
		if (card.getProductId() == null) {
			UIUtils.alert(this, "请选择卡项");
			return;
		}
		// Customer id and name are copied only now, so the latest pick from the customer row is
		// what gets saved.
		card.setCustomerId(customer.getId());
		card.setCustomerName(customer.getCustomerName());
		aq.action(new Action<String>() {
			@Override
			public String action() {
				return CardDao.getInstance().initCard(card);
			}

			@Override
			public void callback(int code, String url, String object, AjaxStatus status) {
				// Only a zero code closes the screen with RESULT_OK; on any other code the form
				// stays open with its values.
				if (code == 0) {
					UIUtils.showToast(AcInitCardForm.this, "录入疗程卡成功");
					setResult(RESULT_OK);
					onBackPressed();
				}
			}
		});
	}

	private class MyAdapter extends BaseGroupListAdapter<Card> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Group 0 holds the single customer row and group 1 the three card rows, four rows in
			// all, one per NAMES entry.
			return groupPosition == 0 ? 1 : 3;
		}

		@Override
		protected View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			setGroupTexts(groupPosition == 0 ? "顾客" : "疗程卡");
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
				ViewGroup parent) {
			// Maps a row to its type: group 0 is always type 0, and card rows 0..2 become types
			// 1..3, e.g. the third card row (childPosition 2) is type 3, the amount.
			int type = groupPosition == 0 ? 0 : childPosition + 1;
			convertView = getView(R.layout.item_common_sel, convertView);
			setTypedClicked(convertView, type, AcInitCardForm.this);
			aq.id(R.id.item_name).text(NAMES[type]);
			String content;
			switch (type) {
			case 0:
				content = customer == null ? "请选择" : customer.getCustomerName();
				break;
			case 1:
				content = card.getProductId() == null ? "选择卡项" : card.getProductName();
				break;
			case 2:
				content = Strings.text(card.getCount());
				break;
			default:
				content = Strings.textMoney(card.getMoney());
				break;
			}
			aq.id(R.id.item_content).text(content);
			return convertView;
		}
	}
}
