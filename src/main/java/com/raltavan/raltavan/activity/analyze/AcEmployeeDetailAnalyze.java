package com.raltavan.raltavan.activity.analyze;

import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.adapter.DetailListAdapter;
import com.raltavan.raltavan.activity.base.BaseAcSelDate;
import com.raltavan.raltavan.service.StatisticRepository;
import com.raltavan.raltavan.base.ListSorter;
import com.raltavan.raltavan.model.EmployeeInfo;
import com.raltavan.raltavan.model.StatisticData;
import com.raltavan.raltavan.util.NumberFormatter;
import com.raltavan.raltavan.util.SessionManager;
import com.ty.raltavan.R;

import java.util.Date;

/**
 * 员工明细分析
 */
public class AcEmployeeDetailAnalyze extends BaseAcSelDate {
	
	
	//消费项目列表适配器
	DetailListAdapter itemAdapter = null;
	//服务项目列表适配器
	DetailListAdapter serviceAdapter = null;
	
	/**
	 * Four item radios and five service radios. Tags run 0..3 and 0..4, and the sorters bind to
	 * these same arrays, so EmployeeItemSortConfig and EmployeeServiceSortConfig must accept as
	 * many indexes.
	 */
	int[] itemRadioIds = {R.id.radio_item_1, R.id.radio_item_2, R.id.radio_item_3, R.id.radio_item_4};
	int[] serviceRadioIds = {R.id.radio_service_1, R.id.radio_service_2, R.id.radio_service_3, R.id.radio_service_4, R.id.radio_service_5};
	
	private Integer userId;
	private String userName;
	private StatisticData statistic;
	
	ListSorter serviceSorter = new EmployeeServiceSortConfig(this);
	ListSorter itemSorter = new EmployeeItemSortConfig(this);
	
	@Override
	protected final Object loadData(Date date) {
		StatisticRepository.getInstance();
		return StatisticRepository.getEmployeeDetail(date,userId);
	}
	
	@Override
	protected final void initView(Bundle savedInstanceState) {
		
		this.setContentView(R.layout.n_ac_statistic_employee_detail);
		this.setDateMode(1);
		
		serviceAdapter = new DetailListAdapter(this);
		itemAdapter = new DetailListAdapter(this);
		
		// Unlike the customer screen, where both adapters use mode 1, the two lists here use
		// different modes.
		serviceAdapter.setMode(2);
		itemAdapter.setMode(3);
		
		View serviceList = query.a(R.id.service_list_by_date_user_id).a(serviceAdapter).a();
		serviceList.setFocusable(false);
		serviceList.setFocusableInTouchMode(false);
		
		View itemList= query.a(R.id.item_list_by_date_user_id).a(itemAdapter).a();
		itemList.setFocusable(false);
		itemList.setFocusableInTouchMode(false);
		
		// The session user is read before the extras, but it is only used when no extras were
		// passed.
		EmployeeInfo userInfo = SessionManager.getUser();
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle!=null){
			Date date= (Date) bundle.get("date");
			this.setSelectedDate(date);
			// A missing "UserId" key yields 0 from getInt, not the session user's id. The fallback
			// applies only when the whole extras bundle is null.
			this.userId = bundle.getInt("UserId");
			this.userName = bundle.getString("UserName");
		}else{
			// Without extras the screen shows the logged-in user's own figures under the fixed
			// title "绩效分析".
			this.userId = userInfo.getId();
			this.userName="绩效分析";
		}
		
		this.setHeaderTitle(userName);
		EmployeeServiceRadioListener serviceRadioListener = new EmployeeServiceRadioListener(this);
		for(int i=0; i<serviceRadioIds.length; i++){
			// Each service radio's tag is its index in serviceRadioIds.
			query.a(serviceRadioIds[i]).a(serviceRadioListener).a().setTag(i);
		}
		
		EmployeeItemRadioListener itemRadioListener = new EmployeeItemRadioListener(this);
		for(int i=0; i<itemRadioIds.length; i++){
			query.a(itemRadioIds[i]).a(itemRadioListener).a().setTag(i);
		}
		
	}
	
	@Override
	protected final void showData(Object data) {
		statistic = (StatisticData)data;
		
		itemAdapter.setItems(statistic.getItemList());
		serviceAdapter.setItems(statistic.getServiceList());
		
		if(statistic!=null){
			query.a(R.id.statistic_employee_detail_count).a(NumberFormatter.formatCount(statistic.getShopCount()));
			query.a(R.id.statistic_employee_detail_new_count).a(NumberFormatter.formatCount(statistic.getNewCount()));
			query.a(R.id.statistic_employee_detail_old_count).a(NumberFormatter.formatCount(statistic.getOldCount()));
			query.a(R.id.statistic_employee_detail_man_count).a(NumberFormatter.formatCount(statistic.getManCount()));
			query.a(R.id.statistic_employee_detail_woman_count).a(NumberFormatter.formatCount(statistic.getWomanCount()));
			query.a(R.id.statistic_employee_detail_achievement_money).a(NumberFormatter.format(statistic.getAchievementMoney(), "0.00"));
			query.a(R.id.statistic_employee_detail_card_deposit_money).a(NumberFormatter.format(statistic.getCardDepositMoney(), "0.00"));
			query.a(R.id.statistic_employee_detail_card_woman_money).a(NumberFormatter.format(statistic.getCardWomanMoney(), "0.00"));
			query.a(R.id.statistic_employee_detail_hand_work_money).a(NumberFormatter.format(statistic.getHandWorkMoney(), "0.00"));
			query.a(R.id.statistic_employee_detail_account_commission).a(NumberFormatter.format(statistic.getAccountCommission(), "0.00"));
			query.a(R.id.statistic_employee_detail_account_money).a(NumberFormatter.format(statistic.getAccountMoney(), "0.00"));
			query.a(R.id.statistic_employee_detail_account_commission).a(NumberFormatter.format(statistic.getCardDepositMoney(), "0.00"));
			query.a(R.id.statistic_employee_account_commission).a(NumberFormatter.format(statistic.getCardMoney(), "0.00"));
			query.a(R.id.statistic_employee_detail_commission).a(NumberFormatter.format(statistic.getCardWomanMoney(), "0.00"));
			
			query.a(R.id.statistic_employee_detail_service_money).a(NumberFormatter.format(statistic.getServiceMoney(), "0.00"));
			query.a(R.id.statistic_employee_detail_item_money).a(NumberFormatter.format(statistic.getItemMoney(), "0.00"));
			query.a(R.id.statistic_employee_detail_service_commission).a(NumberFormatter.format(statistic.getServiceCommission(), "0.00"));
			query.a(R.id.statistic_employee_detail_item_commission).a(NumberFormatter.format(statistic.getItemCommission(), "0.00"));
			query.a(R.id.statistic_employee_detail_hand_work_money).a(NumberFormatter.format(statistic.getHandWorkMoney(), "0.00"));
		}
		
		
		// Reset, then force index 2 descending. Any order the user chose is discarded on every
		// reload.
		itemSorter.reset();
		itemSorter.setSortIndex(2);
		itemSorter.setDescending(true);
		itemSorter.bindRadioButtons(query, itemRadioIds);
		itemAdapter.sort(itemSorter);
		itemAdapter.notifyDataSetChanged();
		
		serviceSorter.reset();
		serviceSorter.setSortIndex(2);
		serviceSorter.setDescending(true);
		serviceSorter.bindRadioButtons(query, serviceRadioIds);
		serviceAdapter.sort(serviceSorter);
		serviceAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected final void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		
		this.refresh();
	}
}
