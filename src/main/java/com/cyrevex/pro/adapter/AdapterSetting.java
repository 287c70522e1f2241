/*
 * Binds a list of ItemSetting entries to row_setting views in a RecyclerView, filling each row's
 * icon and title. The list is kept by reference, not copied, so changes to it show only after the
 * owner notifies the adapter. Each bound row gets a click listener that forwards to the
 * RecyclerItemClickListener, and is passed through the one FocusEngine that all rows share.
 */
package com.cyrevex.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.FocusEngine;
import com.cyrevex.pro.item.ItemSetting;

import java.util.ArrayList;

/**
 * Settings tiles: icon and title of each ItemSetting. A click reports the item with the holder's
 * current position.
 */
public class AdapterSetting extends RecyclerView.Adapter<AdapterSetting.ViewHolder> {

    private final Context context;
    private final ArrayList<ItemSetting> arrayList;
    private final RecyclerItemClickListener listener;
    private final FocusEngine focusEngine;

    public AdapterSetting(Context context, ArrayList<ItemSetting> arrayList, RecyclerItemClickListener listener) {
        this.context = context;
        this.arrayList = arrayList;
        this.listener = listener;
        // One FocusEngine per adapter, built from the same context and reused for every bound row.
        this.focusEngine = new FocusEngine(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.row_setting, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemSetting item = arrayList.get(position);
        holder.tv_setting.setText(item.getName());
        holder.iv_setting.setImageResource(item.getIconRes());

        // The position is read when the click happens, not captured at bind time, so it stays
        // correct after items move without a rebind. It can be RecyclerView.NO_POSITION if the row
        // is being removed.
        holder.itemView.setOnClickListener(v -> listener.onClickListener(item, holder.getAbsoluteAdapterPosition()));
        // Applied on each bind, because a recycled view comes back here for a different item.
        focusEngine.applyFocusLogic(holder.itemView, null);
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    /**
     * Receives the clicked item and its adapter position at the moment of the click.
     */
    public interface RecyclerItemClickListener {
        void onClickListener(ItemSetting itemSetting, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        private final ImageView iv_setting;
        private final TextView tv_setting;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            iv_setting = itemView.findViewById(R.id.iv_setting);
            tv_setting = itemView.findViewById(R.id.tv_setting);
        }
    }
}
