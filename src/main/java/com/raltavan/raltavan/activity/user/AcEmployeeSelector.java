/*
 * Shows the employees of one shop as a single-choice list and returns the chosen employee's id and
 * name to the caller. initViews reads the shop and current employee ids from the extras, wires
 * EmployeeSelAdapter with the shared checkedMap and the handler, and calls doAction to load the
 * employees in the background. The load callback rebuilds checkedMap so that the current employee
 * is marked. For users of type 2 the right button opens a shop wheel whose OK choice replaces
 * shopId and reloads the list. Picking a row, or a message with what 100 reaching the handler,
 * sets the result and finishes.
 */
package com.raltavan.raltavan.activity.user;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.adapter.EmployeeSelAdapter;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.dao.UserDao;
import com.raltavan.raltavan.model.Shop;
import com.raltavan.raltavan.model.User;
import com.raltavan.raltavan.model.UserDetail;
import com.raltavan.raltavan.ui.pop.PWShopWheel;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Strings;
import com.ty.raltavan.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择家人
 */
public class AcEmployeeSelector extends BaseAc {

  private final static int ACTION_GET_EMPLOYEES = 0;

  // member value
  private UserDao userDao = UserDao.getInstance();
  private EmployeeSelAdapter employeeAdapter;
  private Integer shopId;
  /**
   * Id of the employee shown as checked; 0 when the caller passed none.
   */
  private int employeeId;
  private PWShopWheel pwShopWheel;
  private List<User> employees = new ArrayList<User>();
  @SuppressLint("UseSparseArrays")
  private Map<Integer, Boolean> checkedMap = new HashMap<Integer, Boolean>();

  @SuppressLint("HandlerLeak")
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      if (msg.what == 100) {
        User employee = (User) msg.obj;
        Intent it = new Intent();
        it.putExtra("employeeId", employee.getId());
        it.putExtra("employeeName", Strings.text(employee.getName()));
        setResult(RESULT_OK, it);
        finish();
      }
      super.handleMessage(msg);
    }
  };

  private void doAction(final int action) {

    aq.action(new Action<List<User>>() {

      @Override
      public List<User> action() {
        return userDao.findByShopId(shopId);
      }

      @Override
      public void callback(int code, String msg, List<User> object, AjaxStatus status) {
        // Only result code 0 is handled; any other code leaves the list and checks unchanged.
        switch (code) {
        case 0: {
          if (object != null) {
            employees = object;
            // Clearing first keeps checks from a previously loaded shop out of the map, and each
            // loaded user then gets an explicit true or false entry.
            checkedMap.clear();
            for (User user : employees) {
              // Compares the int employeeId with the user's id, so the user whose id matches is
              // the one checked.
              if (employeeId == user.getId()) {
                checkedMap.put(employeeId, true);
              } else {
                checkedMap.put(user.getId(), false);
              }
            }
            employeeAdapter.setCheckedMap(checkedMap);
            employeeAdapter.setData(employees);
            employeeAdapter.notifyDataSetChanged();
          }
          break;
        }
        default:
          break;
        }
      }
    });

  }

  @Override
  public void onRightClick() {
    UserDetail u = Local.getUser();

    // Only user type 2 gets the shop switcher, matching the right button text set in initViews;
    // for other users the click does nothing.
    if (u.getUserType() == 2) {
      // The wheel and its listener are created once and reused on later clicks.
      if (pwShopWheel == null) {
        pwShopWheel = new PWShopWheel(this);
        pwShopWheel.setOnOKListener(new OnEventListener<Integer>() {
          @Override
          public void onEvent(View v,
                              EventAction<Integer> action) {
            // Type 0 means confirm: action.obj indexes the wheel's shops, whose id becomes shopId
            // before the reload; any other type resets the wheel to the shop already shown.
            if (action.type == 0) {
              shopId = pwShopWheel.getShops().get(action.obj).getId();
              doAction(ACTION_GET_EMPLOYEES);
            } else {
              pwShopWheel.setCurrent(shopId);
            }
          }
        });
      }
      pwShopWheel.show(aq.id(R.id.tv_righticon).getView());
    }
  }

  @Override
  protected void initViews(Bundle savedInstanceState) {
    setContentView(R.layout.n_ac_employee_selector);
    Bundle extras = getIntent().getExtras();
    // getInt yields 0 when the shopId extra is missing.
    shopId = extras.getInt("shopId");
    employeeId = extras.getInt("employeeId", 0);
    setTitle("选择家人");
    UserDetail u = Local.getUser();

    if (u.getUserType() == 2) {
      setRightText("切换门店");
    }
    employeeAdapter = new EmployeeSelAdapter(this, handler);
    employeeAdapter.setCheckedMap(checkedMap);
    aq.id(R.id.employee_list).adapter(employeeAdapter);
    aq.id(R.id.employee_list).itemClicked(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view,
                              int position, long id) {
        // The adapter item at the tapped position is cast to User; its id and name become the
        // result extras.
        User employee = (User) parent.getItemAtPosition(position);
        Intent it = new Intent();
        it.putExtra("employeeId", employee.getId());
        it.putExtra("employeeName", Strings.text(employee.getName()));
        setResult(RESULT_OK, it);
        finish();
      }
    });
    doAction(ACTION_GET_EMPLOYEES);
  }
}
