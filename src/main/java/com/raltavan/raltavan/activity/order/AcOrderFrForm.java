/*
 * Collects the employee, time and note for an Order passed in as the "order" extra, and inserts it
 * through OrderDao when the right-hand save button is pressed. The shop id and any existing user
 * id are read from that order. When the order has no user id, saving first opens
 * AcEmployeeSelector, and its RESULT_OK reply sets employeeId and hasEmployee. The time starts as
 * the current moment and can be changed through a PWSelDateTime popup. A successful insert returns
 * RESULT_OK to the caller and closes the form.
 */
package com.raltavan.raltavan.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.activity.user.AcEmployeeSelector;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.OrderDao;
import com.raltavan.raltavan.model.Order;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.ui.pop.PWSelDateTime;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.Date;

public class AcOrderFrForm extends BaseAc implements View.OnClickListener {
    /**
     * Shared by the employee row click and the save-time check, so both selector replies land in
     * the same onActivityResult case.
     */
    private static final int EMPLOYEE_REQUEST_CODE = 1003;

    private OrderDao orderDao = OrderDao.getInstance();
    /**
     * Null until initViews sets it to the current moment; afterwards only the date-time popup
     * changes it.
     */
    private Date time;

    private Order order = null;

    private int employeeId;
    private int shopId;


    /**
     * Gate for saving: false when the incoming order has no user id, and set true once a selector
     * reply with RESULT_OK arrives.
     */
    private boolean hasEmployee;

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.order_fr_form);
        this.setRightText("保存");
        this.setTitle("添加预约");
        Bundle extras=getIntent().getExtras();
        // All setup, including both click handlers, runs only when the intent carries extras.
        if (extras!=null) {
            order = (Order) extras.getSerializable("order");
            shopId = order.getShopId();
            if(order.getUserId() == null){
                hasEmployee = false;
            }else{
                employeeId = order.getUserId();
                hasEmployee = true;
            }
            // When time has not been set yet, the form starts at the current moment; the order's
            // own time is not read here.
            if (time == null) {
                time = new Date();
            }
            aq.id(R.id.order_fr_form_long_time_text_view).text(Strings.textDateTimeWeek(time));  //时间
            aq.id(R.id.order_fr_form_tv_employee_name).text(Strings.text(order.getUserName()));  //店员
            aq.id(R.id.order_fr_form_tv_product_name).text(Strings.text(order.getProductName()));//产品
            aq.id(R.id.order_fr_form_ll_employee).clicked(this);
            aq.id(R.id.order_fr_form_rel_time).clicked(this);
        }
    }

    /**
     * Returns false and sends the user to AcEmployeeSelector, preselecting employeeId (0 when none
     * was set), when no employee is chosen; otherwise returns true with no side effects.
     */
    private boolean checkInput() {
        boolean ifCorrect = true;
        if (!hasEmployee){
            UIUtils.delayAlert(this, "请选择美容师");
            Bundle extras = new Bundle();
            extras.putInt("shopId", shopId);
            extras.putInt("employeeId", employeeId);
            GoPageUtil.goPage(this, AcEmployeeSelector.class, extras, EMPLOYEE_REQUEST_CODE);
            UIUtils.anim2Left(this);
            ifCorrect = false;
        }
        return ifCorrect;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case EMPLOYEE_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    // Reads both values from the reply's extras, so a RESULT_OK reply is expected
                    // to carry employeeId and employeeName.
                    employeeId = data.getExtras().getInt("employeeId");
                    String employeeName = data.getExtras().getString("employeeName");
                    aq.id(R.id.order_fr_form_tv_employee_name).text(Strings.text(employeeName));
                    hasEmployee = true;
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onRightClick() {
        if (checkInput()) {
            //向实体属性赋值
            order.setUserId(employeeId);
            order.setTime(time);
            order.setRemark(Strings.text(aq.id(R.id.order_fr_form_et_note).getText().toString()));

            // action runs the insert and callback receives its result code; only 0 counts as
            // success, and any other code leaves the form open with no message from here.
            aq.action(new Action<String>() {

                @Override
                public String action() {
                    return orderDao.insert(order);
                }

                @Override
                public void callback(int resultCode, String url, String json, AjaxStatus status) {
                    if (resultCode == 0) {
                        doSuccess("添加预约成功");
                    }
                }
            });
        }

    }

    private void doSuccess(String showToast) {
        // The result is set before the activity closes so the caller's onActivityResult sees
        // RESULT_OK and reloads its list.
        setResult(RESULT_OK);
        UIUtils.showToast(this, showToast);
        onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.order_fr_form_ll_employee:
                    Bundle extras = new Bundle();
                    extras.putInt("shopId", shopId);
                    extras.putInt("employeeId", employeeId);
                    GoPageUtil.goPage(this, AcEmployeeSelector.class, extras, EMPLOYEE_REQUEST_CODE);
                    UIUtils.anim2Left(this);
                break;

            case R.id.order_fr_form_rel_time:
                PWSelDateTime pw = new PWSelDateTime(this, time);
                pw.setOnEventListener(new OnEventListener<Object>() {

                    @Override
                    public void onEvent(View v, EventAction<Object> action) {
                        // Any event from the popup is treated as a confirmed pick; the date is
                        // read back from the popup and shown again with its weekday.
                        time = pw.getDate();
                        aq.id(R.id.order_fr_form_long_time_text_view).text(
                                Strings.textDateTimeWeek(time));
                    }
                });
                pw.show(view);
                break;
            default:
                break;
        }
    }


}
