/*
 * Lets the user pick one product from the company's enabled products, grouped by category, and
 * hands it back to the calling screen. initViews reads the current product id, installs the
 * grouped list adapter and starts doAction. Its callback fills categories, categoryIdProductsMap
 * and checkedMap, which MyAdapter reads when it draws groups and rows. Tapping a row passes a
 * one-element list to setResultData, which sets the result and leaves. Callers start the screen
 * with open and read the pick back with onResult.
 */
package com.raltavan.raltavan.activity.product;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 单条项目消费流程
 */
public class AcProductOrderSelector extends BaseAc {
	private ProductDao productDao = ProductDao.getInstance();
	private List<Category> categories;
	private MyAdapter adapter;
	/**
	 * Stays null until the first successful load; until then categories is empty, so the adapter
	 * never asks for child counts.
	 */
	private Map<Integer,List<Product>> categoryIdProductsMap;
	private List<Product> products;
	/**
	 * Maps product id to checked flag; only the id passed in through open is ever set, which marks
	 * the current product's row.
	 */
	private Map<Integer,Boolean> checkedMap;
	private int productId;

	public static final int SELECTOR_MULTI = 0;
	public static final int SELECTOR_SINGLE = 1;
	
	@SuppressLint("UseSparseArrays")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		setTitle("选择项目");
		// Defaults to -1 when the extra is absent; the value is only used as the checked key in
		// the load callback.
		productId = getIntent().getIntExtra("productId", -1);
		categories = new ArrayList<Category>();
		checkedMap = new HashMap<Integer, Boolean>();
		adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);

		aq.id(R.id.group_list).itemClicked(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				Object item = parent.getItemIdAtPosition(position);
				bundle.putSerializable("item", (Serializable)item);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				onBackPressed();
			}
		});
		// Runs after the adapter is installed, so the callback's notifyDataSetChanged reaches a
		// live list.
		doAction();
	}

	private void doAction() {
		aq.action(new Action<List<Product>>() {
			@Override
			public List<Product> action() {
				return productDao.findEnabledProductsOfCompany();
			}

			@Override
			public void callback(int rc, String url, List<Product> object, AjaxStatus status) {
				// A nonzero rc leaves the previous lists untouched, so the screen keeps whatever
				// it showed before.
				if (rc == 0) {
					products = object;
					categories.clear();
					List<Integer> categoryIds = new ArrayList<Integer>();
					
					// The first product seen for each category id creates its group, in list
					// order; for example, products in categories 3, 5, 3, 17 give the groups [3,
					// 5].
					for (Product p : products) {
						Integer key = p.getCategoryId();
						if (categoryIds.contains(key)) {
							continue;
						}
						// 排除分类 17
						if(p.getCategoryId()!=17){
							Category category = new Category();
							category.setId(p.getCategoryId());
							category.setCategoryName(p.getCategoryName());
							categories.add(category);
							categoryIds.add(key);
						}

					}
					// The map still holds the products of category 17, but no group points at
					// them, so they are never drawn.
					categoryIdProductsMap = Product.listToCategoryIdMap(products);
					checkedMap.clear();
					checkedMap.put(productId, true);
					adapter.notifyDataSetChanged();
				}
			}
		});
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
			// Every group id comes from the same products list as the map, so the lookup finds a
			// list for each shown group.
			return categoryIdProductsMap.get(categories.get(groupPosition).getId()).size();
		}

		@Override
		protected View initGroupView(int section, boolean isExpanded, View convertView, ViewGroup parent) {
			aq.id(R.id.header).text(categories.get(section).getCategoryName());
			return convertView;
		}

		@Override
		public View getChildView(int section, final int row,  boolean isLastChild, View convertView, ViewGroup parent) {
			convertView = getView(R.layout.item_common_single_sel, convertView);
			Category category = categories.get(section);
			final Product product = categoryIdProductsMap.get(category.getId()).get(row);
			aq.id(R.id.item_name).text(product.getName());


			Integer productId = product.getId();
			Boolean _checked = checkedMap.get(productId);
			// checkedMap.get returns null for every product other than the marked one, and the
			// result goes through Strings.isTrue.
			final boolean isChecked = Strings.isTrue(_checked);

			final OnClickListener clickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
						ArrayList<Product> products = new ArrayList<Product>();
						products.add(product);
						setResultData(products);
				}
			};

			// The item_action view is shown only on the row of the current product and hidden on
			// reused rows.
			if(isChecked){
				aq.id(R.id.item_action).visible().visible();
			}else{
				aq.id(R.id.item_action).visible().gone();
			}

			aq.id(convertView).clicked(clickListener);
			return convertView;
		}
	}
	
	/**
	 * Puts the list under "selProducts", sets RESULT_OK and closes with onBackPressed; onResult
	 * reads the same key back.
	 */
	private void setResultData(ArrayList<Product> products) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("selProducts", products);
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		onBackPressed();
	}
	
	/**
	 * Passes the current product id to the new screen and hands resultCode on to
	 * GoPageUtil.goPage.
	 */
	public static void open(Activity activity, int resultCode, int productId) {
		Bundle data = new Bundle();
		data.putInt("productId", productId);
		GoPageUtil.goPage(activity, AcProductOrderSelector.class, data,  resultCode);
	}
	
	@SuppressWarnings("unchecked")
	public static List<Product> onResult(Intent data){
		List<Product> products = null; 
		if (data.hasExtra("selProducts")) {
			products = (List<Product>) data.getSerializableExtra("selProducts");
		}
		return products;
	}
	
}
