/*
 * Renders a grid of local images with a selection mark and lets the user pick at most nine paths
 * in total. The constructor marks items whose imagePath is in the passed path list and splits that
 * list's size into two counts: selectTotal for paths found among these items and otherTotal for
 * the rest. Tapping an image flips isSelected, adjusts selectTotal, adds or removes the path in
 * the shared images list and reports the new total to TextCallback. When type is 99, a tap instead
 * hands the image path to OnSingleListener without touching the selection.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.entity.ImageItem;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ChildImgNurseAdapter extends BaseArrayAdapter<ImageItem, ChildImgNurseAdapter.Holder> {
	/**
	 * Target width for loaded thumbnails: 128 dip, converted to pixels once for the class.
	 */
	private static final int imageWidth = Local.dip2px(128);
	private int type;
	private TextCallback textcallback = null;
	/**
	 * Counts the selected items among this adapter's items. otherTotal counts incoming paths that
	 * match none of them, and the cap of nine applies to the sum of the two.
	 */
	private int selectTotal = 0;
	private int otherTotal;
	private OnSingleListener onSingleListener;

	public void setType(int type) {
		this.type = type;
	}

	@Override
	protected Holder initViewHolder(View convertView, Holder holder) {
		Holder viewHolder = new Holder();
		viewHolder.iv = (ImageView) convertView.findViewById(R.id.image);
		viewHolder.selected = (ImageView) convertView.findViewById(R.id.isselected);
		viewHolder.text = (TextView) convertView.findViewById(R.id.item_image_grid_text);
		return viewHolder;
	}

	@Override
	protected View initView(int position, final Holder holder, final ImageItem item, final View convertView, ViewGroup parent) {
		// Prefers the thumbnail path, but falls back to the full image path when the thumbnail is
		// empty or its file is missing.
		String path;
		if (!TextUtils.isEmpty(item.thumbnailPath)) {
			path = item.thumbnailPath;
		} else {
			path = item.imagePath;
		}
		if (!new File(path).exists()) {
			path = item.imagePath;
		}

		// Only an existing file is loaded, downsampled to imageWidth with rotate(true). Otherwise
		// the plus icon is shown, and that icon is also the load fallback.
		if (!TextUtils.isEmpty(path) && new File(path).exists()) {
			aq.id(holder.iv).image(new File(path), true, imageWidth, new BitmapAjaxCallback() {
				{
					rotate(true).fallback(R.drawable.icon_plus);
				}
			});
		} else {
			holder.iv.setImageResource(R.drawable.icon_plus);
		}
		// Selection marks are set on every bind because the row may be recycled from another item.
		if (item.isSelected) {
			holder.selected.setImageResource(R.drawable.icon_data_select);
			holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
		} else {
			holder.selected.setImageResource(R.drawable.btn_toggle_off);
			holder.text.setBackgroundColor(0x00000000);
		}

		holder.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = item.imagePath;
				File mfile = new File(path);
				if (mfile.exists() && mfile.length() > 0) {
					// type 99: single-pick mode, hand the path straight to the listener
					if (type == 99) {
						onSingleListener.OnSingle(path);
					} else {
						// Example: with 2 preselected paths outside this grid and 6 chosen here,
						// total is 8, so one more tap selects and reports 9. At a total of 9 a tap
						// can only deselect; on an unselected image it shows a toast instead.
						int total = otherTotal + selectTotal;
						if (total < 9) {
							item.isSelected = !item.isSelected;
							if (item.isSelected) {
								holder.selected.setImageResource(R.drawable.icon_data_select);
								holder.text.setBackgroundResource(R.drawable.bgd_relatly_line);
								selectTotal++;
								if (textcallback != null)
									textcallback.onListen(total + 1);
								if (!images.contains(path)) {
									images.add(path);
								}
							} else if (!item.isSelected) {
								holder.selected.setImageResource(R.drawable.btn_toggle_off);
								holder.text.setBackgroundColor(0x00000000);
								selectTotal--;
								if (textcallback != null)
									textcallback.onListen(total - 1);
								images.remove(path);
							}
						} else if (total >= 9) {
							if (item.isSelected) {
								item.isSelected = !item.isSelected;
								holder.selected.setImageResource(R.drawable.btn_toggle_off);
								holder.text.setBackgroundColor(0x00000000);
								selectTotal--;
								if (textcallback != null)
									textcallback.onListen(total - 1);
								images.remove(path);
							} else
								UIUtils.showToast(getContext(), "最多选择9张图片");
						}
					}
				} else
					UIUtils.showToast(getContext(), "文件已不存在");
			}
		});

		return convertView;
	}

	/**
	 * Holds the same list object passed to the constructor, so the additions and removals made on
	 * tap are visible to the caller.
	 */
	public ArrayList<String> images;

	public ChildImgNurseAdapter(Context context, ArrayList<String> Pathlist, List<ImageItem> AllList) {
		super(context, R.layout.item_image_grid, AllList);
		for (ImageItem item : AllList) {
			if (Pathlist.contains(item.imagePath)) {
				item.isSelected = true;
				selectTotal++;
			}
		}
		otherTotal = Pathlist.size() - selectTotal;
		this.images = Pathlist;

	}

	public void setSingle(OnSingleListener onSingleListener) {
		this.onSingleListener = onSingleListener;
	}

	class Holder {
		private ImageView iv;
		private ImageView selected;
		private TextView text;
	}

	public void setTextCallback(TextCallback listener) {
		textcallback = listener;
	}

	public interface OnSingleListener {
		public void OnSingle(String str);

	}

	public interface TextCallback {
		public void onListen(int count);
	}

}
