/*
 * Creates a new limited-time offer, or edits one passed in under the "deal" extra, using a
 * three-section grouped list whose rows write straight into the shared deal field as the user
 * types or picks. A cover picture comes from the camera or the gallery, goes through a crop step,
 * and ends up in file, which the cover row shows before any server image. The save button checks
 * the required fields, then hands deal and file to DealDao as an update or an insert, and closes
 * with RESULT_OK when the callback id is 0. deal, file and isEdit survive recreation through the
 * saved-state bundle.
 */
package com.raltavan.raltavan.activity.deal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BasePersistGroupListAdapter;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.DealDao;
import com.raltavan.raltavan.model.Deal;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWSelDate;
import com.raltavan.raltavan.ui.pop.PWSelImg;
import com.raltavan.raltavan.util.GetImg;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.io.File;

public class DealFormActivity extends BaseAc {

	/**
	 * Request codes for the photo helpers, matched in onActivityResult. Both the take-photo and
	 * select-photo results lead on to DEAL_CUT_IMAGE.
	 */
	private static final int DEAL_TAKE_PHOTO = 50001; // 拍照
	private static final int DEAL_SELECT_PHOTO = 50002;// 从相册中选择
	private static final int DEAL_CUT_IMAGE = 50003; // 裁剪图片

	private Deal deal = new Deal();
	private MyAdapter adapter;
	private File file;// 图片文件
	/**
	 * Regenerated by Tools.createFolderName on every initViews, including after recreation. New
	 * camera files are placed in it.
	 */
	private String folderName = ""; // 文件夹名字

	/**
	 * True when the screen was opened with extras. It picks update over insert on save and chooses
	 * the success toast.
	 */
	private boolean isEdit;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.ac_group_list);

		// This state is restored first so the intent's deal is read only on a fresh start. After a
		// rotation, the unsaved edits in the restored deal win over the intent's copy.
		if (savedInstanceState != null) {
			deal = (Deal) savedInstanceState.getSerializable("deal");
			file = (File) savedInstanceState.getSerializable("file");
			isEdit = savedInstanceState.getBoolean("isEdit");
		}

		setRightText("保存");
		folderName = Tools.createFolderName();
		// getExtras is null when the intent has no extras at all, which is the publish case.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			isEdit = true;
			setTitle("修改限时优惠");
			if (savedInstanceState == null) {
				deal = (Deal) bundle.getSerializable("deal");
			}
		} else {
			setTitle("发布限时优惠");
		}
		adapter = new MyAdapter(this);
		aq.id(R.id.group_list).adapter(adapter);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("deal", deal);
		outState.putSerializable("file", file);
		outState.putBoolean("isEdit", isEdit);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled or failed picker and cropper results are ignored, so file stays as it was.
		if (resultCode == Activity.RESULT_OK) {
			Bundle bundle = null;
			if (data != null) {
				bundle = data.getExtras();
			}
			File cutFile;
			switch (requestCode) {
			case DEAL_TAKE_PHOTO:// 如果拍照成功，开始裁切张片
				// file is the camera target set by the cover row's button0 handler. Keeping it in
				// the saved state means it is still known if the activity was recreated while the
				// camera ran.
				Tools.cutImage(file, aq, DEAL_CUT_IMAGE, 1);
				break;
			case DEAL_SELECT_PHOTO:
				if (data != null) {
					// The gallery step returns the image path in a "path" extra. Without that
					// extra nothing is cropped.
					String path = data.getStringExtra("path");
					if (path != null) {
						cutFile = new File(path);
						Tools.cutImage(cutFile, aq, DEAL_CUT_IMAGE, 1);
					}
				}
				break;
			case DEAL_CUT_IMAGE:
				// The cropper wrote the cut picture to GetImg.file_cut; it replaces the current
				// one, and the redraw shows it as the cover.
				file = GetImg.file_cut;
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

	@Override
	public void onRightClick() {
		super.onRightClick();
		// Checks run in this order and stop at the first gap: title (null, or blank after trim),
		// original price, offer price, end date. The description and cover are not required.
		if (deal.getTitle() == null || Strings.isNull(deal.getTitle().trim())) {
			UIUtils.alert(this, "请填写标题!");
			return;
		}
		if (deal.getOriginalPrice() == null) {
			UIUtils.alert(this, "请输入原价!");
			return;
		}
		if (deal.getPrice() == null) {
			UIUtils.alert(this, "请输入优惠价!");
			return;
		}
		if (deal.getEndTime() == null) {
			UIUtils.alert(this, "请填写截止日期!");
			return;
		}
		
		// action returns the DAO's String result to callback. An id of 0 counts as success; any
		// other id leaves the form open with the entered data.
		aq.action(new Action<String>() {
			@Override
			public String action() {
				if (isEdit) {
					return DealDao.getInstance().update(deal, file);
				}
				return DealDao.getInstance().insertWithImage(deal, file);
			}

			@Override
			public void callback(int id, String url, String object, AjaxStatus status) {
				if (id == 0) {
					if(isEdit){
						UIUtils.showToast(DealFormActivity.this, "修改成功");
					}else{
						UIUtils.showToast(DealFormActivity.this, "发布成功");
					}
					if (file != null) {
						// The local cover file is deleted only after a successful save, so a
						// failed save can be retried with the same picture.
						file.delete();
					}
					setResult(Activity.RESULT_OK);
					onBackPressed();
					finish();
				}
			}
		});
	}

	/**
	 * Section 0 holds the title and cover, section 1 the original price, offer price and end date,
	 * and section 2 the description. Each row is rebuilt from deal on every bind, so
	 * notifyDataSetChanged is how picked values reach the screen.
	 */
	private class MyAdapter extends BasePersistGroupListAdapter<Deal> {

		public MyAdapter(Context context) {
			super(context);
		}

		@Override
		public int getGroupCount() {
			return 3;
		}

		@Override
		public int getChildrenCount(int section) {
			if (section == 0) {
				return 2;
			} else if (section == 1) {
				return 3;
			} else if (section == 2) {
				return 1;
			}
			return 0;
		}

		@Override
		public View initGroupView(int section, boolean collapsed, View view, ViewGroup parent) {

			// Every section gets an empty header text, so the groups show no titles.
			AQuery header = aq.id(R.id.header);
			switch (section) {
			case 0:
				header.text("");
				break;
			case 1:
				header.text("");
				break;
			case 2:
				header.text("");
				break;
			}
			return view;
		}

		@Override
		public View getChildView(int section, int row, boolean lastRow, View view, ViewGroup parent) {
			if (section == 0) {// 基本设置分组
				if (row == 0) {
					view = getView(R.layout.item_common_edit, view);
					aq.id(R.id.item_name).text(UIUtils.showRedStar("标题"));
					if (deal.getTitle() != null) {
						aq.id(R.id.item_content).text(Strings.text(deal.getTitle()));
					}
					aq.id(R.id.item_content).getEditText().setHint("请输入标题");
					aq.id(R.id.item_content).getEditText().setInputType(InputType.TYPE_CLASS_TEXT);
					// Empty input stores null rather than "" so the save check rejects it.
					// Whitespace-only text is stored and then caught by the trim in onRightClick.
					aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {
						public void onTextChanged(CharSequence s, int st, int b, int c) {
							if (s != null && !s.toString().isEmpty()) {
								deal.setTitle(s.toString());
							} else {
								deal.setTitle((String) null);
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});

				} else if (row == 1) {// 封面图片
					view = getView(R.layout.n_item_deal_cover, view);
					aq.clicked(new View.OnClickListener() {
						public void onClick(View v) {
							final PWSelImg pw = new PWSelImg(DealFormActivity.this);
							pw.setOnClickListener(new View.OnClickListener() {
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.button0:
										// Each capture gets a fresh file name in folderName. The
										// camera writes to this file, and onActivityResult then
										// crops it.
										file = new File(folderName, Tools.getPhotoFileName());
										Tools.takePhoto(file, aq, DEAL_TAKE_PHOTO);
										break;
									case R.id.button1:
										// The gallery route passes the current file, which is null
										// if no photo was taken yet. The chosen path comes back in
										// onActivityResult.
										Tools.selectImage(file, aq, DEAL_SELECT_PHOTO);
										break;
									}
								}
							}).show();
						}
					});

					if (deal != null) {

						aq.id(R.id.deal_form_iv_cover);
						// Cover priority: the local captured or cropped file first, then the
						// deal's small cover URL, then the avatar drawable.
						if (file != null) {// 如果file不为空, 显示此file
							aq.image(file, false, 80, new BitmapAjaxCallback() {
								{
									rotate(true);
								}
							});
						} else if (!Strings.isNull(deal.getSmallCover())) {
							// The cover view's current width is used as the target width, and the
							// avatar drawable is the fallback image.
							aq.image(deal.getSmallCover(), false, true, aq.getView().getWidth(), R.drawable.img_user_avatar);
						} else
							aq.image(R.drawable.img_user_avatar);
					}

				}
			} else if (section == 1) {// 价格与截止日期分组
				if (row == 0) {
					view = getView(R.layout.item_common_edit, view);
					aq.id(R.id.item_name).text(UIUtils.showRedStar("原价"));
					if (deal.getOriginalPrice() != null) {
						aq.id(R.id.item_content).text(Strings.textMoney(deal.getOriginalPrice()));
					}

					aq.id(R.id.item_content).getEditText().setHint("请输入原价");
					aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

						public void onTextChanged(CharSequence s, int st, int b, int c) {

							if (s != null && !s.toString().isEmpty()) {
								// Strings.parseMoney turns the typed text into the price. Clearing
								// the field sets null so the save check catches it.
								deal.setOriginalPrice(Strings.parseMoney(s.toString()));
							} else {
								deal.setOriginalPrice(null);
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
				} else if (row == 1) {
					view = getView(R.layout.item_common_edit, view);
					aq.id(R.id.item_name).text(UIUtils.showRedStar("优惠价"));
					if (deal.getPrice() != null) {
						aq.id(R.id.item_content).text(Strings.textMoney(deal.getPrice()));
					}

					aq.id(R.id.item_content).getEditText().setHint("请输入优惠价");
					aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

						public void onTextChanged(CharSequence s, int st, int b, int c) {

							if (s != null && !s.toString().isEmpty()) {
								// Same rule as the original price: empty text clears the offer
								// price to null.
								deal.setPrice(Strings.parseMoney(s.toString()));
							} else {
								deal.setPrice(null);
							}
						}

						@Override
						public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						}

						@Override
						public void afterTextChanged(Editable s) {
						}
					});
				} else if (row == 2) {
					view = getView(R.layout.item_common_sel, view);
					aq.clicked(new View.OnClickListener() {
						public void onClick(View v) {
							// The picker starts from the current end date, which stays null until
							// one is picked.
							final PWSelDate pw = new PWSelDate(aq.getContext(), deal.getEndTime(), 0);
							pw.setOnEventListener(new OnEventListener<Object>() {
								public void onEvent(View v, EventAction<Object> action) {
									// Any event from the picker takes its date as the end date.
									// The redraw then shows it through Strings.textDate.
									deal.setEndTime(pw.getDate());
									adapter.notifyDataSetChanged();
								}
							}).show(DealFormActivity.this.aq.id(R.id.group_list).getView());
						}
					});
					aq.id(R.id.item_content).visible();
					aq.id(R.id.item_action).visible();
					aq.id(R.id.item_name).text(UIUtils.showRedStar("截止日期"));
					aq.id(R.id.item_content).text(Strings.textDate(deal.getEndTime()));
				}
			} else if (section == 2) {// 备注信息分组
				view = getView(R.layout.n_item_edit_note_cell, view);
				aq.id(R.id.edit_remark_left_cell_text).text("说明");
				if (deal.getDescription() != null) {
					aq.id(R.id.edit_remark_cell_text).text(Strings.text(deal.getDescription()));
				}
				aq.id(R.id.edit_remark_cell_text).getEditText().setHint("说明信息");
				// The description listener goes through UIUtils.setTextWatcher. An empty note is
				// stored as null and is optional on save.
				UIUtils.setTextWatcher(aq.id(R.id.edit_remark_cell_text).getEditText(), new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int st, int before, int count) {
						if (s != null && !s.toString().isEmpty()) {
							deal.setDescription(s.toString());
						} else {
							deal.setDescription(null);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
			}

			return view;
		}
	}

}
