/*
 * Shows a five-page intro pager with login, experience and register buttons, and runs an update
 * check at the same time. When that check's listener receives a null event, a user with a saved
 * uid who is logged in and not on an experience account is sent straight to the login screen. The
 * login button replaces this screen, while the experience and registration buttons open their
 * screens on top of it.
 */
package com.raltavan.raltavan.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.raltavan.raltavan.activity.register.AcRegisterMobile;
import com.raltavan.raltavan.base.BaseAc;
import com.raltavan.raltavan.base.EventAction;
import com.raltavan.raltavan.base.OnEventListener;
import com.raltavan.raltavan.entity.RegisterInfo;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.GoPageUtil;
import com.raltavan.raltavan.util.Local;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.R;

import java.util.ArrayList;

public class AcSplash extends BaseAc implements ViewPager.OnPageChangeListener, View.OnClickListener {
    
    /**
     * The only message code the handler names, and its branch does nothing.
     */
    private static final int REFRESH_UI = 0;

    public float endX;
    public float startX;

    private ViewPager viewPager;
    /**
     * Pages built once in initViews and shared with the adapter, whose page count is their number.
     */
    private ArrayList<View> views;

    @SuppressLint("HandlerLeak")
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
            case REFRESH_UI:
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.n_ac_splash);

        // All three buttons are routed to onClick, which switches on the view id.
        aq.id(R.id.splash_tv_login).clicked(this);
        aq.id(R.id.splash_tv_experience).clicked(this);
        aq.id(R.id.splash_tv_register).clicked(this);
        viewPager = (ViewPager) findViewById(R.id.splash_viewpager);
        views = new ArrayList<View>();
        views.add(getViewPager(R.layout.n_unit_splash0));
        views.add(getViewPager(R.layout.n_unit_splash1));
        views.add(getViewPager(R.layout.n_unit_splash2));
        views.add(getViewPager(R.layout.n_unit_splash3));
        View view = getViewPager(R.layout.n_unit_splash4);
        views.add(view);
        MyPagerAdapter mPagerAdapter = new MyPagerAdapter(views);
        viewPager.setAdapter(mPagerAdapter);
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(this);
        
        // Only a null event triggers forwarding; any other event leaves the splash screen showing.
        Tools.checkUpdate(aq, new OnEventListener<Object>() {
            @Override
            public void onEvent(View v, EventAction<Object> ea) {
                if (ea == null) {
                    toLogin();
                }
            }
        });
    }
    
    private void toLogin() {
        int uid = Local.getUid();
        // Forwarding needs all three conditions: a nonzero uid, a logged-in state and a
        // non-experience account, so experience users stay on this screen.
        if (uid != 0) {
            if(Local.logined()){
                if(!Local.getUser().isExperience()){
                    GoPageUtil.goPage(this, AcLogin.class);
                    UIUtils.anim2Up(this);
                    // Finishing means back from login does not return here.
                    finish();
                }
            }
        }
    }
    
    private class MyPagerAdapter extends PagerAdapter {
        private ArrayList<View> views;

        public MyPagerAdapter(ArrayList<View> views) {
            this.views = views;
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
        }

        // 适配器需要显示数据的时候, 调用此方法,  
        // container: PagerAdapter的容器, 其实就是ViewPager.
        // position: 取views这个集合中对应位置的view对象来填充数据.
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Because destroyItem never removes a page, a page created again may still be
            // attached; addView then throws, the catch ignores it and the attached view is
            // returned.
            int size = views.size();
            try {
                ((ViewPager) container).addView(views.get(position % size), 0); // 在容器中添加页面
            } catch (Exception e) {
            }

            return views.get(position % size);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages serve as their own keys, since instantiateItem returns the view itself.
            return view == object;
        }
    }

    private View getViewPager(int resId) {
        // Inflated with no parent so the pager can attach it later.
        View view = getLayoutInflater().inflate(resId, null);
        return view;
    }
    
    // 切换页面调用的方法 position：当前的位置
    @Override
    public void onPageSelected(int position) {
    }

    // 滑动调用
    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    //滑动状态管理
    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.splash_tv_login:
            // Login finishes this screen, while register and experience leave it underneath so
            // back returns here.
            GoPageUtil.goPage(this, AcLogin.class);
            UIUtils.anim2Up(this);
            finish();
            break;
        case R.id.splash_tv_register:
            RegisterInfo info = new RegisterInfo();
            // Registration started here always begins with user type 1.
            info.regiestUserType = 1;
            AcRegisterMobile.open(this, info);
            UIUtils.anim2Up(this);
            break;
        case R.id.splash_tv_experience:
            GoPageUtil.goPage(this, AcExperienceLogin.class);
            UIUtils.anim2Up(this);
            break;
        default:
            break;
        }
    }

    private void checkVersion(Context currentContext) {
        Tools.checkVersion(this.aq, null, true, false);
    }
}
