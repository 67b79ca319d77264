/*
 * Builds dialogs that show only a caller's view: the Builder keeps the context and view, and
 * create() makes the dialog, then installs the view.
 */
package com.raltavan.raltavan.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

/**
 * A dialog with no title and a transparent window that shows only its content view.
 */
public class MDialog extends Dialog {

    public MDialog(Context context) {
        super(context);
        // The no-title feature has to be requested before any content is set, which is why
        // create() sets the view only after construction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color 0 is fully transparent, so only the content view's own background shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
    }

    public static class Builder {
        private Context context;
        private View view;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View view) {
            this.view = view;
            return this;
        }

        public MDialog create() {
            MDialog dialog = new MDialog(context);
            dialog.setContentView(view);
            return dialog;
        }
    }
}
