/*
 * Shows the shop list through ShopAdapter, with a ShopItemClickListener on the rows, and loads the
 * data with a ShopLoadTask passed to finder. The right title button opens AcShopForm for a result.
 * Any RESULT_OK coming back starts a new load, so the list shows the change.
 */
package com.raltavan.raltavan.activity.shop;

import android.content.Intent;
import android.os.Bundle;

import com.a.a_2;
import com.raltavan.raltavan.adapter.ShopAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.ui.ToastUtil;
import com.raltavan.raltavan.util.IntentUtil;
import com.ty.raltavan.R;

public class AcShopList extends BaseAc {

	ShopAdapter shopAdapter;
	
	@Override
	protected final void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_shop_list);
		
		setTitleText("");
		setRightText("");
		
		shopAdapter = new ShopAdapter(this);
		((a_2) ((a_2) finder.a(R.id.shop_list))
			.a(shopAdapter))
			.a(new ShopItemClickListener(this));
		
		loadShops();
	}

	private void loadShops() {
		finder.a(new ShopLoadTask(this));
	}
	
	@Override
	public final void onRightClick() {
		IntentUtil.startForResult(AcShopList.this, AcShopForm.class, null, 0);
		ToastUtil.playPresentAnim(AcShopList.this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only the result code is checked, so RESULT_OK from any request code reloads the list.
		switch(resultCode) {
		case RESULT_OK:
			loadShops();
			break;
		}
	}
}
