/*
 * Shows the company and its shops as a two-section list. Section 0 is one row with the company
 * name of the stored user, and section 1 has one row per shop loaded from ShopDao. Each row
 * carries its section and row through setTypedClicked, and onClick reads them back to open the
 * company form or the form of the tapped shop. Those forms, and the "添加门店" (add shop) button, are
 * started with REQUEST_CODE, and any RESULT_OK that comes back reloads the shop list. When started
 * with isInit, a "下一步" (next) footer moves on to the employee list and closes this screen.
 */
package com.raltavan.raltavan.activity.company;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.shop.AcShopForm;
import com.raltavan.raltavan.activity.user.AcEmployeeList;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.base.BaseHolderGroupListAdapter;
import com.raltavan.raltavan.dao.ShopDao;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.List;

public class AcCompanyDetail extends BaseAc implements View.OnClickListener{

	private boolean isInit;
	private List<Shop> shops = new ArrayList<Shop>();
	private MyAdapter shopAdapter;
	/**
	 * One code serves the company form, the add-shop form and the edit-shop form, and
	 * onActivityResult does not tell them apart.
	 */
	private static final int REQUEST_CODE = 0;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		// True only when the launching Intent sets it; otherwise no footer is added.
		isInit = getIntent().getBooleanExtra("isInit", false);
		setTitle("美容院");
		setRightText("添加门店");
		shopAdapter = new MyAdapter(this);
		aq.id(R.id.group_list);
		if(isInit){
			// 添加footer
			View footer = UIUtils.getFooterButton(this, "下一步", new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putBoolean("isInit", true);
					GoPageUtil.goPage(AcCompanyDetail.this, AcEmployeeList.class, bundle);
					UIUtils.anim2Left(AcCompanyDetail.this);
					finish();
				}
			});
			// On older Android versions a ListView footer must be added before its adapter is set,
			// which is why the adapter is attached only after this block.
			aq.getListView().addFooterView(footer);
		}
		aq.adapter(shopAdapter);
		doAction();
	}

	private void doAction() {
		// Runs ShopDao.findAll through an Action. The callback swaps in the new list and
		// refreshes, while a null result keeps the shops already shown.
		aq.action(new Action<List<Shop>>() {
			@Override
			public List<Shop> action() {
				return ShopDao.getInstance().findAll();
			}
			@Override
			public void callback(int ort, String url, List<Shop> object, AjaxStatus status) {
				if(object!=null){
					shops = object;
					shopAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	@Override
	public void onRightClick() {
		// Passes no shop id, unlike the edit path in onClick, which passes the id of the tapped
		// shop.
		AcShopForm.open(this, null, REQUEST_CODE);
		UIUtils.anim2Up(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (RESULT_OK == resultCode) {
			doAction();
		}
	}

	@Override
	public void onClick(View v) {
		int section = BaseHolderGroupListAdapter.getSectionType(v);
		switch (section) {
		case 0:
			GoPageUtil.goPage(this, AcCompanyForm.class, REQUEST_CODE);
			UIUtils.anim2Left(this);
			break;
		case 1:
			int row = BaseHolderGroupListAdapter.getRowType(v);
			// row indexes shops directly; this holds because section 1 has exactly shops.size()
			// rows.
			Shop shop = shops.get(row);
			AcShopForm.open(this, shop.getId(), REQUEST_CODE);
			UIUtils.anim2Left(this);
			break;
		default:
			break;
		}
	}

	protected class MyAdapter extends BaseGroupListAdapter<Shop> {

		private View.OnClickListener clickListener = AcCompanyDetail.this;
		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getChildrenCount(int section) {
			switch (section) {
			case 0 : return 1;
			case 1 : return shops.size();
			}
			// Any section beyond the two declared by getGroupCount gets no rows.
			return 0;
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public View getChildView(int section, int row, boolean isLastChild, View view, ViewGroup parent) {
			switch (section) {
			case 0:
				view = getView(R.layout.item_common_sel, view);
				aq.id(R.id.item_name).text("院名");
				// The name comes from the stored user rather than from the loaded shops, so
				// doAction does not refresh it.
				aq.id(R.id.item_content).text(Local.getUser().getCompanyName());
				aq.id(R.id.item_action).visible();
				break;
			case 1:
				final Shop shop = shops.get(row);
				view = getView(R.layout.n_item_shop, view);
				aq.id(R.id.item_shop_name).text(Strings.text(shop.getName()));
				aq.id(R.id.item_shop_address).text(Strings.text(shop.getAddress()));
				aq.id(R.id.item_action).visible();
				break;
			default:
				break;
			}
			// Tags the view with its section and row so that onClick can recover them through
			// getSectionType and getRowType.
			setTypedClicked(view, section, row, clickListener);
			return view;
		}

		@Override
		protected View initGroupView(int section, boolean isExpanded, View view, ViewGroup parent) {
			switch (section) {
			case 0:
				// The company section gets an empty header, while the shop section is titled "门店"
				// (shops).
				setGroupTexts("");
				break;
			case 1:
				setGroupTexts("门店");
				break;
			default:
				break;
			}
			return view;
		}

	}

}
