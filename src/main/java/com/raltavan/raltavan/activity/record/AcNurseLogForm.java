/*
 * Builds and submits a nurse-log record for one customer, made of a text entry, a customer picker
 * and a grid of up to nine photos. The adapter holds the same list instance as images, so the grid
 * always shows that list. Results from the camera, the image picker and the image editor change
 * the list in place and then notify the adapter. Saving resizes each local photo into a temporary
 * JPEG, uploads the files with the record, and deletes the temporaries once the insert succeeds.
 * The customer, the image list and the pending camera path are kept through recreation in the
 * saved-state bundle.
 */
package com.raltavan.raltavan.activity.record;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.base.AQ;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.dao.RecordDao;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Record;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWSelImg;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class AcNurseLogForm extends BaseAc {
	/**
	 * Request codes that onActivityResult switches on, so each one must stay distinct.
	 */
	private static final int GET_TOTAL_IMAGE = 99;
	private static final int ADD_NURSE_IMAGE=88;
	private static final int TAKE_PICTURE=0;
	private static final int REQUEST_CODE_CUSTOMER=1001;

	/**
	 * -1 means no customer has been chosen; every guard treats any value at or below zero as
	 * unselected.
	 */
	private int customerId=-1;
	private String customerName;
	/**
	 * The adapter holds this same list, so after init it is changed with clear and addAll and
	 * never reassigned.
	 */
	private ArrayList<String> images=new ArrayList<String>();
	/**
	 * Thumbnail target width in pixels: 68 dp, converted once when the class loads.
	 */
	private static final int imageWidth=Local.dip2px(68);
	private GridAdapter adapter;
    /**
     * The file the pending camera capture is written to. photo sets it before the camera starts,
     * and it is read when the result arrives.
     */
    private String path = "";


	//================================================================================
	//事件监听
	//================================================================================
	@Override
	public void onRightClick() {
		super.onRightClick();

		// A customer is needed before saving; without one the user is alerted and sent to the
		// picker, and the text is not checked.
		if(customerId<=0){
			UIUtils.delayAlert(this,"请选择顾客");
			showCustomerSelectorView();
		} else {
			String content = aq.id(R.id.record_form_et_content).getText()
					.toString().trim();
			if (content.isEmpty()) {
				UIUtils.alert(this, "请填写护理日志信息");
			} else {
				final Record record = new Record();
				record.setCustomerId(customerId);
				record.setContent(content);
				final List<File> files = new ArrayList<File>();
				int i = 0;
				// Timestamped prefix for the temporary files. For example, a base of .../1234
				// gives .../12340.jpg, then .../12341.jpg, and the same prefix later marks these
				// copies for deletion.
				final String strBasePath = Local.getDownloadPath() + "/"
						+ System.currentTimeMillis();
				for (String imagePath : images) {
					// Paths starting with http are skipped, so only local images are uploaded.
					if (imagePath != null && !imagePath.startsWith("http")) {
						// Decodes a reduced copy with a target width of 1000, which is then
						// re-encoded as JPEG at quality 90.
						Bitmap rBitmap = BitmapAjaxCallback.getResizedImage(
								imagePath, null, 1000, true, 0, true);
						if (rBitmap != null) {
							// i advances only for images that resized, so the file names stay
							// consecutive.
							String path = strBasePath + (i++) + ".jpg";
							try {
								FileOutputStream fileOutPutStream = new FileOutputStream(
										new File(path));
								ByteArrayOutputStream baos = new ByteArrayOutputStream();
								rBitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
								baos.writeTo(fileOutPutStream);
								fileOutPutStream.close();
								baos.flush();
								baos.close();
								// The upload uses the resized copy only after its write has
								// finished.
								imagePath = path;
							} catch (Exception e) {
								e.printStackTrace();
								new File(path).delete();
							}
						}
						// If resizing returns null or the resized copy can't be written, the
						// original file path is added to the upload list unchanged.
						File file = new File(imagePath);
						files.add(file);
					}
				}

				// action produces the insert result and callback receives it; a status of 0 is
				// handled as success.
				aq.action(new Action<String>() {
					@Override
					public String action() {
						return RecordDao.getInstance().insertWithImage(record,
								files);
					}

					@Override
					public void callback(int i, String s, String o,
							AjaxStatus ajaxStatus) {
						if (i == 0) {
							UIUtils.showToast(AcNurseLogForm.this, "添加护理日志成功");
							// Resized copies in the upload list are deleted only when the insert
							// succeeds (i == 0); on any other result they stay on disk.
							if (files != null) {
								for (File f : files) {
									// The prefix check limits deletion to the temporary copies, so
									// original files that were uploaded unchanged are kept.
									if (f.exists() && f.getPath().startsWith(strBasePath)) {
										f.delete();
									}
								}
							}
							setResult(RESULT_OK);
							onBackPressed();
						}
					}
				});
			}
		}
	}

	@Override
	protected boolean isRestart(Bundle savedInstanceState) {
		return false;
	}

	@Override
	protected void initViews(Bundle bundle) {
		setContentView(R.layout.n_ac_nurse_log_form);
		setTitle("添加护理日志");
		setRightText("保存");
		// Restores what onSaveInstanceState stored, including the image list, before init passes
		// that list to the adapter.
		if(bundle!=null){
			path=bundle.getString("path");
			images=bundle.getStringArrayList("images");
			customerId=bundle.getInt("customerId");
			customerName=bundle.getString("customerName");
			setCustomerName();
		}
		// Intent extras then override the customer. When a caller supplies one, the selector row
		// is hidden so it cannot be changed.
		bundle=getIntent().getExtras();
		if(bundle!=null){
			aq.id(R.id.record_form_ll_customer).gone();
			customerId=bundle.getInt("customerId");
			customerName=bundle.getString("customerName");
			setCustomerName();
		}
        // Must run after images is final, because the adapter keeps that list.
        init();
	}

    public void init(){

		//选择顾客
		aq.id(R.id.record_form_rel_customer).clicked(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showCustomerSelectorView();
			}
		});

		//操作图像
		GridView noScrollgridview = (GridView) findViewById(R.id.record_form_gv_image);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		adapter=new GridAdapter(this);
		adapter.setData(images);
		noScrollgridview.setAdapter(adapter);
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				UIUtils.hideKeyboard(getWindow().peekDecorView());
				// getCount adds one cell, so the last position is the add tile. Taking or picking
				// photos also needs a customer first.
				if (position == parent.getCount() - 1) {
					if(customerId<=0){
						UIUtils.delayAlert(AcNurseLogForm.this,"请选择顾客");
						showCustomerSelectorView();
					}else{
						new PWSelImg(AcNurseLogForm.this)
								.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										switch (v.getId()) {
											case R.id.button0:// 拍照
												photo();
												break;
											case R.id.button1:// 从图库获取
												// The picker receives the current list and returns a
												// replacement list under images.
												Intent intent=new Intent(AcNurseLogForm.this, AcAllNurseImg.class);
												intent.putStringArrayListExtra("images", images);
												startActivityForResult(intent, ADD_NURSE_IMAGE);
												break;
											default:
												break;
										}
									}
								}).show();
					}
				} else {
					// Tapping an existing image opens the editor at that index, and the editor
					// returns the whole list.
					Intent intent=new Intent(AcNurseLogForm.this, AcNurseImgForm.class);
					intent.putExtra("ID", position);
					intent.putStringArrayListExtra("images", images);
					startActivityForResult(intent,GET_TOTAL_IMAGE);
				}
			}
		});
		adapter.notifyDataSetChanged();
		
    }

	@Override
	protected void onDestroy() {
		// Drops the bitmaps cached for the thumbnails when the screen closes.
		BitmapAjaxCallback.clearCache();
		super.onDestroy();
	}

	public class GridAdapter extends BaseAdapter {

		private Context context;
		private List<String> data=new ArrayList<String>();
		private AQ aq;

		public GridAdapter(Context context) {
			this.context = context;
			aq=new AQ(context);
		}

		public void setData(List<String> data) {
			this.data = data;
		}

		@Override
		public int getCount() {
			// One extra cell for the add tile; for example, 3 images give 4 cells.
			return data.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// The add tile has no backing item, so it returns null.
			if (position >= data.size())
				return null;
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_published_form_grida, null);
				holder=new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			int count = data.size();
			// Points the AQ at this cell's ImageView, so the image and visibility calls that
			// follow apply to it.
			aq.recycle(holder.image);
			if (position >= count) {
				aq.image(R.drawable.icon_addpic_unfocused);
				// With 9 images the add tile sits at position 9 and is hidden, which matches the
				// nine-image limit on camera results.
				if (position == 9) {
					aq.gone();
				} else {
					aq.visible();
				}
			} else {
				// Loads the file scaled to imageWidth, with memory caching on and rotation
				// applied.
				aq.image(new File(data.get(position)), true, imageWidth, new BitmapAjaxCallback() {
					{
					 	rotate(true);
					}
				});
				aq.visible();
			}
			return convertView;
		}
		
		public class ViewHolder {
			public ImageView image;
		}
		
	}
	
	
	/**
	 * Names the capture file by the current time in the camera directory and asks the camera to
	 * write there; path keeps it for onActivityResult.
	 */
	public void photo() {
		Intent openCameraIntent = new Intent(
				MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Local.getCameraPath(),
				String.valueOf(System.currentTimeMillis()) + ".jpg");

		path = file.getPath();
		Uri imageUri = Uri.fromFile(file);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, TAKE_PICTURE);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case TAKE_PICTURE:
			// The limit of nine matches the point where the add tile is hidden.
			if (images.size() < 9 && resultCode == RESULT_OK) {
				images.add(path);
				adapter.notifyDataSetChanged();
			}
			break;
		case GET_TOTAL_IMAGE:
			if(resultCode==RESULT_OK){
				images.clear();
				images.addAll(data.getStringArrayListExtra("images"));
				adapter.notifyDataSetChanged();
			}
		case ADD_NURSE_IMAGE:
			if(resultCode==RESULT_OK){
				images.clear();
				images.addAll(data.getStringArrayListExtra("images"));
				adapter.notifyDataSetChanged();
			}
			break;
		case REQUEST_CODE_CUSTOMER:
			if (resultCode == RESULT_OK) {
				// The selector returns the chosen Customer as a Serializable under item.
				Customer c = (Customer) data.getExtras().getSerializable("item");
				customerName = c.getCustomerName();
				customerId = c.getId();
				setCustomerName();
			}
			break;
		default:
			break;
		}
	}
	
	private void setCustomerName(){
		aq.id(R.id.record_form_tv_customer_name).text(Strings.text(customerName)).textColor(R.color.dark_purple);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Uses the same keys that initViews reads when restoring.
		outState.putInt("customerId", customerId);
		outState.putString("customerName", customerName);
		outState.putString("path", path);
		outState.putStringArrayList("images", images);
		super.onSaveInstanceState(outState);
	}

	protected void showCustomerSelectorView() {
		Bundle bundle = new Bundle();
		// Passes the current id, which may be -1, as the preselected customer.
		Customer selCustomer=new Customer();
		selCustomer.setId(customerId);
		bundle.putSerializable("selCustomer", selCustomer);
		bundle.putInt("selType", 1);
		GoPageUtil.goPage(this, AcSelCustomer.class, bundle, REQUEST_CODE_CUSTOMER);
		UIUtils.anim2Left(this);
	}

}
