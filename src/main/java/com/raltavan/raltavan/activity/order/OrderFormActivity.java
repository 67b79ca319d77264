/*
 * Screen for creating, editing and deleting one appointment (Order), started blank, prefilled from
 * a card, or loaded for editing from the launching intent's extras. initViews fills the form and
 * decides who may pick the employee. It then loads that employee's day schedule into the TimeView,
 * where the user picks a start time; the shop's opening hours arrive separately and bound the
 * picker and the duration choice. Each selector screen returns through onActivityResult, keyed by
 * the request codes below, and writes straight into the shared order field. Saving validates in a
 * fixed order, then inserts or updates in the background and closes with RESULT_OK.
 */
package com.raltavan.raltavan.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.common.AcCommonSingleSel;
import com.raltavan.raltavan.activity.customer.AcSelCustomer;
import com.raltavan.raltavan.activity.product.ProductOrderSelectorActivity;
import com.raltavan.raltavan.activity.user.AcEmployeeSelector;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.component.MultiStateView;
import com.raltavan.raltavan.component.calendar.CalendarHelper;
import com.raltavan.raltavan.component.calendar.TimeView;
import com.raltavan.raltavan.dao.OrderDao;
import com.raltavan.raltavan.dao.ShopDao;
import com.raltavan.raltavan.dao.UserScheduleDao;
import com.raltavan.raltavan.entity.ISelObject;
import com.raltavan.raltavan.model.Card;
import com.raltavan.raltavan.model.Customer;
import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.model.Product;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.UserSchedule;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * 新增预约  和修改预约
 * <p/>
 * 员工登录默认选择自己的美容费，对自己排班方便
 */
public class OrderFormActivity extends BaseAc implements View.OnClickListener, TimeView.OnTimeClickListener {

	// 请求码
	private final static int REQUEST_CODE_CUSTOMER = 1001;
	private final static int REQUEST_CODE_CATEGORY = 1002;
	private final static int REQUEST_CODE_EMPLOYEE = 1003;
	private final static int REQUEST_CODE_PRODUCT = 1004;
	private final static int REQUEST_CODE_ORDER = 1005;

	/**
	 * Duration labels in 30-minute steps from 30 minutes to 4 hours; the chosen item's id times 30
	 * becomes the order duration, and durationIndex maps minutes back to an item.
	 */
	private final static String[] DURATIONS = {"30分钟", "1小时", "1小时30分钟", "2小时", "2小时30分钟", "3小时",
			"3小时30分钟", "4小时"};

	/**
	 * Read from the extras in initData; when true the extras must also carry the order under
	 * "item".
	 */
	private boolean ifEditMode;
	/**
	 * Passed only to the employee selector; the shop loaded in initData comes from the logged-in
	 * user's shop id instead.
	 */
	private int shopId;

	/**
	 * The single order being built or edited; every selector result, the time picker and the save
	 * and delete actions read and change this same instance.
	 */
	private Order order;
	private OrderDao orderDao = OrderDao.getInstance();
	/**
	 * Stays -1 until a duration is known, and is handed to the single-choice dialog as the
	 * preselected item.
	 */
	private int durationIndex = -1;
	private Shop mShop;

	private TimeView mTimeView;
	private MultiStateView multiStateView;

	/**
	 * Shop closing time in minutes of the day; it stays 0 until the shop loads, so before that
	 * every duration check against a start time fails.
	 */
	private int shopCloseTime;

	/**
	 * Set to CARD_ORDER_TYPE when the order arrives prefilled from a card; then the customer row
	 * and product arrow are hidden and the product row gets no click listener.
	 */
	private int cardType = 0;

	public static final int CARD_ORDER_TYPE = 101;

	@Override
	protected void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.n_ac_order_form);
		// 加入红点
		aq.id(R.id.order_form_tv_customer_left).text(UIUtils.showRedStar("顾客"));
		aq.id(R.id.order_form_tv_employee_left).text(UIUtils.showRedStar("美容师"));
		aq.id(R.id.order_form_tv_product_left).text(UIUtils.showRedStar("项目"));
		aq.id(R.id.order_form_tv_time_left).text(UIUtils.showRedStar("时长"));
		mTimeView = (TimeView) aq.id(R.id.schedule_edit_choose_time).getTextView();
		multiStateView = (MultiStateView) aq.id(R.id.schedule_edit_multisateview).getView();

		// Extras are read before the mode branch because initData sets ifEditMode, which the
		// branch depends on.
		Bundle args = getIntent().getExtras();
		// 接收传递过来的数据
		if (args != null) {
			initData(args);
		}

		setRightText("保存");
		if (ifEditMode) {
			setTitle("修改预约");
			order = (Order) args.getSerializable("item"); // 修改预约必须传递
			// Must follow the order assignment, since it derives durationIndex and fills the form
			// from this order.
			setDataHasOrder();
			// 判断美容师身份  不能修改员工
			if (Local.getUser().getUserType() == 1) {
				if(Local.getChageRole()!=3){
					aq.id( R.id.order_form_ll_employee).visibility(View.VISIBLE);
					aq.id( R.id.order_form_tv_employee_name).text(Strings.text(order.getUserName()));
				}else {
					aq.id( R.id.order_form_ll_employee).visibility(View.GONE);
					order.setUserId(Local.getUser().getId());
				}
			} else {
				aq.id( R.id.order_form_ll_employee).visibility(View.VISIBLE);
				aq.id( R.id.order_form_tv_employee_name).text(order.getUserName());
			}

		} else {
			setTitle("添加预约");
			// New orders start by showing content; initSchedules switches to LOADING only if an
			// employee is already known.
			multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
			cardType = args.getInt("cardType", 0);
			if (cardType == CARD_ORDER_TYPE) {
				order = (Order) args.getSerializable("item");
				aq.id(R.id.order_form_customer_linear_layout).gone();
				aq.id(R.id.order_form_product_image_view).gone();
				setDataHasOrder();
				aq.id( R.id.order_form_ll_employee).visibility(View.VISIBLE);
				aq.id( R.id.order_form_tv_employee_name).text(Strings.text(order.getUserName()));
			} else {
				order = new Order();
				// 美容师只能添加自己的预约
				if (Local.getChageRole() == 3) {
					order.setUserId(Local.getUser().getId());
					order.setStartTime(new Date());
				} else {
					aq.id(R.id.schedule_edit_choose_time).gone();
				}
			}

			// 非美容师身份才显示选择美容师菜单，否则默认为自己
			if (Local.getUser().getUserType() == 1) {
				if(Local.getChageRole() != 3){
					aq.id( R.id.order_form_ll_employee).visibility(View.VISIBLE);
				} else {
					order.setUserId(Local.getUser().getId());
				}
			} else{
				order.setUserId(Local.getUser().getId());
			}

			// A new order has nothing to delete, so the delete button is shown only in edit mode.
			aq.id(R.id.order_form_tv_delete).gone();
		}

		// Runs after the order and its employee are settled, because it needs order.getUserId().
		initSchedules();

		addListener();

	}

	private void initData(Bundle args) {
		ifEditMode = args.getBoolean("ifEditMode", false);
		shopId = args.getInt("shopId");

		// Loads the shop in the background; the callback converts its business start and end times
		// to minutes of the day, e.g. 09:00 to 540 and 21:00 to 1260, and bounds the TimeView with
		// them.
		aq.action(new Action<Shop>() {
			@Override
			public Shop action() {
				return ShopDao.getInstance().get(Local.getUser().getShopId());
			}

			@Override
			public void callback(int what, String url, Shop object, AjaxStatus status) {
				if (what == 0) {
					mShop = object;
					if (mTimeView != null && mShop != null) {
						Calendar calendar = Calendar.getInstance();
						calendar.setTime(mShop.getBusinessStartTime());
						int ShopOpenTime = CalendarHelper.getTimeInOneDay(calendar);
						calendar.setTime(mShop.getBusinessEndTime());
						shopCloseTime = CalendarHelper.getTimeInOneDay(calendar);
						mTimeView.setShopTime(ShopOpenTime, shopCloseTime);
					}
				}
			}
		});
	}

	/**
	 * Used when the order already holds data (edit or card flow): syncs durationIndex, the text
	 * fields and the TimeView highlight.
	 */
	private void setDataHasOrder() {
		setDurationIndex();
		setFormView();
		mTimeView.setCurrentSelect(order);
	}

	/**
	 * Without an employee there is no schedule to show, so the picker is hidden; otherwise it
	 * loads the day of the order's start time, or today when none is set.
	 */
	private void initSchedules() {
		if (order == null || order.getUserId() == null) {
			aq.id(R.id.schedule_edit_choose_time).gone();
		} else {
			Calendar day = Calendar.getInstance();
			if (order.getStartTime() != null) {
				day.setTime(order.getStartTime());
			}
			requestUserSchedules(order.getUserId(), day);
		}
	}

	private void setFormView() {
		aq.id(R.id.order_form_tv_product_name).text(order.getProductName());
		aq.id(R.id.order_form_et_note).text(order.getRemark());
		aq.id(R.id.order_form_tv_customer_name).text(order.getCustomerName());
		aq.id(R.id.order_form_tv_time).text(CalendarHelper.getFriendlyDurationText(order.getDuration()));
	}

	private void addListener() {
		aq.id(R.id.order_form_ll_employee).clicked(this);
		if (cardType != CARD_ORDER_TYPE) {
			aq.id(R.id.order_form_rel_product).clicked(this);
		}
		aq.id(R.id.order_form_rel_time).clicked(this);
		aq.id(R.id.order_form_rel_customer).clicked(this);
		aq.id(R.id.order_form_tv_delete).clicked(this);
		mTimeView.setOnTimeClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed selector leaves the order untouched.
		if (resultCode != RESULT_OK) {
			return;
		}

		switch (requestCode) {
			case REQUEST_CODE_CUSTOMER:
				// The customer id and name are both stored on the order, so the name can be shown
				// again later without another lookup.
				Customer customer = (Customer) data.getExtras().getSerializable("item");
				if (customer != null) {
					order.setCustomerId(customer.getId());
					order.setCustomerName(customer.getCustomerName());
					// 选择顾客后，需要设置顾客名字
					aq.id(R.id.order_form_tv_customer_name).text(customer.getCustomerName());
				}
				break;
			case REQUEST_CODE_CATEGORY:
				ISelObject category = AcCommonSingleSel.getData(data);
				order.setCategoryId(category.getId());
				order.setCategoryName(category.getLabel());
				aq.id(R.id.order_form_tv_product_name).text(category.getLabel());
				break;
			// Changing the employee clears the start time, because the old slot was chosen on
			// another schedule, and then reloads the new employee's day.
			case REQUEST_CODE_EMPLOYEE:
				String employeeName = data.getExtras().getString("employeeName");
				order.setUserId(data.getExtras().getInt("employeeId"));
				order.setStartTime(null);
				aq.id(R.id.schedule_edit_choose_time).visible();
				aq.id( R.id.order_form_tv_employee_name).text(Strings.text(employeeName));
				initSchedules();
				break;
			case REQUEST_CODE_PRODUCT:
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					// Type 102 means a plain product and clears any card id; anything else is a
					// card, which also supplies the product and category. If several items come
					// back, the last one wins.
					if (bundle.getInt("type") == 102) {
						List<Product> products = ProductOrderSelectorActivity.onResult(data);
						for (Product p : products) {
							order.setProductId(p.getId());
							order.setCardId(null);
							order.setCategoryId(p.getCategoryId());
							aq.id(R.id.order_form_tv_product_name).text(Strings.text(p.getName()));
						}
					} else {
						List<Card> cards = ProductOrderSelectorActivity.onCardResult(data);
						for (Card card : cards) {
							order.setProductId(card.getProductId());
							order.setCategoryId(card.getCategoryId());
							order.setCardId(card.getId());
							aq.id(R.id.order_form_tv_product_name).text(Strings.text(card.getProductName()));
						}
					}
				}
				break;
			case REQUEST_CODE_ORDER:
				// The selected item's id is taken as the new durationIndex, so id 3 means 90
				// minutes.
				ISelObject time = AcCommonSingleSel.getData(data);
				durationIndex = time.getId();
				if (order.getStartTime() != null) {
					// The chosen duration must end strictly before closing: e.g. a 19:30 start is
					// 1170, plus id 3 gives 90 for 1260, which is not below a 1260 close, so it is
					// rejected and durationIndex is restored from the order's current duration.
					if (shopCloseTime > (order.getStartTime().getHours() * 60 + order.getStartTime().getMinutes() + durationIndex * 30)) {
						order.setDuration(durationIndex * 30);
						mTimeView.setCurrentSelect(order);
						aq.id(R.id.order_form_tv_time).text(time.getLabel());
					} else {
						setDurationIndex();
						UIUtils.showToast(this, "时长不可选，请调整开始时间");
					}
				} else {
					order.setDuration(durationIndex * 30);
					mTimeView.setCurrentSelect(order);
					aq.id(R.id.order_form_tv_time).text(time.getLabel());
				}
				break;
		}
	}

	/**
	 * Checks customer, product, employee and then start time, stopping at the first gap and,
	 * except for the start time, opening the matching selector. Duration is not checked here.
	 */
	private boolean checkInput() {
		boolean checkResult = false;

		if (order.getCustomerId() == null || order.getCustomerId() <= 0) {
			checkResult = false;
			UIUtils.delayAlert(this, "请选择顾客");
			showCustomerSelectorView();
		} else if (order.getProductId() == null || order.getProductId() <= 0) {
			checkResult = false;
			UIUtils.delayAlert(this, "请选择项目");
			ProductOrderSelectorActivity.open(this, REQUEST_CODE_PRODUCT, order);
			UIUtils.anim2Left(this);
		} else if (order.getUserId() == null || order.getUserId() <= 0) {
			checkResult = false;
			UIUtils.delayAlert(this, "请选择美容师");
			// 跳转选择美容师
			Bundle args = new Bundle();
			args.putInt("shopId", shopId);
			// Preselects the current employee, or passes 0 when none is set.
			args.putInt("employeeId", order.getUserId() == null ? 0 : order.getUserId());
			GoPageUtil.goPage(this, AcEmployeeSelector.class, args, REQUEST_CODE_EMPLOYEE);
			UIUtils.anim2Left(this);
		} else if (order.getStartTime() == null) {
			checkResult = false;
			UIUtils.showToast(this, "请选择项目开始时间");
		} else {
			checkResult = true;
		}

		return checkResult;
	}

	@Override
	public void onRightClick() {
		if (checkInput()) {
			// The note is copied from the text field only at save time; the other fields were
			// written into the order as they were chosen.
			order.setRemark(aq.id(R.id.order_form_et_note).getText().toString());
			aq.action(new Action<String>() {

				@Override
				public String action() {
					// Runs off the UI thread; the callback acts only when what is 0 and does
					// nothing otherwise.
					return ifEditMode ? orderDao.update(order) : orderDao.insert(order);
				}

				@Override
				public void callback(int what, String url, String object, AjaxStatus status) {
					if (what == 0) {
						if (ifEditMode) {
							doSuccess("修改预约成功");
						} else {
							doSuccess("添加预约成功");
						}
					}
				}
			});
		}
	}

	/**
	 * Sets RESULT_OK so the caller can refresh, shows the message and leaves the screen.
	 */
	private void doSuccess(String showToast) {
		setResult(RESULT_OK);
		UIUtils.showToast(this, showToast);
		onBackPressed();
	}

	protected void showCustomerSelectorView(){
		// Preselection hint for the customer picker, carrying the order's company id as the
		// customer id; selType is 2 for role 2 and 1 otherwise.
		Customer customer = new Customer();
		customer.setId(order.getCompanyId());
		Bundle args = new Bundle();

		if (Local.getChageRole() == 2) {
			args.putInt("selType", 2);
		} else {
			args.putInt("selType", 1);
		}
		args.putSerializable("selCustomer", customer);
		GoPageUtil.goPage(this, AcSelCustomer.class, args, REQUEST_CODE_CUSTOMER);
		UIUtils.anim2Left(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.order_form_rel_customer:
				showCustomerSelectorView();
				break;
			case R.id.order_form_rel_product:
				// Product and employee choices both need a customer first; without one, the
				// customer picker opens instead.
				if (order.getCustomerId() == null) {
					UIUtils.delayAlert(this, "请选择顾客");
					showCustomerSelectorView();
				} else {
					ProductOrderSelectorActivity.open(this, REQUEST_CODE_PRODUCT, order);
					UIUtils.anim2Left(this);
				}
				break;
			case R.id.order_form_rel_time:
				AcCommonSingleSel.open(this, "选择项目时长", Tools.getSelObjectList(DURATIONS, 1), durationIndex, REQUEST_CODE_ORDER);
				UIUtils.anim2Left(this);
				break;
			case R.id.order_form_ll_employee:
				if (order.getCustomerId() == null) {
					UIUtils.delayAlert(this, "请选择顾客");
					showCustomerSelectorView();
				} else {
					Bundle args = new Bundle();
					args.putInt("shopId", shopId);
					args.putInt("employeeId", order.getUserId() == null ? 0 : order.getUserId());
					GoPageUtil.goPage(this, AcEmployeeSelector.class, args, REQUEST_CODE_EMPLOYEE);
					UIUtils.anim2Left(this);
				}
				break;
			case R.id.order_form_tv_delete:
				// Deletes in the background and closes with RESULT_OK on success; reachable only
				// in edit mode, because add mode hides the button.
				aq.action(new Action<String>() {

					@Override
					public String action() {
						return orderDao.delete(order);
					}

					@Override
					public void callback(int what, String url, String object, AjaxStatus status) {
						if (what == 0)
							doSuccess("删除预约成功");
					}
				});
				break;
		}
	}

	/**
	 * Loads one employee's schedules for the given day, showing LOADING meanwhile and ERROR on
	 * failure or a null result.
	 */
	private void requestUserSchedules(final int userId, final Calendar day) {

		final String dayStr = CalendarHelper.getNormalDateStr(day);

		multiStateView.setViewState(MultiStateView.ViewState.LOADING);

		aq.action(new Action<List<UserSchedule>>() {
			@Override
			public List<UserSchedule> action() {
				return UserScheduleDao.getInstance().findUserSchedulesForUser(userId, dayStr);
			}

			@Override
			public void callback(int what, String url, List<UserSchedule> object, AjaxStatus status) {
				if (what != 0 || object == null) {
					if (multiStateView != null) {
						multiStateView.setViewState(MultiStateView.ViewState.ERROR);
					}
					return;
				}

				// When editing, the order's own schedule entry is removed first so the order
				// cannot clash with itself; only the first match is dropped.
				if (order != null && order.getId() != null) {
					for (Iterator<UserSchedule> res = object.iterator(); res
							.hasNext(); ) {
						UserSchedule pre = res.next();
						if (pre.getOrderId() == order.getId().intValue()) {
							res.remove();
							break;
						}
					}
				}

				if (multiStateView == null || mTimeView == null) {
					return;
				} else {
					mTimeView.setData(day, object);

					// On a conflict the order's original duration is restored, so a lengthened
					// duration that collides falls back to the stored length.
					if (isConflictWithOtherSchedule(object)) {
						// 目前的判断逻辑是，如果选中的时间与其他项目冲突，则自动修改order对象的选中duration为真实时长，作为用户的选择
						if (order.getDuration() != order.getOriDuration()) {
							order.setDuration(order.getOriDuration());
						}
					}

					mTimeView.setCurrentSelect(order);
					multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
				}
			}
		});
	}

	/**
	 * Compares the order's slot, in minutes of the day, with each schedule on the same calendar
	 * date; returns false for a null or empty list or when no start time is set.
	 */
	private boolean isConflictWithOtherSchedule(List<UserSchedule> otherUserSchedules) {
		if (otherUserSchedules == null || otherUserSchedules.isEmpty() || order == null || order.getStartTime() == null) {
			return false;
		}

		Calendar selectedDateCalendar = Calendar.getInstance();
		selectedDateCalendar.setTime(order.getStartTime());

		int selectDate = CalendarHelper.getIntDate(selectedDateCalendar);
		int startMinute = CalendarHelper.getTimeInOneDay(selectedDateCalendar);
		int endMinute = startMinute + order.getDuration();

		for (UserSchedule userSchedule : otherUserSchedules) {
			int haveDate = CalendarHelper.getIntDate(userSchedule.getStartTime());
			if (haveDate == selectDate) {
				if (userSchedule.getStartTime() != null && userSchedule.getEndTime() != null) {
					// E.g. an order from 10:00 to 11:00 is 600 to 660 and a schedule from 11:00 to
					// 12:00 is 660 to 720; 660 < 660 fails, so they do not conflict.
					int hasStartMinute = CalendarHelper.getTimeInOneDay(userSchedule.getStartTime());
					int hasEndMinute = CalendarHelper.getTimeInOneDay(userSchedule.getEndTime());
					// Two ranges overlap when each starts before the other ends, so ranges that
					// only touch do not conflict. Comparison is in minutes of the day.
					if (hasStartMinute < endMinute && hasEndMinute > startMinute) {
						return true;
					}
				}
			}
		}

		return false;
	}

	/**
	 * Rounds the duration up to whole 30-minute steps: 60 gives 2, 75 gives 3 and 0 gives 0.
	 */
	private void setDurationIndex() {
		// 如果服务时长不能被30整除，则在单选对话框中自动选择大于该服务时长的一项
		durationIndex = order.getDuration() % 30 == 0 ? order.getDuration() / 30 : order.getDuration() / 30 + 1;
	}

	@Override
	public void onTimeClick(Calendar selectedTime) {
		if (selectedTime != null && order != null) {
			order.setStartTime(selectedTime.getTime());
			mTimeView.setCurrentSelect(order);
		}
	}
}
