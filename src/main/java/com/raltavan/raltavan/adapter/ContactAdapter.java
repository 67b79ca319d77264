/*
 * Binds contacts into a side-grouped list with a toggle per row, keeping a caller-owned list of
 * selected contacts in step with each item's selected flag. Tapping a row flips that contact
 * through setItemSelected, which adds it to or removes it from selectedArray. notifyDataSetChanged
 * then rebinds the rows so each toggle reflects its flag. Phones found in existedMobiles are drawn
 * in all_color instead of black.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.raltavan.raltavan.base.BaseSideGroupAdapter;
import com.raltavan.raltavan.model.ContactsItem;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends BaseSideGroupAdapter<ContactsItem, ContactAdapter.ViewHolder> {

	/**
	 * Starts as an empty list so the contains check in initViews works before setExistedMobiles is
	 * called.
	 */
	private List<String> existedMobiles = new ArrayList<String>();
	public List<ContactsItem> selectedArray;

	public ContactAdapter(Context context, List<ContactsItem> selectedArray) {
		super(context, R.layout.contacts_list_item_m);
		this.selectedArray = selectedArray;
	}

	public void setExistedMobiles(List<String> existedMobiles) {
		this.existedMobiles = existedMobiles;
	}

	@Override
	protected ViewHolder initViewHolder(View view, ViewHolder holder) {
		ViewHolder viewHolder = new ViewHolder();
		viewHolder.alpha = (TextView) view.findViewById(R.id.alpha);
		viewHolder.name = (TextView) view.findViewById(R.id.name);
		viewHolder.number = (TextView) view.findViewById(R.id.number);
		viewHolder.context = (RelativeLayout) view.findViewById(R.id.context);
		viewHolder.rightFlag = (ToggleButton) view.findViewById(R.id.tb_auto_check);
		return viewHolder;
	}

	@Override
	protected View initViews(final int position, ViewHolder holder, final ContactsItem cv, View convertView, ViewGroup parent) {

		if (existedMobiles.contains(cv.getPhone())) {
			holder.number.setTextColor(aq.getContext().getResources().getColor(R.color.all_color));
			holder.name.setTextColor(aq.getContext().getResources().getColor(R.color.all_color));
		} else {
			holder.number.setTextColor(aq.getContext().getResources().getColor(R.color.black));
			holder.name.setTextColor(aq.getContext().getResources().getColor(R.color.black));
		}

		holder.name.setText(Strings.text(cv.getName()));
		holder.number.setText(Strings.text(cv.getPhone()));
		// The group letter view is hidden for every row bound here.
		holder.alpha.setVisibility(View.GONE);

		holder.context.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setItemSelected(position, !cv.isSelected());
				notifyDataSetChanged();
			}
		});

		// An empty selectedArray forces the toggle off and clears the item's flag, so emptying the
		// caller's list resets each row as it is bound.
		if (selectedArray.size() == 0) {
			holder.rightFlag.setChecked(false);
			cv.setSelected(false);
		} else {
			holder.rightFlag.setChecked(cv.isSelected());
		}

		return convertView;
	}

	public void setItemSelected(int position, boolean isSelected) {
		// getItem returns a wrapper whose entity is the contact; that same object is both flagged
		// and stored, and remove matches it through ContactsItem's equals.
		ContactsItem item = getItem(position).getEntity();
		item.setSelected(isSelected);
		if (isSelected) {
			selectedArray.add(item);
		} else {
			selectedArray.remove(item);
		}
	}

	public static final class ViewHolder {
		TextView alpha;
		TextView name;
		TextView number;
		RelativeLayout context;
		ToggleButton rightFlag;
	}

}
