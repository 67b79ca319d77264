/*
 * Shows users for picking, each with avatar, name and job title, and records picks itself by
 * acting as the list's item click listener. On each click it reads the row's CheckableLinearLayout
 * checked state and adds or removes that user in a name-to-id map, which getCheckedUsers hands
 * out. The picked set only changes through onItemClick, so this adapter has to be registered as
 * the list's click listener.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.ui.CheckableLinearLayout;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.HashMap;

public class FeedChooseAtAdapter extends BaseArrayAdapter<User, FeedChooseAtAdapter.ViewHolder> implements
		AdapterView.OnItemClickListener {

	/**
	 * Keyed by user name with the user id as value: two users with the same name share one entry,
	 * the later checked id replaces the earlier, and unchecking either drops it.
	 */
	private HashMap<String, Integer> choosed = new HashMap<String, Integer>();

	public FeedChooseAtAdapter(Context context) {
		super(context, R.layout.item_choose_at);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// Clicks on any other view type leave the selection unchanged.
		if (view instanceof CheckableLinearLayout) {
			boolean hasCheck = ((CheckableLinearLayout) view).isChecked();
			User user = getItem(position);
			if (hasCheck) {
				choosed.put(user.getName(), user.getId());
			} else {
				if (choosed.containsKey(user.getName()))
					choosed.remove(user.getName());
			}
		}
	}

	@Override
	protected ViewHolder initViewHolder(View convertView, ViewHolder holder) {
		holder = new ViewHolder();
		holder.linearLayout = (CheckableLinearLayout) convertView.findViewById(R.id.ly_checkable);
		holder.toggle = (ImageView) convertView.findViewById(R.id.item_user_check);
		holder.avatar = (ImageView) convertView.findViewById(R.id.item_user_avatar);
		holder.name = (TextView) convertView.findViewById(R.id.item_user_name);
		holder.role = (TextView) convertView.findViewById(R.id.item_user_role);
		return holder;
	}

	@Override
	protected View initView(int position, ViewHolder holder, User user, View convertView, ViewGroup parent) {
		String avatar = user.getSmallAvatar();
		// Only a URL that Strings.isNull rejects as empty is skipped; otherwise it is loaded, and
		// in the skipped case the default avatar is set directly so a recycled row does not keep
		// another user's picture.
		if (!Strings.isNull(avatar))
			aq.id(holder.avatar).image(avatar, false, true, holder.avatar.getWidth(),
					R.drawable.img_user_avatar);
		else
			holder.avatar.setImageResource(R.drawable.img_user_avatar);
		holder.name.setText(Strings.text(user.getName()));
		holder.role.setText(Strings.text(user.getJobTitle()));
		return convertView;
	}

	public static final class ViewHolder {
		public CheckableLinearLayout linearLayout;
		public ImageView toggle;
		public ImageView avatar;
		public TextView name;
		public TextView role;
	}

	/**
	 * Returns the live map rather than a copy, so later clicks change what the caller holds.
	 */
	public HashMap<String, Integer> getCheckedUsers() {
		return choosed;
	}
}
