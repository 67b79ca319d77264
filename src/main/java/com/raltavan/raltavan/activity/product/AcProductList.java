/*
 * Shows the company's price list of services (productType 0) or products (productType 1) as an
 * expandable list grouped by category. doAction fetches the chosen type from ProductDao, sorts it
 * by the pinyin of each name, rebuilds categories and categoryIdProductsMap, and refreshes
 * ProductAdapter, which reads both. A user of type 2 can add items through the title button and
 * open ProductFormActivity from a row. A type 1 user whose Local.getChageRole() is not 3 opens
 * ProductPriceFormActivity instead. A RESULT_OK return reloads the list.
 */
package com.raltavan.raltavan.activity.product;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.ProductDao;
import com.raltavan.raltavan.model.Category;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 项目与产品价目表
 * </p>
 * <p>
 * 只有老板才能添加和修改
 */
public class AcProductList extends BaseAc {
	/**
	 * Request code for ProductPriceFormActivity; onActivityResult compares it with the result
	 * code.
	 */
	private static final int CASHIERFORM = 1;
	private static final int REQUEST_CODE = 0;
	/**
	 * Products keyed by category id, rebuilt together with categories on each load; the adapter
	 * expects an entry for every category.
	 */
	private Map<Integer, List<Product>> categoryIdProductsMap;
	private int productType;
	/**
	 * Decided once in initViews from the cached user's type; it controls the title button text and
	 * what a row tap does.
	 */
	private boolean isBoss;
	/**
	 * Resolved once; disabled items are drawn in gray instead of black.
	 */
	private int textBlack;
	private int textGray;

	private ProductDao productDao = ProductDao.getInstance();

	// 数据对象
	private List<Category> categories = new ArrayList<Category>();
	private List<Product> products = new ArrayList<Product>();
	private ProductAdapter productAdapter;

	// 初始化方法 以及添加项目的按钮跳转
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_product_group_list);
		setTitle("价目表");
		textBlack = getResources().getColor(R.color.text_black);
		textGray = getResources().getColor(R.color.text_gray);
		isBoss = Local.getUser().getUserType() == 2;
		if (this.isBoss) {
			setRightText("添加项目");
		}

		productAdapter = new ProductAdapter(this);
		aq.id(R.id.group_list).adapter(productAdapter);

		((RadioGroup) aq.id(R.id.product_radios).getView()).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.product_manager_radio: // 项目管理
					if (isBoss) {
						setRightText("添加项目");
					}
					productType = 0; // 美容项目
					doAction();
					break;
				case R.id.product_item_radio: // 产品管理
					if (isBoss) {
						setRightText("添加产品");
					}
					productType = 1; // 美容产品
					doAction();
					break;
				default:
					break;
				}
			}
		});
		// Starts on services; the radio listener switches the type and reloads.
		productType = 0; // 初始化页面为美容项目页
		doAction();
	}
	
	
	//  doAction()方法是从服务器获取数据，展现产品项目类型的
	private void doAction() {
		aq.action(new Action<List<Product>>() {
			@Override
			public List<Product> action() {
				return productDao.findProductsOfCompany(productType);
				//把productType作为参数传递给服务器，查询数据，并返回服务器数据给products
			}

			@Override
			public void callback(int code, String url, List<Product> object, AjaxStatus status) {
				if (code == 0 && object != null) {
					// Sorting first means groups appear in the order of their first product by
					// name; for example, if the sorted list starts with a product in category 7
					// and then one in category 3, category 7 becomes the first group.
					products = new ChineseSort().sort(object);//把product按照拼音排好序存好，然后按照分类update到categories

					// 按分类整理显示列表
					categories.clear();
					List<Integer> categoryIds = new ArrayList<Integer>();
					for (Product p : products) {
						Integer key = p.getCategoryId();
						// Keeps only the first occurrence of each category id, taking its name
						// from that product.
						if (!categoryIds.contains(key)) { // 不包含，就添加到里面
							categoryIds.add(key);
							Category category = new Category();
							category.setId(p.getCategoryId());
							category.setCategoryName(p.getCategoryName());
							categories.add(category);
						}
					}
					categoryIdProductsMap = Product.listToCategoryIdMap(products);
					
					productAdapter.notifyDataSetChanged();//适配器重新执行
				}
			}
		});
	}


	// list适配器
	public class ProductAdapter extends BaseGroupListAdapter<Product> {

		public ProductAdapter(Context context) {
			super(context);
		}

		/**
		 * Counts come from the map, so categories and categoryIdProductsMap must have been built
		 * from the same product list.
		 */
		public int getChildrenCount(int section) {
			Category category = categories.get(section);
			return categoryIdProductsMap.get(category.getId()).size();
		}

		public int getGroupCount() {
			return categories.size();
		}

		// 重点：重载initGroupView,getChildView方法以设置视图
		@Override
		protected View initGroupView(int section, boolean isExpanded, View view, ViewGroup parent) {
			Category c = categories.get(section);
			setGroupTexts(c.getCategoryName());
			return view;
		}

		@Override
		public View getChildView(int section, int row, boolean isLastChild, View view, ViewGroup parent) {
			final Product product = categoryIdProductsMap.get(categories.get(section).getId()).get(row);
			int textColor = product.isEnabled() ? textBlack : textGray;

			// Services use a layout with the card price, shown as price per count (for example
			// 300元/10次); products have no card price.
			if (productType == 1) {//项目还是产品，布局不一样
				view = getView(R.layout.item_product_list, view);
			} else if (productType == 0) {
				view = getView(R.layout.item_product_service, view);
				aq.id(R.id.item_product_group_card_price).textColor(textColor).text(Strings.textMoney(product.getCardPrice()) + "元/"
						+ Strings.text(product.getCardCount()) + "次");
				aq.id(R.id.lable_card_price).textColor(textColor);
			}

			// 商品小图片
			if (product.getMiddleCover() != null) {
				aq.id(R.id.item_product_card_img).image(product.getSmallCover());
				aq.clicked(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						UIUtils.getBigImg(product.getMiddleCover(), AcProductList.this);
					}
				});
			}else {
				aq.id(R.id.item_product_card_img).image(R.drawable.img_user_avatar);
			}

			aq.id(R.id.label_price).textColor(textColor);
			aq.id(R.id.item_product_group_name).textColor(textColor).text(Strings.text(product.getName()));
			aq.id(R.id.item_product_group_price).textColor(textColor).text(Strings.textMoney(product.getPrice()) + "元");
			// The disabled marker is shown only for disabled items, matching the gray text.
			if (product.isEnabled()) {
				aq.id(R.id.item_disabled).gone();
			} else {
				aq.id(R.id.item_disabled).visible();
			}

			// The row tap depends on role: the boss opens ProductFormActivity with REQUEST_CODE,
			// and a type 1 user whose role value is not 3 opens the price form with CASHIERFORM.
			// Everyone else gets the action marker hidden.
			if (isBoss) {
				aq.id(R.id.item_action).visible();
				aq.id(view).clicked(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ProductFormActivity.open(AcProductList.this, product, productType, REQUEST_CODE);//点击项目跳转ProductFormActivity
						UIUtils.anim2Left(AcProductList.this);
					}
				});
			} else if (Local.getUser().getUserType() == 1 && Local.getChageRole() != 3) {
				aq.id(R.id.item_action).visible();
				aq.id(view).clicked(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						Bundle bundle = new Bundle();
						bundle.putSerializable("product", product);
						bundle.putInt("productType", productType);
						GoPageUtil.goPage(AcProductList.this, ProductPriceFormActivity.class, bundle, CASHIERFORM);
						UIUtils.anim2Left(AcProductList.this);
					}
				});
			} else {
				aq.id(R.id.item_action).gone();
			}
			return view;
		}
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		// Rechecks the user type so that only type 2 can open an empty form for the current
		// productType.
		if (Local.getUser().getUserType() == 2) {
			ProductFormActivity.open(this, null, productType, REQUEST_CODE);
			UIUtils.anim2Left(this);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on resultCode: RESULT_OK reloads from the server, and a result equal to
		// CASHIERFORM only redraws the existing rows.
		switch (resultCode) {
		case RESULT_OK:
			doAction();
			break;
		case CASHIERFORM: // 收银
			productAdapter.notifyDataSetChanged();
		default:
			break;
		}
	}

	/**
	 * Orders products by Tools.pinyinSort on their names; sort works in place and returns the same
	 * list it was given.
	 */
	class ChineseSort implements Comparator<Product> {
		public List<Product> sort(List<Product> persons) {
			ChineseSort comp = new ChineseSort();
			Collections.sort(persons, comp);
			return persons;
		}

		@Override
		public int compare(Product dic1, Product dic2) {
			return Tools.pinyinSort(dic1.getName(), dic2.getName());
		}
	}
}
