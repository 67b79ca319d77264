/*
 * Cashier home page, with four square shortcut tiles and a list of grouped entries from
 * CashierGroupAdapter. A tap on a list entry gives a type code (the constants 0–15), and the
 * switch maps it to a destination activity along with bundle extras. goAccountList, goTradeList
 * and goCardList share the opening of list screens, each with a single type extra. Screens that
 * create or act on a record slide up with anim2Up, while list and detail screens slide left with
 * anim2Left.
 */
package com.raltavan.raltavan.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.raltavan.raltavan.activity.account.AcAccountForm;
import com.raltavan.raltavan.activity.account.AcRepayAccount;
import com.raltavan.raltavan.activity.account.AcShopAccountList;
import com.raltavan.raltavan.activity.card.AcCardForm;
import com.raltavan.raltavan.activity.card.AcReturnCard;
import com.raltavan.raltavan.activity.card.AcShopCardList;
import com.raltavan.raltavan.activity.coupon.AcCouponForm;
import com.raltavan.raltavan.activity.coupon.AcShopCouponList;
import com.raltavan.raltavan.activity.customer.AcInitCustomerList;
import com.raltavan.raltavan.activity.order.AcOrderList;
import com.raltavan.raltavan.activity.order.OrderFormActivity;
import com.raltavan.raltavan.activity.statistic.StatisticDetailActivity;
import com.raltavan.raltavan.activity.trade.AcShopTradeList;
import com.raltavan.raltavan.activity.trade.AcTradeForm;
import com.raltavan.raltavan.adapter.CashierGroupAdapter;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.Date;

/**
 * 消费前台主页面
 */
public class CashierMainFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Shortcut tiles that are sized to squares in initViews and handled by onClick.
     */
    private RelativeLayout relRecharge, relSpend, relSpendCard, relAskCard;

    // 账户充值或消费记录
    public static final int ACCOUNT_LOG = 0;
    // 充疗记录
    public static final int TRADE_LOG = 1;
    // 次卡续费
    public static final int ASK_CARD_LOG = 2;
    // 次卡消费
    public static final int SPEND_CARD_LOG = 3;
    // 优惠券消费
    public static final int COUPON_LOG = 4;
    // 还款记录
    public static final int REPAY_LOG = 5;
    // 当日详情
    public static final int DAY_STATISTIC = 6;
    // 新增订单
    public static final int ADD_ORDER = 7;
    // 订单列表
    public static final int ORDER_LIST = 8;
    // 赠YES券
    public static final int GIVE_COUPON = 9;
    // 还款自然人
    public static final int PAY_OWN = 10;
    // 退卡
    public static final int RETURN_CARD = 11;
    // 退款
    public static final int RETURN_MONEY = 12;
    // 初入信息
    public static final int INIT_CUSTOMER_DETAIL = 13;
    // 退卡记录
    public static final int RETURN_CARD_LOG = 14;
    // 退款记录
    public static final int RETURN_MONEY_LOG = 15;

    /**
     * Built in initViews; the codes it reports for its entries match the constants above.
     */
    private CashierGroupAdapter adapter = null;

    @Override
    public int initInflateView() {
        return R.layout.fr_cashier_main;
    }

    @Override
    protected View initViews(View v, Bundle savedInstanceState) {
        setTitle("前台首页");
        adapter = new CashierGroupAdapter(getActivity());
        adapter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One bundle is shared by the switch, and only the cases that open screens with
                // extras fill it.
                Bundle bundle = new Bundle();
                // Type codes with no case here are ignored.
                switch (CashierGroupAdapter.getType(v)) {
                case ACCOUNT_LOG:
                    // The account list always gets accountType 0, and actType selects the record
                    // kind: 0 for ACCOUNT_LOG, 1 for REPAY_LOG, 2 for RETURN_MONEY_LOG.
                    goAccountList(0, 0);
                    break;
                case ASK_CARD_LOG:
                    // cardType 1 lists card renewals; RETURN_CARD_LOG uses 3 for returned cards.
                    goCardList(1);
                    break;
                case SPEND_CARD_LOG:
                    // Card spending opens the trade list with tradeType 2, while TRADE_LOG uses 0.
                    goTradeList(2);
                    break;
                case TRADE_LOG:
                    goTradeList(0);
                    break;
                case COUPON_LOG:
                    GoPageUtil.goPage(getActivity(), AcShopCouponList.class);
                    UIUtils.anim2Left(getActivity());
                    break;
                case REPAY_LOG:
                    goAccountList(0, 1);
                    break;
                case DAY_STATISTIC:
                    // type 2 with the user's shop id and the current date opens today's detailed
                    // statistics.
                    bundle.putInt("type", 2);
                    bundle.putInt("shopId", Local.getUser().getShopId());
                    bundle.putSerializable("date", new Date());
                    GoPageUtil.goPage(getActivity(), StatisticDetailActivity.class, bundle);
                    UIUtils.anim2Left(getActivity());

                    break;
                case ADD_ORDER:
                    bundle.putBoolean("ifEditMode", false);
                    bundle.putInt("shopId", Local.getUser().getShopId());
                    // Opened with request code 1001 in edit mode off, so the form creates a new
                    // order for the user's shop.
                    GoPageUtil.goPage(getActivity(), OrderFormActivity.class, bundle, 1001);
                    UIUtils.anim2Up(getActivity());
                    break;
                case ORDER_LIST:
                    GoPageUtil.goPage(getActivity(), AcOrderList.class);
                    UIUtils.anim2Left(getActivity());
                    break;
                case GIVE_COUPON:
                    GoPageUtil.goPage(getActivity(), AcCouponForm.class);
                    UIUtils.anim2Up(getActivity());
                    break;
                case PAY_OWN:
                    bundle.putInt("groupType", 1);
                    // AcRepayAccount is shared: groupType 1 opens repayment by the owning person,
                    // and RETURN_MONEY uses groupType 3 for refunds.
                    GoPageUtil.goPage(getActivity(), AcRepayAccount.class, bundle);
                    UIUtils.anim2Up(getActivity());
                    break;
                case RETURN_CARD:
                    GoPageUtil.goPage(getActivity(), AcReturnCard.class);
                    UIUtils.anim2Up(getActivity());
                    break;
                case RETURN_MONEY:
                    bundle.putInt("groupType", 3);
                    GoPageUtil.goPage(getActivity(), AcRepayAccount.class, bundle);
                    UIUtils.anim2Up(getActivity());
                    break;
                case INIT_CUSTOMER_DETAIL:
                    GoPageUtil.goPage(getActivity(), AcInitCustomerList.class);
                    UIUtils.anim2Left(getActivity());
                    break;
                case RETURN_CARD_LOG:
                    goCardList(3);
                    break;
                case RETURN_MONEY_LOG:
                    goAccountList(0, 2);
                    break;
                }
            }
        });

        aq.id(R.id.listview).adapter(adapter).getView();
        // The "cashier" key is set and followed by notifyDataSetChanged so the list draws with
        // this page's entries.
        adapter.setData("cashier");
        adapter.notifyDataSetChanged();

        relRecharge = (RelativeLayout) v.findViewById(R.id.rel_recharge_cashier);
        relRecharge.setOnClickListener(this);

        relSpend = (RelativeLayout) v.findViewById(R.id.rel_spend_cashier);
        relSpend.setOnClickListener(this);

        relSpendCard = (RelativeLayout) v.findViewById(R.id.rel_spend_card_cashier);
        relSpendCard.setOnClickListener(this);

        relAskCard = (RelativeLayout) v.findViewById(R.id.rel_ask_card_cashier);
        relAskCard.setOnClickListener(this);

        // 设置大小
        int width = Local.getWidthPx() / 4;
        // 低消
        UIUtils.setViewSizeX(relRecharge, width);
        // Each tile is made square at a quarter of the screen width, so a 1080 px wide screen
        // gives 270 × 270 px tiles.
        UIUtils.setViewSizeY(relRecharge, width);
        // 消费商品
        UIUtils.setViewSizeX(relSpend, width);
        UIUtils.setViewSizeY(relSpend, width);
        // 购买续费
        UIUtils.setViewSizeX(relAskCard, width);
        UIUtils.setViewSizeY(relAskCard, width);
        // 次卡消费
        UIUtils.setViewSizeX(relSpendCard, width);
        UIUtils.setViewSizeY(relSpendCard, width);

        return v;
    }

    @Override
    public void onClick(View view) {
        // The base class handles the click first; then the three matched tile ids each open their
        // form, and other ids do nothing here.
        super.onClick(view);
        switch (view.getId()) {
        case R.id.rel_recharge_cashier:
            GoPageUtil.goPage(getActivity(), AcAccountForm.class);
            UIUtils.anim2Up(getActivity());
            break;
        case R.id.rel_spend_cashier:
            GoPageUtil.goPage(getActivity(), AcTradeForm.class);
            UIUtils.anim2Up(getActivity());
            break;
        case R.id.rel_ask_card_cashier:
            GoPageUtil.goPage(getActivity(), AcCardForm.class);
            UIUtils.anim2Up(getActivity());
            break;
        }

    }

    /**
     * accountType and actType are passed unchanged to AcShopAccountList, which opens with the left
     * slide.
     */
    private void goAccountList(int accountType, int actType) {
        Bundle bundle = new Bundle();
        bundle.putInt("accountType", accountType);
        bundle.putInt("actType", actType);
        GoPageUtil.goPage(getActivity(), AcShopAccountList.class, bundle);
        UIUtils.anim2Left(getActivity());
    }

    /**
     * tradeType selects the kind of trade shown in AcShopTradeList.
     */
    private void goTradeList(int tradeType) {
        Bundle bundle = new Bundle();
        bundle.putInt("tradeType", tradeType);
        GoPageUtil.goPage(getActivity(), AcShopTradeList.class, bundle);
        UIUtils.anim2Left(getActivity());
    }

    /**
     * cardType selects the kind of card record shown in AcShopCardList.
     */
    private void goCardList(int cardType) {
        Bundle bundle = new Bundle();
        bundle.putInt("cardType", cardType);
        GoPageUtil.goPage(getActivity(), AcShopCardList.class, bundle);
        UIUtils.anim2Left(getActivity());
    }

}
