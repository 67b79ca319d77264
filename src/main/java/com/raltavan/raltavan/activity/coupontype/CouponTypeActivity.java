/*
 * Menu screen for red-packet marketing. It accepts only an Intent type of 14, in which case a
 * MarketingAdapter for that group fills the list. Any other type just shows an error toast and
 * leaves the list empty. Clicks on adapter rows come back to onClick, which maps the row's type to
 * a screen.
 */
package com.raltavan.raltavan.activity.coupontype;

import android.os.Bundle;
import android.view.View;

import com.raltavan.raltavan.adapter.MarketingAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

public class CouponTypeActivity extends BaseAc implements View.OnClickListener {
    /** 红包类型 相关 */
    public static final int COUPON_TYPES = 16;
    /**
     * These constants must match the values that MarketingAdapter.getType reports for its rows,
     * because onClick switches on them.
     */
    public static final int COUPON_TYPES_NEW = 15;

    public static final int COUPON_OF_COMPANY = 17;

    private int type;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.ac_group_list);

        type = getIntent().getIntExtra("type", 0); // 提取type
        if (type == 14) {
            setTitle("红包拓客");
            initAdapter(14);
        } else {
            UIUtils.showToast(this, "传值出现错误");
        }
    }

    private void initAdapter(int type) {
        aq.id(R.id.header).gone();
        MarketingAdapter adapter = new MarketingAdapter(this);
        adapter.setGroupType(type);
        aq.id(R.id.group_list).adapter(adapter);
        adapter.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int type = MarketingAdapter.getType(v);
        switch (type) {
            case COUPON_TYPES_NEW:
                // Creating needs no login check here. The form opens with the CREATE bundle and
                // slides up instead of left.
                GoPageUtil.goPage(this, CouponTypeFormActivity.class, new CouponTypeFormActivity.ParamBuilder().create());
                UIUtils.anim2Up(this);
                break;
            case COUPON_TYPES:
                // Without a logged-in user, the click does nothing.
                if (null != Local.getUser()) {
                    GoPageUtil.goPage(CouponTypeActivity.this, CouponTypeListActivity.class);   //发红包记录
                    UIUtils.anim2Left(CouponTypeActivity.this);
                }
                break;
            case COUPON_OF_COMPANY:
                if (null != Local.getUser()) {
                    GoPageUtil.goPage(CouponTypeActivity.this, CouponTypeReceiveListActivity.class);    //领取记录
                    UIUtils.anim2Left(CouponTypeActivity.this);
                }
                break;
        }
    }

}
