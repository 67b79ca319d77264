/*
 * Shows one shop's monthly statistics as an expandable list of six labelled groups of derived
 * figures. The shop comes from a wheel picker for user type 2, or else is loaded for the user's
 * own shop before the first data fetch. Each load fetches one Statistic for the selected month and
 * shopId, and actionCallback hands it to the group adapter. The adapter works out ratios and
 * per-unit values from that Statistic together with the stored Shop's bed count and area. Every
 * division is guarded against a zero divisor, and a zero divisor shows a fixed zero text instead.
 */
package com.raltavan.raltavan.activity.analyze;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.base.BaseAcSelDate;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.ShopDao;
import com.raltavan.raltavan.dao.StatisticDao;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.pop.PWShopWheel;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

public class AcShopAnalyze extends BaseAcSelDate<Statistic> implements
		OnEventListener<Integer> {

	private Integer shopId;
	/**
	 * Needed by the bed and area groups; the fixed-shop branch starts with an empty Shop and
	 * replaces it once the shop has loaded.
	 */
	private Shop shop;
	private PWShopWheel shopSpinner;
	private Statistic statistic;
	private ShopAnalyzeGroupAdapter adapter;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_shop_analyze);
		setTitle("店面分析");
		setSelType(1);
		adapter = new ShopAnalyzeGroupAdapter(this);

		aq.id(R.id.group_list).adapter(adapter);
		UserDetail user = Local.getUser();
		if (user.getUserType().intValue() == 2) { // 可选择店面
			shopSpinner = new PWShopWheel(this);
			shopSpinner.setOnOKListener(this);
			aq.id(R.id.common_ib_shop_click).clicked(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					shopSpinner.show(v);
				}
			});
		} else { // 固定为自己的店面
			aq.id(R.id.common_shop).gone();
			shopId = user.getShopId();
			shop = new Shop();
			// Only a cmd of 0 stores the loaded shop and starts the first data load, so statistics
			// are shown only after the shop's bed count and area are available.
			aq.action(new Action<Shop>() {

				@Override
				public Shop action() {
					return ShopDao.getInstance().get(
							shopId);
				}

				@Override
				public void callback(int cmd, String url, Shop object,
						AjaxStatus status) {
					if (cmd == 0) {
						shop = object;
						AcShopAnalyze.this.doAction();
					}
				}
			});

		}
	}

	@Override
	protected Statistic getData(Date date) {
		return StatisticDao.getInstance()
				.findShopAnalyzeByMonth(date, shopId);
	}

	@Override
	public void onEvent(View v, EventAction<Integer> event) {
		doAction(shopSpinner.getShops().get(event.obj));
	}

	private void doAction(Shop shop) {
		shopId = shop.getId();
		this.shop = shop;
		aq.id(R.id.common_tv_shop_name).text(shop.getName());
		selDateView.init();
		doAction();
	}

	@Override
	protected void actionCallback(Statistic object) {
		// Keeps the latest result and redraws all groups from it.
		statistic = object;
		adapter.setData(statistic);
		adapter.notifyDataSetChanged();
	}

	protected class ShopAnalyzeGroupAdapter extends
			BaseGroupListAdapter<Statistic> {

		public ShopAnalyzeGroupAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			// There are no groups until a Statistic arrives; after that there are always six, the
			// last with a blank header.
			return data == null ? 0 : 6;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Child counts per group are 3, 7, 2, 2 and 2, with none for group 5.
			return groupPosition == 0 ? 3 : groupPosition == 1 ? 7
					: groupPosition == 2 ? 2 : groupPosition == 3 ? 2
							: groupPosition == 4 ? 2 : 0;
		}

		private void setChildTexts(String left, String right) {
			aq.id(R.id.left_shop_analyze_text).text(left);
			aq.id(R.id.right_shop_analyze_text).text(right);
		}

		@Override
		public View initGroupView(int groupPosition, boolean isExpanded,
				View view, ViewGroup parent) {
			switch (groupPosition) {
			case 0:
				setGroupTexts("业绩");
				break;
			case 1:
				setGroupTexts("顾客");
				break;
			case 2:
				setGroupTexts("项目健康");
				break;
			case 3:
				setGroupTexts("床位产值");
				break;
			case 4:
				setGroupTexts("面积产值");
				break;
			case 5:
				setGroupTexts("");
				break;
			}

			// The passed view is returned as is; only its header text changes.
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// A fresh cell is inflated for each child, and convertView is not reused.
			View view = getView(R.layout.n_item_shop_analyze_cell, null);
			switch (groupPosition) {
			case 0: {
				if (childPosition == 0) {
					setChildTexts("业绩",
							Strings.textMoney(data.getAccountMoney()));
				} else if (childPosition == 1) {
					setChildTexts("耗卡", Strings.textMoney(data.getMoney()));
				} else if (childPosition == 2) {
					// Money is divided by account money to 4 places, HALF_UP, then multiplied by
					// 100: a money of 300 over an account money of 1200 gives 0.2500, shown
					// through Strings.textMoney with a percent sign.
					if (data.getAccountMoney().compareTo(BigDecimal.ZERO) == 0) {
						setChildTexts("耗卡率", "0.00%");
					} else {
						setChildTexts("耗卡率", Strings.textMoney(data.getMoney()
								.divide(data.getAccountMoney(), 4,
										RoundingMode.HALF_UP)
								.multiply(new BigDecimal(100)))
								+ "%");
					}
				}
				break;
			}
			case 1: {
				if (childPosition == 0) {
					setChildTexts("总档案数",Strings.text(data.getCustomersCount()));
				} else if (childPosition == 1) {
					setChildTexts("新档案数",Strings.text(data.getNewCustomersCount()));
				} else if (childPosition == 2) {
					setChildTexts("总客数",Strings.text(data.getCount()));
				} else if (childPosition == 3) {
					setChildTexts("新客数",Strings.text(data.getNewCount()));
				} else if (childPosition == 4) {
					setChildTexts("老客数",Strings.text(data.getOldCount()));
				} else if (childPosition == 5) {
					
					// This break leaves the whole switch, so the division is skipped when there
					// are no new files.
					if(data.getNewCustomersCount() == 0){
						setChildTexts("新客成交率","0.00%");
						break;
					}
					
					double newCount = data.getNewCount();
					double newCustomersCount = data.getNewCustomersCount();
					// newCount * 0.1 / newCustomersCount * 1000 equals newCount /
					// newCustomersCount * 100; for example, newCount 3 and newCustomersCount 12
					// give 25.00%.
					String currentStringCount = String.format("%.2f",
							newCount * 0.1 / newCustomersCount * 1000.0) + "%";
					setChildTexts("新客成交率", currentStringCount);
				} else if (childPosition == 6) {
					if(data.getCustomersCount() == 0){
						setChildTexts("顾客回店率","0.00%");
						break;
					}
					double oldCount = data.getOldCount();
					double oldCustomersCount = data.getCustomersCount();
					// The same scaling gives oldCount / customersCount * 100: 45 over 150 shows
					// 30.00%.
					String currentStringCountOld = String.format("%.2f",
							oldCount * 0.1 / oldCustomersCount * 1000.0)
							+ "%";
					setChildTexts("顾客回店率", currentStringCountOld);
				}
				break;
			}
			case 2: {
				if (childPosition == 0) {
					setChildTexts("大项目耗卡",Strings.textMoney(data.getBigServiceMoney()));
				} else if (childPosition == 1) {
					// The ratio is bigServiceMoney over money, to 4 places, times 100: 600 over
					// 2000 gives 0.3000, then 30 percent.
					if (data.getMoney().compareTo(BigDecimal.ZERO) == 0) {
						setChildTexts("项目健康值", "0.00%");
					} else {
						setChildTexts("项目健康值",Strings.textMoney(data.getBigServiceMoney()
								.divide(data.getMoney(), 4, RoundingMode.HALF_UP)
								.multiply(new BigDecimal(100)))
								+ "%");
					}
				}
				break;
			}
			case 3: {
				if (childPosition == 0) {
					setChildTexts("床位数",Strings.text(shop.getBedsCount()));
				} else if (childPosition == 1) {
					// A shop with no beds shows a fixed zero instead of dividing.
					if(shop.getBedsCount() == 0){
						setChildTexts("单位床位产值","0.00");
						break;
					}
					
					// The bed count goes through its string form into a money value, then account
					// money is divided by it to 2 places, HALF_UP: 10000 over 4 beds gives
					// 2500.00.
					setChildTexts("单位床位产值",Strings.textMoney(data
							.getAccountMoney().divide(
									Strings.parseMoney(shop.getBedsCount()
											.toString()), 2,
									RoundingMode.HALF_UP)));
				}
				break;
			}
			case 4: {
				if (childPosition == 0) {
					setChildTexts("面积",Strings.textMoney(shop.getArea()));
				} else if (childPosition == 1) {
					// A zero area shows a fixed zero instead of dividing.
					if(shop.getArea().compareTo(BigDecimal.ZERO) == 0){
						setChildTexts("每平米产值","0.00");
						break;
					}
					// Account money per unit of area, to 2 places, HALF_UP: 9000 over an area of
					// 120 gives 75.00.
					setChildTexts("每平米产值",Strings.textMoney(data.getAccountMoney()
							.divide(shop.getArea(), 2, RoundingMode.HALF_UP)));
				}
				break;
			}
			}
			return view;
		}
	}
}
