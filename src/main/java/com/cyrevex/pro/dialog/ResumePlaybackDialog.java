/*
 * Shows, on construction, a yes/no dialog about resuming playback, closing it before the listener
 * hears onYes or onNo. The dialog keeps Dialog's default cancelable setting, so closing it with
 * the back key calls neither method.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;

import java.util.Objects;

public class ResumePlaybackDialog {

    public ResumePlaybackDialog(Activity activity, ResumePlaybackListener listener) {
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_resume_playback);

        View tv_no = dialog.findViewById(R.id.tv_no);
        View tv_yes = dialog.findViewById(R.id.tv_yes);

        // Dismissal comes first, so the listener is called after this dialog has already been
        // asked to close.
        tv_no.setOnClickListener(view -> {
            dialog.dismiss();
            listener.onNo();
        });

        tv_yes.setOnClickListener(view -> {
            dialog.dismiss();
            listener.onYes();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        DialogHelper dialogHelper = new DialogHelper(dialog);
        dialogHelper.registerFocusableViews(tv_yes, tv_no);
        dialogHelper.show();
    }

    public interface ResumePlaybackListener {
        void onNo();
        void onYes();
    }
}
