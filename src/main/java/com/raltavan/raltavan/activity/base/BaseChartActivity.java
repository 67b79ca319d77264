/*
 * Base for statistics screens that draw three line charts and two pie charts from a
 * List<Statistic>. doAction loads getStatistic() through aq.action. On code 0 it replaces
 * statistics and draws the line charts with a highlight index for the selected date. It then finds
 * the entry matching the selected date, by month when the selection type is 2 and by day
 * otherwise, and fills both pies from it; month mode also calls initServiceGroup. Subclasses
 * supply getStatistic and must assign selDateView and the chart fields before the callback runs.
 */
package com.raltavan.raltavan.activity.base;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.EmployeeStatisticAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.SortComparator;
import com.raltavan.raltavan.component.SelDateView;
import com.raltavan.raltavan.component.linechartview.view.LineView;
import com.raltavan.raltavan.component.piechartview.PieView;
import com.raltavan.raltavan.entity.Pie;
import com.raltavan.raltavan.model.CategoryStatistic;
import com.raltavan.raltavan.model.ProductStatistic;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 各种图表，统计
 *
 */
public abstract class BaseChartActivity extends BaseAc {

    protected SelDateView selDateView;
    protected LineView accountMoneylineView;
    protected LineView moneyLineView;
    protected LineView countLineView;
    protected PieView accountMoneyPieView;
    protected PieView moneyPieView;

    /**
     * Replaced on each successful load; initLineViewData and the pie methods read this field, so
     * they run only after it is assigned.
     */
    protected List<Statistic> statistics = new ArrayList<Statistic>();
    /** 员工报表适配器 */
    protected EmployeeStatisticAdapter serviceAdapter = null;

    protected int[] radioServiceIds =
        new int[] { R.id.radio_service_1, R.id.radio_service_2, R.id.radio_service_3 };

    /***
     * 请求网络
     */
    public void doAction(){
        aq.action(new Action<List<Statistic>>() {
            @Override
            public List<Statistic> action() {
                return getStatistic();
            }

            @Override
            public void callback(int reCode, String reMsg, List<Statistic> statistics,
                                 AjaxStatus status) {
                // Unlike the list bases, only reCode is checked here, so the returned list is
                // assumed non-null.
                if(reCode == 0){
                    BaseChartActivity.this.statistics.clear();
                    BaseChartActivity.this.statistics = statistics;
                    // Each LineView gets one point per statistic plus the index from
                    // Tools.getCurrMonthOrDay for the selected date and type.
                    initLineViewData(Tools.getCurrMonthOrDay(selDateView.getDate(),
                            selDateView.getSelType()));
                    for(int i=0;i<statistics.size();i++){
                        // Type 2 compares only year and month, so a selected date and an entry in
                        // the same month on different days match; any other type needs the same
                        // day.
                        if(selDateView.getSelType() == 2){
                            if(Strings.format(selDateView.getDate(), "yyyy-MM").equals(Strings.format(statistics.get(i).getDate(), "yyyy-MM"))){
                                initAccountMoneyPieViewData(i);
                                initMoneyPieViewData(i);
                                initServiceGroup(statistics,i);
                                // Only the first matching entry is used. If none matches, the pies
                                // keep whatever they showed before.
                                break;
                            }
                        }else{
                            if(Strings.format(selDateView.getDate(), "yyyy-MM-dd").equals(Strings.format(statistics.get(i).getDate(), "yyyy-MM-dd"))){
                                // Day-level matching fills both pies but does not call
                                // initServiceGroup.
                                initAccountMoneyPieViewData(i);
                                initMoneyPieViewData(i);
                                break;
                            }
                        }
                    }
                }
            }
        });
    }

    /***
     * 加载服务饼状图,在doAction()里面调用
     * @param statistics
     * @param i
     */
    protected void initServiceGroup(List<Statistic> statistics, int i){

    }


    /***
     * 初始化线形图
     * @param index
     */
    public void initLineViewData(int index){
        List<Float> accountMoneyfloats = new ArrayList<Float>();
        List<Float> moneyfloats = new ArrayList<Float>();
        List<Float> countfloats = new ArrayList<Float>();
        // The three series stay aligned by index with statistics, in list order.
        for(int i=0;i<statistics.size();i++){
            accountMoneyfloats.add(Strings.parseDecimalToFloat(statistics.get(i).getAccountMoney()));
            moneyfloats.add(Strings.parseDecimalToFloat(statistics.get(i).getMoney()));
            countfloats.add(Strings.parseIntToFloat(statistics.get(i).getCount()));
        }
        accountMoneylineView.initData(accountMoneyfloats,index);
        moneyLineView.initData(moneyfloats,index);
        countLineView.initData(countfloats,index);
    }

    /***
     * 初始化消费饼图
     * @param position
     */
    public void initAccountMoneyPieViewData(int position){
        List<Pie> accountMoneyfloats = new ArrayList<Pie>();
        // The first two slices come from trade charge money and repay money, with titles taken in
        // order from Pie.ACCOUNT_MONEY_TITLE.
        Pie pie1 = new Pie(Strings.parseDecimalToFloat(statistics.get(position).getTradeChargeMoney()), Pie.ACCOUNT_MONEY_TITLE[0]);
        Pie pie2 = new Pie(Strings.parseDecimalToFloat(statistics.get(position).getRepayMoney()),Pie.ACCOUNT_MONEY_TITLE[1]);
        accountMoneyfloats.add(pie1);
        accountMoneyfloats.add(pie2);
        BigDecimal pageChargeMoney;
        BigDecimal pagefundMoney;
        BigDecimal chargeOweMoney;
        // Each null part of the third slice counts as zero. For example, charge 100, refund null
        // and owe 5 give a slice of 105.
        if(statistics.get(position).getChargeMoney() == null){
            pageChargeMoney = BigDecimal.ZERO;
        }else{
            pageChargeMoney = statistics.get(position).getChargeMoney();
        }
        if(statistics.get(position).getRefundMoney() == null){
            pagefundMoney = BigDecimal.ZERO;
        }else{
            pagefundMoney = statistics.get(position).getRefundMoney();
        }
        if(statistics.get(position).getChargeOweMoney() == null){
            chargeOweMoney = BigDecimal.ZERO;
        }else{
            chargeOweMoney = statistics.get(position).getChargeOweMoney();
        }
        Pie pie3 = new Pie(Strings.parseDecimalToFloat(pageChargeMoney.add(pagefundMoney.add(chargeOweMoney))),Pie.ACCOUNT_MONEY_TITLE[2]);
        accountMoneyfloats.add(pie3);
        accountMoneyPieView.setData(accountMoneyfloats,PieView.ACCOUNT_MONEY);
    }

    /***
     * 初始化开单饼图
     * @param position
     */
    public void initMoneyPieViewData(int position){
        List<Pie> moneyfloats = new ArrayList<Pie>();
        Pie pie;
        List<CategoryStatistic> categoryStatistics = statistics.get(position).getCategoryStatistics();
        // getCategoryStatistics must not be null. An empty list still passes an empty slice list
        // to setData.
        if(categoryStatistics.size()>0){
            for(int i=0;i<categoryStatistics.size();i++){
                pie = new Pie(Strings.parseDecimalToFloat(categoryStatistics.get(i).getMoney()),categoryStatistics.get(i).getCategoryName());
                moneyfloats.add(pie);
            }
        }

        moneyPieView.setData(moneyfloats,PieView.MONEY);
    }


    /**
     * Called inside the action, so subclasses fetch the statistics here.
     */
    public abstract List<Statistic> getStatistic();

    /** 分类业绩排序 */
    public SortComparator<ProductStatistic> serviceComparator =
            new SortComparator<ProductStatistic>(5) {
                @Override
                protected Comparable<?> getSortValue(ProductStatistic object) {
                    // type is inherited from SortComparator: 0 sorts by product name, 1 by count,
                    // 2 by money, 3 by commission and 4 by handwork money, and any other value
                    // yields null.
                    return type == 0 ? object.getProductName() : type == 1 ? object.getCount()
                            : type == 2 ? object.getMoney() : type == 3 ? object.getCommission()
                                    : type == 4 ? object.getHandworkMoney() : null;
                }
            };

}
