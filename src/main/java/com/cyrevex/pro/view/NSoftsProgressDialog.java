package com.cyrevex.pro.view;

import android.app.Dialog;
import android.content.Context;

import com.cyrevex.pro.R;

/**
 * A borderless dialog that shows only a spinning progress bar.
 */
public class NSoftsProgressDialog extends Dialog {

    public NSoftsProgressDialog(Context context) {
        super(context, R.style.ThemeDialog);
        setContentView(R.layout.custom_progress_dialog);
    }
}
