/*
 * Loads statistics for whatever date a SelDateView shows and hands them to a subclass. doSomething
 * binds the view and makes every view event rerun doAction. doAction runs getData with the view's
 * current date through aq.action, and passes the result to actionCallback. setDate and setSelType
 * only store values until the view is bound. After binding, setSelType also resets the view and
 * reloads.
 */
package com.raltavan.raltavan.activity.base;

import android.view.View;

import com.androidquery.callback.AjaxStatus;
import com.raltavan.raltavan.base.Action;
import com.raltavan.raltavan.base.BaseFragment;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.component.SelDateView;
import com.ty.raltavan.R;

import java.util.Date;

/**
 * 动态设置Date
 */
public abstract class BaseFrStatisticSelDate<T> extends BaseFragment {
    protected SelDateView selDateView;
    private int selType;
    private Date date;

    /**
     * The fetch and the callback both go through aq.action. A nonzero code or a null result is
     * dropped, so actionCallback never receives null.
     */
    protected void doAction() {
        aq.action(new Action<T>() {
            @Override
            public T action() {
                return getDateData();
            }

            @Override
            public void callback(int code, String url, T object, AjaxStatus status) {
                if (code == 0 && object != null) {
                    actionCallback(object);
                }
            }
        });
    }

    protected T getDateData() {
        return getData(selDateView.getDate());
    }

    protected abstract T getData(Date date);

    protected abstract void actionCallback(T data);

    @Override
    protected void doSomething() {
        selDateView = (SelDateView) aq.id(R.id.sel_date).getView();
        selDateView.setOnEventListener(new OnEventListener<Date>() {
            @Override
            public void onEvent(View view, EventAction<Date> eventAction) {
                doAction();
            }
        });

        selType = selDateView.getSelType();
        date = selDateView.getDate();
        super.doSomething();
    }

    protected void setDate(Date date) {
        this.date = date;
    }

    protected void setSelType(int selType) {
        this.selType = selType;
        // Before doSomething binds selDateView, only the field changes. Afterwards the view gets
        // the new type and is re-initialised with the stored date, or with its no-argument init
        // when no date is set, and then the data is fetched again.
        if (selDateView != null) {
            selDateView.setSelType(selType);
            if (date != null) {
                selDateView.init(date);
            } else {
                selDateView.init();
            }
            doAction();
        }
    }

}
