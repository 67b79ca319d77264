package com.ty.raltavan;

import android.app.Activity;

import com.raltavan.raltavan.base.BaseApp;

/**
 * The application: BaseApp plus a static instance and the activity now in front.
 */
public class MyApplication extends BaseApp {

    public static MyApplication instance;

    private Activity curActivity;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
    }

    public Activity getCurActivity() {
        return curActivity;
    }

    public void setCurActivity(Activity activity) {
        curActivity = activity;
    }
}
