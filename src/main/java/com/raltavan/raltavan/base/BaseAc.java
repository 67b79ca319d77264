/*
 * Base activity that lists each instance in the application's activity list on create and removes
 * it on destroy, and wires the shared title bar. onCreate runs initViews, initTitle and
 * doSomething in that order, but only when the restart check is false. Resume and pause mark the
 * current activity in MyApplication and report page start and end to the analytics agent. Back
 * navigation hides the keyboard, runs the framework back behaviour and then plays an exit
 * transition chosen by inAnimType, which BaseApp hands over when the activity starts.
 */
package com.raltavan.raltavan.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;

import com.raltavan.raltavan.ui.UIUtils;
import com.raltavan.raltavan.util.Tools;
import com.ty.raltavan.MyApplication;
import com.ty.raltavan.R;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseAc extends FragmentActivity {
    protected AQ aq;

    protected LayoutInflater inflater;

    /**
     * Entry animation type copied in by BaseApp.addStartedActivity and used to pick the exit
     * transition. The initial 0 equals ANIM_RIGHT_LEFT, which has no case of its own, so it exits
     * with anim2Right just like ANIM_TYPE_DEFAULT.
     */
    int inAnimType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens before the restart check, so a recreated instance is listed too and
        // also receives any pending alert and animation type.
        getApp().addStartedActivity(this);
        if (!isRestart(savedInstanceState)){
            aq = new AQ(this);
            inflater = LayoutInflater.from(this);
            // initTitle binds handlers to title views by id through aq, so it has to follow
            // initViews. When the restart check is true, none of these three calls run and aq and
            // inflater stay null.
            initViews(savedInstanceState);
            initTitle();
            doSomething(savedInstanceState);
        }
    }

    /**
     * 是不是被回收
     */
    protected boolean isRestart(Bundle savedInstanceState){
        return Tools.isRestart(this,savedInstanceState);
    }

    protected abstract void initViews(Bundle savedInstanceState);

    @Override
    protected void onResume() {
        super.onResume();
        MyApplication.getInstance().setCurActivity(this);
        MobclickAgent.onPageStart(this.getClass().getName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        MyApplication.getInstance().setCurActivity(null);
        super.onPause();
        MobclickAgent.onPageEnd(this.getClass().getName());
        MobclickAgent.onPause(this);
    }

    protected void initTitle() {
        aq.id(R.id.iv_lefticon1).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        aq.id(R.id.tv_lefticon).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onLeftClick();
            }
        });
        aq.id(R.id.tv_righticon).clicked(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightClick();
            }
        });
    }

    protected void doSomething(Bundle savedInstanceState) {

    }

    protected void setTitle(String text) {
        aq.id(R.id.tv_title).text(text);
    }

    protected void setRightText(String right) {
        aq.id(R.id.tv_righticon).text(right);
    }

    protected void setLeftText(String text) {
        // Left icon and left text are shown one at a time: this hides both icon views, and
        // setLeftIconVisible hides the text again.
        setLeftIconGone();
        setLeftTextVisible();
        aq.id(R.id.tv_lefticon).text(text);
    }

    public void setLeftIconGone(){
        aq.id(R.id.iv_lefticon).gone();
        aq.id(R.id.iv_lefticon1).gone();
    }

    public void setLeftTextGone(){
        aq.id(R.id.tv_lefticon).gone();
    }

    public void setLeftIconVisible(){
        aq.id(R.id.iv_lefticon).visibility(View.VISIBLE);
        aq.id(R.id.iv_lefticon1).visibility(View.VISIBLE);
        setLeftTextGone();
    }

    public void setLeftTextVisible(){
        aq.id(R.id.tv_lefticon).visibility(View.VISIBLE);
    }

    public BaseApp getApp(){
        return (BaseApp) getApplication();
    }

    @Override
    protected void onDestroy() {
        getApp().removeActivity(this);
        super.onDestroy();
    }

    public void onRightClick() {

    }

    public void onLeftClick() {
        // The default left action goes through onBackPressed, so it also hides the keyboard and
        // plays the exit animation.
        onBackPressed();
    }
    /**
     * 标记界面状态已被保存
     */
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // The IsStop marker is written before the framework saves its own state, so every bundle
        // saved by this class carries it.
        bundle.putInt("IsStop", 1);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onBackPressed() {
        UIUtils.hideKeyboard(this.getWindow().peekDecorView());
        superOnBack();
        // Example: an activity started after setInAnimType(ANIM_BOTTOM_UP) holds 1 and exits with
        // animBackDown; 0 or -1 fall to anim2Right.
        switch (inAnimType) {
            case BaseApp.ANIM_BOTTOM_UP:
                UIUtils.animBackDown(this);
                break;
            case BaseApp.ANIM_LEFT_RIGHT:
                UIUtils.anim2Left(this);
                break;
            case BaseApp.ANIM_UP_BOTTOM:
                UIUtils.anim2Up(this);
                break;
            default:
                UIUtils.anim2Right(this);
                break;
        }
        // Resets the application's pending type so that the next activity started does not inherit
        // a value that was set but never consumed.
        getApp().setInAnimType(BaseApp.ANIM_TYPE_DEFAULT);
    }

    protected void superOnBack() {
        // Subclasses can override superOnBack to change or skip the framework back step while
        // keeping the keyboard and animation handling around it.
        super.onBackPressed();
    }
}
