/*
 * Lists catch-up programme entries from an ItemEpg list, showing each title (passed through
 * ApplicationUtil.decodeBase64) and a "start - end" time line. One selectedPosition is shared by
 * binding, the focus callback and clicks. A click stores the row through setSelectedPosition,
 * which rebinds the old and new rows, and then reports the entry and position to the
 * OnItemClickListener. The selected row keeps the color_select title colour and the selected view
 * state, while other rows fall back to white.
 */
package com.cyrevex.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.FocusEngine;
import com.cyrevex.pro.item.live.ItemEpg;

import java.util.ArrayList;

public class AdapterCatchUp extends RecyclerView.Adapter<AdapterCatchUp.MyViewHolder> {

    private final ArrayList<ItemEpg> arrayList;
    private final Context context;
    private final OnItemClickListener listener;
    /**
     * Nothing is selected until a row is clicked.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    private final FocusEngine focusEngine;

    public AdapterCatchUp(Context context, ArrayList<ItemEpg> arrayList, OnItemClickListener listener) {
        this.context = context;
        this.arrayList = arrayList;
        this.listener = listener;
        // One FocusEngine is created per adapter and reused for every bound row.
        this.focusEngine = new FocusEngine(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_catch_up, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ItemEpg itemEpg = arrayList.get(position);
        holder.title.setText(ApplicationUtil.decodeBase64(itemEpg.getTitle()));

        // Start and end are shown as stored, so "20:00" and "21:00" become "20:00 - 21:00".
        holder.time.setText(String.format("%s - %s", itemEpg.getStart(), itemEpg.getEnd()));

        // Apply TV focus engine
        focusEngine.applyFocusLogic(holder.itemView, (v, hasFocus) -> {
            // Focus highlights the title, but losing focus turns it white only if this row is not
            // the selected one, so the selected row stays highlighted after focus moves on.
            if (hasFocus) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.color_select));
            } else if (selectedPosition != holder.getAbsoluteAdapterPosition()) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        });

        holder.itemView.setOnClickListener(v -> {
            // The selection is stored before the listener runs, so the callback receives the same
            // value as selectedPosition: the row's adapter position at click time.
            setSelectedPosition(holder.getAbsoluteAdapterPosition());
            listener.onItemClick(itemEpg, selectedPosition);
        });

        // Holders are recycled, so both branches set the colour and selected state explicitly;
        // otherwise a reused view could keep the previous row's highlight.
        if (selectedPosition == position) {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.color_select));
            holder.itemView.setSelected(true);
        } else {
            holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
            holder.itemView.setSelected(false);
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void setSelectedPosition(int position) {
        int oldSelected = selectedPosition;
        selectedPosition = position;

        // Refresh both rows, even when the same position is selected again
        if (oldSelected != RecyclerView.NO_POSITION) {
            notifyItemChanged(oldSelected);
        }
        if (selectedPosition != RecyclerView.NO_POSITION) {
            notifyItemChanged(selectedPosition);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(ItemEpg itemEpg, int position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView title, time;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_catch_up_title);
            time = view.findViewById(R.id.tv_catch_up_time);
        }
    }
}
