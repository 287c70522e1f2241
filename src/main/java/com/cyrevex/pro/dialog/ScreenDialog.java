/*
 * Offers five screen choices. The constructor only stores the activity and listener, and nothing
 * appears until showDialog is called. Each of the five views passes its own fixed number, 1 to 5,
 * to onSubmit and then closes the dialog. The dialog is cancelable, so closing it with the back
 * key makes no onSubmit call.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;

import java.util.Objects;

public class ScreenDialog {
    private final ScreenDialogListener listener;

    private final Activity activity;
    /**
     * Not final, because each showDialog call builds a new Dialog and replaces this field.
     * dismissDialog therefore reaches only the most recent one, and its null check covers calls
     * made before the first show.
     */
    private Dialog dialog;

    public interface ScreenDialogListener {
        void onSubmit(int screenType);
    }

    public ScreenDialog(Activity activity, ScreenDialogListener listener) {
        this.listener = listener;
        this.activity = activity;
    }

    public void showDialog() {
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_screen);
        dialog.setCancelable(true);

        View iv_one = dialog.findViewById(R.id.iv_screen_one);
        View iv_two = dialog.findViewById(R.id.iv_screen_two);
        View iv_three = dialog.findViewById(R.id.iv_screen_three);
        View iv_four = dialog.findViewById(R.id.iv_screen_four);
        View iv_five = dialog.findViewById(R.id.iv_screen_five);

        iv_one.setOnClickListener(v -> {
            // The listener runs before dismissal, so the dialog is still showing while it runs.
            // For example, tapping the third view sends 3.
            listener.onSubmit(1);
            dismissDialog();
        });
        iv_two.setOnClickListener(v -> {
            listener.onSubmit(2);
            dismissDialog();
        });
        iv_three.setOnClickListener(v -> {
            listener.onSubmit(3);
            dismissDialog();
        });
        iv_four.setOnClickListener(v -> {
            listener.onSubmit(4);
            dismissDialog();
        });
        iv_five.setOnClickListener(v -> {
            listener.onSubmit(5);
            dismissDialog();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        DialogHelper dialogHelper = new DialogHelper(dialog);
        dialogHelper.registerFocusableViews(iv_one, iv_two,iv_three, iv_four, iv_five);
        dialogHelper.show();
    }

    public void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
