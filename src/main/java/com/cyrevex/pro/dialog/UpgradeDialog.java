/*
 * Shows, on construction, a non-cancelable dialog with the update text from
 * Callback.app_update_desc. Its upgrade button opens Callback.app_redirect_url with an ACTION_VIEW
 * intent. Cancel and the close icon report onCancel, while the upgrade button reports onDo only
 * when an activity accepted the link. Because the back key does not close the dialog, every close
 * goes through dismissDialog, and each tap calls exactly one listener method.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;
import com.cyrevex.pro.callback.Callback;

import java.util.Objects;

public class UpgradeDialog {

    public interface UpgradeListener {
        void onCancel();
        void onDo();
    }

    private final Dialog dialog;
    private final UpgradeListener listener;

    public UpgradeDialog(Activity activity, UpgradeListener listener) {
        this.listener = listener;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_app_upgrade);
        dialog.setCancelable(false);

        // The text is read once, at construction, so later changes to the field are not shown.
        TextView tv_upgrade_desc = dialog.findViewById(R.id.tv_upgrade_desc);
        tv_upgrade_desc.setText(Callback.app_update_desc);

        View tv_cancel = dialog.findViewById(R.id.tv_cancel);
        View iv_close = dialog.findViewById(R.id.iv_close);
        View tv_do = dialog.findViewById(R.id.tv_do);

        tv_cancel.setOnClickListener(view -> {
            dismissDialog(false);
        });
        iv_close.setOnClickListener(view -> {
            dismissDialog(false);
        });
        // onDo runs only once the link has opened; if no app can open it, the dialog closes as
        // cancelled.
        tv_do.setOnClickListener(view -> {
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Callback.app_redirect_url)));
                dismissDialog(true);
            } catch (ActivityNotFoundException e) {
                dismissDialog(false);
            }
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        DialogHelper dialogHelper = new DialogHelper(dialog);
        dialogHelper.registerFocusableViews(tv_do, tv_cancel, iv_close);
        dialogHelper.show();
    }

    /**
     * Dismisses only if the dialog is still showing, but calls the listener either way.
     * Boolean.TRUE.equals treats a null argument as false, so null reports onCancel.
     */
    private void dismissDialog(Boolean isDo) {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        if (Boolean.TRUE.equals(isDo)) {
            listener.onDo();
        } else {
            listener.onCancel();
        }
    }
}
