/*
 * Pages through full-screen previews of the file paths in the "images" extra, starting at the "ID"
 * index, and lets the user delete pictures before returning the remaining list as "images".
 * listViews, loaded and images are parallel lists sharing one index. Each page gets a placeholder
 * ImageView, and its file is decoded with AQuery until a load succeeds. The page listener keeps
 * count at the selected index, and the delete button uses it to remove that entry from all three
 * lists.
 */
package com.raltavan.raltavan.activity.record;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.util.Local;
import com.ty.raltavan.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 查看图片
 */
public class AcNurseImgForm extends BaseAc {
	/**
	 * Decode width for every preview: the screen width in pixels, read once when the class is
	 * initialised.
	 */
	public static final int imageWidth = Local.getWidthPx();

	private ArrayList<View> listViews = null;
	private ViewPager pager;
	private MyPageAdapter adapter;
	private ArrayList<String> images;

	/**
	 * Per-page flag, set once a bitmap has been decoded, so a page that is recreated does not
	 * reload its file.
	 */
	private List<Boolean> loaded;

	private RelativeLayout photoeRelativeLayout;
	/**
	 * Index of the selected page, written by pageChangeListener and read by the delete button.
	 */
	private int count;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_nurse_img_form);
		setTitle("查看图片");

		photoeRelativeLayout = (RelativeLayout) findViewById(R.id.photo_relativeLayout);
		photoeRelativeLayout.setBackgroundColor(0x70000000);

		images = getIntent().getStringArrayListExtra("images");

		Button photoBtExit = (Button) findViewById(R.id.photo_bt_exit);
		photoBtExit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		Button photoBtDel = (Button) findViewById(R.id.photo_bt_del);
		photoBtDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deleting the only remaining picture returns an empty "images" list and closes
				// the screen, rather than leaving a pager with no pages.
				if (listViews.size() == 1) {
					images.clear();
					Intent intent = new Intent();
					intent.putStringArrayListExtra("images", images);
					setResult(RESULT_OK, intent);
					onBackPressed();

				} else {
					// All three lists drop the same index so they stay aligned. For example, with
					// 3 images and count 1, entries 0 and 2 remain and become pages 0 and 1.
					pager.removeAllViews();

					listViews.remove(count);
					loaded.remove(count);
					images.remove(count);

					adapter.setListViews(listViews);
					// Because getItemPosition returns POSITION_NONE, this notification makes the
					// pager rebuild its pages from the shortened list.
					adapter.notifyDataSetChanged();
				}

			}
		});

		Button photoBtEnter = (Button) findViewById(R.id.photo_bt_enter);
		photoBtEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putStringArrayListExtra("images", images);
				setResult(RESULT_OK, intent);
				onBackPressed();
			}
		});

		pager = (ViewPager) findViewById(R.id.viewpager);
		pager.setOnPageChangeListener(pageChangeListener);

		// One black placeholder per path; bitmaps are filled in lazily by instantiateItem.
		int size = images.size();
		listViews = new ArrayList<View>(size);
		loaded = new ArrayList<Boolean>(size);
		for (int i = 0; i < size; i++) {
			ImageView img = new ImageView(this);
			img.setBackgroundColor(0xff000000);
			img.setImageBitmap(null);
			img.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
			listViews.add(img);
			loaded.add(false);
		}

		adapter = new MyPageAdapter(listViews);
		pager.setAdapter(adapter);

		int id = getIntent().getIntExtra("ID", 0);
		pager.setCurrentItem(id);
	}

	class MyPageAdapter extends PagerAdapter {
		private ArrayList<View> listViews = new ArrayList<View>();

		public MyPageAdapter(ArrayList<View> listViews) {
			this.listViews = listViews;
		}

		public void setListViews(ArrayList<View> listViews) {
			this.listViews = listViews;
		}

		@Override
		public int getCount() {
			return listViews.size();
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is reported as changed, so notifyDataSetChanged recreates all pages after
			// a deletion.
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(listViews.get(position % getCount()));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public Object instantiateItem(View container, final int pos) {
			// The modulo keeps the index inside the list; with 4 pages, a pos of 5 would map to
			// index 1.
			final int index = pos % getCount();
			View view = (View) listViews.get(index);

			// addView throws if the view still has a parent. The exception is swallowed and the
			// view is returned as it is.
			try {
				((ViewPager) container).addView(view, 0);
			} catch (Exception e) {
			}

			if (!Boolean.TRUE.equals(loaded.get(index))) {
				// rotate(true) asks AQuery to apply the image's EXIF orientation. The overridden
				// fileGet marks the page loaded only when decoding returned a bitmap, so a failed
				// decode is tried again the next time the page is created.
				aq.id(view).image(new File(images.get(index)), false, imageWidth, new BitmapAjaxCallback() {
					{
						rotate(true);
					}
					@Override
					protected Bitmap fileGet(String url, File file, AjaxStatus status) {
						Bitmap bmp = super.fileGet(url, file, status);
						if (bmp != null) {
							loaded.set(index, true);
						}

						return bmp;
					}
				});
			}

			return view;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are matched by the View itself, which is the object instantiateItem returns.
			return arg0 == arg1;
		}
	}

	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}

		@Override
		public void onPageSelected(int arg0) {
			count = arg0;
		}

	};

}
