/*
 * Shows the saved user entries in a RecyclerView and adds one extra "add" row after the last
 * entry. getItemCount reports one more than the list size, and getItemViewType marks that final
 * position as the add type. Both row types inflate the same layout, which holds an entry
 * sub-layout and an add sub-layout, and binding shows one and hides the other. For each entry,
 * binding checks the stored login in SharedPref to decide whether to show a connected badge.
 * Clicks on either kind of row go to the RecyclerItemClickListener passed to the constructor.
 */
package com.cyrevex.pro.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.FocusEngine;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.item.ItemUsersDB;

import java.util.ArrayList;

public class AdapterUsers extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_ADD = 1;

    private final ArrayList<ItemUsersDB> arrayList;
    private final RecyclerItemClickListener listener;
    private final Context ctx;
    private final SharedPref sharedPref;
    private final FocusEngine focusEngine;

    public AdapterUsers(Context ctx, ArrayList<ItemUsersDB> arrayList, RecyclerItemClickListener listener) {
        this.arrayList = arrayList;
        this.listener = listener;
        this.ctx = ctx;
        this.sharedPref = new SharedPref(ctx);
        this.focusEngine = new FocusEngine(ctx);
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0 to size-1 are entries and the position equal to size is the add row. With
        // three entries, positions 0–2 are items and position 3 is the add row; with an empty
        // list, position 0 is the add row.
        return position < arrayList.size() ? VIEW_TYPE_ITEM : VIEW_TYPE_ADD;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The layout has both sub-layouts, so each bind branch must hide the one it does not use.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_users_list, parent, false);
        if (viewType == VIEW_TYPE_ITEM) return new ItemViewHolder(v);
        return new AddViewHolder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ItemViewHolder itemHolder = (ItemViewHolder) holder;
            // Only item holders reach here, so position is below arrayList.size() and get() stays
            // in range.
            ItemUsersDB item = arrayList.get(position);
            itemHolder.ll_users_list.setVisibility(View.VISIBLE);
            View addView = itemHolder.itemView.findViewById(R.id.ll_add_playlist);
            if(addView != null) addView.setVisibility(View.GONE);
            itemHolder.tv_any_name.setText(item.getAnyName());
            itemHolder.tv_users_url.setText(item.getUserURL());
            
            // A row counts as connected only while SharedPref reports a login, so logging out
            // hides every badge on the next bind.
            boolean isConnected = false;
            if (sharedPref.isLogged()) {
                String currentPlaylistId = sharedPref.getPlaylistId();
                // A non-empty stored playlist id that matches the entry decides the match on its
                // own. Otherwise the entry must match the stored server URL, ignoring case, and
                // the stored user name, with case.
                if (currentPlaylistId != null && !currentPlaylistId.isEmpty()
                        && currentPlaylistId.equals(item.getPlaylistId())) {
                    isConnected = true;
                } else {
                    String currentUrl = sharedPref.getServerURL();
                    String currentUser = sharedPref.getUserName();
                    if (item.getUserURL().equalsIgnoreCase(currentUrl) && item.getUseName().equals(currentUser)) {
                        isConnected = true;
                    }
                }
            }
            
            // The badge is set in both branches because a recycled holder can keep the visibility
            // it had from an earlier entry.
            if (isConnected) {
                itemHolder.tv_status.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tv_status.setVisibility(View.GONE);
            }

            // Focus only swaps the name colour between the select colour and white, so D-pad
            // navigation shows which entry is current.
            focusEngine.applyFocusLogic(itemHolder.ll_users_list, (v, hasFocus) -> {
                if (hasFocus) {
                    itemHolder.tv_any_name.setTextColor(ContextCompat.getColor(ctx, R.color.color_select));
                } else {
                    itemHolder.tv_any_name.setTextColor(ContextCompat.getColor(ctx, R.color.white));
                }
            });

            // The entry and the position captured at bind time are what the listener receives.
            itemHolder.ll_users_list.setOnClickListener(v -> listener.onClickListener(item, position));
        } else if (holder instanceof AddViewHolder) {
            AddViewHolder addHolder = (AddViewHolder) holder;
            addHolder.ll_add_playlist.setVisibility(View.VISIBLE);
            
            View itemLayout = addHolder.itemView.findViewById(R.id.ll_users_list);
            // The add holder hides the entry sub-layout of the shared layout, matching how item
            // rows hide the add sub-layout.
            if(itemLayout != null) itemLayout.setVisibility(View.GONE);

            // An empty callback still passes the add row through FocusEngine, so it gets the same
            // focus handling as the entries.
            focusEngine.applyFocusLogic(addHolder.ll_add_playlist, (v, hasFocus) -> {});
            addHolder.ll_add_playlist.setOnClickListener(v -> listener.onAddClick());
        }
    }

    @Override
    public int getItemCount() {
        // The +1 is the add row, which is always present.
        return arrayList.size() + 1;
    }

    public interface RecyclerItemClickListener {
        void onClickListener(ItemUsersDB users, int position);
        void onDeleteClick(ItemUsersDB users, int position);
        void onAddClick();
    }

    public static class ItemViewHolder extends RecyclerView.ViewHolder {
        private final RelativeLayout ll_users_list;
        private final TextView tv_any_name, tv_users_url, tv_status;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_users_list = itemView.findViewById(R.id.ll_users_list);
            tv_any_name = itemView.findViewById(R.id.tv_users_any_name);
            tv_users_url = itemView.findViewById(R.id.tv_users_url);
            tv_status = itemView.findViewById(R.id.tv_status_badge);
        }
    }

    public static class AddViewHolder extends RecyclerView.ViewHolder {
        private final LinearLayout ll_add_playlist;
        public AddViewHolder(@NonNull View itemView) {
            super(itemView);
            ll_add_playlist = itemView.findViewById(R.id.ll_add_playlist);
        }
    }
}
