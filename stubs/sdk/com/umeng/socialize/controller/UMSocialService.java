// Stand-in for the Umeng share SDK: openShare opens nothing and only records the share in lastShare.
package com.umeng.socialize.controller;

import android.app.Activity;

import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {
    public static volatile UMSocialService lastShare;

    public String shareContent;
    public UMImage shareImage;
    public final List<BaseShareContent> shareMedia = new ArrayList<BaseShareContent>();
    private final SocializeConfig config = new SocializeConfig();

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }

    public void setShareMedia(BaseShareContent media) {
        shareMedia.add(media);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /**
     * Umeng would open its share panel; this only stores the service in lastShare.
     */
    public void openShare(Activity activity, boolean forceLogin) {
        lastShare = this;
    }
}
