/*
 * Builds a form for creating or editing a customer record as a two-group list: one avatar row and
 * ten detail rows, all drawn by the inner adapter. Every edit lands in the shared customer object,
 * whether it comes from a text watcher, a popup, or a result from a picker or input activity;
 * notifyData then redraws the rows from that object. Saving checks name and mobile, then inserts
 * or updates through CustomerDao inside aq.action. In edit mode the footer button deletes instead
 * of saving. The customer, photo file, folder name and birthday are kept across activity
 * recreation.
 */
package com.raltavan.raltavan.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import com.raltavan.raltavan.activity.common.AcCommonSingleSel;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.BasePersistGroupListAdapter;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.component.GroupListView;
import com.raltavan.raltavan.dao.CustomerDao;
import com.raltavan.raltavan.entity.ISelObject;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWConfirmDel;
import com.raltavan.raltavan.ui.pop.PWSelDate;
import com.raltavan.raltavan.ui.pop.PWSelImg;
import com.raltavan.raltavan.util.GetImg;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.MyCalendar;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.io.File;
import java.util.Calendar;
import java.util.Date;

/**
 * Serves as the click listener for every typed row. The type tag set by the adapter picks which
 * picker or input dialog opens.
 */
public class AcCustomerForm extends BaseAc implements OnClickListener {

	/**
	 * 档案图像
	 */
	public static final int CUSTOMER_HEAD_IMAGE = 0;
	/**
	 * 名字
	 */
	public static final int CUSTOMER_NAME = 1;

	/**
	 * 手机
	 */
	public static final int CUSTOMER_MOBILE = 2;

	/**
	 * 性别
	 */
	public static final int CUSTOMER_GENDER = 3;

	/**
	 * 生日
	 */
	public static final int CUSTOMER_BIRTHDAY = 4;

	/**
	 * 血型
	 */
	public static final int CUSTOMER_BOLD = 5;

	/**
	 * 级别
	 */
	public static final int CUSTOMER_LEVEL = 6;

	/**
	 * 禁止点击事件
	 */
	public static final int CUSTOMER_NOCLICK = 8;

	/**
	 * 电话
	 */
	public static final int CUSTOMER_PHONE = 10;
	

	/**
	 * Request codes for the activities this form starts. onActivityResult routes on them, along
	 * with the literal codes 11 (camera capture) and 33 (crop).
	 */
	private static final int RESULT_BOLD = 100;
	private static final int RESULT_LEVEL = 101;
	private static final int SELECT_IMG = 1000;
	private static final int RESULT_CONTRAT = 1001;
	private static final int RESULT_GENDER = 102;
	private static final int RESULT_NAME = 103;
	private static final int RESULT_MOBILE = 104;
	private static final int RESULT_PHONE = 105;
	
	
	/**
	 * 删除
	 */
	public static final int DELETE_CUSTOMER = 10000;

	/**
	 * The grouped list that hosts the form rows and the footer button.
	 */
	private GroupListView listView;

	/**
	 * Holds the inner adapter that draws the form rows.
	 */
	private CustomerFormGroupAdapter adapter = null;

	/**
	 * Holds the single record that all rows read from and write into. In edit mode it is replaced
	 * by the "item" extra, but only on first creation.
	 */
	private Customer customer = null;

	/**
	 * Names the directory for camera photos. It is created once and then restored, so a photo path
	 * survives recreation.
	 */
	private String folderName;
	/**
	 * Points to the cropped avatar image to upload with the record. It stays null when no new
	 * image was picked, and is passed to Commit as is.
	 */
	private File file;

	/**
	 * Becomes true when the activity is started with any extras bundle, not only one holding
	 * "item".
	 */
	private boolean ifEdiMode = false;

	private GetImg getImg;

	/**
	 * Keeps the birthday apart from customer so it can seed the date popup; in edit mode it is
	 * first read from the record.
	 */
	private Date birthday;

	/**
	 * Restores state before applying defaults and extras. Because of this order, a recreated edit
	 * form keeps unsaved changes instead of reloading the original "item".
	 */
	@Override
	protected void initViews(Bundle savedInstanceState) {

		setContentView(R.layout.ac_group_list);

		setTitle("新建档案");
		setRightText("通讯录导入");

		if (savedInstanceState != null) {
			customer = (Customer) savedInstanceState.getSerializable("customer");
			file = (File) savedInstanceState.getSerializable("file");
			folderName = savedInstanceState.getString("folderName");
			birthday = (Date) savedInstanceState.getSerializable("birthday");
		}

		if (folderName == null) folderName = Tools.createFolderName();
		if (customer == null) customer = new Customer();
		getImg = new GetImg(this);
		// The presence of any extras is what switches the titles, the right button and the footer
		// into edit mode.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {

			setTitle("编辑档案");
			setRightText("保存");

			ifEdiMode = true;
			// Skipped after recreation so that the restored, possibly edited customer is not
			// overwritten.
			if (savedInstanceState == null) customer = (Customer) bundle.getSerializable("item");

			if (savedInstanceState == null) birthday = customer.getBirthday();
		}

		adapter = new CustomerFormGroupAdapter(this);

		listView = (GroupListView) aq.id(R.id.group_list).getListView();

		// The footer label and action depend on ifEdiMode, so the footer must be built after the
		// extras are read.
		listView.addFooterView(UIUtils.getFooterButton(this, ifEdiMode ? "删除" : "保存", new OnClickListener() {
			@Override
			public void onClick(View v) {

				if (ifEdiMode) {
					// 删除
					new PWConfirmDel(AcCustomerForm.this).setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Runs the DAO delete through aq.action; the callback acts only when
							// what is 0.
							aq.action(new Action<String>() {

								@Override
								public String action() {
									return CustomerDao.getInstance().delete(customer);
								}

								@Override
								public void callback(int what, String url, String result, AjaxStatus status) {
									if (what == 0) {

										UIUtils.showToast(AcCustomerForm.this, "删除档案成功");

										Intent intent = new Intent();
										Bundle bundle = new Bundle();
										// Puts DELETE_CUSTOMER under "data" so the caller can tell
										// a deletion apart from a plain save, which sends
										// RESULT_OK with no extras.
										bundle.putInt("data", DELETE_CUSTOMER);
										intent.putExtras(bundle);
										setResult(RESULT_OK, intent);
										onBackPressed();
									}
								}
							});
						}
					}).show();
				} else {
					if (checkInput()) Commit(file);
				}
			}
		}));
		// Attaches the adapter to the list that the aq.id call above selected.
		aq.adapter(adapter);

		// filladapter
		adapter.setData(customer);
		adapter.notifyDataSetChanged();

	}

	/**
	 * Saves under the same keys that initViews reads back when it restores state.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("customer", customer);
		outState.putSerializable("file", file);
		outState.putString("folderName", folderName);
		outState.putSerializable("birthday", birthday);
		super.onSaveInstanceState(outState);
	}

	/**
	 * Chooses update or insert from ifEdiMode; file2 may be null when the avatar was not changed.
	 */
	private void Commit(final File file2) {
		aq.action(new Action<String>() {
			@Override
			public String action() {
				if (ifEdiMode) return CustomerDao.getInstance().update(customer, file2);
				return CustomerDao.getInstance().insert(customer, file2);
			}

			@Override
			public void callback(int what, String url, String result, AjaxStatus status) {
				if (what == 0) {
					if (ifEdiMode) {
						UIUtils.showToast(AcCustomerForm.this, "修改档案成功");
					} else {
						UIUtils.showToast(AcCustomerForm.this, "添加档案成功");
					}

					// The local cropped image is deleted only after a successful save, so a failed
					// save keeps it for another try.
					if (file2 != null) file2.delete();
					setResult(RESULT_OK);
					onBackPressed();
				}
			}
		});
	}

	/**
	 * Checks the fields in order and toasts only the first failure. The name is trimmed, so a name
	 * of only spaces fails; the mobile is checked for presence first, then for format with
	 * Strings.isMobileNO.
	 */
	private boolean checkInput() {
		boolean valid = false;
		if (Strings.isNull(customer.getCustomerName().trim())) {
			UIUtils.showToast(this, "请输入姓名");
		} else if (Strings.isNull(customer.getMobile())) {
			UIUtils.showToast(this, "请输入手机号码");
		} else if (!Strings.isMobileNO(customer.getMobile())) {
			UIUtils.showToast(this, "请输入正确的手机号码");
		} else {
			valid = true;
		}
		return valid;
	}

	/**
	 * In edit mode the right button saves; in create mode it opens the contacts import with
	 * RESULT_CONTRAT.
	 */
	@Override
	public void onRightClick() {

		if (ifEdiMode) {
			if (checkInput()) Commit(file);
		} else {

			// 直接跳转至通讯页
			GoPageUtil.goPage(this, AcContacts.class, RESULT_CONTRAT);
			UIUtils.anim2Left(this);
		}
	}

	/**
	 * Handles only RESULT_OK results. The local variable file shadows the field, which is why the
	 * camera and crop cases write this.file.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String path;
		File file;
		if (resultCode == RESULT_OK) {
			Bundle bundle = null;
			if (data != null) bundle = data.getExtras();
			switch (requestCode) {
				// Camera result: the photo was written to this.file (set in the head-image popup)
				// and is now sent to cropping with request code 33.
				case 11:
					Tools.cutImage(this.file, aq, 33, 0);
					break;

				case RESULT_BOLD:
					if (bundle != null) {
						ISelObject object = AcCommonSingleSel.getData(data);
						customer.setBloodType(object.getId());
						customer.setBloodTypeName(object.getLabel());
						notifyData();
					}
					break;
				case RESULT_LEVEL:
					if (bundle != null) {
						ISelObject object = AcCommonSingleSel.getData(data);
						customer.setLevel(object.getId());
						notifyData();
					}
					break;
				case RESULT_GENDER:
					if (bundle != null) {
						ISelObject object = AcCommonSingleSel.getData(data);
						customer.setGender(object.getId());
						notifyData();
					}
					break;
				// Crop result: GetImg.file_cut becomes both the adapter's avatar and the file
				// uploaded by Commit.
				case 33:

					if (data == null) return;

					adapter.setAvatar(GetImg.file_cut);

					// Shows the crop at once on the avatar view found by id, without waiting for a
					// list redraw.
					aq.id(R.id.right_image_cell_text).getImageView().setImageBitmap(BitmapFactory.decodeFile(GetImg.file_cut.getAbsolutePath()));
					this.file = GetImg.file_cut;

					break;
				// Gallery result: the chosen image path goes through the same crop step (code 33)
				// as a camera photo.
				case SELECT_IMG:
					path = data.getStringExtra("path");
					if (path != null) {// 当路径不为空时
						file = new File(path);
						Tools.cutImage(file, aq, 33, 0);
					}

					break;
				// The contacts result is passed on unchanged to this form's caller and the form
				// closes, so the caller handles the import.
				case RESULT_CONTRAT:// 通迅录数据返回

					setResult(RESULT_OK, data);

					onBackPressed();

					break;

				// Input dialog results carry the entered text under "data"; each one updates the
				// record and redraws the rows.
				case RESULT_NAME:
					customer.setCustomerName(bundle.getString("data"));
					notifyData();
					break;
				case RESULT_MOBILE:
					customer.setMobile(bundle.getString("data"));
					notifyData();
					break;
				case RESULT_PHONE:
					customer.setPhone(bundle.getString("data"));
					notifyData();
					break;
				default:
					break;

			}
		}
	}

	/**
	 * Reads the type tag that setTypedClicked stored on the row. Types with no case, such as
	 * CUSTOMER_NOCLICK, do nothing.
	 */
	@Override
	public void onClick(View v) {
		int type = CustomerFormGroupAdapter.getType(v);

		switch (type) {
			case CUSTOMER_HEAD_IMAGE:
				// The popup's button0 takes a new photo into folderName, and button1 picks one
				// from the gallery; both results end in cropping.
				new PWSelImg(this).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
							case R.id.button0:
								file = new File(folderName, Tools.getPhotoFileName());

								Tools.takePhoto(file, aq, 11);

								break;
							case R.id.button1:
								Tools.selectImage(aq, SELECT_IMG);
								break;

							default:
								break;
						}
					}
				}).show();
				break;
			case CUSTOMER_BOLD:
				// Passes the current blood type as the preselection, or -1 when it is null; the
				// chosen id and label are stored in onActivityResult.
				AcCommonSingleSel.open(this, "选择血型", Tools.getSelObjectList(new String[] { "O型", "A型", "B型", "AB型" }), customer.getBloodType() != null ? customer.getBloodType() : -1, RESULT_BOLD);
				UIUtils.anim2Left(this);
				break;
			case CUSTOMER_BIRTHDAY:
				// Seeds the date popup with 1970-01-01 when there is no birthday yet. The lunar
				// flag is true only when birthdayType is exactly 1; the 3 is passed through as is.
				final PWSelDate pw = new PWSelDate(this, birthday == null ? Strings.parseDate("1970-01-01") : birthday, 3, customer.getBirthdayType() != null && customer.getBirthdayType() == 1 ? true : false);
				pw.setOnEventListener(new OnEventListener<Object>() {

					@Override
					public void onEvent(View v, EventAction<Object> action) {
						// Updates both the field and the record, so the next popup opens at the
						// chosen date.
						AcCustomerForm.this.birthday = pw.getDate();
						AcCustomerForm.this.customer.setBirthday(birthday);

						// Stores 1 for lunar and 0 for solar; the birthday and age rows branch on
						// this value.
						if (pw.isLunar()) {
							customer.setBirthdayType(1);
						} else {
							customer.setBirthdayType(0);
						}
						notifyData();

					}
				}).show(v);
				break;
			case CUSTOMER_LEVEL:
				// The option order A, B, C matches the level names the adapter shows for levels 0,
				// 1 and 2.
				AcCommonSingleSel.open(this, "选择类型", Tools.getSelObjectList(new String[] { "A类", "B类", "C类" }), customer.getLevel() != null ? customer.getLevel() : -1, RESULT_LEVEL);
				UIUtils.anim2Left(this);
				break;
			case CUSTOMER_GENDER:
				// With no gender set, -1 is passed as the selection, yet the gender row shows 女
				// for any value other than 1.
				AcCommonSingleSel.open(this, "选择性别", Tools.getSelObjectList(new String[] { "女", "男" }), customer.getGender() != null ? customer.getGender() : -1, RESULT_GENDER);
				UIUtils.anim2Left(this);
				break;
			case CUSTOMER_MOBILE:
				// The last argument is a type code passed unchanged to UIUtils.openInputDialog;
				// mobile uses 2, phone 3 and name 0.
				goAcInput(RESULT_MOBILE, "手机", customer.getMobile(), 2);
				break;

			case CUSTOMER_PHONE:
				goAcInput(RESULT_PHONE, "电话", customer.getPhone(), 3);
				break;
			case CUSTOMER_NAME:
				goAcInput(RESULT_NAME, "名字", customer.getCustomerName(), 0);
				break;
			default:
				break;
		}

	}

	private void goAcInput(int RESULT, String title, String content, int type) {
		UIUtils.openInputDialog(this, RESULT, title, content, type);
	}

	/**
	 * Draws the form as a fixed layout in which each child position has a set meaning: group 0
	 * holds the avatar, and group 1 holds name, mobile, phone, birthday, age, constellation,
	 * gender, blood type, level and remark.
	 */
	public class CustomerFormGroupAdapter extends BasePersistGroupListAdapter<Customer> {

		/**
		 * Holds a newly picked avatar. When set, it takes precedence over the record's remote
		 * small avatar.
		 */
		private File file;

		/**
		 * Makes the activity the click target, so row clicks reach AcCustomerForm.onClick.
		 */
		private OnClickListener $this = AcCustomerForm.this;

		public CustomerFormGroupAdapter(Context context) {
			super(context);

		}

		public void setAvatar(File file) {
			this.file = file;
		}

		@Override
		public int getGroupCount() {
			return 2;
		}

		@Override
		public int getChildrenCount(int groupId) {
			if (groupId == 0) return 1;
			if (groupId == 1) return 10;
			return 0;
		}

		/**
		 * Must run after aq.recycle(convertView), because the aq calls act on the row currently
		 * bound.
		 */
		private void setChildTexts(String text, View convertView, int type) {

			// Hides the action indicator only for read-only rows.
			if (type == CUSTOMER_NOCLICK) {
				aq.id(R.id.item_action).gone();
			} else {
				aq.id(R.id.item_action).visible();
			}
			setTypedClicked(convertView, type, $this);

			aq.id(R.id.item_name).text(text);
		}

		/**
		 * Always inflates a new view and ignores the passed convertView, so watchers added below
		 * are never stacked on a reused row.
		 */
		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

			if (groupPosition == 0) {
				convertView = getView(R.layout.n_item_head_img_cell, null);
			} else if (groupPosition == 1) {

				if (childPosition == 9) {
					convertView = getView(R.layout.n_item_edit_note_cell, null);
				} else if (childPosition == 0 || childPosition == 1 || childPosition == 2) {
					convertView = getView(R.layout.item_common_edit, null);
				} else {
					convertView = getView(R.layout.item_common_sel, null);
				}
			} else {
				convertView = getView(R.layout.item_common_sel, null);
			}

			// Tags each row with its packed position, alongside the type tag that setTypedClicked
			// adds.
			convertView.setTag(R.id.tag_type, getPackedPosition(groupPosition, childPosition));
			// Binds the following aq.id lookups to this row instead of the whole activity.
			aq.recycle(convertView);

			switch (groupPosition) {
				case 0:

					if (childPosition == 0) {

						// 头像
						if (data != null) {

							aq.id(R.id.right_image_cell_text);

							// Picks the avatar in this order: the local crop, then the remote
							// small avatar, then the default drawable.
							if (file != null) {
								aq.id(R.id.right_image_cell_text).image(file, false, 80, new BitmapAjaxCallback() {
									{
										// Lets the loaded bitmap be rotated.
										rotate(true);
									}
								});
							} else if (!Strings.isNull(data.getSmallAvatar())) {
								aq.image(data.getSmallAvatar(), false, true, aq.getView().getWidth(), R.drawable.img_user_avatar);
							} else {
								aq.image(R.drawable.img_user_avatar);
							}

						}

						setTypedClicked(convertView, CUSTOMER_HEAD_IMAGE, $this);
					}

					break;

				case 1:

					if (childPosition == 0) {

						// 姓名
						aq.id(R.id.item_name).text(UIUtils.showRedStar("名称"));
						aq.id(R.id.item_content).getEditText().setInputType(
								InputType.TYPE_CLASS_TEXT);
						aq.id(R.id.item_content).getEditText().setHint(
								"请输入顾客名称");
						// Writes to customer on every change, so typed text is already in the
						// record when save is pressed.
						aq.id(R.id.item_content).getEditText()
								.addTextChangedListener(new TextWatcher() {

									@Override
									public void onTextChanged(CharSequence s,
											int start, int before, int count) {
										customer.setCustomerName(Strings.text(s
												.toString()));
									}

									@Override
									public void beforeTextChanged(
											CharSequence s, int start,
											int count, int after) {

									}

									@Override
									public void afterTextChanged(Editable s) {

									}
								});

						// Setting the text after attaching the watcher fires it, which writes the
						// same value back into customer.
						if (data != null)
							aq.id(R.id.item_content).text(
									Strings.text(data.getCustomerName()));

					} else if (childPosition == 1) {

						aq.id(R.id.item_content).getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
						// 手机
						aq.id(R.id.item_content).getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
						aq.id(R.id.item_name).text(UIUtils.showRedStar("手机"));
						aq.id(R.id.item_content).getEditText().setHint("请输入顾客手机");
						aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								customer.setMobile(Strings.text(s.toString()));
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						});
						if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getMobile()));
					} else if (childPosition == 2) {

						aq.id(R.id.item_content).getEditText().setInputType(InputType.TYPE_CLASS_PHONE);
						// 电话
						aq.id(R.id.item_name).text("电话");
						aq.id(R.id.item_content).getEditText().setHint("请输入顾客电话");
						aq.id(R.id.item_content).getEditText().addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								customer.setPhone(Strings.text(s.toString()));
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						});
						if (data != null) aq.id(R.id.item_content).text(Strings.text(data.getPhone()));
					} else if (childPosition == 3) {

						// 生日
						setChildTexts("生日", convertView, CUSTOMER_BIRTHDAY);
						if (data != null && data.getBirthday() != null) {
							MyCalendar cal = new MyCalendar(data.getBirthday());
							// A birthdayType of 1 shows the Chinese calendar date marked 农历; any
							// other value shows the solar date marked 阳历.
							if (data.getBirthdayType() == 1) {
								aq.id(R.id.item_content).text(cal.getChineseDateString() + "(农历)");
							} else {
								aq.id(R.id.item_content).text(Strings.textDate(cal.getTime()) + "(阳历)");
							}

						} else {
							aq.id(R.id.item_content).text("");
						}

					} else if (childPosition == 4) {

						// 年龄
						setChildTexts("年龄", convertView, CUSTOMER_NOCLICK);
						if (data != null && data.getBirthday() != null) {
							MyCalendar cal = new MyCalendar(data.getBirthday());

							MyCalendar now = new MyCalendar();

							if (data.getBirthday() != null) {
								int year;
								int cyear;
								// Age is only the difference in year numbers, using Chinese years
								// for lunar birthdays. A birth year ten years back gives 10 even
								// if this year's birthday has not come yet.
								if (data.getBirthdayType() == 1) {
									cyear = now.get(MyCalendar.CHINESE_YEAR);
									year = cyear - cal.get(MyCalendar.CHINESE_YEAR);
								} else {
									cyear = now.get(Calendar.YEAR);
									year = cyear - cal.get(Calendar.YEAR);
								}
								aq.id(R.id.item_content).text("" + year);
							} else {
								aq.id(R.id.item_content).text("");
							}

						}

					} else if (childPosition == 5) {

						setChildTexts("星座", convertView, CUSTOMER_NOCLICK);

						if (data != null && data.getBirthday() != null) {

							Calendar cal = Calendar.getInstance();
							cal.setTime(data.getBirthday());
							// Calendar.MONTH is zero-based and is passed to date2Constellation as
							// it is.
							String star = MyCalendar.date2Constellation(cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));

							aq.id(R.id.item_content).text(Strings.text(star));
						}

						// 星座
					} else if (childPosition == 6) {
					    
                        setChildTexts("性别", convertView, CUSTOMER_GENDER);
						if (data != null) {
							// Only gender 1 shows 男; null or any other value shows 女.
							if (data.getGender() != null && data.getGender() == 1) {
								aq.id(R.id.item_content).text(Strings.text("男"));
							} else {
								aq.id(R.id.item_content).text(Strings.text("女"));
							}
						}

					} else if (childPosition == 7) {

						// 血型
						setChildTexts("血型", convertView, CUSTOMER_BOLD);
						if (data != null && data.getBloodType() != null) {
							aq.id(R.id.item_content).text(Strings.text(data.getBloodTypeName()));
						}

					} else if (childPosition == 8) {

						setChildTexts("类型", convertView, CUSTOMER_LEVEL);
						// 级别
						if (data != null && data.getLevel() != null) {
							String levelName = "";
							// Levels 0, 1 and 2 map to A, B and C; any other value leaves the cell
							// blank.
							switch (data.getLevel()) {
								case 0:
									levelName = "A类";
									break;
								case 1:
									levelName = "B类";
									break;
								case 2:
									levelName = "C类";
									break;
								default:
									break;
							}

							aq.id(R.id.item_content).text(Strings.text(levelName));
						}

					} else if (childPosition == 9) {
						// 备注
						aq.id(R.id.edit_remark_left_cell_text).text("备注");
						if (data != null) aq.id(R.id.edit_remark_cell_text).text(Strings.text(data.getRemark()));

						aq.id(R.id.edit_remark_cell_text).getEditText().addTextChangedListener(new TextWatcher() {

							@Override
							public void onTextChanged(CharSequence s, int start, int before, int count) {
								// The remark is stored as typed, without the Strings.text step the
								// other fields use.
								customer.setRemark(s.toString());
							}

							@Override
							public void beforeTextChanged(CharSequence s, int start, int count, int after) {

							}

							@Override
							public void afterTextChanged(Editable s) {

							}
						});

					}
					break;

				default:

					break;
			}

			return convertView;
		}
	}

	/**
	 * Redraws every row from customer. Because rows are rebuilt each time, the edit fields are
	 * refilled from the record.
	 */
	private void notifyData() {
		adapter.setData(customer);
		adapter.notifyDataSetChanged();
	}
}
