/*
 * Lets the user pick either one of a customer's usable cards or one enabled company product for an
 * order, and returns the pick to the calling screen. The order arrives in the intent extras from
 * open(). A radio group switches between card mode and product mode, and each switch reloads its
 * list in the background. The shared adapter then draws either one group of cards or one group per
 * product category. Tapping a row ends the screen with a result that the caller reads back through
 * onResult or onCardResult.
 */
package com.raltavan.raltavan.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.dao.ProductDao;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Category;
import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProductOrderSelectorActivity extends BaseAc {

	/**
	 * Sent back as "type" so the caller knows whether the pick is a card or a product; it also
	 * selects which data the adapter reads.
	 */
	public static final int PRODUCT_TYPE_CARD = 101;
	public static final int PRODUCT_TYPE_ITEM = 102;

	private ProductDao productDao = ProductDao.getInstance();
	private CardDao cardDao = CardDao.getInstance();

	private MyAdapter adapter;

	// 加载显示在listView上的数据
	private List<Product> products;
	private List<Category> categories;
	/**
	 * Filled from all loaded products; the adapter looks up each category's child rows by category
	 * id.
	 */
	private Map<Integer, List<Product>> categoryIdProductsMap;

	private List<Card> cards;
	/**
	 * Keyed by list position, not by card id, so child position n maps straight to cards.get(n).
	 */
	private Map<Integer, Card> productCardsMap;

	// 选中状态保存在此处
	private Map<Integer, Boolean> checkedMap;

	// 选中项
	private int productId;
	/**
	 * Both ids are -1 when the order carries none, so no row shows as checked.
	 */
	private int cardId;

	private Order order;

	private int productType;

	@SuppressLint("UseSparseArrays")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.product_select_activity);
		setTitle("选择项目");

		order = (Order) getIntent().getSerializableExtra("order");

		// 切换类型时重新加载列表数据
		((RadioGroup) aq.id(R.id.product_radios).getView())
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.product_manager_radio:
							productType = PRODUCT_TYPE_CARD;
							// Re-reads the order's card on each switch back to cards, so the
							// checkmark follows the order and not the last screen state.
							cardId = order.getCardId() != null ? order
									.getCardId() : -1;
							doCardAction();
							break;
						case R.id.product_item_radio:
							productType = PRODUCT_TYPE_ITEM;
							// The product checkmark is only refreshed from the order when the
							// order has no card. Otherwise productId keeps whatever value it held
							// before.
							if(order.getCardId() == null){
								productId = order.getProductId() != null ? order.getProductId()
										: -1;
							}
							// A fresh list is needed before the reload because the callback clears
							// it and appends to it.
							categories = new ArrayList<Category>();
							doProductAction();
							break;
						}
					}
				});

		// Card mode is the starting state and is loaded at once. The adapter must exist before
		// doCardAction, because its callback attaches it to the list.
		productType = PRODUCT_TYPE_CARD;
		checkedMap = new HashMap<Integer, Boolean>();
		// 算出之前选中项
		cardId = order.getCardId() == null ? -1 : order.getCardId();
		adapter = new MyAdapter(ProductOrderSelectorActivity.this);
		doCardAction();

		// 设置点击事件
		aq.id(R.id.group_list)
				.itemClicked(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent , View view, int position, long id) {
						// Returns the adapter's row id for the clicked position under "item",
						// together with the current type.
						Intent intent = new Intent();
						Bundle bundle = new Bundle();
						bundle.putInt("type", productType);
						bundle.putSerializable("item", parent.getItemIdAtPosition(position));
						intent.putExtras(bundle);

						setResult(Activity.RESULT_OK, intent);
						onBackPressed();
					}
				});

	}

	// 加载产品
	private void doProductAction() {
		aq.action(new Action<List<Product>>() {
			@Override
			public List<Product> action() {
				// Runs off the main thread; the callback below gets its result, with what == 0
				// meaning success.
				return productDao.findEnabledProductsOfCompany();
			}

			@Override
			public void callback(int what, String url, List<Product> data, AjaxStatus status) {
				if (what == 0) {
					products = data;

					// 算出分类
					categories.clear();

					List<Integer> categoryIds = new ArrayList<Integer>();

					// Builds the category list in first-seen order with no duplicates. For
					// example, products in categories 3, 5, 3 give the groups 3 and 5.
					for (Product product : products) {
						Integer cid = product.getCategoryId();

						// Category id 17 never becomes a group, so its products are not listed.
						if (categoryIds.contains(cid) || cid == 17) {
							continue;
						}

						// 这个项目的分类
						Category ca = new Category();
						ca.setId(product.getCategoryId());
						ca.setCategoryName(product.getCategoryName());
						categories.add(ca);

						categoryIds.add(cid);
					}

					// 算出这些分类对应的项目
					categoryIdProductsMap = Product.listToCategoryIdMap(products);

					// 算选中状态
					checkedMap.clear();
					checkedMap.put(productId, true);

					// The adapter is not attached here; product mode relies on the attachment made
					// by an earlier card load.
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	private void doCardAction() {
		aq.action(new Action<List<Card>>() {
			@Override
			public List<Card> action() {
				// Fetches the cards the order's customer can still use.
				return cardDao.findUsableByCustomerId(
                        order.getCustomerId());
			}

			@Override
			public void callback(int what, String url, List<Card> data, AjaxStatus status) {
				if (what == 0) {
					cards = data;
					// 处理一下数据
					productCardsMap = new HashMap<Integer, Card>();
					productCardsMap.clear();
					for (int i = 0; i < cards.size(); i++) {
						productCardsMap.put(i, cards.get(i));
					}
					// 算选中状态
					checkedMap.clear();
					checkedMap.put(cardId, true);
					// Attaching the adapter here makes the card load the point where the list
					// first gets its data source.
					aq.id(R.id.group_list).adapter(adapter);
					adapter.notifyDataSetChanged();
				}
			}
		});
	}

	// 返回选择项
	private void setResultData(ArrayList<Product> products) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selProducts", products);
		bundle.putInt("type", productType);
		intent.putExtras(bundle);

		setResult(Activity.RESULT_OK, intent);
		onBackPressed();
	}
	/**
	 * Card counterpart of setResultData, using "selCards", which onCardResult reads.
	 */
	private void setCardResultData(ArrayList<Card> Cards) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selCards", Cards);
		bundle.putInt("type", productType);
		intent.putExtras(bundle);

		setResult(Activity.RESULT_OK, intent);
		onBackPressed();
	}

	private class MyAdapter extends BaseGroupListAdapter<Product> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			if(productType == PRODUCT_TYPE_ITEM){
				return categories.size();
			}else{
				return 1;
			}

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			if(productType == PRODUCT_TYPE_ITEM){
				return categoryIdProductsMap.get(categories.get(groupPosition).getId()).size();
			}else{
				return cards.size();
			}
		}

		@Override
		protected View initGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			if(productType == PRODUCT_TYPE_ITEM){
				aq.id(R.id.header).text(categories.get(groupPosition)
						.getCategoryName());
			}
			return convertView;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {
			View view = getView(R.layout.item_common_single_sel, convertView);

			boolean isChecked;
			if(productType == PRODUCT_TYPE_ITEM){
				Category category = categories.get(groupPosition);
				final Product product = categoryIdProductsMap.get(category.getId()).get(childPosition);

				aq.id(R.id.item_name).text(product.getName());

				Integer pid = product.getId();
				// A missing entry in checkedMap counts as unchecked, so only the earlier pick gets
				// the checkmark.
				isChecked = Strings.isTrue(checkedMap.get(pid));

				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 选中项目
						ArrayList<Product> products = new ArrayList<Product>();
						products.add(product);
						ProductOrderSelectorActivity.this.setResultData(products);
					}
				};
				// Tapping a product row closes the screen at once with a one-element list.
				aq.id(view).clicked(clickListener);

			}else{
				// Looked up by position, matching how productCardsMap was filled.
				final Card card = productCardsMap.get(childPosition);
				aq.id(R.id.item_name).text(card.getProductName());
				// Card mode compares the card's own id with cardId, not its position.
				isChecked = Strings.isTrue(checkedMap.get(card.getId()));
				View.OnClickListener clickListener = new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 返回选中项
						ArrayList<Card> cardlist = new ArrayList<Card>();
						cardlist.add(card);
						ProductOrderSelectorActivity.this.setCardResultData(cardlist);
					}
				};
				aq.id(view).clicked(clickListener);


			}



			// 已选中显示勾
			if(isChecked){
				// Marks the earlier pick with the checkmark, while every other row hides it with
				// gone.
				aq.id(R.id.item_action).visible().visible();
			}else{
				aq.id(R.id.item_action).visible().gone();
			}

			return view;
		}

	}

	/**
	 * Callers should pass a requestCode and read the result with onResult or onCardResult,
	 * depending on the returned type.
	 */
	public static void open(Activity activity, int requestCode, Order order) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("order", order);
		GoPageUtil.goPage(activity, ProductOrderSelectorActivity.class, bundle, requestCode);
	}

	@SuppressWarnings("unchecked")
	public static List<Product> onResult(Intent intent) {
		List<Product> selPrograms = null;
		if(intent.hasExtra("selProducts")){
			selPrograms = (List<Product>) intent.getSerializableExtra("selProducts");
		}

		return selPrograms;
	}
	@SuppressWarnings("unchecked")
	public static List<Card> onCardResult(Intent intent) {
		List<Card> selCards = null;
		if(intent.hasExtra("selCards")){
			selCards = (List<Card>) intent.getSerializableExtra("selCards");
		}

		return selCards;
	}

}
