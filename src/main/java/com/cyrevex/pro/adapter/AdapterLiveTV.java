/*
 * Shows live channels from an ItemLive list as numbered rows, each with a name and a
 * Picasso-loaded logo. selectedPosition marks the current channel and changes only through
 * setSelectedPosition, which rebinds the old and new rows on the main thread. Clicks only report
 * the item and its current adapter position to the RecyclerItemClickListener. Focus changes
 * recolour the title and are forwarded to an optional OnItemFocusListener, while the selected row
 * keeps its highlight.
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
import com.cyrevex.pro.Util.FocusEngine;
import com.cyrevex.pro.item.live.ItemLive;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterLiveTV extends RecyclerView.Adapter<AdapterLiveTV.MyViewHolder> {

    private final ArrayList<ItemLive> arrayList;
    private final Context context;
    private final RecyclerItemClickListener listener;
    /**
     * RecyclerView.NO_POSITION means no channel is selected.
     */
    private int selectedPosition = RecyclerView.NO_POSITION;
    /**
     * One FocusEngine per adapter, shared by all bound rows.
     */
    private final FocusEngine focusEngine;
    private OnItemFocusListener focusListener;

    public AdapterLiveTV(Context context, ArrayList<ItemLive> arrayList, RecyclerItemClickListener listener) {
        this.context = context;
        this.arrayList = arrayList;
        this.listener = listener;
        this.focusEngine = new FocusEngine(context);
    }

    public void setOnItemFocusListener(OnItemFocusListener listener) {
        this.focusListener = listener;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_live_tv, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        ItemLive itemLive = arrayList.get(position);
        holder.title.setText(itemLive.getName());
        // Numbering follows list order from 1, so position 0 shows "1".
        holder.tv_num.setText(String.valueOf(position + 1));

        // Picasso rejects an empty path, so an empty icon is replaced by a non-empty string, and
        // the bg_color_load colour stays as the placeholder. Any exception here is printed and the
        // rest of the row still binds.
        try {
            Picasso.get()
                    .load(itemLive.getStreamIcon().isEmpty() ? "null" : itemLive.getStreamIcon())
                    .placeholder(R.color.bg_color_load)
                    .into(holder.iv_live_tv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Use FocusEngine for TV focus behavior
        focusEngine.applyFocusLogic(holder.itemView, (v, hasFocus) -> {
            // Losing focus returns the title to white only for rows other than selectedPosition.
            // The focus listener gets the position at focus time, not at bind time.
            if (hasFocus) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.color_select));
                if (focusListener != null)
                    focusListener.onItemFocus(itemLive, holder.getAbsoluteAdapterPosition());
            } else if (selectedPosition != holder.getAbsoluteAdapterPosition()) {
                holder.title.setTextColor(ContextCompat.getColor(context, R.color.white));
            }
        });

        // Clicking does not change selectedPosition; the caller decides by calling
        // setSelectedPosition.
        holder.itemView.setOnClickListener(v -> {
            if (listener != null)
                listener.onClickListener(itemLive, holder.getAbsoluteAdapterPosition());
        });

        // Both branches set the colour and selected state, so recycled holders don't keep a
        // previous row's look.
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

    public void setSelectedPosition(int pos) {
        // Selecting the same channel again does nothing, so no rows are rebound.
        if (selectedPosition == pos) return;
        int oldSelected = selectedPosition;
        selectedPosition = pos;

        // oldSelected is captured now, but selectedPosition is read when the task runs. Selecting
        // 3 then 5 before either task runs posts one task that notifies row 5 and another that
        // notifies rows 3 and 5, so every touched row is refreshed.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                if (oldSelected != RecyclerView.NO_POSITION) {
                    notifyItemChanged(oldSelected);
                }
                if (selectedPosition != RecyclerView.NO_POSITION) {
                    notifyItemChanged(selectedPosition);
                }
            } catch (Exception ignored) {
            }
        });
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public interface OnItemFocusListener {
        void onItemFocus(ItemLive itemLive, int position);
    }

    public interface RecyclerItemClickListener {
        void onClickListener(ItemLive itemLive, int position);

        void onDoubleClickListener(ItemLive itemLive, int position);
    }

    public static class MyViewHolder extends RecyclerView.ViewHolder {
        private final TextView title;
        private final TextView tv_num;
        private final ImageView iv_live_tv;

        public MyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.tv_title);
            tv_num = view.findViewById(R.id.tv_live_num);
            iv_live_tv = view.findViewById(R.id.iv_live_tv);
        }
    }
}
