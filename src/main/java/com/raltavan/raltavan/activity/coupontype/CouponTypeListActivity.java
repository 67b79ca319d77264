/*
 * Shows the company's coupon types in a paged, pull-to-refresh list and sends each row action to
 * another screen. setListView must run before loadData, because loadData calls startLoadMore on
 * the list that setListView looks up. The PagedListListener built there fetches each page through
 * doLoad. Row taps come back through clicked. Editing opens a form for a result, and
 * onActivityResult refreshes the pages when that form returns RESULT_OK.
 */
package com.raltavan.raltavan.activity.coupontype;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.raltavan.raltavan.activity.AcWebView;
import com.raltavan.raltavan.adapter.CouponTypeListAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.PagedListListener;
import com.raltavan.raltavan.component.XListView;
import com.raltavan.raltavan.dao.CouponTypeDao;
import com.raltavan.raltavan.model.CouponType;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 红包列表
 *
 */
public class CouponTypeListActivity extends BaseAc implements CouponTypeListAdapter.OnClickedListener {

    /** 列表控件 */
    private XListView listView;
    private CouponTypeListAdapter adapter;
    private PagedListListener pagedListListener;

    /**
     * Request code for the edit form. onActivityResult compares against it so that only an edit's
     * result triggers a refresh.
     */
    private static final int RESULT_COUPONTYPE_OF_COMPANY = 1111;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.common_xlistview);
        setTitle("红包列表");

        setListView();
        loadData();
    }

    /**
     * loadListview
     */
    private void setListView(){
        listView = (XListView)findViewById(R.id.common_xlistview);

        listView.setFocusable(false);
        listView.setFocusableInTouchMode(false);
        listView.setPullRefreshEnable(true);
        listView.setDividerHeight(0);
        listView.setPullLoadEnable(true);

        adapter = new CouponTypeListAdapter(CouponTypeListActivity.this);
        adapter.setOnClickedListener(this);

        // doLoad passes only curPage to the DAO. The perPage argument is not passed on.
        pagedListListener = new PagedListListener<CouponType>(aq, listView, adapter) {
            protected List<CouponType> doLoad(int curPage, int perPage) {
                return CouponTypeDao.getInstance().findCouponTypesofCompany(curPage);
            }
        };
    }

    private void loadData(){
        listView.startLoadMore();
    }

    @Override
    public void clicked(CouponTypeListAdapter.ClickedType clickedType, CouponType couponType) {
        // Only the DETAIL_LIST branch fills this bundle. The other branches pass their data in
        // other ways.
        Bundle bundle = new Bundle();
        switch (clickedType) {
            case UPDATE:
                // The form opens for a result under RESULT_COUPONTYPE_OF_COMPANY, so a saved edit
                // comes back through onActivityResult.
                GoPageUtil.goPage((Activity)aq.getContext(), CouponTypeFormActivity.class
                        , new CouponTypeFormActivity.ParamBuilder().update(couponType)
                        , RESULT_COUPONTYPE_OF_COMPANY);
                UIUtils.anim2Left((Activity)aq.getContext());
                break;
            case PREVIEW:
                // The preview address is built from the coupon type id and the current local user,
                // then shown in the in-app web view.
                String redPacketUrl = CouponTypeDao.getInstance().getRedPacketWebUrl(couponType.getId(), Local.getUser());
                AcWebView.open((Activity)aq.getContext(), redPacketUrl);
                UIUtils.anim2Left((Activity)aq.getContext());
                break;
            case DETAIL_LIST:
                // CouponTypeReceiveListActivity reads exactly these keys. "type" set to
                // RECEIVE_LIST_ONE makes it list the receipts of this one coupon type instead of
                // the whole company.
                bundle.putInt("type", CouponTypeReceiveListActivity.RECEIVE_LIST_ONE);
                bundle.putInt("couponTypeId", couponType.getId());
                GoPageUtil.goPage(CouponTypeListActivity.this, CouponTypeReceiveListActivity.class, bundle);
                UIUtils.anim2Left(CouponTypeListActivity.this);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both checks are needed. A cancelled edit, or a result for any other request code, leaves
        // the list unchanged.
        if(resultCode == Activity.RESULT_OK &&
                requestCode == RESULT_COUPONTYPE_OF_COMPANY) { //编辑红包请求
            pagedListListener.onRefresh();
        }
    }

}
