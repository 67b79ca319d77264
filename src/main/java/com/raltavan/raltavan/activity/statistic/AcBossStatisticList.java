/*
 * Lists per-shop performance statistics for a chosen date, either by day or by month, on top of a
 * base class that supplies the date selector (selDateView), the adapter field and the list
 * plumbing. Two radio buttons switch statisticType and the selector mode. The base class asks
 * getData for the selected date, and getData sends the request to the DAO's day or month query
 * according to statisticType. Clicking a row opens StatisticDetailActivity with the current type,
 * the row's shop and the selected date.
 */
package com.raltavan.raltavan.activity.statistic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.raltavan.raltavan.activity.base.BaseAcSelDateList;
import com.raltavan.raltavan.activity.company.AcCompanyForm;
import com.raltavan.raltavan.activity.pay.AcPay;
import com.raltavan.raltavan.adapter.StatisticAdapter;
import com.raltavan.raltavan.dao.ShopStatisticDao;
import com.raltavan.raltavan.model.Statistic;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.Date;
import java.util.List;

/**
 * 老板历史业绩分析
 */
public class AcBossStatisticList extends BaseAcSelDateList<Statistic, List<Statistic>> {


    // 2: 按日统计, 3: 按月统计
    private int statisticType=2;
    /**
     * Shared singleton DAO; each query goes through it.
     */
    private ShopStatisticDao statisticDao=ShopStatisticDao.getInstance();
    private RadioButton dayStatisticButton;
    private RadioButton monthStatisticButton;


    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.trade_statistic);
        setTitle("业绩分析");
        dayStatisticButton=(RadioButton)findViewById(R.id.trade_rdobtn_day_statistic);
        dayStatisticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // statisticType is set before the selector is reset, so any getData call that
                // follows uses findByDay.
                statisticType=2;
                selDateView.init();
                setSelType(0);
            }
        });
        monthStatisticButton=(RadioButton)findViewById(R.id.trade_rdobtn_month_statistic);
        monthStatisticButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Month mode: type 3 makes getData use findByMonth, and the selector is switched
                // to its type 1.
                statisticType=3;
                selDateView.init();
                setSelType(1);

            }
        });
        // 初始化适配器
        adapter = new StatisticAdapter(this);
    }

    private static final int REQUEST_CODE = 0;

    /**
     * 验证功能权限
     */
    private void check() {
        UserDetail user = Local.getUser();
        if(!user.isPayed()) {
            Intent intent = new Intent(this, AcPay.class);
            Bundle bundle = new Bundle();
            bundle.putInt("Pay", 1);
            intent.putExtras(bundle);
            startActivityForResult(intent, REQUEST_CODE);
        }else if(user.getCompanyId() == null) {
            Intent intent = new Intent(this, AcCompanyForm.class);
            startActivityForResult(intent, REQUEST_CODE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads after any returning activity, whatever the request or result code.
        super.onActivityResult(requestCode, resultCode, data);
        doAction();
    }

    @Override
    public List<Statistic> getData(Date date) {
        // 2 maps to daily rows and 3 to monthly rows; any other value yields null, but this class
        // only ever assigns 2 or 3.
        return statisticType == 2 ?
                statisticDao.findByDay(date) :
                statisticType == 3 ? statisticDao.findByMonth(date) : null;
    }

    @Override
    public void itemClicked(AdapterView<?> parent, View view, int position, Statistic item, long id) {

        // StatisticDetailActivity reads these three keys; there type 2 opens day mode and any
        // other value opens month mode.
        Bundle bundle =new Bundle();
        bundle.putInt("type", statisticType);
        bundle.putInt("shopId", item.getShopId());
        bundle.putSerializable("date",selDateView.getDate());
        // The date comes from the selector at click time, not from the item, so the detail screen
        // opens on the period currently shown.
        GoPageUtil.goPage(this, StatisticDetailActivity.class, bundle);
        UIUtils.anim2Left(this);

    }
}
