/*
 * Starts activities. Every overload builds its Intent through intent(), which adds the bundle's
 * extras only when the bundle is not null. It then calls startActivity, or startActivityForResult
 * on the activity or fragment when a request code is given.
 */
package com.raltavan.raltavan.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 页面跳转: starts cls with the bundle as extras (none when null), for result when a request code is given.
 */
public class GoPageUtil {

    private static Intent intent(Context context, Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(context, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        return intent;
    }

    public static void goPage(Context context, Class<?> cls) {
        goPage(context, cls, null);
    }

    public static void goPage(Context context, Class<?> cls, Bundle bundle) {
        context.startActivity(intent(context, cls, bundle));
    }

    public static void goPage(Activity ac, Class<?> cls, int requestCode) {
        goPage(ac, cls, null, requestCode);
    }

    public static void goPage(Activity ac, Class<?> cls, Bundle bundle, int requestCode) {
        ac.startActivityForResult(intent(ac, cls, bundle), requestCode);
    }

    /**
     * The Intent is built from the fragment's host activity, so the fragment must be attached. The
     * result is delivered to the fragment's onActivityResult.
     */
    public static void goPage(Fragment fr, Class<?> cls, Bundle bundle, int requestCode) {
        fr.startActivityForResult(intent(fr.getActivity(), cls, bundle), requestCode);
    }
}
