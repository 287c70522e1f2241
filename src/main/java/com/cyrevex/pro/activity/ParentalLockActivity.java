/*
 * Reads the type extra, defaulting to "live", loads the saved locked ids for it into a set, and
 * fills the list from DBHelper for live or from JSHelper for movie and series. Each row tap flips
 * that row's id in the set, writes the whole set back and redraws only that row's lock icon. The
 * set is the one state shared by toggle and the adapter, so the icon follows the set as last
 * saved.
 */
package com.cyrevex.pro.activity;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.AppEventBus;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.FocusEngine;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.item.ItemCat;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Lists the categories of one type ("type" extra: "live", "movie" or "series") and locks or
 * unlocks each one with a tap. Every tap is saved at once through saveParentalCats and announced
 * with "event_playlist_updated", like OK in LockCategoryDialog.
 */
public class ParentalLockActivity extends BaseActivity {

    private DBHelper dbHelper;
    private String type;
    /**
     * Ids locked for type, copied into a HashSet so they can be changed and then saved as a whole
     * on each tap.
     */
    private Set<String> lockedCatIds;
    private final ArrayList<ItemCat> arrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parental_lock);

        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);
        findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));
        findViewById(R.id.iv_back_page).setOnClickListener(v -> finish());

        type = getIntent().getStringExtra("type");
        // A missing extra means live; any value other than live or movie falls into the series
        // branch below.
        if (type == null) type = "live";
        dbHelper = DBHelper.getInstance(this);
        lockedCatIds = new HashSet<>(dbHelper.getParentalCatIds(type));

        TextView tvTitle = findViewById(R.id.tv_page_title);
        if (type.equals("live")) {
            tvTitle.setText(R.string.clear_history_channels);
            // Every category returned here is listed; no hidden-id filtering is applied, unlike
            // MovieActivity.
            arrayList.addAll(dbHelper.getCategoryLive(null));
        } else if (type.equals("movie")) {
            tvTitle.setText(R.string.clear_history_movies);
            arrayList.addAll(new JSHelper(this).getCategoryMovie());
        } else {
            tvTitle.setText(R.string.clear_history_series);
            arrayList.addAll(new JSHelper(this).getCategorySeries());
        }

        RecyclerView rv = findViewById(R.id.rv_parental);
        rv.setLayoutManager(new LinearLayoutManager(this));
        rv.setAdapter(new LockAdapter());
        rv.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);
        findViewById(R.id.fl_empty).setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    private void toggle(ItemCat cat) {
        // remove returns false when the id was not locked, and only then is it added, so one tap
        // flips the state. Example: with {"3"} locked, tapping "3" leaves {}, and tapping it again
        // gives {"3"}.
        if (!lockedCatIds.remove(cat.getId())) {
            lockedCatIds.add(cat.getId());
        }
        // The full set is saved each time, not just the one change, so saveParentalCats always
        // receives the complete locked list for this type.
        dbHelper.saveParentalCats(lockedCatIds, type);
        // Sent on every tap, so listeners of this event hear about each change as it happens.
        AppEventBus.getInstance().emit("event_playlist_updated");
    }

    private class LockAdapter extends RecyclerView.Adapter<LockAdapter.ViewHolder> {

        private final FocusEngine focusEngine = new FocusEngine(ParentalLockActivity.this);

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.row_parental_cat, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            ItemCat cat = arrayList.get(position);
            holder.tvName.setText(cat.getName());
            bindLock(holder, cat);
            // The listener captures cat for this bind; rebinding a recycled holder replaces it, so
            // a tap acts on the category the row shows now.
            holder.itemView.setOnClickListener(v -> {
                toggle(cat);
                // Only this holder is redrawn; the adapter is not notified, because no other row's
                // state changed.
                bindLock(holder, cat);
            });
            // Runs on every bind, so recycled rows get the focus handling again.
            focusEngine.applyFocusLogic(holder.itemView, null);
        }

        /**
         * A locked row shows the lock icon in full, an unlocked one faded.
         */
        private void bindLock(ViewHolder holder, ItemCat cat) {
            holder.ivLock.setAlpha(lockedCatIds.contains(cat.getId()) ? 1f : 0.25f);
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final TextView tvName;
            final ImageView ivLock;

            ViewHolder(View v) {
                super(v);
                tvName = v.findViewById(R.id.tv_cat_name);
                ivLock = v.findViewById(R.id.iv_lock_cat);
            }
        }
    }
}
