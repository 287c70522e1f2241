/*
 * Shows a sort picker for one of three content lists and stores the choice through JSHelper. The
 * constructor reads the stored sort for the given type into currentSort. It then wires four option
 * rows that only change currentSort and recolor through updateUI, and shows the dialog. Nothing is
 * stored until a button is pressed: submit writes currentSort, cancel writes 0, and both then call
 * listener.onSubmit and dismiss. The type values 1, 2 and 3 select the live, movie and series sort
 * keys.
 */
package com.cyrevex.pro.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;
import com.cyrevex.pro.Util.helper.JSHelper;

import java.util.Objects;

public class FilterDialog {

    private final Dialog dialog;
    private final JSHelper jsHelper;
    private final FilterDialogListener listener;
    /**
     * Selected option code, matching the row click handlers: 0 oldest first, 1 newest first, 2
     * A–Z, 3 Z–A. It starts at 0, which also stays in place for a type outside 1–3.
     */
    private int currentSort = 0;

    public FilterDialog(Context mContext, int type, FilterDialogListener listener) {
        this.listener = listener;
        jsHelper = new JSHelper(mContext);
        dialog = new Dialog(mContext);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_filter);

        View iv_close_btn = dialog.findViewById(R.id.iv_close_btn);
        iv_close_btn.setOnClickListener(v -> dismissDialog());

        TextView tvOldest = dialog.findViewById(R.id.tv_oldest_to_first);
        TextView tvNewest = dialog.findViewById(R.id.tv_newest_to_first);
        TextView tvAZ = dialog.findViewById(R.id.tv_a_z);
        TextView tvZA = dialog.findViewById(R.id.tv_z_a);

        if (type == 1) {
            currentSort = jsHelper.getLiveSort();
        } else if (type == 2) {
            currentSort = jsHelper.getMovieSort();
        } else if (type == 3) {
            currentSort = jsHelper.getSeriesSort();
        }

        // Colors the stored option before any click, so the dialog opens showing the saved sort.
        updateUI(mContext, tvOldest, tvNewest, tvAZ, tvZA);

        tvOldest.setOnClickListener(v -> { currentSort = 0; updateUI(mContext, tvOldest, tvNewest, tvAZ, tvZA); });
        tvNewest.setOnClickListener(v -> { currentSort = 1; updateUI(mContext, tvOldest, tvNewest, tvAZ, tvZA); });
        tvAZ.setOnClickListener(v -> { currentSort = 2; updateUI(mContext, tvOldest, tvNewest, tvAZ, tvZA); });
        tvZA.setOnClickListener(v -> { currentSort = 3; updateUI(mContext, tvOldest, tvNewest, tvAZ, tvZA); });

        View btn_cancel_filter = dialog.findViewById(R.id.btn_cancel_filter);
        btn_cancel_filter.setOnClickListener(v -> {
            // Cancel resets instead of discarding: the stored sort goes back to 0 and the listener
            // is still told.
            if (type == 1) {
                jsHelper.setLiveSort(0);
            } else if (type == 2) {
                jsHelper.setMovieSort(0);
            } else if (type == 3) {
                jsHelper.setSeriesSort(0);
            }
            listener.onSubmit();
            dismissDialog();
        });

        View btn_submit_filter = dialog.findViewById(R.id.btn_submit_filter);
        btn_submit_filter.setOnClickListener(v -> {
            // For a type outside 1–3 nothing is written, yet onSubmit still fires.
            if (type == 1) {
                jsHelper.setLiveSort(currentSort);
            } else if (type == 2) {
                jsHelper.setMovieSort(currentSort);
            } else if (type == 3) {
                jsHelper.setSeriesSort(currentSort);
            }
            listener.onSubmit();
            dismissDialog();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        // إعداد النظام الموحد للريموت كونترول
        DialogHelper helper = new DialogHelper(dialog);
        helper.registerFocusableViews(tvOldest, tvNewest, tvAZ, tvZA, btn_submit_filter, btn_cancel_filter, iv_close_btn);
        helper.show();
    }

    /**
     * Each row compares currentSort with its own code, so exactly one row gets the selected color.
     * For example, currentSort 2 colors only the A–Z row and leaves the other three in the default
     * color.
     */
    private void updateUI(Context context, TextView tvOldest, TextView tvNewest, TextView tvAZ, TextView tvZA) {
        int selectedColor = ContextCompat.getColor(context, R.color.color_select);
        int defaultColor = ContextCompat.getColor(context, R.color.md_classic_sub_title);
        tvOldest.setTextColor(currentSort == 0 ? selectedColor : defaultColor);
        tvNewest.setTextColor(currentSort == 1 ? selectedColor : defaultColor);
        tvAZ.setTextColor(currentSort == 2 ? selectedColor : defaultColor);
        tvZA.setTextColor(currentSort == 3 ? selectedColor : defaultColor);
    }

    /**
     * Dismisses only while showing, so calling it after the dialog has closed does nothing.
     */
    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Called after the stored sort has been written or reset. It carries no value, so the new sort
     * is only available from JSHelper.
     */
    public interface FilterDialogListener {
        void onSubmit();
    }
}
