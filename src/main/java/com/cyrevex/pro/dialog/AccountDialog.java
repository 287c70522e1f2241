/*
 * Builds and shows a dialog without a title as soon as it is constructed. Each text view is filled
 * from SharedPref at that moment, so later changes to the values do not show while it is open. The
 * OK button dismisses it, and that button is registered with DialogHelper as the focusable view
 * before showing.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.DialogHelper;
import com.cyrevex.pro.Util.SharedPref;

import java.util.Objects;

/**
 * The connected account as SharedPref holds it: user name, playlist name, server URL, expiry, status and
 * connections in use / allowed.
 */
public class AccountDialog {

    public AccountDialog(Activity activity) {
        SharedPref sharedPref = new SharedPref(activity);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_account);

        ((TextView) dialog.findViewById(R.id.tv_user_name)).setText(activity.getString(R.string.user_list_user_name, sharedPref.getUserName()));
        ((TextView) dialog.findViewById(R.id.tv_any_name)).setText(sharedPref.getAnyName());
        ((TextView) dialog.findViewById(R.id.tv_users_url)).setText(sharedPref.getServerURL());

        // Same reading as the home screen: empty or "0" means no expiry, otherwise unix seconds.
        String expDate = sharedPref.getExpDate();
        TextView tvExp = dialog.findViewById(R.id.tv_exp_date);
        // The null check comes first, so isEmpty is never called on null. Any other value is
        // formatted and trimmed before it goes into expiry_label.
        if (expDate == null || expDate.isEmpty() || expDate.equals("0")) {
            tvExp.setText(activity.getString(R.string.unlimited));
        } else {
            tvExp.setText(activity.getString(R.string.expiry_label, ApplicationUtil.convertIntToDate(expDate, "dd-MM-yyyy").trim()));
        }

        ((TextView) dialog.findViewById(R.id.tv_status)).setText(activity.getString(R.string.account_state,
                sharedPref.getStatus(), sharedPref.getActiveCons(), sharedPref.getMaxConnections()));

        View btn_ok = dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(v -> dialog.dismiss());

        // Replaces the default window background with transparent, so only what the layout draws
        // is visible.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        // The button is registered before show, and the dialog is shown through DialogHelper
        // rather than directly.
        DialogHelper helper = new DialogHelper(dialog);
        helper.registerFocusableViews(btn_ok);
        helper.show();
    }
}
