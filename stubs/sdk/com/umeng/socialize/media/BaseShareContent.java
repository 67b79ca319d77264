// Stand-in for the Umeng share SDK.
package com.umeng.socialize.media;

public abstract class BaseShareContent {
    public String title;
    public String shareContent;
    public String targetUrl;
    public UMImage shareImage;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public void setTargetUrl(String url) {
        targetUrl = url;
    }

    public void setShareImage(UMImage image) {
        shareImage = image;
    }
}
