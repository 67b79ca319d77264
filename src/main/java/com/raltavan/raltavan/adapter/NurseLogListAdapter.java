/*
 * Fills a grid with the small-size images of a list of ImageInfo items. Tapping any cell opens
 * AcImageShower with the middle-size URLs of every item in the adapter and the tapped position, so
 * the viewer can page through the whole set starting at that image.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltavan.raltavan.activity.record.AcImageShower;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.entity.ImageInfo;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 每日美容小记列表适配器
 * 
 * 
 */
public class NurseLogListAdapter extends
		BaseArrayAdapter<ImageInfo, NurseLogListAdapter.ViewHolder> {
	public NurseLogListAdapter(Context context) {
		super(context, R.layout.item_published_grida);
	}

	public static final class ViewHolder {
		public ImageView image;
	}

	@Override
	protected ViewHolder initViewHolder(View v, ViewHolder holder) {
		holder = new ViewHolder();
		holder.image = (ImageView) v.findViewById(R.id.item_grida_image);
		return holder;
	}

	@Override
	protected View initView(final int position, ViewHolder holder,
			ImageInfo item, View convertView, ViewGroup parent) {
		// The listener is rebuilt on every bind so that it captures this row's position. The URL
		// list is gathered from the adapter's current data at tap time, not at bind time.
		aq.id(holder.image).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 点击后放大观察图片
				Bundle bundle = new Bundle();
				List<String> lstStrLargeUrl = new ArrayList<String>();
				for (int i = 0; i < getCount(); i++) {
					lstStrLargeUrl.add(getItem(i).getMiddleUrl());
				}
				// The list goes in under the key "lstLargeUrl" even though it holds middle-size
				// URLs. The cast works because ArrayList is Serializable.
				bundle.putSerializable("lstLargeUrl",
						(Serializable) lstStrLargeUrl);
				bundle.putInt("position", position);
				GoPageUtil.goPage(getContext(), AcImageShower.class, bundle);
			}
		});

		String avatar = item.getSmallUrl();
		if (!Strings.isNull(avatar)) {
			// Loads the image without memory cache but with file cache, at the view's current
			// width, and with no fallback image.
			aq.id(holder.image).image(avatar, false, true,
					holder.image.getWidth(), 0);
		}
		return convertView;
	}

}
