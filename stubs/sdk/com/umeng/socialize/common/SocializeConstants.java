// Stand-in for the Umeng share SDK.
package com.umeng.socialize.common;

public class SocializeConstants {
    public static String APPKEY;
}
