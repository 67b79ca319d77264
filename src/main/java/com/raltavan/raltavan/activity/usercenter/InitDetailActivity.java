/*
 * Shows a menu of four setup rows, and each row opens its own screen with a slide-left animation.
 * ROW_IDS and PAGES are parallel arrays: the row at index i opens the page at the same index.
 */
package com.raltavan.raltavan.activity.usercenter;

import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.activity.commission.AcCommissionRateForm;
import com.raltavan.raltavan.activity.company.AcCompanyDetail;
import com.raltavan.raltavan.activity.company.AcCompanyForm;
import com.raltavan.raltavan.activity.product.AcProductList;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

/**
 * 基础资料设置：美容院、门店、价目表、提成设置
 */
public class InitDetailActivity extends BaseAc {

	/**
	 * Keep both arrays in the same order and at the same length, because the loop runs over
	 * ROW_IDS and indexes PAGES with the same i.
	 */
	private static final int[] ROW_IDS = { R.id.init_detail_company, R.id.init_detail_shop, R.id.init_detail_product,
			R.id.init_detail_commission };
	private static final Class<?>[] PAGES = { AcCompanyForm.class, AcCompanyDetail.class, AcProductList.class,
			AcCommissionRateForm.class };

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_init_detail);
		setTitle("基础资料设置");
		for (int i = 0; i < ROW_IDS.length; i++) {
			// Copied into a final local so that each listener keeps its own page.
			final Class<?> page = PAGES[i];
			aq.id(ROW_IDS[i]).clicked(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GoPageUtil.goPage(InitDetailActivity.this, page);
					UIUtils.anim2Left(InitDetailActivity.this);
				}
			});
		}
	}
}
