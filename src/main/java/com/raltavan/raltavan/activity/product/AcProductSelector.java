/*
 * Lets the user pick service items, cards or goods from the company's enabled products, shown as
 * groups by category with a live name filter. initViews reads the pre-selected trade items, the
 * type and the selection mode from the intent, then starts doAction. Its callback fills products,
 * categories, categoryIdProductsMap and productMap and pre-checks the products of the given trade
 * items. Typing refilters through filterData, which rebuilds the groups and the map from a subset.
 * In multi mode row taps toggle checkedMap and the right button returns all checked products. In
 * single mode a tap returns that one product at once.
 */
package com.raltavan.raltavan.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.ProductDao;
import com.raltavan.raltavan.model.Category;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.model.TradeItem;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.CharacterParser;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class AcProductSelector extends BaseAc {
	private ProductDao productDao = ProductDao.getInstance();
	private List<Category> categories;
	private MyAdapter adapter;
	private Map<Integer,List<Product>> categoryIdProductsMap;
	private List<Product> products;
	/**
	 * Maps id to product for the full loaded list; onRightClick turns checked ids back into
	 * products through it.
	 */
	private Map<Integer,Product> productMap;
	private Map<Integer,Boolean> checkedMap;
	//已选项目
	private List<TradeItem> tradeItems;
	private int type = 0; //0:项目 1:卡项 2:产品

	public static final int SELECTOR_MULTI = 0;
	public static final int SELECTOR_SINGLE = 1;
	/**
	 * 0 equals SELECTOR_MULTI, where taps toggle the check; any other value returns the tapped
	 * product at once.
	 */
	private int selType = 0;
	
	//从列表中再次搜索结果
	private List<Product> productsFilter;

	public static final int PRODUCT_SELECTOR_SERVICE=0;//服务项目
	public static final int PRODUCT_SELECTOR_CARD=1;//服务卡项
	public static final int PRODUCT_SELECTOR_ITEM=2;//实体商品

	public AcProductSelector(){
		productsFilter = new ArrayList<Product>();
	}

	@SuppressLint("UseSparseArrays")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		// Whatever the caller stored under "tradeItems" in open is read back and cast to a list
		// here.
		tradeItems = (List<TradeItem>) this.getIntent().getSerializableExtra("tradeItems");
		type = this.getIntent().getIntExtra("type", PRODUCT_SELECTOR_SERVICE);
		selType = this.getIntent().getIntExtra("selType", 0);

		setContentView(R.layout.ac_group_list);
		if(type == PRODUCT_SELECTOR_SERVICE){
			setTitle("选择消费项目");
		}else if(type == PRODUCT_SELECTOR_CARD){
			setTitle("选择卡项");
		}else if(type == PRODUCT_SELECTOR_ITEM){
			setTitle("选择消费产品");
		}
		// The "完成" button is only added in multi mode, where onRightClick is the way to return a
		// selection.
		if(selType == 0){
			setRightText("完成");
		}
		categories = new ArrayList<Category>();
		checkedMap = new HashMap<Integer, Boolean>();
		adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);
		aq.id(R.id.filter_edit).visible();
		// The hint is shown only while the box is empty and is not part of the filter text.
		aq.id(R.id.filter_edit).getEditText().setHint("可用项目名称搜索");

		aq.id(R.id.filter_edit).getEditText().addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Refilters on every text change, including when the box is emptied.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		aq.id(R.id.group_list).itemClicked(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Only card type reacts to list item clicks; row taps are otherwise handled by the
				// listener set in getChildView.
				if(type == PRODUCT_SELECTOR_CARD){
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					Object item = parent.getItemIdAtPosition(position);
					bundle.putSerializable("item", (Serializable)item);
					intent.putExtras(bundle);
					setResult(RESULT_OK, intent);
					onBackPressed();
				}
			}
		});
		doAction();
	}

	//过滤数据
	private void filterData(String str){
		// Typing before the first load finishes does nothing.
		if (products == null) {
			return;
		}
		// An empty filter rebuilds the groups and the map from the full list.
		if(TextUtils.isEmpty(str)){
			initCategories(products);
			categoryIdProductsMap = Product.listToCategoryIdMap(products);
			adapter.notifyDataSetChanged();
		}else{
			categoryIdProductsMap.clear();
			productsFilter.clear();

			for (Product p : products) {
				String productStr = p.getName();
				// A product matches when its name contains the text or when CharacterParser's
				// getSelling of the name starts with it; for example, typing "护理" keeps a product
				// named "头部护理".
				if (productStr.indexOf(str.toString()) != -1 || CharacterParser.getInstance().getSelling(productStr).startsWith(str.toString())) {
					productsFilter.add(p);
				}
			}

			// The groups are rebuilt from the matches too, so each shown group has an entry in the
			// new map and categories with no match disappear.
			initCategories(productsFilter);
			categoryIdProductsMap = Product.listToCategoryIdMap(productsFilter);
			adapter.notifyDataSetChanged();
		}


	}

	private void doAction() {
		aq.action(new Action<List<Product>>() {
			@Override
			public List<Product> action() {
				List<Product> list = null;
				// Service and goods share one query and are split later by initCategories; cards
				// use the overload with 0.
				if (type == PRODUCT_SELECTOR_SERVICE || type == PRODUCT_SELECTOR_ITEM) {
					list = productDao.findEnabledProductsOfCompany();
				}  else if (type == PRODUCT_SELECTOR_CARD) {
					list = productDao.findEnabledProductsOfCompany(0);
				}
				return list;
			}

			@Override
			public void callback(int rc, String url, List<Product> object, AjaxStatus status) {
				if (rc == 0) {
					products = object;
					initCategories(products);
					
					categoryIdProductsMap = Product.listToCategoryIdMap(products);
					// productMap is built from the full list only, so the filter never narrows
					// what onRightClick can return.
					productMap = Product.listToMap(products);
					
					checkedMap.clear();
					// Marks every product already in the trade items, so reopening the screen
					// shows the earlier choice.
					for (TradeItem ti : tradeItems) {
						checkedMap.put(ti.getProductId(), true);
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onRightClick() {
		// Unchecked entries stay in checkedMap with false, so only true values count; the order
		// follows HashMap iteration, not the screen.
		ArrayList<Product> products = new ArrayList<Product>();
		for (Entry<Integer, Boolean> e : checkedMap.entrySet()) {
			if (e.getValue()) {
				Product product = productMap.get(e.getKey());
				products.add(product);
			}
		}
		// With nothing checked the screen stays open; goods type shows no message in that case.
		if (products.size() == 0) {
			if(type == PRODUCT_SELECTOR_SERVICE){
				UIUtils.showToast(this, "请选择消费项目");
			}else if(type == PRODUCT_SELECTOR_CARD){
				UIUtils.showToast(this, "请选择卡项");
			}
			return;
		} else {
			setResultData(products);
		}
	}

	private class MyAdapter extends BaseGroupListAdapter<Product> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			return categories.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return categoryIdProductsMap.get(categories.get(groupPosition).getId()).size();
		}

		@Override
		protected View initGroupView(int section, boolean isExpanded, View convertView, ViewGroup parent) {
			aq.id(R.id.header).text(categories.get(section).getCategoryName());
			return convertView;
		}

		@Override
		public View getChildView(int section, int row, boolean isLastChild, View convertView, ViewGroup parent) {
			convertView = getView(R.layout.item_common_multi_sel, convertView);
			Category category = categories.get(section);
			final Product product = categoryIdProductsMap.get(category.getId()).get(row);
			aq.id(R.id.item_name).text(product.getName());

			aq.id(R.id.item_content);
			// Service and goods rows show the price, for example "12.00元"; card rows add the use
			// count, for example "300.00元/10次", with the amount text coming from
			// Strings.textMoney.
			if(type == PRODUCT_SELECTOR_SERVICE || type == PRODUCT_SELECTOR_ITEM){
				aq.text(String.format("%s元", Strings.textMoney(product.getPrice())));

			}else if(type == PRODUCT_SELECTOR_CARD){
				aq.text(String.format("%s元/%d次", Strings.textMoney(product.getCardPrice())
						,product.getCardCount()));
			}

			Integer productId = product.getId();
			Boolean _checked = checkedMap.get(productId);
			// isChecked is captured when the row is bound; a multi-mode tap stores its opposite
			// and notifyDataSetChanged rebinds the row with the new value.
			final boolean isChecked = Strings.isTrue(_checked);
			
			final OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if(selType == SELECTOR_MULTI){
						checkedMap.put(product.getId(), !isChecked);
						notifyDataSetChanged();
					}else{
						ArrayList<Product> products = new ArrayList<Product>();
						products.add(product);
						setResultData(products);
					}
				}
			};
			// The checkbox and the whole row share one listener, so tapping either toggles or
			// returns the same product.
			aq.id(R.id.item_checked).checked(isChecked).clicked(clickListener);
			aq.id(convertView).clicked(clickListener);
			return convertView;
		}
	}
	
	private void setResultData(ArrayList<Product> products) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selProducts", products);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}

	/**
	 * tradeItems is stored with a cast to Serializable, and type and selType are stored as ints;
	 * resultCode is handed on to GoPageUtil.goPage.
	 */
	public static void open(Activity activity, int resultCode, List<TradeItem> tradeItems, int type, int selType) {
		Bundle data = new Bundle();
		data.putSerializable("tradeItems", (Serializable)tradeItems);
		data.putInt("type", type);
		data.putInt("selType", selType);
		GoPageUtil.goPage(activity, AcProductSelector.class, data,  resultCode);
	}
	
	@SuppressWarnings("unchecked")
	public static List<Product> onResult(Intent data){
		List<Product> products = null; 
		if (data.hasExtra("selProducts")) {
			products = (List<Product>) data.getSerializableExtra("selProducts");
		}
		return products;
	}
	//type 0:消费
	private void initCategories(List<Product> lstProducts) {
		categories.clear();
		List<Integer> categoryIds = new ArrayList<Integer>();
		for (Product p : lstProducts) {
			Integer key = p.getCategoryId();
			if (categoryIds.contains(key)) {
				continue;
			}
			if(type == PRODUCT_SELECTOR_SERVICE){
				// 排除分类 17
				if (key != 17) {
					Category category = new Category();
					category.setId(p.getCategoryId());
					category.setCategoryName(p.getCategoryName());
					categories.add(category);
					categoryIds.add(key);
				}
			}else if(type == PRODUCT_SELECTOR_ITEM){
				// 仅显示分类 17
				if (key == 17) {
					Category category = new Category();
					category.setId(p.getCategoryId());
					category.setCategoryName(p.getCategoryName());
					categories.add(category);
					categoryIds.add(key);
				}
			}else{
				Category category = new Category();
				category.setId(p.getCategoryId());
				category.setCategoryName(p.getCategoryName());
				categories.add(category);
				categoryIds.add(key);
			}
		}
	}
	
}
