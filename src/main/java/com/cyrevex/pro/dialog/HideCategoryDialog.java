/*
 * Lets the user choose which categories of the live, movie or series list to hide, and saves the
 * choice through DBHelper. The constructor loads the already hidden ids into a working set and
 * builds the row list with initData; show then wires the list and the buttons. Row clicks and the
 * select-all button only edit the set. OK saves it with saveHiddenCats, emits a playlist-updated
 * event and closes, while cancel closes without saving.
 */
package com.cyrevex.pro.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.AppEventBus;
import com.cyrevex.pro.Util.DialogHelper;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.item.ItemCat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class HideCategoryDialog {

    private final Activity activity;
    private final String type;
    private final DBHelper dbHelper;
    private final Dialog dialog;
    /**
     * Working copy of the hidden ids for this type, seeded from DBHelper. Edits stay here until
     * OK, so cancel leaves storage untouched. Because it is a set, toggling the same id twice ends
     * where it started.
     */
    private final Set<String> hiddenCatIds;
    /**
     * Rows in display order: three fixed entries first, then the categories of the type.
     */
    private final List<ItemCat> allCategories;
    private final DialogHelper dialogHelper;

    public HideCategoryDialog(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
        this.dbHelper = new DBHelper(activity);
        this.dialog = new Dialog(activity);
        this.hiddenCatIds = new HashSet<>(dbHelper.getHiddenCatIds(type));
        this.allCategories = new ArrayList<>();
        this.dialogHelper = new DialogHelper(dialog);

        initData();
        show();
    }

    /**
     * Prepends pseudo-categories with fixed ids so they can be hidden like real ones: -2 recently
     * viewed, 0 all, and a favourite entry. The favourite id is -3 for live and -1 otherwise. Live
     * categories come from DBHelper. Any type other than live or movie is treated as series and
     * read through JSHelper.
     */
    private void initData() {
        allCategories.add(new ItemCat("-2", activity.getString(R.string.recently_viewed)));
        allCategories.add(new ItemCat("0", "All"));

        if (type.equals("live")) {
            allCategories.add(new ItemCat("-3", activity.getString(R.string.favourite)));
            allCategories.addAll(dbHelper.getCategoryLive(null));
        } else {
            if (type.equals("movie")) {
                allCategories.add(new ItemCat("-1", activity.getString(R.string.favourite)));
                allCategories.addAll(new JSHelper(activity).getCategoryMovie());
            } else {
                allCategories.add(new ItemCat("-1", activity.getString(R.string.favourite)));
                allCategories.addAll(new JSHelper(activity).getCategorySeries());
            }
        }
    }

    private void show() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hide_category);

        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_title);
        // The title defaults to the live text; only the exact strings movie or series switch it.
        if (tvTitle != null) {
            String title = activity.getString(R.string.hide_live_categories);
            if (type.equals("movie")) {
                title = activity.getString(R.string.hide_vod_categories);
            } else if (type.equals("series")) {
                title = activity.getString(R.string.hide_series_categories);
            }
            tvTitle.setText(title);
        }

        RecyclerView rv = dialog.findViewById(R.id.rv_hide_cat);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        
        HideAdapter adapter = new HideAdapter();
        rv.setAdapter(adapter);

        View btn_ok = dialog.findViewById(R.id.btn_hide_ok);
        View btn_cancel = dialog.findViewById(R.id.btn_hide_cancel);
        View btn_all = dialog.findViewById(R.id.btn_hide_all);

        btn_ok.setOnClickListener(v -> {
            // Passes the whole set, which may still hold ids loaded from storage that no row
            // shows. It then emits the event so listeners on the bus learn of the change.
            dbHelper.saveHiddenCats(hiddenCatIds, type);
            AppEventBus.getInstance().emit("event_playlist_updated");
            dialog.dismiss();
        });

        btn_cancel.setOnClickListener(v -> dialog.dismiss());
        
        btn_all.setOnClickListener(v -> {
            // Toggle: when every row's id is in the set, all are cleared; otherwise every id is
            // added. With 10 rows and 4 hidden, one press adds the other 6, and the next clears
            // all 10. Saved ids of categories no longer listed do not count.
            boolean all = true;
            for (ItemCat cat : allCategories) all &= hiddenCatIds.contains(cat.getId());
            if (all) {
                hiddenCatIds.clear();
            } else {
                for (ItemCat cat : allCategories) {
                    hiddenCatIds.add(cat.getId());
                }
            }
            // Rebinds every row, since any number of check states may have changed.
            adapter.notifyDataSetChanged();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        
        // تفعيل التركيز الموحد
        dialogHelper.registerFocusableViews(btn_ok, btn_cancel, btn_all);
        dialogHelper.show();
    }

    private class HideAdapter extends RecyclerView.Adapter<HideAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hide_category, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Check state is read from the set on each bind, so a recycled row never keeps the
            // tick of the category it showed before.
            ItemCat cat = allCategories.get(position);
            holder.tvName.setText(cat.getName());
            holder.cb.setChecked(hiddenCatIds.contains(cat.getId()));

            // One listener serves both the row and the checkbox, so a tap on either flips the id
            // once. The box is then set from the set, which overrides the checkbox's own toggle
            // and keeps the two in step.
            View.OnClickListener listener = v -> {
                if (hiddenCatIds.contains(cat.getId())) {
                    hiddenCatIds.remove(cat.getId());
                } else {
                    hiddenCatIds.add(cat.getId());
                }
                holder.cb.setChecked(hiddenCatIds.contains(cat.getId()));
            };

            holder.itemView.setOnClickListener(listener);
            holder.cb.setOnClickListener(listener);

            // تفعيل لمعة التركيز
            // Rows are created dynamically, so focus logic is applied to each one on bind.
            dialogHelper.getFocusEngine().applyFocusLogic(holder.itemView, null);
        }

        @Override
        public int getItemCount() {
            return allCategories.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView tvName;
            CheckBox cb;

            ViewHolder(View v) {
                super(v);
                tvName = v.findViewById(R.id.tv_cat_name);
                cb = v.findViewById(R.id.cb_hide);
            }
        }
    }
}
