package com.raltavan.raltavan.activity.analyze;

import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.adapter.DetailListAdapter;
import com.raltavan.raltavan.activity.base.BaseAcSelDate;
import com.raltavan.raltavan.service.StatisticRepository;
import com.raltavan.raltavan.base.ListSorter;
import com.raltavan.raltavan.model.StatisticData;
import com.raltavan.raltavan.util.NumberFormatter;
import com.ty.raltavan.R;

import java.util.Date;

/**
 * 客户明细分析
 */
public class AcCustomerDetailAnalyze extends BaseAcSelDate {

	//消费项目列表适配器
	DetailListAdapter itemAdapter = null;
	//服务项目列表适配器
	DetailListAdapter serviceAdapter = null;
	
	/**
	 * The position of each id in this array becomes that radio's view tag (0..2) in initView. The
	 * same array is passed to the item sorter's bindRadioButtons, so order and length must stay in
	 * step with ItemSortConfig.
	 */
	int[] itemRadioIds = {R.id.radio_item_1, R.id.radio_item_2, R.id.radio_item_3};
	int[] serviceRadioIds = {R.id.radio_service_1, R.id.radio_service_2, R.id.radio_service_3};
	
	private Integer customerId;
	private String customerName;
	private StatisticData statistic;
	
	ListSorter serviceSorter = new ServiceSortConfig(this);
	ListSorter itemSorter = new ItemSortConfig(this);
	
	
	@Override
	protected final Object loadData(Date date) {
		StatisticRepository.getInstance();
		// customerId stays null if the intent carried no extras.
		return StatisticRepository.getCustomerDetail(date,customerId);
	}

	@Override
	protected final void initView(Bundle savedInstanceState) {
		this.setContentView(R.layout.n_ac_statistic_customer_detail);
		this.setDateMode(1);
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			Date date= (Date) bundle.get("date");
			this.setSelectedDate(date);
			// Bundle.getInt returns 0 when the key is absent, so a missing "CustomerId" becomes id
			// 0, not null.
			this.customerId = bundle.getInt("CustomerId");
			this.customerName = bundle.getString("CustomerName");
		}
		// customerName is null here when there were no extras.
		this.setHeaderTitle(customerName);
		
		serviceAdapter = new DetailListAdapter(this);
		itemAdapter = new DetailListAdapter(this);
		
		serviceAdapter.setMode(1);
		itemAdapter.setMode(1);
		
		
		View serviceList = query.a(R.id.service_list_by_date_customer_id).a(serviceAdapter).a();
		serviceList.setFocusable(false);
		serviceList.setFocusableInTouchMode(false);
		
		View itemList = query.a(R.id.item_list_by_date_customer_id).a(itemAdapter).a();
		itemList.setFocusable(false);
		itemList.setFocusableInTouchMode(false);
		
		ServiceRadioListener serviceRadioListener = new ServiceRadioListener(this);
		for(int i=0; i<serviceRadioIds.length; i++){
			// Tags each service radio with its index (0..2) in serviceRadioIds.
			query.a(serviceRadioIds[i]).a(serviceRadioListener).a().setTag(i);
		}
		
		ItemRadioListener itemRadioListener = new ItemRadioListener(this);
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
			query.a(R.id.statistic_customer_detail_shop_count).a(NumberFormatter.formatCount(statistic.getShopCount()));
			query.a(R.id.statistic_customer_detail_account_money).a(NumberFormatter.format(statistic.getAccountMoney(), "0.00"));
			query.a(R.id.statistic_customer_detail_card_money).a(NumberFormatter.format(statistic.getCardMoney(), "0.00"));
			query.a(R.id.statistic_customer_detail_service_money).a(NumberFormatter.format(statistic.getServiceMoney(), "0.00"));
			query.a(R.id.statistic_customer_detail_item_money).a(NumberFormatter.format(statistic.getItemMoney(), "0.00"));
		}
		
		// Every load resets both sorters to index 2, descending, and rebinds the radios. A sort
		// the user picked is therefore dropped whenever data reloads, for example after a date
		// change.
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
