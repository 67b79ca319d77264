/*
 * Shows one employee's performance for a chosen date: customer counts, money and commission
 * totals, and lists of services and items. The employee comes from the intent extras, or from the
 * logged-in user when there are no extras. initViews builds the two adapters, five service radios
 * and four item radios, each set bound to a sorter of the same size. doSomething calls doAction,
 * whose load goes through getData(date). Its result reaches actionCallback, which fills the lists
 * and totals and resets both sorters.
 */
package com.raltavan.raltavan.activity.analyze;

import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.adapter.EmployeeStatisticAdapter;
import com.raltavan.raltavan.activity.base.BaseAcSelDate;
import com.raltavan.raltavan.service.StatisticRepository;
import com.raltavan.raltavan.model.StatisticData;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.Date;

/**
 * 员工明细分析
 */
public class EmployeeAnalyzeDetailActivity extends BaseAcSelDate {
	
	
	//消费项目列表适配器
	EmployeeStatisticAdapter itemAdapter = null;
	//服务项目列表适配器
	EmployeeStatisticAdapter serviceAdapter = null;
	
	/**
	 * Four item radios and five service radios. Tags run 0..3 and 0..4, and the sorters bind to
	 * these same arrays, so the two sorters must accept as many indexes.
	 */
	int[] itemRadioIds = {R.id.radio_item_1, R.id.radio_item_2, R.id.radio_item_3, R.id.radio_item_4};
	int[] serviceRadioIds = {R.id.radio_service_1, R.id.radio_service_2, R.id.radio_service_3, R.id.radio_service_4, R.id.radio_service_5};
	
	private Integer userId;
	private String userName;
	private StatisticData statistic;
	
	/**
	 * Sizes 5 and 4 match serviceRadioIds and itemRadioIds; changing an array's length means
	 * changing its sorter's count.
	 */
	DetailSortConfig serviceSorter = new DetailSortConfig(5);
	DetailSortConfig itemSorter = new DetailSortConfig(4);
	
	@Override
	protected final Object getData(Date date) {
		StatisticRepository.getInstance();
		// initViews sets userId in both branches, from the extras or from the session user.
		return StatisticRepository.getEmployeeDetail(date,userId);
	}
	
	@Override
	protected final void initViews(Bundle savedInstanceState) {
		
		this.setContentView(R.layout.n_ac_statistic_employee_detail);
		this.setSelType(1);
		
		serviceAdapter = new EmployeeStatisticAdapter(this);
		itemAdapter = new EmployeeStatisticAdapter(this);
		
		// Unlike the customer screen, the two lists use different adapter types: 2 for services
		// and 3 for items.
		serviceAdapter.setType(2);
		itemAdapter.setType(3);
		
		View serviceList = aq.id(R.id.service_list_by_date_user_id).adapter(serviceAdapter).getView();
		serviceList.setFocusable(false);
		serviceList.setFocusableInTouchMode(false);
		
		View itemList= aq.id(R.id.item_list_by_date_user_id).adapter(itemAdapter).getView();
		itemList.setFocusable(false);
		itemList.setFocusableInTouchMode(false);
		
		// The session user is read before the extras are checked, but only the else branch uses
		// it.
		UserDetail userInfo = Local.getUser();
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			// The date is only set when extras exist, so without them the base class keeps
			// whatever date it already holds.
			Date date= (Date) bundle.get("date");
			this.setDate(date);
			// A missing "userId" key yields 0 from getInt, not the session user's id. The fallback
			// applies only when the whole extras bundle is null.
			this.userId = bundle.getInt("userId");
			this.userName = bundle.getString("userName");
		}else{
			// With no extras, the screen shows the logged-in user's own figures under the fixed
			// title 绩效分析.
			this.userId = userInfo.getId();
			this.userName="绩效分析";
		}
		
		this.setTitle(userName);
		// Each sorter's listener is shared by all of its radios, and each radio's tag is its array
		// index (0..4 for services, 0..3 for items).
		View.OnClickListener serviceRadioListener = serviceSorter.bind(aq, serviceRadioIds, serviceAdapter);
		for(int i=0; i<serviceRadioIds.length; i++){
			aq.id(serviceRadioIds[i]).clicked(serviceRadioListener).getView().setTag(i);
		}
		
		View.OnClickListener itemRadioListener = itemSorter.bind(aq, itemRadioIds, itemAdapter);
		for(int i=0; i<itemRadioIds.length; i++){
			aq.id(itemRadioIds[i]).clicked(itemRadioListener).getView().setTag(i);
		}
		
	}
	
	@Override
	protected final void actionCallback(Object data) {
		statistic = (StatisticData)data;
		
		// The adapters get the item and service lists before any totals are written.
		itemAdapter.setData(statistic.getItemList());
		serviceAdapter.setData(statistic.getServiceList());
		
		if(statistic!=null){
			// Counts are formatted with Strings.text and money and commission values with
			// Strings.textMoney.
			aq.id(R.id.statistic_employee_detail_count).text(Strings.text(statistic.getShopCount()));
			aq.id(R.id.statistic_employee_detail_new_count).text(Strings.text(statistic.getNewCount()));
			aq.id(R.id.statistic_employee_detail_old_count).text(Strings.text(statistic.getOldCount()));
			aq.id(R.id.statistic_employee_detail_man_count).text(Strings.text(statistic.getManCount()));
			aq.id(R.id.statistic_employee_detail_woman_count).text(Strings.text(statistic.getWomanCount()));
			aq.id(R.id.statistic_employee_detail_achievement_money).text(Strings.textMoney(statistic.getAchievementMoney()));
			aq.id(R.id.statistic_employee_detail_card_deposit_money).text(Strings.textMoney(statistic.getCardDepositMoney()));
			aq.id(R.id.statistic_employee_detail_card_woman_money).text(Strings.textMoney(statistic.getCardWomanMoney()));
			aq.id(R.id.statistic_employee_detail_hand_work_money).text(Strings.textMoney(statistic.getHandWorkMoney()));
			aq.id(R.id.statistic_employee_detail_account_commission).text(Strings.textMoney(statistic.getAccountCommission()));
			aq.id(R.id.statistic_employee_detail_account_money).text(Strings.textMoney(statistic.getAccountMoney()));
			aq.id(R.id.statistic_employee_account_commission).text(Strings.textMoney(statistic.getCardMoney()));
			aq.id(R.id.statistic_employee_detail_commission).text(Strings.textMoney(statistic.getCommission()));
			
			aq.id(R.id.statistic_employee_detail_service_money).text(Strings.textMoney(statistic.getServiceMoney()));
			aq.id(R.id.statistic_employee_detail_item_money).text(Strings.textMoney(statistic.getItemMoney()));
			aq.id(R.id.statistic_employee_detail_service_commission).text(Strings.textMoney(statistic.getServiceCommission()));
			aq.id(R.id.statistic_employee_detail_item_commission).text(Strings.textMoney(statistic.getItemCommission()));
			aq.id(R.id.statistic_employee_detail_hand_work_money).text(Strings.textMoney(statistic.getHandWorkMoney()));
		}
		
		
		// The sorters are reset after each load, once the adapters hold the new lists.
		itemSorter.resetSort();
		serviceSorter.resetSort();
	}
	
	@Override
	protected final void doSomething(Bundle savedInstanceState) {
		super.doSomething(savedInstanceState);
		
		// doAction runs after super.doSomething and starts the load that ends in actionCallback.
		this.doAction();
	}
}
