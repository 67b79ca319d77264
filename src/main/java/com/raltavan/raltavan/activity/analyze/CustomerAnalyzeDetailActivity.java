/*
 * Shows one customer's statistics for a chosen date: a list of consumed items, a list of services
 * and money totals. initViews reads the date, customer id and name from the intent extras, builds
 * the two list adapters and ties each set of radios to its own sorter. doSomething then calls
 * doAction, whose load goes through getData(date). Its result reaches actionCallback, which fills
 * both lists and the totals and then resets both sorters.
 */
package com.raltavan.raltavan.activity.analyze;

import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.adapter.EmployeeStatisticAdapter;
import com.raltavan.raltavan.activity.base.BaseAcSelDate;
import com.raltavan.raltavan.service.StatisticRepository;
import com.raltavan.raltavan.model.StatisticData;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.Date;

/**
 * 客户明细分析
 */
public class CustomerAnalyzeDetailActivity extends BaseAcSelDate {

	//消费项目列表适配器
	EmployeeStatisticAdapter itemAdapter = null;
	//服务项目列表适配器
	EmployeeStatisticAdapter serviceAdapter = null;
	
	/**
	 * The position of each id in this array becomes that radio's view tag (0..2) in initView. The
	 * same array is passed to the item sorter's setIcon, so order and length must stay in step with
	 * the sorter's column count.
	 */
	int[] itemRadioIds = {R.id.radio_item_1, R.id.radio_item_2, R.id.radio_item_3};
	/**
	 * Service radios get tags 0..2 the same way and bind to serviceSorter.
	 */
	int[] serviceRadioIds = {R.id.radio_service_1, R.id.radio_service_2, R.id.radio_service_3};
	
	private Integer customerId;
	private String customerName;
	private StatisticData statistic;
	
	/**
	 * Both sorters take 3, the length of their radio arrays; a sorter's count and its array length
	 * must change together.
	 */
	DetailSortConfig serviceSorter = new DetailSortConfig(3);
	DetailSortConfig itemSorter = new DetailSortConfig(3);
	
	
	@Override
	protected final Object getData(Date date) {
		StatisticRepository.getInstance();
		// customerId is only set from the extras, so it stays null when the intent carried none.
		return StatisticRepository.getCustomerDetail(date,customerId);
	}

	@Override
	protected final void initViews(Bundle savedInstanceState) {
		this.setContentView(R.layout.n_ac_statistic_customer_detail);
		this.setSelType(1);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			// The extras carry the date and the customer's id and name under these keys; a missing
			// CustomerId key gives 0 from getInt.
			Date date= (Date) bundle.get("date");
			this.setDate(date);
			this.customerId = bundle.getInt("CustomerId");
			this.customerName = bundle.getString("CustomerName");
		}
		// Without extras, customerName is still null when the title is set.
		this.setTitle(customerName);
		
		serviceAdapter = new EmployeeStatisticAdapter(this);
		itemAdapter = new EmployeeStatisticAdapter(this);
		
		// Both lists use adapter type 1, while the employee screen uses 2 and 3.
		serviceAdapter.setType(1);
		itemAdapter.setType(1);
		
		
		View serviceList = aq.id(R.id.service_list_by_date_customer_id).adapter(serviceAdapter).getView();
		serviceList.setFocusable(false);
		serviceList.setFocusableInTouchMode(false);
		
		View itemList = aq.id(R.id.item_list_by_date_customer_id).adapter(itemAdapter).getView();
		itemList.setFocusable(false);
		itemList.setFocusableInTouchMode(false);
		
		// bind returns one listener shared by all three radios, and the loop gives each radio its
		// array index as its tag.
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
		
		// The adapters get the new lists before the totals are written.
		itemAdapter.setData(statistic.getItemList());
		serviceAdapter.setData(statistic.getServiceList());
		
		if(statistic!=null){
			aq.id(R.id.statistic_customer_detail_shop_count).text(Strings.text(statistic.getShopCount()));
			aq.id(R.id.statistic_customer_detail_account_money).text(Strings.textMoney(statistic.getAccountMoney()));
			aq.id(R.id.statistic_customer_detail_card_money).text(Strings.textMoney(statistic.getCardMoney()));
			aq.id(R.id.statistic_customer_detail_service_money).text(Strings.textMoney(statistic.getServiceMoney()));
			aq.id(R.id.statistic_customer_detail_item_money).text(Strings.textMoney(statistic.getItemMoney()));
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
