/*
 * Form for creating or editing one shop: a "shopId" extra switches to edit mode and loads the Shop
 * asynchronously, otherwise a blank Shop is edited. A one-group, eight-row adapter shows the
 * fields, and each row's text watcher or time popup writes straight into the shared shop field.
 * Fields edited in AcCommonInput or the location picker come back through onActivityResult, are
 * stored on shop, and the list is rebound. The right "save" button validates shop and inserts or
 * updates it, and in edit mode some users also get a delete footer. Each successful save or delete
 * ends with RESULT_OK.
 */
package com.raltavan.raltavan.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.common.AcCommonInput;
import com.raltavan.raltavan.activity.map.LocationPickerActivity;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BasePersistGroupListAdapter;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.ShopDao;
import com.raltavan.raltavan.model.Location;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmDel;
import com.raltavan.raltavan.ui.pop.PWSelHalfDateTime;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.math.BigDecimal;

public class AcShopForm extends BaseAc implements View.OnClickListener {
	
	/**
	 * True when no "shopId" extra was given; it chooses the title, whether delete is offered and
	 * insert versus update.
	 */
	private boolean isCreate;
	
	/**
	 * In edit mode this stays null until the load callback succeeds, which is why onRightClick
	 * returns early on null.
	 */
	private Shop shop ;
	
	/**
	 * Request code for the location picker; it must differ from the 10–14 input codes so
	 * onActivityResult can tell the results apart.
	 */
	private static final int RESULT_AMAP= 15;
	
	// 0名称、1电话、2地址、3床位数、4面积
	private static final int RESULT_SHOP_NAME = 10;
	private static final int RESULT_SHOP_PHONE = 11;
	private static final int RESULT_SHOP_ADDRESS = 12;
	private static final int RESULT_SHOP_BEDS_COUNT = 13;
	private static final int RESULT_SHOP_AREA = 14;
	
	/**
	 * Row types for the first five rows; onClick maps each to its input request code and input
	 * type.
	 */
	public static final int TYPE_SHOP_NAME = 0;
	public static final int TYPE_SHOP_PHONE = 1;
	public static final int TYPE_SHOP_ADDRESS = 2;
	public static final int TYPE_SHOP_BEDS_COUNT = 3;
	public static final int TYPE_SHOP_AREA = 4;
	
	private ShopFormGroupAdapter adapter = null;
	
	//地址返回信息 
	private Location location = new Location();

	@Override
	protected void initViews(Bundle savedInstanceState) {
		
		setContentView(R.layout.ac_group_list);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.containsKey("shopId")) {
				final Integer shopId = bundle.getInt("shopId");
				isCreate = false;
				aq.action(new Action<Shop>() {
					@Override
					public Shop action() {
						// Runs through aq.action; on rs 0 the callback copies the coordinates and
						// address into location and rebinds the adapter.
						return ShopDao.getInstance().get(shopId);
					}
					@Override
					public void callback(int rs, String url, Shop object, AjaxStatus status) {
						if (rs == 0) {
							shop = object;
							location.setLatitude(shop.getLatitude());
							location.setLongitude(shop.getLongitude());
							location.setAddress(shop.getAddress());
							adapter.setData(shop);
							adapter.notifyDataSetChanged();
						}
					}
				});
			} else {
				shop = new Shop();
				isCreate = true;
			}
		} else {
			shop = new Shop();
			isCreate = true;
		}
		if (isCreate) {
			setTitle("添加门店");
		} else {
			setTitle("修改门店");
		}
		setRightText("保存");
		adapter = new ShopFormGroupAdapter(this);
		aq.id(R.id.group_list);
		// Delete is offered only when editing an existing shop and the current user's type is 2.
		if (!isCreate && Local.getUser().getUserType().intValue() == 2) {
			aq.getListView().addFooterView(UIUtils.getFooterButton(this, "删除", new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// Deletion runs only after the PWConfirmDel popup's button is pressed.
					new PWConfirmDel(AcShopForm.this).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							aq.action(new Action<String>() {
								@Override
								public String action() {
									return ShopDao.getInstance().delete(shop);
								}
								@Override
								public void callback(int rs, String url, String object, AjaxStatus status) {
									if (rs == 0) {
										UIUtils.showToast(AcShopForm.this, "删除成功");
										done();
									}
								}
							});
						}
					}).show();
				}
			}));
		}
		aq.adapter(adapter);
		// In edit mode this binds null at first; the load callback binds the real shop later.
		adapter.setData(shop);
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onRightClick() {
		if (shop == null) {
			return;
		}
		// Checks run in this order and only the first failure is shown; name, address and phone
		// are trimmed, so a value of only spaces fails.
		if (Strings.isNull(shop.getName().trim())) {
			UIUtils.showToast(this, "请输入店名");
		} else if (Strings.isNull(shop.getAddress().trim())) {
			UIUtils.showToast(this, "请输入地址");
		} else if (Strings.isNull(shop.getPhone().trim())) {
			UIUtils.showToast(this, "请输入电话");
		} else if (Strings.parseDate(Strings.formatTime(shop.getBusinessStartTime()), "HH:mm").getTime() >= Strings.parseDate(Strings.formatTime(shop.getBusinessEndTime()), "HH:mm").getTime()) {
			UIUtils.showToast(this, "开始时间必须小于结束时间");
		} else {
			
			// Clearing the beds or area rows leaves null (see the row watchers), so defaults of 0
			// are filled in before sending.
			if (shop.getBedsCount() == null) {
				shop.setBedsCount(0);
			}
			if (shop.getArea() == null) {
				shop.setArea(BigDecimal.ZERO);
			}
			
			if (isCreate) {
				aq.action(new Action<String>() {
					@Override
					public String action() {
						return ShopDao.getInstance().insert(shop);
					}
					@Override
					public void callback(int rs, String url, String object, AjaxStatus status) {
						if (rs == 0) {
							UIUtils.showToast(AcShopForm.this, "添加成功");
							done();
						}
					}
				});
			} else {
				aq.action(new Action<String>() {
					@Override
					public String action() {
						return ShopDao.getInstance().update(shop);
					}
					@Override
					public void callback(int rs, String url, String object, AjaxStatus status) {
						if (rs == 0) {
							UIUtils.showToast(AcShopForm.this, "修改成功");
							done();
						}
					}
				});
			}			
		}
	}
	
	/**
	 * RESULT_OK tells the opening activity that the shop was saved or deleted.
	 */
	public void done() {
		setResult(RESULT_OK);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		// The type comes from the row view clicked; the last argument to goAcInput uses the same
		// input type codes as setChildTexts (0 text, 1 decimal, 3 phone, 4 whole number).
		int type = ShopFormGroupAdapter.getType(v);
		switch (type) {
			case TYPE_SHOP_NAME:
				goAcInput(RESULT_SHOP_NAME, "名称", shop.getName(), 0);
				break;
			case TYPE_SHOP_PHONE:
				goAcInput(RESULT_SHOP_PHONE, "电话", shop.getPhone(), 3);
				break;
			case TYPE_SHOP_ADDRESS:
				goAcInput(RESULT_SHOP_ADDRESS, "地址", shop.getAddress(), 0);
				break;
			case TYPE_SHOP_BEDS_COUNT:
				goAcInput(RESULT_SHOP_BEDS_COUNT, "床位数", Strings.text(shop.getBedsCount(), "0"), 4);
				break;
			case TYPE_SHOP_AREA:
				goAcInput(RESULT_SHOP_AREA, "面积", Strings.textMoney(shop.getArea()), 1);
				break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Read once for every result; in the location picker case it is not used, and that
			// case reads the "location" extra instead.
			String input = AcCommonInput.getData(data);
			switch (requestCode) {
				case RESULT_SHOP_NAME:
					shop.setName(Strings.textString(input));
					bindData();
					break;
				case RESULT_SHOP_PHONE:
					shop.setPhone(Strings.textString(input));
					bindData();
					break;
				case RESULT_SHOP_ADDRESS:
					shop.setAddress(Strings.textString(input));
					bindData();
					break;
				case RESULT_SHOP_BEDS_COUNT:
					shop.setBedsCount(Strings.parseInteger(input));
					bindData();
					break;
				case RESULT_SHOP_AREA:
					shop.setArea(Strings.parseMoney(input));
					bindData();
					break;
				case RESULT_AMAP:
					Bundle bundle = data.getExtras();
					if (bundle != null ) {
						location = (Location)bundle.getSerializable("location");
						shop.setAddress(location.getAddress());
						shop.setCityName(location.getCityName());
						shop.setProvinceName(location.getProvinceName());
						shop.setCountyName(location.getCountyName());
						shop.setLatitude(location.getLatitude());
						shop.setLongitude(location.getLongitude());
						// Marks the picked coordinates as being in the GCJ-02 system.
						shop.setLocationType("gcj02");
						bindData();
					}
					break;
				}
			
		}
		
	}
	
	/**
	 * Named resultCode but passed to AcCommonInput.open as the request code that later arrives in
	 * onActivityResult.
	 */
	private void goAcInput(int resultCode, String title, String content, int type) {
		AcCommonInput.open(this, title, content, type, resultCode);
		UIUtils.anim2Left(this);
	}
	
	
	
	/**
	 * Rebinds the current shop so the visible rows show values set from returned results.
	 */
	private void bindData() {
		adapter.setData(shop);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Passing a null shopId leaves the bundle without "shopId", which opens the form in create
	 * mode.
	 */
	public static void open(Activity ac, Integer shopId, int REQUEST_CODE) {
		Bundle bundle = new Bundle();
		if (shopId != null) {
			bundle.putInt("shopId", shopId);
		}
		GoPageUtil.goPage(ac, AcShopForm.class, bundle, REQUEST_CODE);
	}
	
	/**
	 * Gives empty before/after callbacks so the row watchers only override onTextChanged.
	 */
	abstract class AbstractTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

		@Override
		public void afterTextChanged(Editable s) {}
		
	}

	public class ShopFormGroupAdapter extends BasePersistGroupListAdapter<Shop> {
		
		/**
		 * Row clicks are routed to the activity's onClick.
		 */
		private View.OnClickListener clickListener = AcShopForm.this;

		public ShopFormGroupAdapter(Context _context) {
			super(_context);
		}

		@Override
		public int getGroupCount() {
			return 1;
		}

		@Override
		public int getChildrenCount(int section) {
			// Rows: 0 name, 1 phone, 2 address with a location button, 3 bed count, 4 area, 5
			// opening time, 6 closing time, 7 description.
			return 8;
		}
		
		/**
		 * editType 2 is not handled, so the layout's default input type stays; item_name is looked
		 * up through aq, so aq must already be recycled onto the row.
		 */
		private void setChildTexts(String text, int editType, EditText et) {
			switch (editType) {
				case 0:
					et.setInputType(InputType.TYPE_CLASS_TEXT);
					break;
				case 1:
					et.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
					break;
				case 3:
					et.setInputType(InputType.TYPE_CLASS_PHONE);
					break;
				case 4:
					et.setInputType(InputType.TYPE_CLASS_NUMBER);
					break;
			}
			et.setHint("请输入" + text);
			aq.id(R.id.item_name).text(UIUtils.showRedStar(text));
		}

		@Override
		public View getChildView(int section, int row, boolean isLastChild, View convertView, ViewGroup parent) {
			View v = null;
			if (row == 7) {
				v = getView(R.layout.n_item_edit_note_cell, null);
			} else if (row == 2) {
				v = getView(R.layout.item_common_edit_location, null);
			} else if (row == 5 || row == 6) {
				v = getView(R.layout.item_common_sel, null);
			} else {
				v = getView(R.layout.item_common_edit, null);
			}
			// 记录类型
			v.setTag(R.id.tag_type, getPackedPosition(section, row));
			// Points aq at this row, so every aq.id lookup below finds views inside this row.
			aq.recycle(v);
			
			switch (section) {
				case 0:{
					// 0名称、1电话、2地址、3床位数、4面积
					if (row == 0) {
						setChildTexts("名称", 0, aq.id(R.id.item_content).getEditText());
						// The watcher is added before the text is set, so setting the text also
						// runs the watcher and writes the same value back into shop.
						aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								shop.setName(s.toString());
							}
							
						});
						if (data != null ) {
							aq.id(R.id.item_content).text(Strings.text(data.getName()));
						}
					} else if (row == 1) {
						setChildTexts("电话", 3, aq.id(R.id.item_content).getEditText());
						aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								shop.setPhone(s.toString());
							}
							
						});
						if (data != null ) {
							aq.id(R.id.item_content).text(Strings.text(data.getPhone()));
						}
					} else if (row == 2) {
						setChildTexts("地址", 0, aq.id(R.id.item_content).getEditText());
						aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								shop.setAddress(s.toString());
							}
							
						});
						// Opens the location picker with the current location; its result arrives
						// as RESULT_AMAP.
						aq.id( R.id.item_location).clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Bundle bundle = new Bundle();
								bundle.putSerializable("location", location);
								GoPageUtil.goPage(AcShopForm.this, LocationPickerActivity.class ,bundle ,RESULT_AMAP);
								UIUtils.anim2Up(AcShopForm.this);
							}
						});
						if (data != null ) {
							aq.id(R.id.item_content).text(Strings.text(data.getAddress()));
						}
					} else if (row == 3) {
						setChildTexts("床位数", 4, aq.id(R.id.item_content).getEditText());
						aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// Empty text stores null rather than 0; onRightClick turns null
								// into 0 when saving.
								if (s.toString() != null && !s.toString().isEmpty()) {
									shop.setBedsCount(Strings.parseInt(s.toString()));
								} else {
									shop.setBedsCount(null);
								}
							}
							
						});
						if (data != null ) {
							aq.id(R.id.item_content).text(Strings.text(data.getBedsCount(), "0"));
						}
					} else if (row == 4) {
						setChildTexts("面积", 1, aq.id(R.id.item_content).getEditText());
						aq.id(R.id.item_content).getEditText().addTextChangedListener(new AbstractTextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								if (s.toString() != null && !s.toString().isEmpty()) {
									// Parsed with the same money helper used for results from
									// AcCommonInput; empty text stores null, saved later as zero.
									shop.setArea(Strings.parseMoney(s.toString()));
								} else {
									shop.setArea(null);
								}
							}
							
						});
						if (data != null ) {
							aq.id(R.id.item_content).text(Strings.textMoney(data.getArea()));
						}
					} else if (row == 5) {
						aq.clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// The popup starts at the current opening time; on its event the
								// chosen date is stored and the list refreshed so this row shows
								// it.
								PWSelHalfDateTime pw = new PWSelHalfDateTime(AcShopForm.this, shop == null ? null : shop.getBusinessStartTime());
								pw.setOnEventListener(new OnEventListener<Object>() {
									@Override
									public void onEvent(View v, EventAction<Object> action) {
										shop.setBusinessStartTime(pw.getDate());
										adapter.notifyDataSetChanged();
									}
								}).show(v);
							}
						});
						aq.id(R.id.item_action).visible();
						aq.id(R.id.item_name).text(UIUtils.showRedStar("营业开始时间"));
						aq.id(R.id.item_content).text(shop == null ? "" : Strings.textTime(shop.getBusinessStartTime()));
					} else if (row == 6) {
						aq.clicked(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Same as the opening time row, but for the closing time checked
								// in onRightClick.
								PWSelHalfDateTime pw = new PWSelHalfDateTime(AcShopForm.this, shop == null ? null : shop.getBusinessEndTime());
								pw.setOnEventListener(new OnEventListener<Object>() {
									@Override
									public void onEvent(View v, EventAction<Object> action) {
										shop.setBusinessEndTime(pw.getDate());
										adapter.notifyDataSetChanged();
									}
								}).show(v);
							}
						});
						aq.id(R.id.item_action).visible();
						aq.id(R.id.item_name).text(UIUtils.showRedStar("营业结束时间"));
						aq.id(R.id.item_content).text(shop == null ? "" : Strings.textTime(shop.getBusinessEndTime()));
					} else if (row == 7) {
						aq.id(R.id.edit_remark_left_cell_text).text("介绍");
						// The description has no other edit path, so this watcher is the only way
						// it reaches shop.
						aq.id(R.id.edit_remark_cell_text).getEditText().addTextChangedListener(new AbstractTextWatcher() {
							
							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								shop.setDescription(s.toString());
							}
							
						});
						if (data != null) {
							aq.id(R.id.edit_remark_cell_text).text(Strings.text(data.getDescription()));
						}
					}
					break;
				}
			}
			return v;
		}

	}

}
