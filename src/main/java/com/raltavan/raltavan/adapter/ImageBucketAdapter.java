/*
 * Renders each image folder as a list row that shows its name, its image count and a cover taken
 * from the folder's first image. The cover uses that image's thumbnail path, or the full image
 * path when the thumbnail path is empty or its file is missing. The chosen file is then loaded
 * asynchronously at a fixed target width. A row with no usable file gets the plus icon, which also
 * replaces an image left over from a recycled row.
 */
package com.raltavan.raltavan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.raltavan.base.BaseArrayAdapter;
import com.raltavan.raltavan.entity.ImageBucket;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.io.File;

/**
 * 图片文件夹列表
 *
 */
public class ImageBucketAdapter extends BaseArrayAdapter<ImageBucket, ImageBucketAdapter.Holder> {
	/**
	 * Target decode width is 156 dp converted to pixels, computed once and passed to the loader so
	 * large photos are downsampled for the cover.
	 */
	private static final int imageWidth = Local.dip2px(78 * 2);
	public ImageBucketAdapter(Context context) {
		super(context, R.layout.item_image_bucket);
	}

	public static final class Holder {
		private ImageView iv;
		private ImageView selected;
		private TextView name;
		private TextView count;
	}

	@Override
	protected Holder initViewHolder(View view, Holder holder) {
		holder = new Holder();
		holder.iv = (ImageView) view.findViewById(R.id.image);
		holder.selected = (ImageView) view.findViewById(R.id.isselected);
		holder.name = (TextView) view.findViewById(R.id.name);
		holder.count = (TextView) view.findViewById(R.id.count);
		return holder;
	}

	@Override
	protected View initView(int position, Holder holder, ImageBucket obj,
			View view, ViewGroup parent) {
		holder.count.setText(obj.count + "");
		holder.name.setText(obj.bucketName);
		// The selection mark is hidden on every row, so folders never appear selected in this
		// list.
		holder.selected.setVisibility(View.GONE);
		if (null != obj.imageList && obj.imageList.size() > 0) {
			String path = obj.imageList.get(0).thumbnailPath;
			String path2 = obj.imageList.get(0).imagePath;
			if (TextUtils.isEmpty(path)) {
				path = path2;
			}
			File file = new File(path);
			if(!file.exists()){
				path = path2;
			}
			// Example: the thumbnail path is empty and the image path points to an existing file,
			// so path becomes the image path and the file is loaded. If neither file exists, the
			// plus icon is set.
			if (!TextUtils.isEmpty(path)) {
				File file2 = new File(path);
				if (file2.exists()) {
					aq.id(holder.iv).image(file2, true, imageWidth, new BitmapAjaxCallback() {
						{
							// The anonymous callback's initializer turns rotation on and makes the
							// plus icon show when loading fails.
							rotate(true).fallback(R.drawable.icon_plus);
						}});
				} else {
					holder.iv.setImageResource(R.drawable.icon_plus);
				}
			}else{
				holder.iv.setImageResource(R.drawable.icon_plus);
			}
		}else{
			holder.iv.setImageResource(R.drawable.icon_plus);
		}
		return view;
	}

}
