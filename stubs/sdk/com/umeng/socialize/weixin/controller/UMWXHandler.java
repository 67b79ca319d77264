// Stand-in for the Umeng share SDK: no WeChat is reached.
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {
    public boolean toCircle;

    public UMWXHandler(Context context, String appId, String appSecret) {
    }

    public void setToCircle(boolean toCircle) {
        this.toCircle = toCircle;
    }

    public void addToSocialSDK() {
    }
}
