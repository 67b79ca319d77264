/*
 * Base fragment that registers with the default EventBus in onCreate and unregisters in onDestroy,
 * so EventCommon posts reach onEventMainThread on the main thread during that span. onCreateView
 * inflates the layout named by initInflateView and lists the fragment with BaseApp. It then hides
 * the left icon and runs initViews, initTitle and doSomething in that order. onDestroyView removes
 * the fragment from the list again, and resume and pause report page start and end under the class
 * name.
 */
package com.raltavan.raltavan.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.raltavan.raltavan.util.EventCommon;
import com.ty.raltavan.R;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

public abstract class BaseFragment extends Fragment implements
        View.OnClickListener {
    protected AQ aq;

    private final String name = this.getClass().getName();
    protected String getName() {
        return name;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    protected BaseApp getApp() {
        return (BaseApp) getActivity().getApplication();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getApp().addStartedFragment(this);
        // Inflated without a parent, so the layout's root layout parameters are ignored.
        View contentView = inflater.inflate(initInflateView(), null);
        // aq is bound to the inflated view, so title lookups stay inside this fragment's layout.
        // The left icon is hidden before initViews, so a subclass can show it again there.
        aq = new AQ(contentView);
        setLeftIconGone();
        // initViews may return a different view, which becomes the fragment's view, while aq stays
        // bound to the inflated one.
        contentView = initViews(contentView, savedInstanceState);
        initTitle();
        doSomething();
        return contentView;
    }

    protected void initTitle() {
        aq.id(R.id.tv_lefticon).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        aq.id(R.id.tv_righticon).clicked(new OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightClick(v);
            }
        });
    }

    public abstract int initInflateView();

    protected abstract View initViews(View contentView,
            Bundle savedInstanceState);

    /**
     * Empty default handler; subclasses override it to react to posted EventCommon events.
     */
    public void onEventMainThread(EventCommon event){

    }

    protected void doSomething() {

    }

    protected void setTitle(String text) {
        aq.id(R.id.tv_title).text(text);
    }

    protected void setRightText(String right) {
        aq.id(R.id.tv_righticon).text(right);
    }

    protected void setLeftText(String text) {
        aq.id(R.id.tv_lefticon).text(text);
    }

    protected void onRightClick(View v) {

    }

    public void onLeftClick() {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        getApp().removeFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getName()); 
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getName());
    }

    /**
     * 事件注销
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    public void setLeftIconGone() {
        aq.id(R.id.iv_lefticon).gone();
    }
}
