/*
 * Builds the category column from a fixed "All" entry plus getCategories, minus the ids DBHelper
 * reports as hidden for getType, then opens the first remaining one. Each selection passes the
 * parental check, then openCategory cancels the running task, empties the grid and starts
 * loadItems; that task calls onLoadStart and onLoadEnd, which refill the shared arrayList that the
 * grid adapter reads. getType, getTitleRes, getCategories and loadItems are the protected hooks a
 * subclass overrides, and Row is the common shape every loader must turn its items into.
 */
package com.cyrevex.pro.activity;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.FocusEngine;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.adapter.AdapterCategory;
import com.cyrevex.pro.asyncTask.GetMovies;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.dialog.ParentalDialog;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.interfaces.GetMovieListener;
import com.cyrevex.pro.item.ItemCat;
import com.cyrevex.pro.item.movie.ItemMovies;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Set;

/**
 * Downloaded movies by category: "All" plus the stored movie categories that are not hidden, and
 * a poster grid of the chosen one, loaded through GetMovies as LiveTvActivity loads channels. A
 * parental-locked category asks for the PIN once, like in LiveTvActivity. SeriesActivity reuses
 * this screen and swaps the type, the categories and the loader.
 */
public class MovieActivity extends BaseActivity {

    private DBHelper dbHelper;
    private RecyclerView rv;
    private ProgressBar pb;
    private View fl_empty;
    private AdapterCategory adapter_category;
    private final ArrayList<ItemCat> arrayListCat = new ArrayList<>();
    /**
     * Rows of the current category; AdapterVod reads this list directly, and it is only cleared
     * and refilled, never replaced.
     */
    private final ArrayList<Row> arrayList = new ArrayList<>();
    private AdapterVod adapter;
    /**
     * Task of the category being shown, kept so that a newer selection or onDestroy can cancel it.
     */
    private AsyncTask<?, ?, ?> loadTask;
    /**
     * Index in arrayListCat of the category last opened; the parental dialog's cancel puts the
     * highlight back on it.
     */
    private int pos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod);

        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);
        findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));
        findViewById(R.id.iv_back_page).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_page_title)).setText(getTitleRes());

        dbHelper = DBHelper.getInstance(this);
        pb = findViewById(R.id.pb);
        fl_empty = findViewById(R.id.fl_empty);
        rv = findViewById(R.id.rv);
        // Four poster columns per row.
        rv.setLayoutManager(new GridLayoutManager(this, 4));
        adapter = new AdapterVod();
        rv.setAdapter(adapter);
        RecyclerView rv_cat = findViewById(R.id.rv_cat);
        rv_cat.setLayoutManager(new LinearLayoutManager(this));

        // "All" ("0") first, then the stored categories; hidden ids, "0" included, are left out.
        Set<String> hidden = dbHelper.getHiddenCatIds(getType());
        ArrayList<ItemCat> cats = new ArrayList<>();
        cats.add(new ItemCat("0", getString(R.string.all)));
        cats.addAll(getCategories());
        for (ItemCat cat : cats) {
            if (!hidden.contains(cat.getId())) arrayListCat.add(cat);
        }

        adapter_category = new AdapterCategory(this, arrayListCat, (item, position) -> selectCategory(position));
        adapter_category.setType(getType());
        rv_cat.setAdapter(adapter_category);

        // Every category hidden: no task is started, and setEmpty shows the empty view because
        // arrayList is still empty.
        if (arrayListCat.isEmpty()) {
            setEmpty();
        } else {
            // Goes through selectCategory, so a locked first category asks for the PIN before
            // anything loads; cancelling then highlights index 0 with nothing loaded.
            selectCategory(0);
        }
    }

    /**
     * Type key given to DBHelper for the hidden and parental lookups and to the category adapter;
     * a subclass changes it together with getCategories and loadItems.
     */
    protected String getType() {
        return "movie";
    }

    protected int getTitleRes() {
        return R.string.movies_home;
    }

    protected ArrayList<ItemCat> getCategories() {
        return new JSHelper(this).getCategoryMovie();
    }

    /**
     * Starts the task that loads the items of catId; it reports back through onLoadStart and
     * onLoadEnd.
     */
    protected AsyncTask<?, ?, ?> loadItems(String catId) {
        GetMovies task = new GetMovies(this, 1, catId, new GetMovieListener() {
            @Override
            public void onStart() {
                onLoadStart();
            }

            @Override
            public void onEnd(String success, ArrayList<ItemMovies> list) {
                // Each movie is reduced to a Row; on failure the list stays empty, so onLoadEnd
                // clears any old rows and shows the empty view.
                ArrayList<Row> rows = new ArrayList<>();
                if ("1".equals(success)) {
                    for (ItemMovies item : list) {
                        rows.add(new Row(item.getName(), item.getStreamIcon(), item.getRating()));
                    }
                }
                onLoadEnd(rows);
            }
        });
        task.execute();
        // The started task is returned so openCategory can keep it for cancelling.
        return task;
    }

    /**
     * A locked category that was not unlocked in this session needs the parental PIN; cancelling
     * keeps the previous category highlighted.
     */
    private void selectCategory(int position) {
        String catId = arrayListCat.get(position).getId();
        // Example: locked category "12" asks for the PIN the first time; after onSuccess adds it
        // to Callback.unlockedCategories, later selections of "12" open directly for as long as
        // that shared set holds it.
        if (dbHelper.checkParentalCat(catId, getType()) && !Callback.unlockedCategories.contains(catId)) {
            new ParentalDialog(this, new ParentalDialog.ParentalListener() {
                @Override
                public void onSuccess() {
                    // Recorded before opening, so the next selection of this category skips the
                    // dialog.
                    Callback.unlockedCategories.add(catId);
                    openCategory(position);
                }

                @Override
                public void onCancel() {
                    // pos still holds the old index here, because openCategory was not called.
                    adapter_category.select(pos);
                }
            });
        } else {
            openCategory(position);
        }
    }

    private void openCategory(int position) {
        pos = position;
        adapter_category.select(pos);
        // The previous task is cancelled first, so an earlier load is asked to stop before the new
        // one starts.
        if (loadTask != null) loadTask.cancel(true);
        // The grid is emptied at once, so the old posters are not shown while the new category
        // loads.
        arrayList.clear();
        adapter.notifyDataSetChanged();
        loadTask = loadItems(arrayListCat.get(pos).getId());
    }

    protected void onLoadStart() {
        pb.setVisibility(View.VISIBLE);
        fl_empty.setVisibility(View.GONE);
    }

    /**
     * Replaces rather than appends: the list is cleared before the new rows go in.
     */
    protected void onLoadEnd(ArrayList<Row> rows) {
        pb.setVisibility(View.GONE);
        arrayList.clear();
        arrayList.addAll(rows);
        adapter.notifyDataSetChanged();
        setEmpty();
    }

    /**
     * Shows either the grid or the empty view, never both, judged by arrayList alone.
     */
    private void setEmpty() {
        rv.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);
        fl_empty.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // Stops a load that is still running when the screen closes.
        if (loadTask != null) loadTask.cancel(true);
        super.onDestroy();
    }

    /**
     * What a grid cell shows: title, poster URL and rating.
     */
    protected static class Row {
        /**
         * Read directly by AdapterVod; binding calls isEmpty on rating and icon, so a loader must
         * not pass null for them.
         */
        final String name, icon, rating;

        protected Row(String name, String icon, String rating) {
            this.name = name;
            this.icon = icon;
            this.rating = rating;
        }
    }

    private class AdapterVod extends RecyclerView.Adapter<AdapterVod.ViewHolder> {

        /**
         * One FocusEngine is shared by all cells of this adapter.
         */
        private final FocusEngine focusEngine = new FocusEngine(MovieActivity.this);

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_movie, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Row row = arrayList.get(position);
            holder.title.setText(row.name);
            // A missing rating, or the "0" default, is not shown.
            holder.rating.setVisibility(row.rating.isEmpty() || row.rating.equals("0") ? View.GONE : View.VISIBLE);
            holder.rating.setText(row.rating);
            // An empty URL is swapped for the string "null" because Picasso rejects an empty path
            // by throwing; the catch logs any other exception from the load call.
            try {
                Picasso.get()
                        .load(row.icon.isEmpty() ? "null" : row.icon)
                        .placeholder(R.color.bg_color_load)
                        .into(holder.poster);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs on every bind, so recycled cells get the focus handling again.
            focusEngine.applyFocusLogic(holder.itemView, null);
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView poster;
            final TextView title, rating;

            ViewHolder(View v) {
                super(v);
                poster = v.findViewById(R.id.iv_poster);
                title = v.findViewById(R.id.tv_movie_title);
                rating = v.findViewById(R.id.tv_movie_rating);
            }
        }
    }
}
