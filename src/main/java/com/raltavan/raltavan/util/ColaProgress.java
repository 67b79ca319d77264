/*
 * Progress dialog on the loading layout. show builds one and sets its message, progress-bar mode,
 * cancel behaviour and cancel listener. It then displays the dialog and returns it, so the caller
 * can update the message or dismiss it.
 */
package com.raltavan.raltavan.util;

import android.content.Context;
import android.content.DialogInterface;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ty.raltavan.R;

/**
 * Progress dialog with a changeable message, on the loading layout.
 */
public class ColaProgress extends MDialog {

    public ColaProgress(Context context) {
        // The content view is set before any findViewById, which setMessage and show rely on.
        super(context);
        setContentView(R.layout.loading_layout);
    }

    public void setMessage(String message) {
        ((TextView) findViewById(R.id.loading_msg)).setText(message);
    }

    public static ColaProgress show(Context context, String message, boolean indeterminate, boolean cancelable,
            DialogInterface.OnCancelListener cancelListener) {
        ColaProgress progress = new ColaProgress(context);
        progress.setMessage(message);
        ((ProgressBar) progress.findViewById(R.id.loading_progress_bar)).setIndeterminate(indeterminate);
        progress.setCancelable(cancelable);
        // Passing null leaves the dialog with no cancel callback.
        progress.setOnCancelListener(cancelListener);
        progress.show();
        return progress;
    }
}
