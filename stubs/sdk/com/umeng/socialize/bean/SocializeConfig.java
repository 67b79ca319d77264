// Stand-in for the Umeng share SDK: keeps the chosen platforms.
package com.umeng.socialize.bean;

public class SocializeConfig {
    public SHARE_MEDIA[] platforms = new SHARE_MEDIA[0];

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = platforms;
    }
}
