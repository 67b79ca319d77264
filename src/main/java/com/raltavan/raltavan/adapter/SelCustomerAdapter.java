/*
 * Binds customer rows for a sectioned picker list, showing name and mobile number and marking the
 * row whose id matches the customer set through setSelCustomer.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseSideGroupAdapter;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

/**
 * 客户选择列表适配器
 * 
 * 
 */
public class SelCustomerAdapter extends
    BaseSideGroupAdapter<Customer, SelCustomerAdapter.ViewHolder> {
  private Customer selCustomer;

  /**
   * Takes effect on the next bind, so the list must be redrawn to move the mark.
   */
  public void setSelCustomer(Customer selCustomer) {
    this.selCustomer = selCustomer;
  }

  public SelCustomerAdapter(Context context) {
    super(context, R.layout.item_sel_customer);
  }

  final static class ViewHolder {
    public TextView nameText;
    public TextView mobileText;
    public ImageView checkedText;
  }

  @Override
  protected View initViews(int sectionNumber, ViewHolder holder, Customer item,
      View convertView, ViewGroup parent) {
    holder.nameText.setText(Strings.text(item.getCustomerName()));
    holder.mobileText.setText(Strings.text(item.getMobile()));
    // Matching is by id, so item.getId() must be non-null. INVISIBLE keeps the mark's space so
    // rows stay aligned. With no selected customer, every mark is hidden.
    if (selCustomer != null && item.getId().equals(selCustomer.getId()))
      holder.checkedText.setVisibility(View.VISIBLE);
    else
      holder.checkedText.setVisibility(View.INVISIBLE);
    return convertView;
  }

  @Override
  protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
    // A new holder is always built from the row view, whatever holder is passed in.
    holder = new ViewHolder();
    holder.nameText = (TextView) convertView.findViewById(R.id.item_shop_customer_name);
    holder.mobileText = (TextView) convertView.findViewById(R.id.item_shop_customer_mobile);
    holder.checkedText = (ImageView) convertView.findViewById(R.id.item_checked);
    return holder;
  }

}
