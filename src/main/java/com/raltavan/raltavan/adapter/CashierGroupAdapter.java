/*
 * Builds a fixed expandable menu of cashier actions: six groups with set titles and single-line
 * text rows. Each child row gets a label and a method code through setChildTexts, which hands the
 * view, the code and the listener from setOnClickListener to setTypedClicked.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.base.BaseGroupListAdapter;
import com.ty.raltavan.R;

public class CashierGroupAdapter extends BaseGroupListAdapter<String> {

    private View.OnClickListener clickListener;

    public CashierGroupAdapter(Context context) {
        super(context);
    }

    public void setOnClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getGroupCount() {
        // Returns 0 while data is null, so the menu stays empty until data is set; once it is
        // non-null the count is 6 whatever the data holds.
        return data == null ? 0 : 6;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Counts per group are 4, 2, 1, 8, 1 and 0; group 5 has no rows and an empty title. Each
        // count must match the branches in getChildView, since a child index without a branch gets
        // no text or click from this adapter.
        return  groupPosition == 0? 4 : groupPosition == 1 ? 2 : groupPosition == 2 ? 1 : groupPosition == 3 ? 8 : groupPosition == 4 ? 1 : 0;
    }

    /**
     * setTypedClicked runs before the text is set; clickListener is passed at bind time, so it
     * should be set before the list binds rows.
     */
    private void setChildTexts(String text, View view, int methodType) {
        setTypedClicked(view, methodType, clickListener);
        aq.id(R.id.left_cell_text).text(text);
    }

    @Override
    public View initGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
        switch (groupPosition) {
            case 0:setGroupTexts("其他收银");break;
            case 1:
                setGroupTexts("预约");
                break;

            case 2:
                setGroupTexts("业绩");
                break;

            case 3:
                setGroupTexts("收银记录");
                break;

            case 4:
                setGroupTexts("初始化");
                break;

            case 5:
                setGroupTexts("");
                break;
        }

        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {

        view = getView(R.layout.n_item_customer_cell, view);

        // The 16 child rows carry method codes 0 to 15, each exactly once, so a code identifies
        // one row; in the record group, positions 6 and 7 use 14 and 15 rather than following on
        // from 5.
        switch (groupPosition) {
            case 0:
                if(childPosition == 0) {
                    setChildTexts("送优惠券", view, 9);
                } else if(childPosition == 1) {
                    setChildTexts("还欠款", view, 10);
                } else if(childPosition == 2) {
                    setChildTexts("退疗程卡", view, 11);
                } else if(childPosition == 3) {
                    setChildTexts("退款", view, 12);
                }
                break;

            case 1:
                if(childPosition == 0) {
                    setChildTexts("添加预约", view, 7);
                } else if(childPosition == 1) {
                    setChildTexts("预约列表", view, 8);
                }
                break;

            case 2:
                if(childPosition == 0) {
                    setChildTexts("今日业绩分析", view, 6);
                }
                break;

            case 3:
                if(childPosition == 0) {
                    setChildTexts("充值记录", view, 0);
                } else if(childPosition == 1) {
                    setChildTexts("消费记录", view, 1);
                } else if(childPosition == 2) {
                    setChildTexts("办疗程卡记录", view, 2);
                } else if((childPosition == 3)) {
                    setChildTexts("划疗程卡记录", view, 3);
                } else if((childPosition == 4)) {
                    setChildTexts("送优惠券记录", view, 4);
                } else if((childPosition == 5)) {
                    setChildTexts("还欠款记录", view, 5);
                } else if((childPosition == 6)) {
                    setChildTexts("退疗程卡记录", view, 14);
                } else if((childPosition == 7)) {
                    setChildTexts("退款记录", view, 15);
                }
                break;

            case 4:
                if(childPosition == 0) {
                    setChildTexts("档案初始化", view, 13);
                }
                break;
        }

        return view;
    }
}
