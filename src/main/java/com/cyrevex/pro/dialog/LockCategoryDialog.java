/*
 * Lets the user mark categories of the live, movie or series list as locked under parental
 * control, saved through DBHelper's parental storage. Locked ids load into a working set, and rows
 * and the select-all button edit only that set. OK saves the set with saveParentalCats, emits the
 * playlist-updated event and closes; cancel closes without saving. Unlike the hide dialog, only
 * real categories are listed, with no fixed extra entries.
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

public class LockCategoryDialog {

    private final Activity activity;
    private final String type;
    private final DBHelper dbHelper;
    private final Dialog dialog;
    /**
     * Working copy seeded from getParentalCatIds for this type; nothing reaches storage before OK.
     */
    private final Set<String> lockedCatIds;
    private final List<ItemCat> allCategories;
    private final DialogHelper dialogHelper;
    /**
     * Kept as a field so the select-all handler can rebind the rows. It is assigned in show before
     * any click can happen.
     */
    private LockAdapter adapter;

    public LockCategoryDialog(Activity activity, String type) {
        this.activity = activity;
        this.type = type;
        this.dbHelper = DBHelper.getInstance(activity);
        this.dialog = new Dialog(activity);
        this.lockedCatIds = new HashSet<>(dbHelper.getParentalCatIds(type));
        this.allCategories = new ArrayList<>();
        this.dialogHelper = new DialogHelper(dialog);

        initData();
        show();
    }

    /**
     * Any type other than live or movie falls through to the series list, so an unknown type
     * string still shows series categories.
     */
    private void initData() {
        if (type.equals("live")) {
            allCategories.addAll(dbHelper.getCategoryLive(null));
        } else if (type.equals("movie")) {
            allCategories.addAll(new JSHelper(activity).getCategoryMovie());
        } else {
            allCategories.addAll(new JSHelper(activity).getCategorySeries());
        }
    }

    private void show() {
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_hide_category); // Same layout as the hide-category dialog

        TextView tvTitle = dialog.findViewById(R.id.tv_dialog_title);
        if (tvTitle != null) {
            tvTitle.setText(R.string.lock_category);
        }

        RecyclerView rv = dialog.findViewById(R.id.rv_hide_cat);
        rv.setLayoutManager(new LinearLayoutManager(activity));
        
        adapter = new LockAdapter();
        rv.setAdapter(adapter);

        View btn_ok = dialog.findViewById(R.id.btn_hide_ok);
        View btn_cancel = dialog.findViewById(R.id.btn_hide_cancel);
        View btn_all = dialog.findViewById(R.id.btn_hide_all);

        btn_ok.setOnClickListener(v -> {
            // Passes the whole set, which may include ids from storage that no listed row shows.
            dbHelper.saveParentalCats(lockedCatIds, type);
            AppEventBus.getInstance().emit("event_playlist_updated");
            dialog.dismiss();
        });

        btn_cancel.setOnClickListener(v -> dialog.dismiss());
        
        btn_all.setOnClickListener(v -> {
            // Toggle: if every row's id is in the set, all are cleared; otherwise every id is
            // added. With 8 rows and 3 locked, one press locks all 8 and the next unlocks all.
            boolean all = true;
            for (ItemCat cat : allCategories) all &= lockedCatIds.contains(cat.getId());
            if (all) {
                lockedCatIds.clear();
            } else {
                for (ItemCat cat : allCategories) {
                    lockedCatIds.add(cat.getId());
                }
            }
            // Rebinds all rows so each checkbox shows the updated set.
            adapter.notifyDataSetChanged();
        });

        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.transparent);
        
        // تفعيل التركيز الموحد
        dialogHelper.registerFocusableViews(btn_ok, btn_cancel, btn_all);
        dialogHelper.show();
    }

    private class LockAdapter extends RecyclerView.Adapter<LockAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_hide_category, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            ItemCat cat = allCategories.get(position);
            holder.tvName.setText(cat.getName());
            // Check state is read from the set on every bind, so a recycled row shows the state of
            // its new category.
            holder.cb.setChecked(lockedCatIds.contains(cat.getId()));

            // Shared by the row and its checkbox. After membership flips, the box is set from the
            // set, overriding the checkbox's own toggle so the two cannot disagree.
            View.OnClickListener listener = v -> {
                if (lockedCatIds.contains(cat.getId())) {
                    lockedCatIds.remove(cat.getId());
                } else {
                    lockedCatIds.add(cat.getId());
                }
                holder.cb.setChecked(lockedCatIds.contains(cat.getId()));
            };

            holder.itemView.setOnClickListener(listener);
            holder.cb.setOnClickListener(listener);
            
            // تفعيل لمعة التركيز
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
