/*
 * Loads every live channel once through GetLive into arrayListFull, then rebuilds the shown
 * arrayList from it on each search keystroke and again when loading ends. The adapter is given
 * arrayList itself, so filter clears and refills that same list instead of replacing it. The
 * loader is cancelled in onDestroy.
 */
package com.cyrevex.pro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.adapter.AdapterLiveTV;
import com.cyrevex.pro.asyncTask.GetLive;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.interfaces.GetLiveListener;
import com.cyrevex.pro.item.live.ItemLive;

import java.util.ArrayList;

/**
 * Channel picker for MultipleScreenActivity: lists every stored live channel, narrowed by the
 * search text, and returns the tapped one as the "item" extra with RESULT_OK. Back returns
 * RESULT_CANCELED.
 */
public class FilterActivity extends BaseActivity {

    /**
     * Shown subset and the list the adapter was built with; being final, it is only cleared and
     * refilled, never swapped for a new list.
     */
    private final ArrayList<ItemLive> arrayList = new ArrayList<>();
    /**
     * Every channel the loader returned; filled once in onEnd and never shown directly, only read
     * by filter.
     */
    private final ArrayList<ItemLive> arrayListFull = new ArrayList<>();
    private AdapterLiveTV adapter;
    private RecyclerView rv;
    private View fl_empty;
    private ProgressBar pb;
    private GetLive loadLive;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_categories);

        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);
        findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));
        findViewById(R.id.iv_back_page).setOnClickListener(v -> finish());

        pb = findViewById(R.id.pb);
        fl_empty = findViewById(R.id.fl_empty);
        rv = findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // A single tap returns the channel; the double-tap callback is left empty, so a double tap
        // does nothing on this screen.
        adapter = new AdapterLiveTV(this, arrayList, new AdapterLiveTV.RecyclerItemClickListener() {
            @Override
            public void onClickListener(ItemLive itemLive, int position) {
                Intent intent = new Intent();
                // ItemLive goes into the result intent as an extra, so it must be a type putExtra
                // accepts, such as Parcelable or Serializable.
                intent.putExtra("item", itemLive);
                setResult(RESULT_OK, intent);
                finish();
            }

            @Override
            public void onDoubleClickListener(ItemLive itemLive, int position) {
            }
        });
        rv.setAdapter(adapter);

        EditText et_search = findViewById(R.id.et_search);
        et_search.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke refilters the full list; while loading is still running
                // arrayListFull is empty, so any query shows the empty view until onEnd.
                filter(s.toString());
            }
            public void afterTextChanged(Editable s) {}
        });

        // Category "0" without the favourite flag: every stored channel, in the chosen live sort.
        loadLive = new GetLive(this, 1, "0", false, new GetLiveListener() {
            @Override
            public void onStart() {
                pb.setVisibility(View.VISIBLE);
                fl_empty.setVisibility(View.GONE);
            }

            @Override
            public void onEnd(String success, ArrayList<ItemLive> arrayListLive) {
                pb.setVisibility(View.GONE);
                // On a failed load nothing is added, and the filter call below then shows the
                // empty view.
                if ("1".equals(success)) {
                    arrayListFull.addAll(arrayListLive);
                }
                // Reapplies whatever was typed while loading ran, so a query entered early is
                // honoured once the channels arrive.
                filter(et_search.getText().toString());
            }
        });
        loadLive.execute();
    }

    /**
     * Same matching as LiveTvActivity: the lower-cased name contains the trimmed, lower-cased query.
     */
    private void filter(String text) {
        arrayList.clear();
        String query = text.toLowerCase().trim();
        // Example: text "  NEWS " becomes query "news", which keeps a channel named "World News";
        // an empty or all-space query keeps every channel.
        for (ItemLive item : arrayListFull) {
            if (query.isEmpty() || item.getName().toLowerCase().contains(query)) arrayList.add(item);
        }
        // The contents are replaced wholesale, so the whole data set is reported as changed.
        adapter.notifyDataSetChanged();
        rv.setVisibility(arrayList.isEmpty() ? View.GONE : View.VISIBLE);
        fl_empty.setVisibility(arrayList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onDestroy() {
        // cancel(true) asks a load still running when the screen closes to stop.
        if (loadLive != null) loadLive.cancel(true);
        super.onDestroy();
    }
}
