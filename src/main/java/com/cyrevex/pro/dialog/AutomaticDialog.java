/*
 * Shows a single-choice settings dialog as soon as it is constructed, and writes the choice back
 * when OK is pressed. initOptions reads the stored value for the given type into selectedPosition,
 * fills options, and returns the title. show builds the dialog around that title with an adapter
 * over options. A row click moves selectedPosition and rebinds the rows. OK dismisses the dialog
 * and then calls save, which stores selectedPosition in the same encoding initOptions read it
 * with. Any type string other than the four named cases is handled as the time format.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.AppCache;
import com.cyrevex.pro.Util.DialogHelper;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.activity.SplashActivity;

import java.util.Objects;

/**
 * Single-choice picker for one setting, chosen by type: "rtl", "live_sort", "stream_format",
 * "automatic" or "time_format". It opens on the stored value; OK stores the choice, cancel drops
 * it. Built like LanguageDialog, with the same layouts.
 */
public class AutomaticDialog {

    private final Activity activity;
    private final String type;
    private final SharedPref sharedPref;
    private final JSHelper jsHelper;
    private final Dialog dialog;
    private final DialogHelper dialogHelper;
    /**
     * Both are filled by initOptions before the adapter exists; if a stored value falls outside
     * the option range, no row shows as checked until the user taps one.
     */
    private String[] options;
    private int selectedPosition;

    public AutomaticDialog(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
        this.sharedPref = new SharedPref(activity);
        this.jsHelper = new JSHelper(activity);
        this.dialog = new Dialog(activity);
        this.dialogHelper = new DialogHelper(dialog);

        // initOptions has to run first, because show needs its returned title and the adapter
        // reads options during binding.
        show(initOptions());
    }

    /**
     * Fills the options and the current choice; the option index is the stored value where the
     * setting is a number. Returns the title.
     */
    private int initOptions() {
        switch (type) {
            case "rtl":
                options = labels(R.string.rtl_enable, R.string.rtl_disable);
                // getIsRTL yields a Boolean, and Boolean.TRUE.equals treats null as false, so an
                // unset value selects "disable" (index 1).
                selectedPosition = Boolean.TRUE.equals(sharedPref.getIsRTL()) ? 0 : 1;
                return R.string.rtl_support;
            case "live_sort":
                // Same codes as FilterDialog: 0 oldest first, 1 newest first, 2 A–Z, 3 Z–A.
                options = labels(R.string.oldest_first, R.string.newest_first, R.string.order_a_z, R.string.order_z_a);
                // The stored sort code is used directly as the row index; for example, code 2
                // checks the A–Z row.
                selectedPosition = jsHelper.getLiveSort();
                return R.string.live_channel_sort;
            case "stream_format":
                options = labels(R.string.mpeg_ts, R.string.hls_m3u8);
                selectedPosition = sharedPref.getLiveFormat();
                return R.string.live_stream_format;
            case "automatic":
                options = new String[]{"On", "Off"};
                // Row 0 is On, so true maps to 0 and false to 1; save reverses this with
                // selectedPosition == 0.
                selectedPosition = sharedPref.getIsAutoUpdate() ? 0 : 1;
                return R.string.automatic;
            default:
                // "time_format": 0 = 12-hour, 1 = 24-hour, as SharedPref.getTimeFormat stores it.
                options = labels(R.string.hour_format_12, R.string.hour_format_24);
                selectedPosition = sharedPref.getTimeFormat();
                return R.string.time_format;
        }
    }

    /**
     * Resolves each resource in the order given, so the order of the arguments fixes which row
     * index, and therefore which stored value, each label stands for.
     */
    private String[] labels(int... resIds) {
        String[] labels = new String[resIds.length];
        for (int i = 0; i < resIds.length; i++) labels[i] = activity.getString(resIds[i]);
        return labels;
    }

    private void save() {
        switch (type) {
            case "rtl":
                boolean isRtl = selectedPosition == 0;
                // Comparing against the stored direction means that picking the current value
                // again stores nothing and does not restart the app.
                if (isRtl != Boolean.TRUE.equals(sharedPref.getIsRTL())) {
                    sharedPref.setIsRTL(isRtl);
                    // Like a language change: the app restarts so that every screen takes the
                    // new layout direction.
                    Intent intent = new Intent(activity, SplashActivity.class);
                    // CLEAR_TASK together with NEW_TASK clears the app's existing task, so
                    // SplashActivity starts as the root of a fresh task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    activity.startActivity(intent);
                    activity.finish();
                }
                break;
            case "live_sort":
                jsHelper.setLiveSort(selectedPosition);
                // Cached channel lists keep the old order, so they are dropped.
                AppCache.getInstance().getLiveData().clear();
                break;
            case "stream_format":
                sharedPref.setLiveFormat(selectedPosition);
                break;
            case "automatic":
                sharedPref.setIsAutoUpdate(selectedPosition == 0);
                break;
            default:
                sharedPref.setTimeFormat(selectedPosition);
                break;
        }
    }

    private void show(int titleRes) {
        // The no-title feature has to be requested before setContentView, or Android rejects the
        // request.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_automatic);

        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(titleRes);

        RecyclerView rv = dialog.findViewById(R.id.rv_automatic);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new OptionAdapter());

        View btn_ok = dialog.findViewById(R.id.btn_ok);
        View btn_cancel = dialog.findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(v -> {
            // Dismissed first: saving the RTL choice may finish the activity.
            dialog.dismiss();
            save();
        });
        btn_cancel.setOnClickListener(v -> dialog.dismiss());

        // A transparent window background means only the layout's own background is drawn behind
        // the content.
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        dialogHelper.registerFocusableViews(btn_ok, btn_cancel);
        dialogHelper.show();
    }

    /**
     * The adapter is an inner class, so it reads and writes the enclosing dialog's options and
     * selectedPosition directly.
     */
    private class OptionAdapter extends RecyclerView.Adapter<OptionAdapter.ViewHolder> {

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_automatic, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            holder.tvTitle.setText(options[position]);
            holder.cb.setChecked(position == selectedPosition);
            holder.itemView.setOnClickListener(v -> {
                // The position is read when the click happens rather than captured at bind time,
                // so a recycled holder still reports its current row. notifyDataSetChanged then
                // rebinds every row, which clears the old check.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            });
            dialogHelper.getFocusEngine().applyFocusLogic(holder.itemView, null);
        }

        @Override
        public int getItemCount() {
            return options.length;
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvTitle;
            final CheckBox cb;

            ViewHolder(View v) {
                super(v);
                tvTitle = v.findViewById(R.id.tv_title);
                cb = v.findViewById(R.id.cb_check);
            }
        }
    }
}
