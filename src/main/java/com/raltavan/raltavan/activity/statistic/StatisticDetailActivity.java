/*
 * Shows one shop's performance as line charts and pie charts for a day or month period. The type,
 * shop and date come from the list screen's intent. The day and month buttons and date changes all
 * re-run doAction, which pulls data through getStatistic. Touching a point on any of the three
 * line charts selects the same point index on all of them and redraws both pie charts for that
 * index. A shop selection event replaces shopId and reloads.
 */
package com.raltavan.raltavan.activity.statistic;

import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.activity.base.BaseChartActivity;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.component.SelDateView;
import com.raltavan.raltavan.component.linechartview.listener.LineChartOnValueSelectListener;
import com.raltavan.raltavan.component.linechartview.model.PointValue;
import com.raltavan.raltavan.component.linechartview.model.SelectedValue;
import com.raltavan.raltavan.component.linechartview.view.LineView;
import com.raltavan.raltavan.component.piechartview.PieView;
import com.raltavan.raltavan.dao.ShopStatisticDao;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.ui.pop.PWShopWheel;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

/**
 * 分店历史业绩详情
 */
public class StatisticDetailActivity extends BaseChartActivity implements OnEventListener<Integer>{

    /**
     * Starts as the current time; if extras exist but lack "date" it becomes null, and setSelType
     * then falls back to selDateView.init() with no date.
     */
    private Date date = new Date();
    /**
     * Type received from the list: 2 means day statistics, and any other value, including the
     * default 0, is treated as month.
     */
    private int type;

    private int shopId;
    private PWShopWheel shopSpinner;
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.n_ac_statistic_detail);
        setTitle("业绩分析详情");
        // All views are looked up before the bundle is read, because setSelType and
        // initGraphDateType touch selDateView and the line views.
        selDateView =(SelDateView) aq.id(R.id.sel_date).getView();
        accountMoneyPieView =(PieView) aq.id(R.id.statistic_detail_account_money_pieview).getView();
        accountMoneylineView = (LineView) aq.id(R.id.statistic_detail_account_money_lineview).getView();
        moneyPieView =(PieView) aq.id(R.id.statistic_detail_money_pieview).getView();
        moneyLineView =(LineView) aq.id(R.id.statistic_detail_money_lineview).getView();
        countLineView =(LineView) aq.id(R.id.statistic_detail_count_lineview).getView();

        //获取列表传过来的参数
        Bundle bundle = getIntent().getExtras();
        if (bundle!=null){
            date = (Date) bundle.getSerializable("date");
            type = bundle.getInt("type", 0);
            shopId = bundle.getInt("shopId", 0);
            // Example: type 2 from the list gives selector type 1 and graph type 1, while type 3
            // gives selector type 2 and graph type 0.
            if (type==2){
                setSelType(1);
                aq.id(R.id.statistic_detail_day_statistic).checked(true);
                initGraphDateType(1);
            }else {
                setSelType(2);
                aq.id(R.id.statistic_detail_month_statistic).checked(true);
                initGraphDateType(0);
            }
        }


        aq.id(R.id.statistic_detail_day_statistic).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setSelType re-inits the selector with the date passed in from the list, so
                // switching mode goes back to that date rather than keeping the user's latest
                // pick.
                setSelType(1);
                initGraphDateType(1);
                doAction();
            }
        });

        aq.id(R.id.statistic_detail_month_statistic).clicked(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelType(2);
                initGraphDateType(0);
                doAction();
            }
        });


        // Any date picked in the selector reloads all charts.
        selDateView.setOnEventListener(new OnEventListener<Date>() {
            @Override
            public void onEvent(View v, EventAction<Date> event) {
                doAction();
            }
        });

        // Each line view gets its own listener instance, but every instance syncs all three
        // charts.
        accountMoneylineView.setOnValueTouchListener(new ValueTouchListener());
        moneyLineView.setOnValueTouchListener(new ValueTouchListener());
        countLineView.setOnValueTouchListener(new ValueTouchListener());
        // First load, once the mode and chart types are set from the intent.
        doAction();
    }

    /**
     * Keeps the three line charts and both pie charts on the same data point.
     */
    private class ValueTouchListener implements LineChartOnValueSelectListener {

        @Override
        public void onValueSelected(int lineIndex, int pointIndex, PointValue value) {
            // Line index 0 is used whatever line was touched; only pointIndex is carried across,
            // so each chart highlights its first line at that position.
            accountMoneylineView.selectValueNoCallback(new SelectedValue(0,pointIndex,null));
            moneyLineView.selectValueNoCallback(new SelectedValue(0,pointIndex,null));
            countLineView.selectValueNoCallback(new SelectedValue(0,pointIndex,null));
            // Both pies are rebuilt for the touched index, e.g. point 5 shows the breakdown of the
            // sixth day or month.
            initAccountMoneyPieViewData(pointIndex);
            initMoneyPieViewData(pointIndex);
        }

        @Override
        public void onValueDeselected() {

        }
    }
    @Override
    public List<Statistic> getStatistic() {
        // Selector type 2 (month mode) loads monthly points; any other type loads daily points, so
        // the chart mode depends on the selector, not on the type field.
        return selDateView.getSelType() == 2 ?
                ShopStatisticDao.getInstance().getByMonths(shopId, selDateView.getDate()): //一年
                ShopStatisticDao.getInstance().getByDays(shopId, selDateView.getDate());//一个月

    }

    /**
     * All three line views get the same date type; the second argument differs only for the count
     * chart.
     */
    private void initGraphDateType(int selType){
        accountMoneylineView.setTypeDate(selType,3);
        moneyLineView.setTypeDate(selType,3);
        countLineView.setTypeDate(selType,4);
    }

    protected void setSelType(int selType){
        // Guards calls made before selDateView is assigned; the selector type is set before init
        // so init works in the new mode.
        if (selDateView !=null){
            selDateView.setSelType(selType);
            if(date !=null) {
                selDateView.init(date);
            }else {
                selDateView.init();
            }
        }
    }
    PieView.OnPieClickListener pieClickListener = new PieView.OnPieClickListener() {
        @Override
        public void onPieClick(int i) {

        }
    };

    @Override
    public void onEvent(View v, EventAction<Integer> event) {
        // event.obj is the index of the chosen shop in the wheel's shop list; the chosen shop's id
        // becomes shopId and its name is shown before the reload.
        int selected = event.obj;
        Shop shop = shopSpinner.getShops().get(selected);
        shopId = shop.getId();
        // 设置显示当前选择的店铺名称
        aq.id(R.id.common_tv_shop_name).text(Strings.text(shop.getName()));
        doAction();
    }
}
