/*
 * Shows one day's or one month's statistics for either a hairdresser or a shop, as chosen by the
 * integer "type" extra. queryByDate uses the type to pick the user or shop manager and the day or
 * month query. showStatistic draws the returned figures and fills the service and item lists, then
 * sorts both by index 2 descending. The radio buttons above each list are tagged with their column
 * index and report to per-list listeners. Separate day and month listeners handle the two mode
 * buttons.
 */
package com.raltavan.raltavan.activity.statistic;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.a.a_2;
import com.raltavan.raltavan.activity.base.BaseAcSelDate;
import com.raltavan.raltavan.adapter.DetailListAdapter;
import com.raltavan.raltavan.base.ListSorter;
import com.raltavan.raltavan.manager.ShopStatisticManager;
import com.raltavan.raltavan.manager.UserStatisticManager;
import com.raltavan.raltavan.model.StatisticData;
import com.raltavan.raltavan.util.NumberFormatter;
import com.ty.raltavan.R;

import java.util.Date;

public class AcStatisticDetail extends BaseAcSelDate {

	/**
	 * 0 is user by day, 1 user by month, 2 shop by day and 3 shop by month, as used by queryByDate
	 * and initContent.
	 */
	int statisticType;
	/**
	 * Only the id that matches the type is read from the extras; the other one stays 0.
	 */
	private int userId;
	private int shopId;

	private ShopStatisticManager shopStatisticManager = ShopStatisticManager.getInstance();
	private UserStatisticManager userStatisticManager = UserStatisticManager.getInstance();

	DetailListAdapter itemAdapter = null;
	DetailListAdapter serviceAdapter = null;

	/**
	 * These sorters hold the column index and direction for each list; showStatistic resets them
	 * on every load.
	 */
	ListSorter serviceRadioGroup = new ServiceCheckListener(AcStatisticDetail.this);;
	ListSorter itemRadioGroup = new ItemCheckListener(AcStatisticDetail.this);;

	/** 统计信息 */
	private StatisticData statisticData;

	/**
	 * Radio ids in column order. initContent stores each id's index as the button's tag, so
	 * reordering this array changes the index a button carries.
	 */
	int[] itemRadioIds = new int[] { R.id.radio_item_1, R.id.radio_item_2,
			R.id.radio_item_3, R.id.radio_item_4 };

	int[] serviceRadioIds = new int[] { R.id.radio_service_1,
			R.id.radio_service_2, R.id.radio_service_3, R.id.radio_service_4,
			R.id.radio_service_5 };

	@Override
	protected final Object queryByDate(Date date) {
		// A type outside 0 to 3 leaves result null, which showStatistic treats as an empty result.
		StatisticData result = null;
		
		if (statisticType == 0) {
			result = userStatisticManager.getDayStatistic(Integer.valueOf(userId),
					date);
		} else if (statisticType == 1) {
			result = userStatisticManager.getMonthStatistic(Integer.valueOf(userId),
					date);
		} else if (statisticType == 2) {
			result = shopStatisticManager.getDayStatistic(Integer.valueOf(shopId), date);
		} else if (statisticType == 3) {
			result = shopStatisticManager.getMonthStatistic(Integer.valueOf(shopId), date);
		}
		
		return result;
	}

	@Override
	protected final void showStatistic(Object result) {
		// No result shows empty figures and lists, not the previous date's.
		statisticData = result != null ? (StatisticData) result : StatisticData.getFromJson("{}");

		// The adapters get this date's lists before the sorting at the end, so the sort works on
		// the new data.
		if (statisticData != null) {
			itemAdapter.setItems(statisticData.getItemList());
			serviceAdapter.setItems(statisticData.getServiceList());
		}

		// 显示统计数据
		if (statisticData != null) {
			// 客流
			((a_2) finder.a(R.id.statistic_detail_count))
					.a(NumberFormatter.formatInt(statisticData
							.getCount()));
			((a_2) finder.a(R.id.statistic_detail_new_count))
					.a(NumberFormatter.formatInt(statisticData
							.getNewCount()));
			((a_2) finder.a(R.id.statistic_detail_old_count))
					.a(NumberFormatter.formatInt(statisticData
							.getOldCount()));
			((a_2) finder.a(R.id.statistic_detail_man_count))
					.a(NumberFormatter.formatInt(statisticData
							.getManCount()));
			((a_2) finder.a(R.id.statistic_detail_woman_count))
					.a(NumberFormatter.formatInt(statisticData
							.getWomanCount()));

			// 账户
			((a_2) finder.a(R.id.statistic_detail_account_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getAccountMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_account_commission))
					.a(NumberFormatter.formatDecimal(
							statisticData.getAccountCommission(),
							"0.00"));

			// 储蓄
			((a_2) finder.a(R.id.statistic_detail_cash_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getCashMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_bank_card_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getBankCardMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_charge_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getChargeMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_own_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getOwnMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_repay_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getRepayMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_refund_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getRefundMoney(),
							"0.00"));

			// 销售
			((a_2) finder.a(R.id.statistic_detail_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_commission))
					.a(NumberFormatter.formatDecimal(
							statisticData.getCommission(),
							"0.00"));

			// 营业
			((a_2) finder.a(R.id.statistic_detail_hand_work_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getHandWorkMoney(), "0.00"));
			((a_2) finder.a(R.id.statistic_detail_service_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getServiceMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_item_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getItemMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_service_commission))
					.a(NumberFormatter.formatDecimal(
							statisticData.getServiceCommission(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_item_commission))
					.a(NumberFormatter.formatDecimal(
							statisticData.getItemCommission(),
							"0.00"));

			// 欠款
			((a_2) finder.a(R.id.statistic_detail_deposit_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getDepositMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_coupon_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getCouponMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_free_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getFreeMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_owe_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getOweMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_man_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getManMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_woman_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getWomanMoney(),
							"0.00"));

			// 欠次
			((a_2) finder.a(R.id.statistic_detail_card_coupon_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getCardCouponMoney(),
							"0.00"));
			((a_2) finder
					.a(R.id.statistic_detail_card_deposit_money))
					.a(NumberFormatter
							.formatDecimal(statisticData.getCardDepositMoney(),
									"0.00"));
			((a_2) finder.a(R.id.statistic_detail_card_free_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getCardFreeMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_card_man_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getCardManMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_card_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getCardMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_card_owe_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getCardOweMoney(),
							"0.00"));
			((a_2) finder.a(R.id.statistic_detail_card_woman_money))
					.a(NumberFormatter.formatDecimal(
							statisticData.getCardWomanMoney(),
							"0.00"));
		}

		// Each load sets the sorter back to index 2 descending before sorting. A sort picked for
		// the previous date does not carry over.
		serviceRadioGroup.reset();
		serviceRadioGroup.setSortIndex(2);
		serviceRadioGroup.setDescending(true);
		serviceRadioGroup.bindRadios(finder, serviceRadioIds);
		// Sorting needs the items set above; notifyDataSetChanged then redraws the list in the new
		// order.
		serviceAdapter.sort(serviceRadioGroup);
		serviceAdapter.notifyDataSetChanged();

		itemRadioGroup.reset();
		itemRadioGroup.setSortIndex(2);
		itemRadioGroup.setDescending(true);
		itemRadioGroup.bindRadios(finder, itemRadioIds);
		itemAdapter.sort(itemRadioGroup);
		itemAdapter.notifyDataSetChanged();
	}
	
	@Override
	protected final void initContent(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_statistic_detail);// 统计详情界面
		setTitleText("");

		// Expects extras holding "type", the matching id and a "date" value.
		Bundle data = getIntent().getExtras();
		// 获取条件
		statisticType = data.getInt("type");
		// Types 0 and 1 read userId; any other type reads shopId.
		if ((statisticType == 0) || (statisticType == 1)) {
			userId = data.getInt("userId");
		} else {
			shopId = data.getInt("shopId");
		}

		// 查询类型
		if ((statisticType == 0) || (statisticType == 2)) {
			((RadioButton) ((a_2) finder.a(R.id.statistic_detail_day_statistic)).a()).setChecked(true);
		} else {
			((RadioButton) ((a_2) finder.a(R.id.statistic_detail_month_statistic)).a()).setChecked(true);
		}

		// 加载时传递的日期
		setDate((Date) data.get("date"));

		serviceAdapter = new DetailListAdapter(this);
		itemAdapter = new DetailListAdapter(this);
		serviceAdapter.setType(2);
		itemAdapter.setType(3);
		View lv1 = ((a_2) ((a_2) finder.a(R.id.service_list_by_date_user_id)).a(this.serviceAdapter)).a();
		lv1.setFocusable(false);
		lv1.setFocusableInTouchMode(false);
		View lv2 = ((a_2) ((a_2) finder.a(R.id.item_list_by_date_user_id)).a(this.itemAdapter)).a(); 
		lv2.setFocusable(false);
		lv2.setFocusableInTouchMode(false);

		((a_2) finder.a(R.id.statistic_detail_day_statistic)).a(new DayStatisticListener(AcStatisticDetail.this));
		((a_2) finder.a(R.id.statistic_detail_month_statistic)).a(new MonthStatisticListener(AcStatisticDetail.this));

		// Types 0 and 2 use date mode 0 and types 1 and 3 use mode 1, which matches the radio
		// checked above. Any other type leaves the mode as it was.
		switch (statisticType) {
		case 0:// 每日美发师营业统计
		case 2:// 每日门店美发师营业统计
			setDateMode(0);
			break;
		case 1:// 每月美发师营业统计
		case 3:// 每月门店美发师统计
			setDateMode(1);
			break;
		}

		// 为项目Radio按钮添加事件监听器
		{
			ServiceRadioListener serviceRadioListener = new ServiceRadioListener(AcStatisticDetail.this);
			// A single listener serves all service radios, and each button's tag is its index 0 to
			// 4. The item radios below get tags 0 to 3 in the same way.
			for (int i = 0; i < serviceRadioIds.length; i++) {
				a_2 radioButton = (a_2) finder.a(serviceRadioIds[i]);
				radioButton = (a_2) radioButton.a(serviceRadioListener);
				radioButton.a().setTag(Integer.valueOf(i));
			}
			// 为商品Radio按钮添加事件监听器
			ItemRadioListener itemRadioListener = new ItemRadioListener(AcStatisticDetail.this);
			for (int i = 0; i < itemRadioIds.length; i++) {
				a_2 radioButton = (a_2) finder.a(itemRadioIds[i]);
				radioButton = (a_2) radioButton.a(itemRadioListener);
				radioButton.a().setTag(Integer.valueOf(i));
			}
		}
	}

	/**
	 * refresh depends on the type, ids, date and adapters that initContent sets, and it runs after
	 * the superclass step.
	 */
	@Override
	protected final void afterInitContent(Bundle savedInstanceState) {
		super.afterInitContent(savedInstanceState);
		refresh();
	}
}
