/*
 * Shows one customer's record as a grouped list and routes taps on its rows to other screens or to
 * the phone dialer. The Customer passed under the "item" extra supplies the title name and the id.
 * Every onResume reloads the full record through CustomerDao inside aq.action, and the callback
 * hands it to the adapter and keeps it in customer. onClick reads the tapped row's type code and
 * opens the matching list page, add form or dialer.
 */
package com.raltavan.raltavan.activity.customer;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.account.AcAccountForm;
import com.raltavan.raltavan.activity.account.AcCustomerAccountList;
import com.raltavan.raltavan.activity.card.AcCustomerCardList;
import com.raltavan.raltavan.activity.card.AcInitCardForm;
import com.raltavan.raltavan.activity.coupon.AcCouponForm;
import com.raltavan.raltavan.activity.coupon.AcCustomerCouponList;
import com.raltavan.raltavan.adapter.CustomerInitGroupAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

public class AcCustomerInitDetail extends BaseAc implements View.OnClickListener{

	/**
	 * onClick compares these codes with the value BaseGroupListAdapter.getType returns for the
	 * tapped view, so the codes the adapter tags on its rows have to match these numbers.
	 */
	public static final int CUSTOMER_MONEY = 1;
	public static final int CUSTOMER_CARD = 2;
	public static final int CUSTOMER_COUPON = 3;
	public static final int CUSTOMER_ADD_CARD = 4;
	public static final int CUSTOMER_ADD_COUPON = 5;
	public static final int CUSTOMER_ADD_MONEY = 6;
	public static final int CUSTOMER_MOBILE = 7;
	public static final int CUSTOMER_PHONE = 8;
	
	/**
	 * Stays 0 when no "item" extra arrives; it is the key for every reload and the id handed to
	 * the list pages.
	 */
	private int id = 0 ;
	
	/**
	 * Last customer loaded by customerGetAction; null until the first callback, and the add and
	 * dial cases in onClick read it.
	 */
	Customer customer = null;

	private CustomerInitGroupAdapter adapter = null;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		setTitle("档案详情");
		
		Customer item = (Customer) getIntent().getSerializableExtra("item");
		if (item != null) {
			aq.id(R.id.nameTv).text(item.getCustomerName());
			id = item.getId();
			
			// The adapter exists only when an item was passed, and it sends row taps to this
			// activity's onClick.
			adapter = new CustomerInitGroupAdapter(this);
			adapter.setOnClickListener(this);	
			aq.id(R.id.group_list).adapter(adapter).getView();
			
					
		}else{
			UIUtils.showToast(this, "数据异常");
		}
	}
	
	/**
	 * action() runs the DAO lookup and callback receives its result. The adapter is updated only
	 * when method is 0 and a customer came back, so a failed or empty lookup leaves the rows
	 * already shown.
	 */
	private void customerGetAction(){
		aq.action(new Action<Customer>() {

			@Override
			public Customer action() {

				return CustomerDao.getInstance().get(id);

			}

			@Override
			public void callback(int method, String url, Customer item,
					AjaxStatus status) {
				if (method == 0 && item != null) {
					customer =item;
					adapter.setData(item);
					adapter.notifyDataSetChanged();
				}
			}

		});
	}
	

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only for request 1001 answered with RESULT_OK; onResume also reloads on every
		// return.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			customerGetAction();
		}		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		//初始化数据
		customerGetAction();
	}
	
	@Override
	public void onClick(View v) {
		Bundle bundle;
		int type = BaseGroupListAdapter.getType(v);
		bundle = new Bundle();
	    switch (type) {
	    case CUSTOMER_MONEY:
	    	// The account list takes the id under "id", while the card and coupon lists below take
	    	// it under "customerId".
	    	bundle.putInt("id", this.id);
	    	bundle.putBoolean("canDelete", true);
	    	GoPageUtil.goPage(this, AcCustomerAccountList.class, bundle);
	    	UIUtils.anim2Left(this);
	    	break;

	    case CUSTOMER_CARD:
	    	bundle.putInt("customerId", this.id);
	    	bundle.putBoolean("canDelete", true);
	    	GoPageUtil.goPage(this, AcCustomerCardList.class, bundle);
	    	UIUtils.anim2Left(this);
	    	break;
	    case CUSTOMER_COUPON:
	    	bundle.putInt("customerId", this.id);
	    	bundle.putBoolean("canDelete", true);
	    	GoPageUtil.goPage(this, AcCustomerCouponList.class, bundle);
	    	UIUtils.anim2Left(this);
	   		break;
	    case CUSTOMER_ADD_CARD:
	    	// The add forms get the whole loaded Customer rather than its id, and they slide up
	    	// instead of left.
	    	bundle.putSerializable("customer",customer);
	    	GoPageUtil.goPage(this, AcInitCardForm.class, bundle);
	    	UIUtils.anim2Up(this);
	    	break;
	    case CUSTOMER_ADD_COUPON:
	    	bundle.putSerializable("customer",customer);
	    	bundle.putBoolean("isNoConfirm", true);
	    	GoPageUtil.goPage(this, AcCouponForm.class, bundle);
	    	UIUtils.anim2Up(this);
	    	break;
	    case CUSTOMER_ADD_MONEY:
	    	bundle.putSerializable("account",customer);
	    	bundle.putBoolean("isNoComfirm", true);
	    	GoPageUtil.goPage(this, AcAccountForm.class, bundle);
	    	UIUtils.anim2Up(this);
	    	break;
	    case CUSTOMER_MOBILE:
	    	String mobile = customer.getMobile();
	    	if(!TextUtils.isEmpty(mobile)){
	    		// ACTION_DIAL only opens the dialer with the number filled in; an empty or null
	    		// number skips the dialer.
	    		Uri uri = Uri.parse("tel:"+mobile);   
	    		Intent intent =new Intent(Intent.ACTION_DIAL,uri);   
	    		startActivity(intent);};
	    	break;
	    case CUSTOMER_PHONE:
	    	String phone = customer.getPhone();
	    	if(!TextUtils.isEmpty(phone)){
		   		Uri uri = Uri.parse("tel:"+phone);   
		   		Intent intent_phone =new Intent(Intent.ACTION_DIAL,uri);   
		   		startActivity(intent_phone);};
		   		break; 
	    
		}
	}
}
