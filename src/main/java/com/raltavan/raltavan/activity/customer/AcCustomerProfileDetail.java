/*
 * Shows a customer's profile as three groups built by the inner CustomerGroupAdapter: a header row
 * with avatar, name, gender, level and owner, five basic-info rows, and a remark row. The Customer
 * passed as "item" gives the id, and each onResume reloads the record through CustomerDao, so
 * edits made elsewhere show on return. Taps on tagged rows come back to onClick as type codes and
 * open list pages, the dialer, a large avatar, or the edit form. The edit form is started with
 * request 1001. If it returns RESULT_OK with data, this screen passes that data to its own caller
 * and closes; without data, it reloads.
 */
package com.raltavan.raltavan.activity.customer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.account.AcCustomerAccountList;
import com.raltavan.raltavan.activity.card.AcCustomerCardList;
import com.raltavan.raltavan.activity.coupon.AcCustomerCouponList;
import com.raltavan.raltavan.activity.order.AcCustomerOrderList;
import com.raltavan.raltavan.activity.record.AcCustomerLog;
import com.raltavan.raltavan.activity.visit.AcCustomerVisitList;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.MyCalendar;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.Calendar;

public class AcCustomerProfileDetail extends BaseAc implements View.OnClickListener {
	
	/**
	 * The adapter tags rows with these codes through setTypedClicked, and onClick reads them back
	 * with getType. NO_CLICK marks rows that only display values.
	 */
	public static final int CUSTOMER_MONEY = 1;
	public static final int CUSTOMER_CARD = 2;
	public static final int CUSTOMER_COUPON = 3;
	public static final int CUSTOMER_ORDER = 4;
	public static final int CUSTOMER_VISIT = 5;
	public static final int NO_CLICK = 0;
	public static final int CUSTOMER_RECORD = 7;
	public static final int CUSTOMER_MOBILE = 8;
	public static final int CUSTOMER_HEAD = 9;
	public static final int CUSTOMER_PHONE = 10;
	public static final int CUSTOMER_IMG = 11;
	
	private int id = 0;
	
	/**
	 * Null until the first load callback; the order, visit, head, dial and image cases read it.
	 */
	Customer customerInfo = null;

	private CustomerGroupAdapter adapter = null;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);
		setTitle("顾客档案");
		
		Customer item = (Customer) getIntent().getSerializableExtra("item");
		if (item != null) {
			aq.id(R.id.nameTv).text(item.getCustomerName());
			id = item.getId();
			// No listener is set here, because the adapter's field initializer already binds it to
			// this activity.
			adapter = new CustomerGroupAdapter(this);
			
			aq.id(R.id.group_list).adapter(adapter).getView();	
					
		}else{
			UIUtils.showToast(this, "数据异常");
		}
	}
	
	private void customerGetAction(){
		aq.action(new Action<Customer>() {

			@Override
			public Customer action() {

				return CustomerDao.getInstance().get(id);

			}

			@Override
			public void callback(int method, String url, Customer item,
					AjaxStatus status) {
				// Only a successful lookup (method 0) that returns a customer replaces
				// customerInfo and refreshes the list.
				if (method == 0 && item != null) {
					customerInfo =item;
					adapter.setData(item);
					adapter.notifyDataSetChanged();
				}
			}

		});
	}
		
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1001 is the edit form started from the header row.
		if (requestCode == 1001 && resultCode == RESULT_OK) {
			// With result data, the result is forwarded to whoever opened this screen and the
			// screen closes. With no data, it stays open and refetches.
			if(data != null){
				setResult(RESULT_OK, data);
				onBackPressed();
			    finish();
			}else{
				customerGetAction();
			}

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
		// getType is the static helper inherited from BaseGroupListAdapter, reached through the
		// subclass name.
		int type = CustomerGroupAdapter.getType(v);
		bundle = new Bundle();
	    switch (type) {
	    case CUSTOMER_MONEY:
	    	bundle.putInt("id", this.id);
	    	GoPageUtil.goPage(this, AcCustomerAccountList.class, bundle);
	    	UIUtils.anim2Left(this);
	    	break;

	    case CUSTOMER_CARD:
	    	bundle.putInt("customerId", this.id);
	    	GoPageUtil.goPage(this, AcCustomerCardList.class, bundle);
	    	UIUtils.anim2Left(this);
	    	break;
	    case CUSTOMER_COUPON:
	    	bundle.putInt("customerId", this.id);
	    	GoPageUtil.goPage(this, AcCustomerCouponList.class,bundle);
	    	UIUtils.anim2Left(this);
	   		break;
	    case CUSTOMER_ORDER:
	    	bundle.putInt("customerId", this.id);
	    	// The order and visit pages also receive display fields, which are taken from the
	    	// customer loaded most recently.
	    	bundle.putString("customerName", customerInfo.getCustomerName());
	    	GoPageUtil.goPage(this, AcCustomerOrderList.class, bundle);
	    	UIUtils.anim2Left(this);
	    	break;
	    case CUSTOMER_VISIT:
	    		bundle.putInt("id", this.id);
	    		bundle.putString("customerName", customerInfo.getCustomerName());
	    		bundle.putString("customerMobile", customerInfo.getMobile());
	    		GoPageUtil.goPage(this, AcCustomerVisitList.class, bundle);	
	    		UIUtils.anim2Left(this);
	    	break;
	    case CUSTOMER_RECORD:
	    	bundle.putInt("customerId", this.id);
	    	GoPageUtil.goPage(this, AcCustomerLog.class, bundle);
	    	UIUtils.anim2Left(this);
	    	break;
	    case CUSTOMER_HEAD:
	    	bundle.putSerializable("item", customerInfo);
	    	// The form receives the whole customer and is opened for a result under 1001, which
	    	// onActivityResult handles.
	    	GoPageUtil.goPage(this, AcCustomerForm.class, bundle, 1001);	
	    	UIUtils.anim2Left(this);
	    	break;
	    	
	    case CUSTOMER_MOBILE:
	    	// Any exception thrown while reading the number or starting the dial intent shows an
	    	// alert instead of ending the activity.
	    	try{
	    		String mobile = customerInfo.getMobile();
	    		if(!TextUtils.isEmpty(mobile)){
	    			Uri uri = Uri.parse("tel:"+mobile);   
	    			Intent intent =new Intent(Intent.ACTION_DIAL,uri);   
	    			startActivity(intent);};
	    		}catch(Exception e){
	    			UIUtils.alert(this, "此设备不支持电话功能");
	    		}
	    	break;
	    case CUSTOMER_PHONE:
	    	try{
	    		String phone = customerInfo.getPhone();
	    		if(!TextUtils.isEmpty(phone)){
	    			Uri uri = Uri.parse("tel:"+phone);   
	    			Intent intent =new Intent(Intent.ACTION_DIAL,uri);   
	    			startActivity(intent);};
	    		}catch(Exception e){
	    			UIUtils.alert(this, "此设备不支持电话功能");
	    		}
	    	break;
	    	
	    	case CUSTOMER_IMG:
		    	// Opens the medium-size avatar in a large view. Tapping the avatar reaches this
		    	// case, while the rest of the header row reaches CUSTOMER_HEAD.
		    	UIUtils.getBigImg(customerInfo.getMiddleAvatar(), this);
		    	break;
	    	
		}
	}
	
	
	/**
	 * Puts the customer under "item", the key initViews reads, and starts this screen without
	 * requesting a result.
	 */
	public static void open(Activity ac, Customer customer) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("item", customer);
		GoPageUtil.goPage(ac, AcCustomerProfileDetail.class, bundle);
	}

	@SuppressWarnings("deprecation")
	public class CustomerGroupAdapter extends
			BaseGroupListAdapter<Customer> {
		
		/**
		 * Bound to the enclosing activity, so every tagged row reports to its onClick.
		 */
		private View.OnClickListener clickListener = AcCustomerProfileDetail.this;
        
		public CustomerGroupAdapter(Context context){
			super(context);	
		}
		@Override
		public int getGroupCount() {
			// Shows no groups until setData supplies a customer, then exactly three.
			return data == null ? 0 : 3;
		}
		@Override
		public int getChildrenCount(int groupPosition) {			
			// The counts must match the branches in getChildView: one header row, five info rows
			// (mobile, phone, birthday, constellation, blood type) and one remark row.
			switch (groupPosition) {			
			case 0:
				return 1;

			case 1:
				return 5;

			case 2:
				return 1;

			default:
				return 0;
			}
		}
		
		/**
		 * 是否可点击处理
		 */
		private void setChildTexts(String text,View convertView,int type){
			
			// The type chooses the row icons. 0 hides both images, mobile and phone show a round
			// icon in the middle with no right image, and any other type shows only the right
			// image. The row is tagged with the type in every case.
			if(type==0){
				aq.id(R.id.middle_cell_img).gone();
				aq.id(R.id.right_cell_img).gone();
			}else if(type==CUSTOMER_MOBILE){
				aq.id(R.id.middle_cell_img).image(R.drawable.icon_round_mobile).visible();
				aq.id(R.id.right_cell_img).gone();
			}else if(type==CUSTOMER_PHONE){
				aq.id(R.id.middle_cell_img).image(R.drawable.icon_round_phone).visible();
				aq.id(R.id.right_cell_img).gone();
			}else{
				aq.id(R.id.middle_cell_img).gone();
				aq.id(R.id.right_cell_img).visible();
			}
			
	    	setTypedClicked(convertView, type, clickListener);
			
			aq.id(R.id.left_cell_text).text(text);
		}
		
		private void setChildRecord(String text,View convertView,int type){			
	    	setTypedClicked(convertView, type, clickListener);
			aq.id(R.id.record_left_cell_text).text(text);
		}
		
		
		@Override
		public View initGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// Only the basic-info group gets a title; groups 0 and 2 get an empty header.
			switch (groupPosition) {
			case 2:
				setGroupTexts("");
				break;
			case 1:
				setGroupTexts("基础资料");
				break;
			case 0:
				setGroupTexts("");
				break;
			default:
				break;
			}
			return convertView;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			
			// A fresh view is inflated on every call and convertView is not reused. The layout
			// depends on the group: note cell, header cell, or the plain info cell.
			if(groupPosition==2){
				convertView=getView(R.layout.n_item_note_cell,null);				
			}else if(groupPosition ==0){
				convertView=getView(R.layout.n_item_customer_head_cell,null);
			}else{
				convertView=getView(R.layout.n_item_customer_cell,null);
			}
			
			switch (groupPosition) {
			case 2:
				if (childPosition == 0) {
					aq.id(R.id.remark_left_cell_text).text("备注");
					if (data != null) {
						aq.id(R.id.remark_cell_text).text(Strings.text(data.getRemark()));
					}
				}
				break;	
            case 0:
				if (childPosition == 0) {
					if(data != null){
		    			aq.id(R.id.middle_customer_cell_name).text(Strings.text(data.getCustomerName()));
		    			aq.id(R.id.left_customer_cell_img);
		    			// The avatar view gets its own CUSTOMER_IMG tag, separate from the
		    			// CUSTOMER_HEAD tag put on the whole row below.
		    			setTypedClicked(aq.id(R.id.left_customer_cell_img).getView(), CUSTOMER_IMG, clickListener);
		    			// Loads the small avatar URL when there is one, with the default avatar
		    			// drawable as fallback; otherwise it shows the default drawable directly.
		    			if(!Strings.isNull(data.getSmallAvatar())){
		    				aq.image(data.getSmallAvatar(),false, true, aq.getView().getWidth(),R.drawable.img_user_avatar);
		    			}else{
		    				aq.image(R.drawable.img_user_avatar);
		    			}
		    			StringBuilder sb = new StringBuilder();
		    			// A gender of 1 gives the male label and icon, and any other value gives
		    			// the female label and icon.
		    			if (data.getGender() == 1) {
							sb.append("男- ");
						} else {
							sb.append("女- ");
						}
		    			aq.id(R.id.middle_gender_cell_img);
		    			if (data.getGender() == 1) {
		    				aq.image(R.drawable.icon_sex_man);
		    			} else {
		    				aq.image(R.drawable.icon_sex_women);
		    			}
		    			
		    			// Levels 0, 1 and 2 append A, B or C. Any other level appends nothing. For
		    			// example, gender 1 with level 1 gives "男- B类客户", but level 5 leaves just
		    			// "男- ".
		    			if(data.getLevel()==0){ 
		    				sb.append("A类客户");}else if(data.getLevel()==1){
		    				sb.append("B类客户");}else if(data.getLevel()==2){
		    				sb.append("C类客户");
		    				
		    				}
		    			aq.id(R.id.middle_level_cell_text).text(sb.toString());
		    			
		    			
		    			aq.id(R.id.middle_customer_cell_own_name).text(data.getOwnerName());
		    		} 
					// The header row is tagged even when no data is loaded yet.
					setTypedClicked(convertView, CUSTOMER_HEAD, clickListener);
		    	}
				break;
            case 1:
				if (childPosition == 0) {
					setChildTexts("手机", convertView, CUSTOMER_MOBILE);
					if (data != null) {
						aq.id(R.id.middle_cell_text).text(Strings.text(data.getMobile()));
					}
				} else if (childPosition == 1) {
					setChildTexts("电话", convertView, CUSTOMER_PHONE);
		    		if(data!= null){
		    			aq.id(R.id.middle_cell_text).text(Strings.text(data.getPhone()));
		    		}		    		
				} else if (childPosition == 2) {
					setChildTexts("生日", convertView, NO_CLICK);
		    		if(data!=null){
		    			if(data.getBirthday() != null){
		    				MyCalendar cal = new MyCalendar(data.getBirthday());
		    				// A birthdayType of 1 shows the lunar date from MyCalendar; any other
		    				// value shows the formatted solar date.
		    				if(data.getBirthdayType().intValue() == 1){
		    				aq.id(R.id.middle_cell_text).text("农历 "+cal.getChineseDateString());
		    				}else{
		    					aq.id(R.id.middle_cell_text).text("阳历 "+Strings.textDate(cal.getTime()));
		    				}
		    			}else{
		    				aq.id(R.id.middle_cell_text).text("");
		    			}
		    		}		    		
				} else if (childPosition == 3) {
					setChildTexts("星座", convertView, NO_CLICK);
					if (data != null&&data.getBirthday()!=null) {
						Calendar cal = Calendar.getInstance();
						cal.setTime(data.getBirthday());
						// Calendar.MONTH is zero-based. A 21 March birthday therefore passes month
						// 2 and day 21 to date2Constellation.
						String star = MyCalendar.date2Constellation(cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
						aq.id(R.id.middle_cell_text).text(Strings.text(star));
					}
				}else if (childPosition == 4) {
					setChildTexts("血型", convertView, NO_CLICK);
					if (data != null) {
						aq.id(R.id.middle_cell_text).text(Strings.text(data.getBloodTypeName()));
					}
				} 
				break;
			default:
				break;
			}
			return convertView;
		}		
	}

}
