/*
 * Creates or edits one Product in a grouped list drawn by ProductGroupAdapter. initContent reads
 * create or edit mode and product type from the intent extras. Each tapped row is routed by its
 * tag in onClick and opens the category selector or a generic input page, each under its own
 * request code. onActivityResult writes the returned value into the same product object and
 * redraws the list. onRightClick checks the required fields, fills defaults for empty numbers and
 * passes the product to a SubmitTask.
 */
package com.raltavan.raltavan.activity.product;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.a.a_2;
import com.raltavan.raltavan.activity.common.AcCommonInput;
import com.raltavan.raltavan.adapter.ProductGroupAdapter;
import com.raltavan.raltavan.adapter.ViewIds;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.manager.ProductStore;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.ui.ToastUtil;
import com.raltavan.raltavan.ui.dialog.OptionDialog;
import com.raltavan.raltavan.util.IntentUtil;
import com.raltavan.raltavan.util.NumberFormatter;
import com.ty.raltavan.R;

import java.math.BigDecimal;

public class AcProductForm extends BaseAc implements View.OnClickListener {
	/**
	 * Each request code sends a returned result in onActivityResult to the one field it edits, so
	 * the codes must stay distinct.
	 */
	private static final int REQUESTCODE_CATEGORY = 100;
	private static final int REQUESTCODE_PRODUCT_CODE = 101;
	private static final int REQUESTCODE_PRODUCT_SELLINGPRICE = 102;
	private static final int REQUESTCODE_PRODUCT_PURCHASEPRICE = 103;
	private static final int REQUESTCODE_PRODUCT_COMMISSION = 104;
	private static final int REQUESTCODE_PRODUCT_DUESSALE = 105;
	private static final int REQUESTCODE_PRODUCT_DUESPERFORMANCE = 106;
	private ProductGroupAdapter groupAdapter = null;
	ProductStore productStore = ProductStore.getInstance();
	Product product;
	private boolean isCreate;
	private boolean isProductType;
	/**
	 * Starts true, so a new product is saved enabled unless toggled. In edit mode it is true when
	 * the stored flag is null or true.
	 */
	private boolean isEnabled = true;
	String title;

	/**
	 * requestCode 0 means create and 1 means update, as chosen at the end of onRightClick.
	 */
	private void submit(int requestCode) {
		finder.a(new SubmitTask(this, requestCode));
	}

	/**
	 * Opens AcCommonInput for a result with a title, the current value as text and an input type:
	 * 0 for code, 1 for money fields, 4 for commission. The edited text comes back under the
	 * "data" extra.
	 */
	private void openInputPage(int requestCode, String title, String content,
			int type) {
		Bundle data = new Bundle();
		data.putString("title", title);
		data.putString("content", content);
		data.putInt("type", type);
		IntentUtil.openForResult(AcProductForm.this, AcCommonInput.class, data,
				requestCode);
		ToastUtil.playEnterAnim(this);
	}

	/**
	 * Shows msg and reports RESULT_OK to the launching screen before closing the form.
	 */
	public final void finishWithMessage(String msg) {
		ToastUtil.show(msg);
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * The current product is pushed into the adapter again before notifying, so the rows show the
	 * value just written.
	 */
	private void refreshAdapter() {
		groupAdapter.setProduct(product);
		groupAdapter.notifyDataSetChanged();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results change nothing. With RESULT_OK but no extras the list is still redrawn
		// with the product unchanged.
		if (resultCode == RESULT_OK) {
			Bundle b = data.getExtras();
			switch (requestCode) {
			case REQUESTCODE_CATEGORY:
				if (b != null) {
					product.setCategoryId( b
							.getInt("categoryId"));
					product.setCategoryName(b
							.getString("categoryName"));
				}
				refreshAdapter();
				break;
			case REQUESTCODE_PRODUCT_CODE:
				if (b != null) {
					product.setCode(b
							.getString("data"));
				}
				refreshAdapter();
				break;
			case REQUESTCODE_PRODUCT_SELLINGPRICE:
				if (b != null) {
					product.setSellingPrice(NumberFormatter
							.parseDecimal(b.getString("data"),
									null));
				}
				refreshAdapter();
				break;
			case REQUESTCODE_PRODUCT_PURCHASEPRICE:
				if (b != null) {
					product.setPurchasePrice(NumberFormatter
							.parseDecimal(b.getString("data"),
									null));
				}
				refreshAdapter();
				break;
			case REQUESTCODE_PRODUCT_COMMISSION:
				if (b != null) {
					product.setCommission(Integer
							.valueOf(NumberFormatter.parseInt(b
									.getString("data"))));
				}
				refreshAdapter();
				break;
			case REQUESTCODE_PRODUCT_DUESSALE:
				if (b != null) {
					product.setDuesSale(NumberFormatter
							.parseDecimal(b.getString("data"),
									null));
				}
				refreshAdapter();
				break;
			case REQUESTCODE_PRODUCT_DUESPERFORMANCE:
				if (b != null) {
					product.setDuesPerformance(NumberFormatter
							.parseDecimal(b.getString("data"),
									null));
				}
				refreshAdapter();
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Rows are told apart by their tag: 10 is category, 11 code, 12 to 16 the numeric fields,
		// 17 the enabled toggle, 18 an option dialog.
		switch (ViewIds.tagOf(v)) {
		case 10:
			// 选择分类
			Bundle arg = new Bundle();
			// A product without a category sends 0 as the id for the selector to preselect.
			arg.putInt(
					"categoryId",
					product.getCategoryId() != null ? product
							.getCategoryId() : 0);
			IntentUtil.startForResult(AcProductForm.this,
					AcCategorySelector.class, arg,
					REQUESTCODE_CATEGORY);
			ToastUtil.playEnterAnim(this);
			break;
		case 11:
			openInputPage(REQUESTCODE_PRODUCT_CODE,
					"",
					NumberFormatter.formatText(
							product.getCode(),
							new Object[0]), 0);
			break;
		case 12:
			openInputPage(REQUESTCODE_PRODUCT_SELLINGPRICE,
					isProductType ? "" : "",
					NumberFormatter.formatDecimal(
							product.getSellingPrice(),
							"0.00"), 1);
			break;
		case 13:
			openInputPage(REQUESTCODE_PRODUCT_PURCHASEPRICE,
					"",
					NumberFormatter.formatDecimal(
							product.getPurchasePrice(),
							"0.00"), 1);
			break;
		case 14:
			openInputPage(REQUESTCODE_PRODUCT_COMMISSION,
					"",
					NumberFormatter
							.formatInt(product.getCommission()),
					4);
			break;
		case 15:
			openInputPage(REQUESTCODE_PRODUCT_DUESSALE,
					"",
					NumberFormatter.formatDecimal(
							product.getDuesSale(),
							"0.00"), 1);
			break;
		case 16:
			openInputPage(REQUESTCODE_PRODUCT_DUESPERFORMANCE,
					"",
					NumberFormatter.formatDecimal(
							product.getDuesPerformance(),
							"0.00"), 1);
			break;
		case 17:
			// A null flag counts as disabled here, so the first tap on an untouched product sets
			// it to true.
			if (product.getEnabled() != null &&product.getEnabled()) {
				product.setEnabled(false);
				// isEnabled mirrors the toggle so that onRightClick writes the same state back on
				// save.
				this.isEnabled = false;
			} else {
				product.setEnabled(true);
				this.isEnabled = true;
			}
			groupAdapter.setProduct(product);
			groupAdapter.notifyDataSetChanged();
			break;
		case 18:
			new OptionDialog(this).setOnOptionListener(
					new GroupOptionListener(this)).show();
			break;
		}
	}

	@Override
	public final void onRightClick() {
		// The code is required; with an empty code a toast is shown and nothing is saved.
		if (NumberFormatter.isEmpty(product.getCode()))
			ToastUtil.show("");
		else {
			if (isProductType) {
				// 商品分类，只有商品才保存成17
				product.setCategoryId(17);
			} else {
				// For non-product types, a missing category stops the save before any default is
				// filled in.
				if (product.getCategoryId() == null) {
					ToastUtil.show("");
					return;
				}
			}
			if (product.getSellingPrice() == null)
				// 如果没有填写售价，默认是0
				product.setSellingPrice(BigDecimal.ZERO);
			if (product.getPurchasePrice() == null)
				// 如果没有填写进价，默认是0
				product.setPurchasePrice(BigDecimal.ZERO);
			if (product.getCommission() == null)
				// 如果没有填写提成，默认是10%
				product.setCommission(Integer.valueOf(10));
			if (product.getDuesSale() == null)
				// 如果没有填写欠款销售，默认是0
				product.setDuesSale(BigDecimal.ZERO);
			if (product.getDuesPerformance() == null)
				// 如果没有填写欠款营业，默认是0
				product.setDuesPerformance(BigDecimal.ZERO);
			// Copies the on-screen enabled state onto the product. For a new, untouched product
			// this turns the null flag into true.
			product.setEnabled(this.isEnabled);
			if (isCreate) {
				submit(0);
			} else {
				submit(1);
			}
		}
	}

	@Override
	protected final void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_product_form);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			isCreate = extras.getBoolean("isCreate");
			isProductType = extras.getBoolean("productType");
			// In create mode a fresh Product is built. Otherwise the serialized "product" extra is
			// edited in place.
			if (isCreate) {
				product = new Product();
				if (isProductType) {
					setTitleText("");
				} else {
					setTitleText("");
				}
			} else {
				product = (Product) extras.getSerializable("product");
				// A null stored flag is shown as enabled.
				isEnabled = product.getEnabled() == null || product.getEnabled();
				if (isProductType) {
					setTitleText("");
				} else {
					setTitleText("");
				}
			}
		}
		setRightText("");
		groupAdapter = new ProductGroupAdapter(this);
		groupAdapter.setCreate(Boolean.valueOf(isCreate));
		groupAdapter.setProductType(isProductType);
		// Row taps come back to onClick through this listener.
		groupAdapter.setClickListener(this);
		a_2 groupView = (a_2) finder.a(R.id.group_list);
		groupView.a(groupAdapter);
		groupAdapter.setProduct(product);
		groupAdapter.notifyDataSetChanged();
	}
}
