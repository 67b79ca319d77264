/*
 * Base fragment for the application screen. It fills a grouped list from ApplicationGroupAdapter
 * and acts as that adapter's click listener. initViews creates the adapter and binds it to the
 * group_list view, and doSomething redraws it. onClick reads the item type back from the clicked
 * view and opens the matching activity with a left slide animation, passing extras in a Bundle for
 * some types.
 */
package com.raltavan.raltavan.fragment;

import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.raltavan.raltavan.activity.analyze.AcCustomerAnalyze;
import com.raltavan.raltavan.activity.analyze.AcEmployeeAnalyze;
import com.raltavan.raltavan.activity.analyze.AcShopAnalyze;
import com.raltavan.raltavan.activity.analyze.EmployeeAnalyzeDetailActivity;
import com.raltavan.raltavan.activity.article.ArticleActivity;
import com.raltavan.raltavan.activity.cashier.AcCashierLog;
import com.raltavan.raltavan.activity.commission.AcEmployeeCommissionList;
import com.raltavan.raltavan.activity.coupontype.CouponTypeActivity;
import com.raltavan.raltavan.activity.customer.AcInitCustomerList;
import com.raltavan.raltavan.activity.deal.DealActivity;
import com.raltavan.raltavan.activity.notification.AcNotificationSetting;
import com.raltavan.raltavan.activity.order.AcOrderList;
import com.raltavan.raltavan.activity.product.AcProductList;
import com.raltavan.raltavan.activity.shop.AcShopForm;
import com.raltavan.raltavan.activity.statistic.AcBossStatisticList;
import com.raltavan.raltavan.activity.user.AcEmployeeList;
import com.raltavan.raltavan.adapter.ApplicationGroupAdapter;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.Date;

public abstract class BaseFrApp extends BaseFragment implements View.OnClickListener {
	
	/**
	 * GROUP_TYPE_* values share numbers with TYPE_* values (0, 3, 4, 5), so the two are separate
	 * sets; onClick switches only on TYPE_* values.
	 */
	public static final int GROUP_TYPE_EMPLOYEE_APP=0,
			                GROUP_TYPE_BOSS_APP=3,
			                TYPE_EMPLOYEE = 0,
			                TYPE_COMMISSION = 3,
			                TYPE_SHOP = 2,
			                TYPE_CUSTOMER_ANALYZE = 4,
			                TYPE_ORDER = 6,
			                TYPE_PRODUCT = 7,
			                TYPE_EMPLOYEE_ANALYZE = 5,
			                TYPE_DAY_STATISTIC = 11,
			                TYPE_BOSS_DAY_STATISTIC = 19,
			                TYPE_SHOP_ANALYZE = 9,
			                TYPE_INIT_CUSTOMER = 10,
			                TYPE_DAY_CASH = 12,
			                GROUP_TYPE_CASHIER_APP = 4, 
			                GROUP_TYPE_MANAGER_APP = 5,
			                TYPE_MESSAGE=1,
			                TYPE_NOTIFICATION=13,
							TYPE_READBAG=14,
			                TYPE_INFOR=15,
							TYPE_ANALYZE = 8,
							TYPE_DEAL = 20;
	
	/**
	 * Assigned only in initViews, so doSomething needs initViews to have run first.
	 */
	protected ApplicationGroupAdapter adapter;

	@Override
	public int initInflateView() {
		
		// Inflates ac_group_list, which must contain the group_list view that initViews binds.
		return R.layout.ac_group_list;
	}

	@Override
	protected View initViews(View view,Bundle savedInstanceState) {
		
		setTitle("应用");
		adapter = new ApplicationGroupAdapter(getActivity());
		aq.id(R.id.group_list).adapter(adapter);
		// The fragment itself handles item clicks, so they arrive in onClick below.
		adapter.setOnClickListener(this);

		return view;
	}

	@Override
	protected void doSomething() {
		
		super.doSomething();
		adapter.notifyDataSetChanged();

	}

	@Override
	public void onClick(View v) {
		// A fresh Bundle is made on each click; only cases that pass extras fill it, and the
		// others call the goPage overload without one.
		Bundle bundle = new Bundle();
		// A type with no case here, such as TYPE_MESSAGE, leaves the switch without opening
		// anything.
		switch (ApplicationGroupAdapter.getType(v)) {
			case TYPE_COMMISSION:
				GoPageUtil.goPage(getActivity(), AcEmployeeCommissionList.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_ORDER:
				GoPageUtil.goPage(getActivity(), AcOrderList.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_PRODUCT:
				GoPageUtil.goPage(getActivity(), AcProductList.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_EMPLOYEE:
				GoPageUtil.goPage(getActivity(), AcEmployeeList.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_CUSTOMER_ANALYZE:
				GoPageUtil.goPage(getActivity(), AcCustomerAnalyze.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_EMPLOYEE_ANALYZE:
				GoPageUtil.goPage(getActivity(), AcEmployeeAnalyze.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_ANALYZE:
				GoPageUtil.goPage(getActivity(), EmployeeAnalyzeDetailActivity.class);
				UIUtils.anim2Left(getActivity());
				break;
            case TYPE_SHOP:
            	// With no current user nothing opens, because the shopId extra comes from the
            	// user.
            	if(Local.getUser()!=null){
            		bundle.putInt("shopId", Local.getUser().getShopId());
            		GoPageUtil.goPage(getActivity(), AcShopForm.class,bundle);
                    UIUtils.anim2Left(getActivity());
            	}
                break;
			// Opens the statistic list with type 2, the user's shopId and the current moment as
			// its date.
			case TYPE_DAY_STATISTIC:
				bundle.putInt("type",2);
				bundle.putInt("shopId",Local.getUser().getShopId());
				bundle.putSerializable("date",new Date());
				GoPageUtil.goPage(getActivity(), AcBossStatisticList.class,bundle);
				UIUtils.anim2Left(getActivity());
				break;
			// Opens the same activity as TYPE_DAY_STATISTIC but with no extras, so it gets none of
			// type, shopId or date.
			case TYPE_BOSS_DAY_STATISTIC:
				if(Local.getUser()!=null){
					GoPageUtil.goPage(getActivity(), AcBossStatisticList.class);
					UIUtils.anim2Left(getActivity());
                }
				break;
			case TYPE_SHOP_ANALYZE:
				GoPageUtil.goPage(getActivity(), AcShopAnalyze.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_INIT_CUSTOMER:
				GoPageUtil.goPage(getActivity(), AcInitCustomerList.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_DAY_CASH:
				// The cashier log gets groupType 2 as its only extra.
				bundle.putInt("groupType", 2);
				GoPageUtil.goPage(getActivity(), AcCashierLog.class, bundle);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_NOTIFICATION:
				GoPageUtil.goPage(getActivity(), AcNotificationSetting.class);
				UIUtils.anim2Left(getActivity());
				break;
			case TYPE_READBAG:
				if(Local.getUser()!=null){
					// Passes its own constant (14) as the type extra; TYPE_INFOR and TYPE_DEAL do
					// the same with 15 and 20.
					bundle.putInt("type", TYPE_READBAG);
					GoPageUtil.goPage(getActivity(), CouponTypeActivity.class,bundle);
					UIUtils.anim2Left(getActivity());
				}
				break;
			case TYPE_INFOR:
				if(Local.getUser()!=null){
					bundle.putInt("type", TYPE_INFOR);
					GoPageUtil.goPage(getActivity(), ArticleActivity.class,bundle);
					UIUtils.anim2Left(getActivity());
				}
				break;
			case TYPE_DEAL:
				if(Local.getUser()!=null){
					bundle.putInt("type", TYPE_DEAL);
					GoPageUtil.goPage(getActivity(), DealActivity.class,bundle);
					UIUtils.anim2Left(getActivity());
				}
				break;
		}

	}
	
	

}
