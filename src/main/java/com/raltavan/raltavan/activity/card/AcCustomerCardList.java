/*
 * Shows a customer's cards in a paged list. Tapping a row opens the card's detail, and the
 * adapter's item callback asks for confirmation, then voids the card in the background. The
 * customer id, and whether voiding is offered, come from the intent extras.
 */
package com.raltavan.raltavan.activity.card;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.CustomerCardAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.CardDao;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmInvalid;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 顾客的疗程卡记录: extras customerId, canDelete (侧拉作废).
 */
public class AcCustomerCardList extends BaseAc implements CustomerCardAdapter.OnMyListItemClickListener {

    private CustomerCardAdapter adapter;
    private XListView listView;
    private int customerId;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.s_ac_customer_card_list);
        setTitle("疗程卡记录");
        // A missing customerId extra gives 0.
        customerId = getIntent().getIntExtra("customerId", 0);

        adapter = new CustomerCardAdapter(this);
        adapter.setListItemClickListener(this);
        // Voiding is off unless the canDelete extra is true.
        adapter.setCanDelete(getIntent().getBooleanExtra("canDelete", false));
        listView = (XListView) findViewById(R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                // The card is read through the parent, and only its id is passed to the detail
                // screen.
                bundle.putInt("cardId", ((Card) parent.getItemAtPosition(position)).getId());
                GoPageUtil.goPage(AcCustomerCardList.this, AcCardDetail.class, bundle);
                UIUtils.anim2Left(AcCustomerCardList.this);
            }
        });
        new PagedListListener<Card>(aq, listView, adapter) {
            @Override
            protected List<Card> doLoad(int curPage, int perPage) {
                // Only the page number reaches the DAO; perPage is not passed on.
                return CardDao.getInstance().findAllByCustomerId(customerId, curPage);
            }
        };
        listView.startLoadMore();
    }

    @Override
    public void setOnItemClick(final Card card, int position) {
        // Nothing is sent until the popup's button is clicked.
        new PWConfirmInvalid(this).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                aq.action(new Action<String>() {
                    @Override
                    public String action() {
                        return CardDao.getInstance().delete(card);
                    }

                    @Override
                    public void callback(int code, String url, String object, AjaxStatus status) {
                        if (code == 0) {
                            UIUtils.showToast(AcCustomerCardList.this, "疗程卡作废成功");
                            // On success the card is removed from the adapter in place, without
                            // reloading the pages.
                            adapter.remove(card);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }).show();
    }
}
