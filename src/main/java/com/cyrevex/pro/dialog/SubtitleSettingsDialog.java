/*
 * Shows, on construction, a subtitle settings dialog whose controls read from and write straight
 * to SharedPref. It has an on/off switch, a size stepper, and two swatches that cycle the text
 * colour and the background colour on each tap. Every change is saved at once, so there is no save
 * or cancel step. Each handler rereads the stored value instead of keeping its own copy.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;
import com.cyrevex.pro.Util.SharedPref;

import java.util.Objects;

public class SubtitleSettingsDialog {

    private final Dialog dialog;
    private final Activity activity;
    private final SharedPref sharedPref;

    public SubtitleSettingsDialog(Activity activity) {
        this.activity = activity;
        this.sharedPref = new SharedPref(activity);
        this.dialog = new Dialog(activity);
        show();
    }

    private void show() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_subtitle_settings);

        SwitchCompat switchSubtitle = dialog.findViewById(R.id.switch_subtitle);
        // setChecked runs before the listener is attached, so loading the stored state does not
        // write it back.
        switchSubtitle.setChecked(sharedPref.getSubtitleOn());
        switchSubtitle.setOnCheckedChangeListener((buttonView, isChecked) -> {
            sharedPref.setSubtitleOn(isChecked);
        });

        TextView tvSizeVal = dialog.findViewById(R.id.tv_size_val);
        tvSizeVal.setText(sharedPref.getSubtitleSize() + "pt");

        View tv_minus = dialog.findViewById(R.id.tv_minus);
        // Size stays within 8 to 40, because minus acts only above 8 and plus acts only below 40.
        // Example: at 9, minus stores and shows 8, and a further tap does nothing; at 39, plus
        // gives 40.
        tv_minus.setOnClickListener(v -> {
            int size = sharedPref.getSubtitleSize();
            if (size > 8) {
                sharedPref.setSubtitleSize(--size);
                tvSizeVal.setText(size + "pt");
            }
        });

        View tv_plus = dialog.findViewById(R.id.tv_plus);
        tv_plus.setOnClickListener(v -> {
            int size = sharedPref.getSubtitleSize();
            if (size < 40) {
                sharedPref.setSubtitleSize(++size);
                tvSizeVal.setText(size + "pt");
            }
        });

        View viewColor = dialog.findViewById(R.id.view_color);
        // Color.parseColor throws IllegalArgumentException on text it cannot parse, so the stored
        // colour strings must be valid colour notation.
        viewColor.setBackgroundColor(Color.parseColor(sharedPref.getSubtitleColor()));
        viewColor.setOnClickListener(v -> {
            String current = sharedPref.getSubtitleColor();
            String next;
            // Cycles #FFFFFF, #FFFF00, #00FF00 and back, comparing without case. Any other stored
            // value restarts the cycle at #FFFFFF.
            if (current.equalsIgnoreCase("#FFFFFF")) {
                next = "#FFFF00";
            } else if (current.equalsIgnoreCase("#FFFF00")) {
                next = "#00FF00";
            } else {
                next = "#FFFFFF";
            }
            sharedPref.setSubtitleColor(next);
            viewColor.setBackgroundColor(Color.parseColor(next));
        });

        View viewBgColor = dialog.findViewById(R.id.view_bg_color);
        String bg = sharedPref.getSubtitleBg();
        // "#00000000" is applied as Color.TRANSPARENT.
        if (bg.equalsIgnoreCase("#00000000")) {
            viewBgColor.setBackgroundColor(Color.TRANSPARENT);
        } else {
            viewBgColor.setBackgroundColor(Color.parseColor(bg));
        }
        viewBgColor.setOnClickListener(v -> {
            String current = sharedPref.getSubtitleBg();
            String next;
            // Cycles the alpha over black: #00000000, then #80000000 (half-opaque), then
            // #FF000000, then back. An unrecognised value falls to #00000000.
            if (current.equalsIgnoreCase("#00000000")) {
                next = "#80000000";
            } else if (current.equalsIgnoreCase("#80000000")) {
                next = "#FF000000";
            } else {
                next = "#00000000";
            }
            sharedPref.setSubtitleBg(next);
            if (next.equalsIgnoreCase("#00000000")) {
                viewBgColor.setBackgroundColor(Color.TRANSPARENT);
            } else {
                viewBgColor.setBackgroundColor(Color.parseColor(next));
            }
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);

        DialogHelper dialogHelper = new DialogHelper(dialog);
        dialogHelper.registerFocusableViews(switchSubtitle, tv_minus, tv_plus, viewColor, viewBgColor);
        dialogHelper.show();
    }
}
