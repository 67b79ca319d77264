/*
 * Application subclass holding process-wide state: a static application context, a static
 * integer-keyed data map, lists of live activities and fragments kept by the base classes, and one
 * pending entry-animation type. onCreate stores the context and sets up local storage plus the
 * AQuery network, debug and cache settings. addStartedActivity is the hand-off point for a new
 * activity: it passes on the pending animation type and shows any message stored under KEY_ALERT.
 * finishAllActivity and sendRequest close activities found in the list.
 */
package com.raltavan.raltavan.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.support.v4.app.Fragment;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.util.AQUtility;
import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Config;
import com.raltavan.raltavan.util.Local;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class BaseApp extends Application {

    private static Context mContext;
    private static Resources mResources;
    /**
     * Static and shared by every caller in the process. setData(key, null) keeps the key with a
     * null value, and getData returns null for it as it does for a missing key.
     */
    private static HashMap<Integer,Object> datas = new HashMap<Integer, Object>();

    /**
     * 列表里的activity
     */
    private List<Activity> mAcList = new LinkedList<>();
    private List<Fragment> mFrList = new LinkedList<>();

    public static final int EVENT_FINISH = 0;


    public static Context getContext() {
        return mContext;
    }

    public void addStartedActivity(Activity a) {
        // Example: setInAnimType(ANIM_BOTTOM_UP) followed by starting a BaseAc gives that activity
        // 1, and the field falls back to -1, so only one activity consumes the value. A started
        // activity that is not a BaseAc still resets it.
        if(inAnimType != ANIM_TYPE_DEFAULT){
            if(a instanceof BaseAc){
                ((BaseAc) a).inAnimType = inAnimType;
            }
            inAnimType = ANIM_TYPE_DEFAULT;
        }
        mAcList.add(a);

        // One-shot alert: the message is cleared right after scheduling, so only the first
        // activity started after it was set shows it. The Handler uses the looper of the calling
        // thread and shows the alert after 500 ms.
        String msg = (String) getData(KEY_ALERT);
        if(msg != null){
            final Activity activity = a;
            final String message = msg;
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    UIUtils.alert(activity, message);
                }
            }, 500);
            setData(KEY_ALERT, null);
        }
    }

    public void removeActivity(Activity a) {
        mAcList.remove(a);
    }

    public void addStartedFragment(Fragment a) {
        mFrList.add(a);
    }

    public void removeFragment(Fragment a) {
        mFrList.remove(a);
    }

    public static BaseApp getApp(Activity a) {
        return (BaseApp) a.getApplication();
    }

    public void finishAllActivity() {
        try {
            // Finishes every listed activity that is non-null and not already finishing. Any
            // exception ends the loop and is only printed.
            for (Activity activity : mAcList) {
                if (activity != null && !activity.isFinishing()) {
                    activity.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void sendRequest(Class<?> receiver, int event) {
        switch (event) {
            case EVENT_FINISH:
                // Finishes only the first listed activity whose class is receiver or a supertype
                // of receiver, as isAssignableFrom is called on the activity's class, then
                // returns. Other event codes do nothing.
                for (Activity a : mAcList) {
                    if (a != null && a.getClass().isAssignableFrom(receiver) && !a.isFinishing()) {
                        a.finish();
                        return;
                    }
                }
                break;
        }
    }

    /**
     * ALERT展示
     */
    public static final int KEY_ALERT = 1;

    public static Object getData(int key){
        return datas.get(key);
    }

    public static void setData(int key,Object o){
        datas.put(key, o);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = getApplicationContext();
        Local.init(this);
        // Caps the number of concurrent AQuery network requests at 25.
        AjaxCallback.setNetworkLimit(25);
        AQUtility.setDebug(Config.isDebug);
        AQUtility.setCacheDir(new File(Local.getCachePath()));
    }

    public static final int ANIM_TYPE_DEFAULT = -1; //默认动画类型
    public static final int ANIM_RIGHT_LEFT = 0; //新界面出现方式为从右边移动入
    public static final int ANIM_BOTTOM_UP = 1; //从底部移动入
    public static final int ANIM_LEFT_RIGHT = 2; //左边移动入


    public static final int ANIM_UP_BOTTOM = 3; //上边移动入

    private int inAnimType = ANIM_TYPE_DEFAULT;
    public void setInAnimType(int inAnimType){
        this.inAnimType = inAnimType;
    }
}
