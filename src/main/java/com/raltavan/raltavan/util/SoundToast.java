/*
 * Makes a short toast and, when asked, sounds the notification ringtone first; the caller still
 * has to call show() on the returned toast.
 */
package com.raltavan.raltavan.util;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.widget.Toast;

/**
 * A short toast; with sound it also plays the default notification sound.
 */
public class SoundToast {

    public static Toast makeText(Context context, String text, boolean sound) {
        if (sound) {
            Ringtone ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            // getRingtone can return null when no sound can be played; then only the toast is
            // made.
            if (ringtone != null) {
                ringtone.play();
            }
        }
        return Toast.makeText(context, text, Toast.LENGTH_SHORT);
    }
}
