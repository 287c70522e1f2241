/*
 * Binds a list of ItemCat categories into numbered, upper-cased rows, each with an optional icon
 * chosen from DBHelper's parental check and from the category id and name. row_index holds the
 * highlighted row and starts at the first row; select() moves it and rebinds every row on the main
 * thread. Clicks go to the RecyclerItemClickListener. In TV mode rows also become focusable, scale
 * up on focus and report focus to an optional OnItemFocusListener. type defaults to "live" and
 * feeds the parental check, so it must be set before binding to affect the icons.
 */
package com.cyrevex.pro.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.item.ItemCat;

import java.util.ArrayList;

public class AdapterCategory extends RecyclerView.Adapter<AdapterCategory.ViewHolder> {

    private final ArrayList<ItemCat> arrayList;
    private final Context context;
    private final RecyclerItemClickListener listener;
    private final DBHelper dbHelper;
    /**
     * Starts at 0, so the first row is drawn as selected before select() is ever called.
     */
    private int row_index = 0;
    private String type = "live";
    private OnItemFocusListener focusListener;
    /**
     * Read once in the constructor; focus handling is attached only when this is true.
     */
    private final boolean isTvMode;

    public AdapterCategory(Context context, ArrayList<ItemCat> arrayList, RecyclerItemClickListener listener) {
        this.context = context;
        this.arrayList = arrayList;
        this.listener = listener;
        this.dbHelper = new DBHelper(context);
        this.isTvMode = ApplicationUtil.isTvMode(context);
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setOnItemFocusListener(OnItemFocusListener listener) {
        this.focusListener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_category, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemCat model = arrayList.get(position);
        // Rows are numbered from 1, so position 0 named "Sports" shows "1 - SPORTS".
        holder.tv_cat.setText((position + 1) + " - " + model.getName().toUpperCase());

        // Reset visibility defaults
        holder.iv_cat.setVisibility(View.VISIBLE);
        holder.tv_cat_count.setVisibility(View.GONE);

        // The branches below are tested in order on the lower-cased name. A locked category shows
        // the lock even if its id or name matches another rule, and a name like "Favorites and
        // Recent" gets the favourite icon because that test comes first.
        String catId = model.getId();
        String catName = model.getName().toLowerCase();

        // Logic for Icons
        if (dbHelper.checkParentalCat(catId, type)) {
            holder.iv_cat.setImageResource(R.drawable.ic_lock);
        } else if (catId.equals("-1") || catId.equals("-3") || catName.contains("favorit")) {
            holder.iv_cat.setImageResource(R.drawable.ic_favorite_border);
        } else if (catId.equals("-2") || catName.contains("recent")) {
            holder.iv_cat.setImageResource(R.drawable.ic_timer);
        } else if (catId.equals("0") || catName.equals("all")) {
            holder.iv_cat.setImageResource(R.drawable.ic_grid_view);
        } else {
            // Rows matching no rule hide the icon; the reset above makes it visible again when
            // this holder is reused.
            holder.iv_cat.setVisibility(View.GONE);
        }

        // The listener gets the position captured at bind time.
        holder.itemView.setOnClickListener(v -> listener.onClickListener(model, position));

        if (isTvMode) {
            holder.itemView.setFocusable(true);
            
            // Scale up and highlight the focused item
            holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    v.animate().scaleX(1.05f).scaleY(1.05f).setDuration(150).start();
                    holder.tv_cat.setTextColor(ContextCompat.getColor(context, R.color.color_select));
                    if (holder.vw_indicator != null)
                        holder.vw_indicator.setVisibility(View.VISIBLE);
                    
                    if (focusListener != null)
                        focusListener.onItemFocus(model, holder.getAbsoluteAdapterPosition());
                } else {
                    v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(150).start();
                    // On losing focus the row turns white and hides its indicator only when it is
                    // not the row_index row, so the selected highlight survives focus moving away.
                    if (row_index != position) {
                        holder.tv_cat.setTextColor(ContextCompat.getColor(context, R.color.white));
                        if (holder.vw_indicator != null)
                            holder.vw_indicator.setVisibility(View.GONE);
                    }
                }
            });
        }

        // Selection state is set on every bind in both branches, so recycled holders never keep
        // another row's colour, selected flag or indicator.
        if (row_index == position) {
            holder.tv_cat.setTextColor(ContextCompat.getColor(context, R.color.color_select));
            holder.itemView.setSelected(true);
            if (holder.vw_indicator != null)
                holder.vw_indicator.setVisibility(View.VISIBLE);
        } else {
            holder.tv_cat.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.itemView.setSelected(false);
            if (holder.vw_indicator != null)
                holder.vw_indicator.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void select(int pos) {
        // Selecting the current row again does nothing, which avoids a full rebind.
        if (row_index == pos) return;
        row_index = pos;

        // The whole list is rebound because the previous row_index is not kept. Posting to the
        // main looper runs notifyDataSetChanged on the UI thread, after work already queued there.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                notifyDataSetChanged();
            } catch (Exception ignored) {
            }
        });
    }

    public interface RecyclerItemClickListener {
        void onClickListener(ItemCat model, int position);
    }

    public interface OnItemFocusListener {
        void onItemFocus(ItemCat model, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final TextView tv_cat, tv_cat_count;
        private final View vw_indicator;
        private final ImageView iv_cat;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            tv_cat = itemView.findViewById(R.id.tv_cat);
            tv_cat_count = itemView.findViewById(R.id.tv_cat_count);
            vw_indicator = itemView.findViewById(R.id.vw_indicator);
            iv_cat = itemView.findViewById(R.id.iv_cat);
        }
    }
}
