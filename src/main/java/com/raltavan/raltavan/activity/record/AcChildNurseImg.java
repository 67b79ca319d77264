/*
 * Shows one bucket's images in a grid through ChildImgNurseAdapter, seeded with the paths already
 * chosen, and returns the selection to the caller. With "type" 99 the right-hand button text is
 * blanked, and the adapter's single-select listener finishes at once with the tapped file as
 * "path". Otherwise the adapter reports the selected count, shown on the right button as "完成(n)".
 * Tapping that button returns the adapter's images as the "images" extra.
 */
package com.raltavan.raltavan.activity.record;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.raltavan.adapter.ChildImgNurseAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.entity.ImageItem;
import com.raltavan.raltavan.util.AlbumHelper;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.List;

public class AcChildNurseImg extends BaseAc {
	AlbumHelper helper;
	List<ImageItem> dataList;
	GridView gridView;
	ChildImgNurseAdapter adapter;
	ArrayList<String> images;
	private int type;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_child_nurse_img);
		setTitle("选择图片");
		setRightText("完成");

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
			images = bundle.getStringArrayList("images");
			// Unchecked cast of the list that AcAllNurseImg stored under EXTRA_IMAGE_LIST.
			dataList = (List<ImageItem>) bundle.getSerializable(AcAllNurseImg.EXTRA_IMAGE_LIST);
			if (type == 99) {
				setRightText("");
			}

			initWidget();
		}
	}

	private void initWidget() {
		gridView = (GridView) findViewById(R.id.record_gv_child_image);
		// A transparent selector, so no highlight is drawn over a tapped cell.
		gridView.setSelector(new ColorDrawable(0));
		adapter = new ChildImgNurseAdapter(this, images, dataList);
		gridView.setAdapter(adapter);

		if (type == 99) {
			adapter.setType(99);
			adapter.setSingle(new ChildImgNurseAdapter.OnSingleListener() {

				@Override
				public void OnSingle(String path) {
					Intent intent = new Intent();
					intent.putExtra("path", path);
					setResult(RESULT_OK, intent);
					finish();
				}

			});
		} else {
			adapter.setTextCallback(new ChildImgNurseAdapter.TextCallback() {
				@Override
				public void onListen(int count) {
					AcChildNurseImg.this.setRightText("完成" + "(" + count + ")");
				}
			});
		}

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Clicks only refresh the grid; selecting and counting are handled inside the
				// adapter.
				adapter.notifyDataSetChanged();
			}

		});

		adapter.notifyDataSetChanged();
	}

	@Override
	public void onRightClick() {
		// In single-select mode the right button has empty text and a tap does nothing here; the
		// result is sent from OnSingle instead.
		if (type != 99) {
			super.onRightClick();

			// Copies the adapter's current selection into a new ArrayList for the result. For
			// example, three ticked paths become a three-element "images" extra.
			ArrayList<String> list = new ArrayList<String>(adapter.images);

			Intent intent = new Intent();
			intent.putStringArrayListExtra("images", list);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		BitmapAjaxCallback.clearCache();
		super.onDestroy();
	}

}
