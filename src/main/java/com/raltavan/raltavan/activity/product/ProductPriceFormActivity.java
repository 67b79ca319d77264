/*
 * Edits the price fields of one product passed in through the intent and saves them in the
 * background. The screen shows a plain price when productType is 1. Any other type shows a
 * single-use price, a card price and a use count. The save button validates the shown fields,
 * copies them into the same Product object and calls updatePrice. When that succeeds, the screen
 * finishes with RESULT_OK.
 */
package com.raltavan.raltavan.activity.product;

import android.os.Bundle;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.ProductDao;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

public class ProductPriceFormActivity extends BaseAc {
	
	/**
	 * 1 means a plain product price. Any other value, including the default 0 when the extra is
	 * absent, means the single-use, card price and count layout.
	 */
	private int productType;
	private Product product;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.product_price_form);

		setRightText("保存");

		// 获取上个界面传递来的数据
		Bundle extras = getIntent().getExtras();
		// The fields are only filled when extras exist; product is read here and used later by the
		// save button.
		if (extras != null) {							// 产品价格和项目价格布局不一样
			product = (Product) extras.getSerializable("product");
			productType = extras.getInt("productType", 0);
			if(productType == 1){
				setTitle("修改产品价格");
				aq.id(R.id.product_price_form_price_text_view).text(UIUtils.showRedStar("价格"));
				aq.id(R.id.product_price_form_price_edit_text).getEditText().setHint("输入价格");
				aq.id(R.id.product_price_form_price_edit_text).text(Strings.textMoney(product.getPrice()));
			}else{
				setTitle("修改项目价格");
				aq.id(R.id.product_price_form_card_count_layout).visible();
				aq.id(R.id.product_price_form_card_price_layout).visible();
				aq.id(R.id.product_price_form_price_text_view).text(UIUtils.showRedStar("单次价格"));
				aq.id(R.id.product_price_form_card_price_text_view).text(UIUtils.showRedStar("办卡价格"));
				aq.id(R.id.product_price_form_card_count_text_view).text(UIUtils.showRedStar("包含次数"));
				aq.id(R.id.product_price_form_price_edit_text).text(Strings.textMoney(product.getPrice()));
				aq.id(R.id.product_price_form_card_price_edit_text).text(Strings.textMoney(product.getCardPrice()));
				aq.id(R.id.product_price_form_card_count_edit_text).text(product.getCardCount() + "");
			}
		}

		setRightText("保存");
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		// The main price is required in both layouts; only the wording of the message differs.
		if (aq.id(R.id.product_price_form_price_edit_text).getText().toString().trim().equals("")) {
			if(productType == 1){
				UIUtils.showToast(this, "价格不能为空");
			}else{
				UIUtils.showToast(this, "单次价格不能为空");
			}
		} else {
			if(productType == 1){
				product.setPrice(Strings.parseMoney(aq.
						id(R.id.product_price_form_price_edit_text).getText().toString()));
			}else{
				// These checks only apply to the second layout. Each one returns early, so nothing
				// is saved until every field passes.
				if(Strings.isNull(aq.id(R.id.product_price_form_card_price_edit_text).getText().toString())){
					UIUtils.showToast(this, "办卡价格不能为空");
					return;
				}
				// The count is rejected when it is empty or parses to 0. For example, "0" shows
				// the message and nothing is saved.
				if(Strings.isNull(aq.id(R.id.product_price_form_card_count_edit_text).getText().toString())
						|| Strings.parseInt(aq.
						id(R.id.product_price_form_card_count_edit_text).getText().toString()) == 0){
					UIUtils.showToast(this, "包含次数不能为空或为0");
					return;
				}
				// Fields are written into product only after all checks have passed.
				product.setPrice(Strings.parseMoney(aq.
						id(R.id.product_price_form_price_edit_text).getText().toString()));
				product.setCardPrice(Strings.parseMoney(aq.
						id(R.id.product_price_form_card_price_edit_text).getText().toString()));
				product.setCardCount(Strings.parseInteger(aq.
						id(R.id.product_price_form_card_count_edit_text).getText().toString()));
			}
			doAction();
		}

	}

	private void doAction() {
		aq.action(new Action<String>() {
			@Override
			public String action() {
				// Runs off the main thread and sends the changed product to the server.
				return ProductDao.getInstance().updatePrice(product);
			}

			@Override
			public void callback(int what, String path, String data, AjaxStatus status) {
				// Only success (what == 0) reports RESULT_OK and closes; otherwise the screen
				// stays open with its input.
				if (what == 0) {
					UIUtils.showToast(ProductPriceFormActivity.this, "修改成功");
					setResult(RESULT_OK);
					finish();
				}
			}
		});
	}
}
