/*
 * Asks the user to confirm logging out and calls the listener only on confirm. Cancel just closes
 * the dialog. Logout closes the dialog first and then calls onDo, so the callback runs with the
 * dialog already dismissed.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;

import java.util.Objects;

public class LogoutDialog {

    public LogoutDialog(Activity activity, LogoutListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_logout);

        View tv_cancel = dialog.findViewById(R.id.tv_cancel);
        View tv_logout = dialog.findViewById(R.id.tv_logout);

        tv_cancel.setOnClickListener(v -> dialog.dismiss());

        tv_logout.setOnClickListener(v -> {
            dialog.dismiss();
            listener.onDo();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        
        // تفعيل التركيز الموحد
        DialogHelper helper = new DialogHelper(dialog);
        helper.registerFocusableViews(tv_logout, tv_cancel);
        helper.show();
    }

    /**
     * Single callback for a confirmed logout; the implementer decides what logging out does.
     */
    public interface LogoutListener {
        void onDo();
    }
}
