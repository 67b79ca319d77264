/*
 * Lets the user fill in an appointment for an order passed in the intent: the employee, a duration
 * in 30-minute steps, a start time picked on a time view, and a remark. initViews reads the order
 * and shop from the extras, limits the time view to the shop's opening hours and, if the order
 * already has an employee, loads that employee's schedule for the day in the background before
 * rendering. Employee and duration are chosen on separate screens whose results come back through
 * onActivityResult, keyed by request code. Saving runs checkInput first, then inserts the order in
 * the background and returns RESULT_OK to the caller.
 */
package com.raltavan.raltavan.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.common.AcCommonSingleSel;
import com.raltavan.raltavan.activity.user.AcEmployeeSelector;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.component.MultiStateView;
import com.raltavan.raltavan.component.calendar.CalendarHelper;
import com.raltavan.raltavan.component.calendar.TimeView;
import com.raltavan.raltavan.dao.OrderDao;
import com.raltavan.raltavan.dao.UserScheduleDao;
import com.raltavan.raltavan.entity.ISelObject;
import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.UserSchedule;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

public class CreateOrderFormActivity extends BaseAc implements View.OnClickListener, TimeView.OnTimeClickListener {

    private Shop mShop;
    /**
     * Request code shared by both places that open the employee selector, so onActivityResult can
     * route the chosen employee back into the order.
     */
    private static final int EMPLOYEE_REQUEST_CODE = 1005;

    private Order order;
    private int shopId;

    private int employeeId;
    /**
     * Duration as a count of 30-minute steps; a choice from the duration list sets the order's
     * duration to this value times 30.
     */
    private int durationIndex;

    private boolean hasEmployee;
    private OrderDao orderDao = OrderDao.getInstance();
    /**
     * Set only in onTimeClick, so checkInput refuses to save until the user taps a time, even when
     * the incoming order already carries a start time.
     */
    private boolean isSetStartTime = false;

    private MultiStateView multiStateView;
    private TimeView mTimeView;


    /**
     * Shop closing time in minutes since midnight, the unit used by the duration check in
     * onActivityResult; it stays 0 when no shop was passed in.
     */
    private int shopCloseTime;

    /**
     * Labels for the duration picker, one per 30-minute step from 30 minutes up to 4 hours.
     */
    private String[] durations = new String[]{"30分钟", "1小时", "1小时30分钟", "2小时", "2小时30分钟", "3小时", "3小时30分钟", "4小时"};
    private static final int ORDER_DURATION_CODE = 1006;


    @Override
    protected void initViews(Bundle savedInstanceState) {

        setContentView(R.layout.order_fr_form);
        setRightText("保存");
        setTitle("添加预约");

        // All setup below depends on the extras; without them nothing is rendered and order stays
        // null.
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            // 保存传入的Order
            order = (Order) bundle.getSerializable("order");

            // durationIndex 转换duration，按照30分钟取整，向上舍入
            setDurationIndex();

            mShop = (Shop) bundle.getSerializable("mShop");
            shopId = order.getShopId();

            mTimeView = (TimeView) aq.id(R.id.schedule_edit_choose_time).getTextView();
            multiStateView = (MultiStateView) aq.id(R.id.schedule_edit_multisateview).getView();

            if (mTimeView != null) {
                mTimeView.setOnTimeClickListener(this);

                // 设置门店营业时间
                if (mShop != null) {
                    Calendar calendar = Calendar.getInstance();

                    calendar.setTime(mShop.getBusinessStartTime());
                    // Opening and closing times are reduced to minutes since midnight so they
                    // compare directly with start-plus-duration sums.
                    int ShopOpenTime = CalendarHelper.getTimeInOneDay(calendar);

                    calendar.setTime(mShop.getBusinessEndTime());
                    shopCloseTime = CalendarHelper.getTimeInOneDay(calendar);

                    mTimeView.setShopTime(ShopOpenTime, shopCloseTime);
                }
            }

            // 如果项目选择了员工，请求该员工当天的日程
            if (order != null && order.getUserId() != null) {
                // Falls back to today's date when the order has no start time yet.
                Calendar day = Calendar.getInstance();
                if (order.getStartTime() != null) {
                    day.setTime(order.getStartTime());
                }
                requestUserSchedules(order.getUserId(), day);
            }

            if (order.getUserId() == null) {
                hasEmployee = false;
            } else {
                employeeId = order.getUserId();
                hasEmployee = true;
            }

            renderFormView();
        }
    }


    /**
     * Copies duration, employee and product names from the order into the form and wires the two
     * clickable rows; it is called again whenever the order changes so the labels stay in sync.
     */
    private void renderFormView() {
        aq.id(R.id.order_fr_form_long_time_text_view).text(CalendarHelper.getFriendlyDurationText(order.getDuration()));
        aq.id(R.id.order_fr_form_tv_employee_name).text(Strings.text(order.getUserName()));
        aq.id(R.id.order_fr_form_tv_product_name).text(Strings.text(order.getProductName()));


        aq.id(R.id.order_fr_form_ll_employee).clicked(this);
        aq.id(R.id.order_fr_form_rel_time).clicked(this);
    }

    @Override
    public void onTimeClick(Calendar selectedTime) {
        if (selectedTime != null && order != null) {
            order.setStartTime(selectedTime.getTime());
            renderFormView();
            isSetStartTime = true;
            // Moves the time view's highlighted slot to the order's new start time and duration.
            mTimeView.setCurrentSelect(order);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, android.content.Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK)
            switch (requestCode) {
                case EMPLOYEE_REQUEST_CODE:
                    employeeId = data.getExtras().getInt("employeeId");
                    String employeeName = data.getExtras().getString("employeeName");
                    order.setUserId(employeeId);
                    order.setUserName(employeeName);
                    aq.id(R.id.order_fr_form_tv_employee_name).text(Strings.text(employeeName));
                    hasEmployee = true;
                    break;
                case ORDER_DURATION_CODE:
                    ISelObject obj = AcCommonSingleSel.getData(data);
                    durationIndex = obj.getId();
                    // The new end, in minutes since midnight, must fall strictly before closing
                    // time: with closing 1260 (21:00), a 19:30 start (1170) and id 3, the sum is
                    // 1260, which is not less, so the choice is rejected.
                    if (shopCloseTime > order.getStartTime().getHours() * 60 + order.getStartTime().getMinutes()
                            + durationIndex * 30) {
                        order.setDuration(durationIndex * 30);
                        mTimeView.setCurrentSelect(order);
                        aq.id(R.id.order_fr_form_long_time_text_view).text(obj.getLabel());
                    } else {
                        // Recomputes the index from the order's unchanged duration, so the picker
                        // reopens on the value still in effect.
                        setDurationIndex();
                        UIUtils.showToast(this, "时长不可选，请调整开始时间");
                    }

                    break;
                default:
                    break;
            }
    }

    /**
     * durationIndex 转换duration，按照30分钟取整，向上舍入
     */
    private void setDurationIndex() {
        // Rounds up to whole 30-minute steps: 75 minutes gives 75 / 30 = 2 with remainder 15, so
        // the index is 3; 60 minutes gives exactly 2.
        durationIndex = order.getDuration() % 30 == 0 ? order.getDuration() / 30 : order.getDuration() / 30 + 1;
    }

    /**
     * Checks run in a fixed order (employee, then duration, then start time); for the first one
     * missing it prompts the user, opens the matching screen where there is one, and returns
     * false.
     */
    private boolean checkInput() {
        // 如果没有员工，提示增加员工
        if (!hasEmployee) {
            UIUtils.delayAlert(this, "请选择美容师");
            Bundle bundle = new Bundle();
            bundle.putInt("shopId", shopId);
            bundle.putInt("employeeId", this.employeeId);
            GoPageUtil.goPage(this, AcEmployeeSelector.class, bundle, EMPLOYEE_REQUEST_CODE);
            UIUtils.anim2Left(this);
            return false;
        } else if (order.getDuration() == 0) {
            UIUtils.delayAlert(this, "请选择填写时长");
            AcCommonSingleSel.open(this, "选择项目时长", Tools.getSelObjectList(durations, 1), durationIndex,
                    ORDER_DURATION_CODE);
            UIUtils.anim2Left(this);
            return false;
        } else if (!isSetStartTime) {
            UIUtils.showToast(this, "请选择项目开始时间");
            return false;
        }
        return true;
    }

    @Override
    public void onRightClick() {

        if (this.checkInput()) {
            String remark = Strings.text(aq.id(R.id.order_fr_form_et_note).getText().toString());
            order.setRemark(remark);
            // The insert runs in action() and its result reaches callback(); what equal to 0 marks
            // success, and any other value leaves the form open without a message.
            this.aq.action(new Action<String>() {
                @Override
                public String action() {

                    return orderDao.insert(order);
                }

                @Override
                public void callback(int what, String url, String object, AjaxStatus status) {
                    if (what == 0) {
                        doSuccess("添加预约成功");
                    }
                }
            });
        }
    }

    private void doSuccess(String showToast) {
        // The result is set before finishing so the calling screen receives RESULT_OK.
        this.setResult(RESULT_OK);
        UIUtils.showToast(this, showToast);
        this.onBackPressed();
        this.finish();
    }

    /**
     * Shows the loading state, fetches the employee's schedules for one day in the background,
     * then fills the time view and switches to content, or to the error state on failure.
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
                if (what == 0 && object != null) {

                    // 如果是编辑状态，需要过滤掉当前更改的Order
                    if (order != null && order.getId() != null) {
                        // When editing an existing order, its own schedule entry is dropped so the
                        // order does not conflict with itself; only the first matching entry is
                        // removed.
                        for (Iterator<UserSchedule> iterator = object.iterator(); iterator.hasNext(); ) {
                            UserSchedule userSchedule = iterator.next();
                            if (userSchedule.getOrderId() == order.getId().intValue()) {
                                iterator.remove();
                                break;
                            }
                        }
                    }

                    if (multiStateView != null && mTimeView != null) {

                        mTimeView.setData(day, object);


                        // 如果与其他日程冲突
                        if (isConflictWithOtherSchedule(object)) {
                            // On a clash with another schedule, the duration reverts to the
                            // order's original duration before the form is redrawn.
                            if (order.getDuration() != order.getOriDuration()) {
                                order.setDuration(order.getOriDuration());
                            }
                        }

                        renderFormView();
                        mTimeView.setCurrentSelect(order);

                        multiStateView.setViewState(MultiStateView.ViewState.CONTENT);
                    }
                } else if (multiStateView != null) {
                    multiStateView.setViewState(MultiStateView.ViewState.ERROR);
                }
            }
        });
    }

    /**
     * Returns true when the order's start-to-end span overlaps any schedule on the same day; an
     * empty or null list never conflicts.
     */
    private boolean isConflictWithOtherSchedule(List<UserSchedule> userSchedules) {
        if (userSchedules == null || userSchedules.isEmpty())
            return false;

        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(order.getStartTime());

        int intDate = CalendarHelper.getIntDate(calendar);
        int startMinute = CalendarHelper.getTimeInOneDay(calendar);
        // The check works in minutes since midnight. A 9:30 start lasting 90 minutes
        // gives startMinute 570 and endMinute 660.
        int endMinute = startMinute + order.getDuration();

        for (UserSchedule userSchedule : userSchedules) {
            int scheduleIntDate = CalendarHelper.getIntDate(userSchedule.getStartTime());
            // Entries on other dates are skipped, since the comparison below uses only time of
            // day.
            if (scheduleIntDate != intDate)
                continue;

            // 比较具体的时间点
            if (userSchedule.getStartTime() != null && userSchedule.getEndTime() != null) {
                int minuteStart = CalendarHelper.getTimeInOneDay(userSchedule.getStartTime());
                int minuteEnd = CalendarHelper.getTimeInOneDay(userSchedule.getEndTime());

                // 多个事件可以相连，但是不能相交。
                if (minuteStart < endMinute && minuteEnd > startMinute) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onClick(View v) {


        switch (v.getId()) {
            // Opens the employee selector with the shop and current employee so the selector can
            // show the shop's staff and the present choice.
            case R.id.order_fr_form_ll_employee:

                Bundle bundle = new Bundle();
                bundle.putInt("shopId", shopId);
                bundle.putInt("employeeId", this.employeeId);
                GoPageUtil.goPage(this, AcEmployeeSelector.class, bundle, EMPLOYEE_REQUEST_CODE);
                UIUtils.anim2Left(this);
                break;
            // Opens the duration picker preselected at the current index; the choice returns under
            // ORDER_DURATION_CODE.
            case R.id.order_fr_form_rel_time:
                AcCommonSingleSel.open(this, "选择项目时长", Tools.getSelObjectList(durations, 1), durationIndex,
                        ORDER_DURATION_CODE);
                UIUtils.anim2Left(this);
                break;
            default:
                break;
        }
    }

}
