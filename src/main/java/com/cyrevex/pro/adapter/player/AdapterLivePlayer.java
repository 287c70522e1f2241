/*
 * Channel list for the player screen that tracks one selected row and steers focus to it.
 * row_index holds the selected position, and each bind calls requestFocus on the row whose
 * position equals it, so after a redraw focus follows the selection. Clicks count as single or
 * double by timing against the previous click, and a single click also makes the row selected.
 * Gaining focus enlarges the row and reports it through onItemSelection. Outside code moves the
 * selection with select(), which redraws the list on the main thread.
 */
package com.cyrevex.pro.adapter.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.item.live.ItemLive;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class AdapterLivePlayer extends RecyclerView.Adapter<AdapterLivePlayer.ViewHolder> {

    private final ArrayList<ItemLive> arrayList;
    private final RecyclerItemClickListener listener;
    private final Context context;
    /**
     * Selected position; bind requests focus on this row.
     */
    private int row_index = 0;
    
    /**
     * Time and position of the previous click, compared by the next click to detect a double
     * click.
     */
    private long lastClickTime = 0;
    private int lastClickPosition = -1;
    /**
     * Milliseconds allowed between two clicks on the same row for them to count as a double click.
     */
    private static final long DOUBLE_CLICK_TIME_DELTA = 300;

    public AdapterLivePlayer(Context context, ArrayList<ItemLive> arrayList, RecyclerItemClickListener listener) {
        this.arrayList = arrayList;
        this.context = context;
        this.listener = listener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_player_live, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ItemLive item = arrayList.get(position);
        holder.tv_name.setText(item.getName());
        
        // Bind resets the EPG title and progress each time, so a reused holder does not show the
        // previous channel's values.
        holder.tv_epg_title.setText("No Information");
        holder.pb_epg.setProgress(0);
        
        try {
            // An empty icon URL is replaced by a non-empty string because Picasso rejects an empty
            // path; that load fails and the logo error drawable is shown.
            Picasso.get().load(item.getStreamIcon().isEmpty() ? "null" : item.getStreamIcon())
                    .resize(200, 200).centerInside().placeholder(R.drawable.logo)
                    .error(R.drawable.logo).into(holder.iv_tv);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.itemView.setOnClickListener(v -> {
            long clickTime = System.currentTimeMillis();
            // Example: a click on position 5 at 1000 ms and another at 1250 ms differ by 250,
            // under 300, so this is a double click; a second click at 1400 ms differs by 400 and
            // is a single click. A click on another position always counts as single.
            if (position == lastClickPosition && (clickTime - lastClickTime) < DOUBLE_CLICK_TIME_DELTA) {
                listener.onDoubleClickListener(item, position);
            } else {
                row_index = position;
                // The redraw makes bind run again so the newly selected row requests focus.
                notifyDataSetChanged();
                listener.onSingleClickListener(item, position);
            }
            // These update after double clicks too, so a third quick click on the same row also
            // counts as a double click.
            lastClickTime = clickTime;
            lastClickPosition = position;
        });

        holder.itemView.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                v.animate().scaleX(1.08f).scaleY(1.08f).setDuration(200).start();
                // Focus changes row_index but does not redraw, so the next bind keeps focus on
                // this row.
                row_index = position;
                listener.onItemSelection(item, position);
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
            }
        });

        if (row_index == position) {
            holder.itemView.requestFocus();
        }
    }

    @Override
    public int getItemCount() {
        return arrayList.size();
    }

    public void select(int position) {
        // No redraw is done when the position is already selected.
        if (row_index == position) return;
        row_index = position;
        // Posting to the main looper means callers on any thread can use this, and the redraw runs
        // after the current UI work.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                notifyDataSetChanged();
            } catch (Exception ignored) {}
        });
    }

    public interface RecyclerItemClickListener {
        void onSingleClickListener(ItemLive channel, int position);
        void onDoubleClickListener(ItemLive channel, int position);
        void onItemSelection(ItemLive channel, int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_tv;
        TextView tv_name, tv_epg_title, tv_status_badge;
        ProgressBar pb_epg;

        public ViewHolder(@NonNull View view) {
            super(view);
            iv_tv = view.findViewById(R.id.iv_tv);
            tv_name = view.findViewById(R.id.tv_name);
            tv_epg_title = view.findViewById(R.id.tv_epg_title);
            tv_status_badge = view.findViewById(R.id.tv_status_badge);
            pb_epg = view.findViewById(R.id.pb_epg);
        }
    }
}
