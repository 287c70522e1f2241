/*
 * Asks for a PIN, compares it with the stored parental-control value and reports the result to a
 * listener. A match dismisses the dialog and calls onSuccess. A wrong entry shows a toast and
 * leaves the dialog open for another try. The cancel button dismisses the dialog and calls
 * onCancel.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;
import com.cyrevex.pro.Util.SharedPref;

import java.util.Objects;

public class ParentalDialog {

    private final Dialog dialog;
    private final ParentalListener listener;
    private final SharedPref sharedPref;
    private final Activity activity;

    public ParentalDialog(Activity activity, ParentalListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.sharedPref = new SharedPref(activity);
        this.dialog = new Dialog(activity);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_parental_control);
        // A back press still closes the dialog, but it calls neither listener method, because only
        // the buttons call them.
        dialog.setCancelable(true);

        EditText etPin = dialog.findViewById(R.id.et_pin);
        View btn_ok = dialog.findViewById(R.id.btn_ok);
        View btn_cancel = dialog.findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(v -> {
            String pin = etPin.getText().toString();
            // Exact string match with no trimming, so a trailing space fails. If the stored value
            // is null, equals returns false and no entry passes.
            if (pin.equals(sharedPref.getParentalControl())) {
                dismissDialog();
                listener.onSuccess();
            } else {
                Toast.makeText(activity, activity.getString(R.string.wrong_password), Toast.LENGTH_SHORT).show();
            }
        });

        btn_cancel.setOnClickListener(v -> {
            dismissDialog();
            listener.onCancel();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        
        DialogHelper helper = new DialogHelper(dialog);
        helper.registerFocusableViews(btn_ok, btn_cancel);
        // The OK button is the view that gets focus first.
        helper.setDefaultFocusView(btn_ok);
        helper.show();
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface ParentalListener {
        void onSuccess();
        void onCancel();
    }
}
