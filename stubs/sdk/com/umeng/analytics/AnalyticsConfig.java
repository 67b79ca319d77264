// Stand-in for the Umeng analytics SDK: keeps the key, sends nothing.
package com.umeng.analytics;

public class AnalyticsConfig {
    public static String appkey;

    public static void setAppkey(String key) {
        appkey = key;
    }
}
