/*
 * Shows a list of image URLs passed in the intent as a full-screen swipeable pager, opened at a
 * given index, and tapping any image closes the screen. The adapter builds one ImageView per page
 * when the pager asks for it and removes that view when the pager drops the page.
 */
package com.raltavan.raltavan.activity.record;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.raltavan.raltavan.base.BaseAc;
import com.ty.raltavan.R;

import java.util.List;

/**
 * 查看大图: the images of "lstLargeUrl" full screen, starting at "position"; a tap closes.
 */
public class AcImageShower extends BaseAc {

	@SuppressWarnings("unchecked")
	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.s_ac_image_shower);
		// The extra must be present and must be a list of strings, because getCount reads its size
		// on the first layout.
		final List<String> urls = (List<String>) getIntent().getSerializableExtra("lstLargeUrl");
		ViewPager pager = (ViewPager) findViewById(R.id.image_shower_pager);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// instantiateItem returns the ImageView itself as the page key, so an identity
				// check is the whole match.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(AcImageShower.this);
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBackPressed();
					}
				});
				aq.id(iv).image(urls.get(position));
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// Defaults to the first page. It must come after setAdapter, because the pager needs the
		// page count before it can move to an index.
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
	}
}
