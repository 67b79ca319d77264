/*
 * Shows the device's image buckets from AlbumHelper in a grid, and tapping a bucket opens
 * AcChildNurseImg with that bucket's image list and the already-chosen paths in the "images"
 * extra. The "type" extra picks the flow. With 99 the child is launched with request code
 * SINGLE_SELECT_IMG and also gets type 99; with any other value it is launched with
 * ADD_NURSE_IMAGE. When either request returns RESULT_OK, the child's extras are copied unchanged
 * into this activity's own result and it finishes, so the caller receives the child's selection
 * directly.
 */
package com.raltavan.raltavan.activity.record;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.raltavan.adapter.ImageBucketAdapter;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.entity.ImageBucket;
import com.raltavan.raltavan.util.AlbumHelper;
import com.raltavan.raltavan.util.GoPageUtil;
import com.ty.raltavan.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 相册
 */
public class AcAllNurseImg extends BaseAc {
	/**
	 * Request code for the single-select flow, and also the "type" value that turns that flow on,
	 * both here and in AcChildNurseImg.
	 */
	public static final int SINGLE_SELECT_IMG = 99;
	private static final int ADD_NURSE_IMAGE = 88;
	public static final String EXTRA_IMAGE_LIST = "imagelist";

	AlbumHelper helper;
	List<ImageBucket> dataList;
	GridView gridView;
	ImageBucketAdapter adapter;
	ArrayList<String> images;

	private int type; // 99 为单选图片模式，否则为多选添加图片

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_img_bucket);
		setTitle("图片");

		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());

		// Without extras, neither initData nor either grid setup runs, so the grid gets no adapter
		// and the list fields stay null.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			type = bundle.getInt("type");
			initData();

			if (type == 99) {
				initSingle();
			} else {
				initWidget();
			}

		}
	}

	private void initData() {
		// A grid position indexes straight into this list in both click listeners, so the adapter
		// must be given this same list, as the setData calls below do.
		dataList = helper.getImagesBucketList(false);
		images = getIntent().getStringArrayListExtra("images");
	}

	@Override
	protected void onDestroy() {
		// Clears AQuery's shared bitmap memory cache before the activity is torn down.
		BitmapAjaxCallback.clearCache();
		super.onDestroy();
	}

	private void initSingle() {
		gridView = (GridView) findViewById(R.id.record_gv_all_image);
		adapter = new ImageBucketAdapter(this);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				Bundle bundle = new Bundle();
				bundle.putInt("type", 99);
				bundle.putStringArrayList("images", images);
				// Only the tapped bucket's image list goes to the child. The cast to Serializable
				// lets the Bundle carry it, which requires the list's runtime type to be
				// serializable.
				bundle.putSerializable(EXTRA_IMAGE_LIST, (Serializable) dataList.get(position).imageList);

				GoPageUtil.goPage(AcAllNurseImg.this,
						AcChildNurseImg.class, bundle,
						SINGLE_SELECT_IMG);
			}

		});

		adapter.setData(dataList);
		adapter.notifyDataSetChanged();
	}

	private void initWidget() {
		gridView = (GridView) findViewById(R.id.record_gv_all_image);
		adapter = new ImageBucketAdapter(this);

		gridView.setAdapter(adapter);

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Unlike the single-select branch, no "type" extra is set here, so AcChildNurseImg
				// reads 0 and runs in multi-select mode.
				Intent intent = new Intent(AcAllNurseImg.this,
						AcChildNurseImg.class);
				intent.putExtra(EXTRA_IMAGE_LIST,
						(Serializable) dataList.get(position).imageList);
				intent.putExtra("images", images);
				startActivityForResult(intent, ADD_NURSE_IMAGE);
			}

		});

		adapter.setData(dataList);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case ADD_NURSE_IMAGE:
			if (resultCode == RESULT_OK) {

				Intent intent = new Intent();
				intent.putExtras(data.getExtras());
				setResult(RESULT_OK, intent);
				finish();
			}

			break;

		case SINGLE_SELECT_IMG:
			if (resultCode == RESULT_OK) {

				Intent intent = new Intent();
				intent.putExtras(data.getExtras());
				setResult(RESULT_OK, intent);
				finish();
			}

			break;

		default:
			break;
		}

	}

}
