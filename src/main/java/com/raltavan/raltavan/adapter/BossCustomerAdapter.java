/*
 * Binds customer records to rows of the item_boss_customer layout: name, mobile, gender icon,
 * level label, owner, avatar and an optional toggle. The toggle row's visibility follows the flag
 * set through setShowAuto, and its checked state is read from a map keyed by customer id that the
 * caller supplies and keeps.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltavan.raltavan.base.BaseSideGroupAdapter;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.Map;

public class BossCustomerAdapter extends BaseSideGroupAdapter<Customer, BossCustomerAdapter.ViewHolder> {

    private boolean isShowAuto;
    /**
     * Stored as given, not copied, so changes the caller makes to this map show on rows bound
     * afterwards; this adapter only reads it.
     */
    private Map<Integer, Boolean> checkedMap;

    public BossCustomerAdapter(Context context, Map<Integer, Boolean> checkedMap) {
        super(context, R.layout.item_boss_customer);
        this.checkedMap = checkedMap;
    }

    @Override
    protected View initViews(int position, ViewHolder holder, Customer data, View view, ViewGroup parent) {
        holder.nameText.setText(Strings.text(data.getCustomerName()));
        holder.mobileText.setText(Strings.text(data.getMobile()));

        // Gender -1 hides the icon with INVISIBLE, which keeps its space in the row; 0 shows the
        // women icon and any other value the men icon.
        if (data.getGender() == -1) {
            holder.gender.setVisibility(View.INVISIBLE);
        } else
            if (data.getGender() == 0) {
                holder.gender.setVisibility(View.VISIBLE);
                holder.gender.setImageResource(R.drawable.icon_sex_women);
            } else {
                holder.gender.setVisibility(View.VISIBLE);
                holder.gender.setImageResource(R.drawable.icon_sex_man);
            }

        String levelName = "";

        // Levels -1 to 2 map to labels; any other value leaves levelName empty, so the level text
        // is cleared rather than kept from a recycled row.
        switch (data.getLevel()) {
            case -1:
                levelName = "未设定";
                break;
            case 0:
                levelName = "A类";
                break;
            case 1:
                levelName = "B类";
                break;
            case 2:
                levelName = "C类";
                break;
        }
        holder.levelText.setText(levelName);

        // A non-null owner name wins; without one, an owner id above 0 shows a placeholder name,
        // and a null or non-positive id shows the unassigned label.
        if (data.getOwnerName() != null) {
            holder.ownerNameText.setText(data.getOwnerName());
        } else
            if (data.getOwnerId() != null && data.getOwnerId() > 0) {
                holder.ownerNameText.setText("无名称");
            } else {
                holder.ownerNameText.setText("未分配");
            }

        String avatar = data.getSmallAvatar();

        if (!Strings.isNull(avatar))
            aq.id(holder.img).image(avatar, false, true, holder.img.getWidth(), R.drawable.img_user_avatar);
        else
            holder.img.setImageResource(R.drawable.img_user_avatar);

        if (isShowAuto) {
            holder.linAuto.setVisibility(View.VISIBLE);
            // checkedMap.get returns null for an id with no entry; the value goes through
            // Strings.isTrue before reaching setChecked. Only the checked state is set here; no
            // change listener is attached in this adapter.
            holder.tbAuto.setChecked(Strings.isTrue(checkedMap.get(data.getId())));
        } else {
            holder.linAuto.setVisibility(View.GONE);
        }

        return view;
    }

    @Override
    protected ViewHolder initViewHolder(View view, ViewHolder holder) {
        holder = new ViewHolder();
        holder.nameText = (TextView) view.findViewById(R.id.item_boss_customer_name);
        holder.mobileText = (TextView) view.findViewById(R.id.item_boss_customer_mobile);
        holder.gender = (ImageView) view.findViewById(R.id.item_boss_customer_gender);
        holder.ownerNameText = (TextView) view.findViewById(R.id.item_boss_customer_owner_name);
        holder.img = (ImageView) view.findViewById(R.id.img);
        holder.tbAuto = (ToggleButton) view.findViewById(R.id.tb_auto_check);
        holder.linAuto = (LinearLayout) view.findViewById(R.id.lin_auto_check);
        holder.levelText = (TextView) view.findViewById(R.id.item_boss_customer_level);

        return holder;
    }


    public boolean isShowAuto() {
        return isShowAuto;
    }

    /**
     * Only stores the flag; rows change once they are bound again, for example after the adapter
     * is notified of a data change.
     */
    public void setShowAuto(boolean isShowAuto) {
        this.isShowAuto = isShowAuto;
    }

    public static final class ViewHolder {

        public TextView nameText;
        public TextView mobileText;
        public ImageView gender;
        public TextView ownerNameText;
        public ImageView img;
        public ToggleButton tbAuto;
        public LinearLayout linAuto;
        public TextView levelText;

    }

}
