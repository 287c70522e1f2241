/*
 * Builds and shows, as soon as it is constructed, a dialog where the user types a new parental
 * password twice and saves it through SharedPref. Two eye icons each flip their own field between
 * masked and plain text, keeping a per-field flag in step with the icon. The save handler checks
 * emptiness, then length, then equality before storing and closing. Any failed check leaves the
 * dialog open with a toast. The close icon closes it too, and so does the back key, since the
 * dialog is cancelable.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;
import com.cyrevex.pro.Util.SharedPref;

import java.util.Objects;

public class ParentalSetDialog {

    private final Dialog dialog;
    private final Activity activity;
    private final SharedPref sharedPref;

    /**
     * Each flag flips on every tap of its own icon and picks which transformation and icon to
     * apply. Both start false, so the first tap switches to plain text.
     */
    private boolean isPasswordVisible = false;
    private boolean isConfirmPasswordVisible = false;

    public ParentalSetDialog(Activity activity) {
        this.activity = activity;
        this.sharedPref = new SharedPref(activity);
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_parental_set);
        dialog.setCancelable(true);

        EditText etPassword = dialog.findViewById(R.id.et_password);
        EditText etConfirmPassword = dialog.findViewById(R.id.et_confirm_password);
        ImageView ivShowPassword = dialog.findViewById(R.id.iv_show_password);
        ImageView ivShowConfirmPassword = dialog.findViewById(R.id.iv_show_confirm_password);
        View btnSave = dialog.findViewById(R.id.btn_save);
        View ivClose = dialog.findViewById(R.id.iv_close);

        ivShowPassword.setOnClickListener(v -> {
            isPasswordVisible = !isPasswordVisible;
            if (isPasswordVisible) {
                etPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowPassword.setImageResource(R.drawable.ic_login_visibility);
            } else {
                etPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowPassword.setImageResource(R.drawable.ic_login_visibility_off);
            }
            // Changing the transformation method resets the text, so the cursor is put back at the
            // end of what was typed.
            etPassword.setSelection(etPassword.getText().length());
        });

        ivShowConfirmPassword.setOnClickListener(v -> {
            isConfirmPasswordVisible = !isConfirmPasswordVisible;
            if (isConfirmPasswordVisible) {
                etConfirmPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                ivShowConfirmPassword.setImageResource(R.drawable.ic_login_visibility);
            } else {
                etConfirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                ivShowConfirmPassword.setImageResource(R.drawable.ic_login_visibility_off);
            }
            etConfirmPassword.setSelection(etConfirmPassword.getText().length());
        });

        btnSave.setOnClickListener(v -> {
            String password = etPassword.getText().toString();
            String confirmPassword = etConfirmPassword.getText().toString();

            // Both fields must be non-empty. Only the first field's length is checked, and the
            // equality test then forces the second to match it. Example: "123" twice fails on
            // length, and "1234" with "1235" fails on the mismatch.
            if (!password.isEmpty() && !confirmPassword.isEmpty()) {
                if (password.length() < 4) {
                    Toast.makeText(activity, "Password must be at least 4 digits", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (!password.equals(confirmPassword)) {
                    Toast.makeText(activity, "Passwords do not match", Toast.LENGTH_SHORT).show();
                    return;
                }

                // The password is stored only after both checks pass, and this is the only path
                // where saving closes the dialog.
                sharedPref.setParentalControl(password);
                Toast.makeText(activity, "Parental password updated successfully", Toast.LENGTH_SHORT).show();
                dismissDialog();
            } else {
                Toast.makeText(activity, activity.getString(R.string.err_cannot_empty), Toast.LENGTH_SHORT).show();
            }
        });

        ivClose.setOnClickListener(v -> dismissDialog());

        // A transparent window background keeps the window's default frame from showing around the
        // layout.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        DialogHelper dialogHelper = new DialogHelper(dialog);
        // Only the save, close and two eye views are registered here; the two text fields are not
        // in the list.
        dialogHelper.registerFocusableViews(btnSave, ivClose, ivShowPassword, ivShowConfirmPassword);
        dialogHelper.setDefaultFocusView(btnSave);
        dialogHelper.show();
    }

    /**
     * The isShowing check makes a second close request after dismissal do nothing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
