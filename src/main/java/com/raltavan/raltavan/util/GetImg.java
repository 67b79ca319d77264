package com.raltavan.raltavan.util;

import android.support.v4.app.FragmentActivity;

import java.io.File;

/**
 * Holds the crop output of Tools.cutImage for a screen that takes or picks images.
 */
public class GetImg {

    /** 裁剪后的图片, null until a crop is started */
    public static File file_cut;

    public GetImg(FragmentActivity activity) {
        // a new screen starts without an earlier screen's crop
        file_cut = null;
    }
}
