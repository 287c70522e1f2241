package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;

import java.util.Objects;

/**
 * Exit confirmation. Exit closes every activity of the app; cancel or back only closes the dialog.
 */
public class ExitDialog {

    public ExitDialog(Activity activity) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_exit);

        View tv_cancel = dialog.findViewById(R.id.tv_cancel);
        View tv_do_exit = dialog.findViewById(R.id.tv_do_exit);

        tv_cancel.setOnClickListener(v -> dialog.dismiss());
        tv_do_exit.setOnClickListener(v -> {
            // Dismissed first, so the window is not left attached to a finishing activity.
            dialog.dismiss();
            activity.finishAffinity();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        DialogHelper helper = new DialogHelper(dialog);
        helper.registerFocusableViews(tv_cancel, tv_do_exit);
        helper.show();
    }
}
