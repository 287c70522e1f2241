package com.cyrevex.pro.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import com.cyrevex.pro.R;

/**
 * A borderless dialog that shows only a spinning progress bar.
 */
public class NSoftsProgressDialog extends Dialog {

    public NSoftsProgressDialog(Context context) {
        super(context, R.style.ThemeDialog);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_dialog);
        Window window = getWindow();
        if (window != null) window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
}
