/*
 * Shows a fixed list of interface languages with one ticked; on OK it stores the chosen code in
 * SharedPref and restarts the app from SplashActivity. initLanguages builds the list and finds the
 * index of the stored code. The adapter ticks the row at that index, and each row click moves
 * selectedPosition and redraws the list. Cancel closes without storing anything.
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.DialogHelper;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.activity.SplashActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LanguageDialog {

    private final Dialog dialog;
    private final Activity activity;
    private final SharedPref sharedPref;
    private final List<LanguageItem> languages;
    private final DialogHelper dialogHelper;
    /**
     * Index into languages of the ticked row. It stays 0, the device-language entry, when the
     * stored code matches no entry.
     */
    private int selectedPosition;

    public LanguageDialog(Activity activity) {
        this.activity = activity;
        this.sharedPref = new SharedPref(activity);
        this.dialog = new Dialog(activity);
        this.languages = new ArrayList<>();
        this.dialogHelper = new DialogHelper(dialog);

        initLanguages();
        show();
    }

    private void initLanguages() {
        // Entry 0 is the fallback row whenever the stored code is not found.
        languages.add(new LanguageItem("Device Language", "system"));
        languages.add(new LanguageItem("English", "en"));
        languages.add(new LanguageItem("Arabic", "ar"));
        languages.add(new LanguageItem("French", "fr"));
        languages.add(new LanguageItem("Spanish", "es"));
        languages.add(new LanguageItem("German", "de"));
        languages.add(new LanguageItem("Italian", "it"));
        languages.add(new LanguageItem("Portuguese", "pt"));
        languages.add(new LanguageItem("Russian", "ru"));
        languages.add(new LanguageItem("Turkish", "tr"));
        languages.add(new LanguageItem("Hindi", "hi"));
        languages.add(new LanguageItem("Chinese", "zh"));
        languages.add(new LanguageItem("Dutch", "nl"));

        // Codes are compared exactly; for example, a stored ar selects index 2. A null stored
        // value makes every equals call false, so the index stays 0.
        String current = sharedPref.getLanguage();
        for (int i = 0; i < languages.size(); i++) {
            if (languages.get(i).code.equals(current)) {
                selectedPosition = i;
                break;
            }
        }
    }

    private void show() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_automatic);

        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_title);
        tvTitle.setText(activity.getString(R.string.change_language));

        RecyclerView rv = dialog.findViewById(R.id.rv_automatic);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        rv.setAdapter(new LanguageAdapter());

        View btn_ok = dialog.findViewById(R.id.btn_ok);
        View btn_cancel = dialog.findViewById(R.id.btn_cancel);

        btn_ok.setOnClickListener(v -> {
            // The code is stored and the app restarts even when it matches the current language.
            String newLang = languages.get(selectedPosition).code;
            sharedPref.setLanguage(newLang);
            dialog.dismiss();

            // NEW_TASK together with CLEAR_TASK removes the existing activities of the task and
            // starts SplashActivity as its only one; finish also ends this activity.
            Intent intent = new Intent(activity, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            activity.finish();
        });

        btn_cancel.setOnClickListener(v -> dialog.dismiss());

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        
        dialogHelper.registerFocusableViews(btn_ok, btn_cancel);
        dialogHelper.show();
    }

    /**
     * Holds the display name and the stored code. The name is shown exactly as written here, not
     * from string resources.
     */
    private static class LanguageItem {
        String name;
        String code;

        LanguageItem(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }

    private class LanguageAdapter extends RecyclerView.Adapter<LanguageAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_automatic, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.tvTitle.setText(languages.get(position).name);
            // Only the row at selectedPosition is checked, so rebinding all rows is how the old
            // tick gets cleared.
            holder.cb.setChecked(position == selectedPosition);
            
            holder.itemView.setOnClickListener(v -> {
                // getAdapterPosition gives the row's current place instead of the position
                // captured at bind time. notifyDataSetChanged then redraws every row so exactly
                // one box is ticked.
                selectedPosition = holder.getAdapterPosition();
                notifyDataSetChanged();
            });
            
            // تفعيل النظام الجديد للريموت كونترول على عناصر القائمة الديناميكية
            dialogHelper.getFocusEngine().applyFocusLogic(holder.itemView, null);
        }

        @Override
        public int getItemCount() {
            return languages.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvTitle;
            CheckBox cb;

            ViewHolder(View v) {
                super(v);
                tvTitle = v.findViewById(R.id.tv_title);
                cb = v.findViewById(R.id.cb_check);
            }
        }
    }
}
