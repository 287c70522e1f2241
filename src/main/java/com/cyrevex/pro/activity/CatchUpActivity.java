/*
 * Lists the past programmes of one live stream that can still be replayed, and plays the one the
 * user picks. It takes the stream id and name from the launching intent and sends a get_short_epg
 * form request with the saved credentials through LoadEpg. It keeps only entries whose archive
 * flag is "1" and switches between the list and an empty view. Picking an item builds a timeshift
 * URL and replaces the shared live playlist in Callback with that single stream. It then starts
 * playback through PlayerManager and opens PlayerLiveActivity.
 */
package com.cyrevex.pro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.FocusEngine;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.player.PlayerManager;
import com.cyrevex.pro.adapter.AdapterCatchUp;
import com.cyrevex.pro.asyncTask.LoadEpg;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.interfaces.EpgListener;
import com.cyrevex.pro.item.live.ItemEpg;
import com.cyrevex.pro.item.live.ItemLive;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class CatchUpActivity extends BaseActivity {

    private SharedPref sharedPref;
    private FocusEngine focusEngine;
    private RecyclerView rv_catch_up;
    private LinearLayout ll_empty_try;
    /**
     * A final list cleared and refilled on each successful response; the adapter is built over
     * this same list.
     */
    private final ArrayList<ItemEpg> arrayList = new ArrayList<>();
    private AdapterCatchUp adapter;
    /**
     * Taken from the intent extras and used both in the EPG request and in the playback URL.
     */
    private String stream_id;
    private String name;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catch_up);

        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);
        sharedPref = new SharedPref(this);
        focusEngine = new FocusEngine(this);

        Intent intent = getIntent();
        stream_id = intent.getStringExtra("stream_id");
        name = intent.getStringExtra("name");

        TextView tv_title = findViewById(R.id.tv_catch_up_title);
        if (name != null) tv_title.setText(name);

        findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));

        View iv_back = findViewById(R.id.iv_back_page);
        iv_back.setOnClickListener(view -> onBackPressed());
        focusEngine.applyFocusLogic(iv_back, null);

        rv_catch_up = findViewById(R.id.rv_catch_up);
        ll_empty_try = findViewById(R.id.ll_empty_try);

        rv_catch_up.setLayoutManager(new LinearLayoutManager(this));
        rv_catch_up.setItemAnimator(new DefaultItemAnimator());

        loadData();
    }
    private void loadData() {
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", sharedPref.getUserName())
                .addFormDataPart("password", sharedPref.getPassword())
                .addFormDataPart("action", "get_short_epg")
                .addFormDataPart("stream_id", stream_id)
                .build();

        new LoadEpg(this, new EpgListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, ArrayList<ItemEpg> epgArrayList) {
            // Only "1" counts as success; any other value shows the empty view.
            if (success.equals("1")) {
                arrayList.clear();
                // Filter only archived programs
                for (ItemEpg epg : epgArrayList) {
                    // Written as "1".equals so that a null archive flag simply excludes the entry.
                    if ("1".equals(epg.getHasArchive())) {
                        arrayList.add(epg);
                    }
                }

                // A successful response with no archived programmes shows the same empty view as a
                // failure.
                if (arrayList.isEmpty()) {
                    ll_empty_try.setVisibility(View.VISIBLE);
                    rv_catch_up.setVisibility(View.GONE);
                } else {
                    ll_empty_try.setVisibility(View.GONE);
                    rv_catch_up.setVisibility(View.VISIBLE);
                    // A fresh adapter is made on every load, and its click callback ignores the
                    // position and passes only the item.
                    adapter = new AdapterCatchUp(CatchUpActivity.this, arrayList,
                        (item, position) -> playCatchUp(item));
                    rv_catch_up.setAdapter(adapter);
                }
                    } else {
                        ll_empty_try.setVisibility(View.VISIBLE);
                        rv_catch_up.setVisibility(View.GONE);
                    }
                }
            }, requestBody).execute();
    }

    private void playCatchUp(ItemEpg epg) {
        try {
            // Timestamps are Unix seconds, and the duration is in whole minutes by integer
            // division, for example start 1000 and end 4600 give 3600 / 60 = 60 minutes.
            long start = Long.parseLong(epg.getStartTimestamp());
            long end = Long.parseLong(epg.getStopTimestamp());
            long duration = (end - start) / 60; // minutes
            
            // The start time is formatted in the device's default time zone, since
            // SimpleDateFormat uses it unless told otherwise.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US);
            Date date = new Date(start * 1000);
            String startTimeFormatted = sdf.format(date);
            
            String baseUrl = sharedPref.getServerURL();
            // One trailing slash is removed so the path joins cleanly. The URL takes the form
            // base/timeshift/user/password/minutes/start/stream_id.ts, with the user name and
            // password URI-encoded so that special characters stay inside their path segments.
            if (baseUrl.endsWith("/")) baseUrl = baseUrl.substring(0, baseUrl.length() - 1);

            //  Build the timeshift URL
            String catchupUrl = baseUrl + "/timeshift/" + android.net.Uri.encode(sharedPref.getUserName()) +
                               "/" + android.net.Uri.encode(sharedPref.getPassword()) + "/" + duration + 
                               "/" + startTimeFormatted + "/" + stream_id + ".ts";
            
            // A minimal live item carrying only the name and stream id; the other two fields are
            // empty strings.
            ItemLive itemLive = new ItemLive(name, stream_id, "", "");
            // The shared live playlist becomes this one entry at index 0, so the player screen
            // sees only the catch-up stream.
            Callback.arrayListLive.clear();
            Callback.arrayListLive.add(itemLive);
            Callback.playPosLive = 0;

            // Playback starts at position 0 of the timeshift stream.
            PlayerManager.getInstance(this).playStream(this, itemLive, catchupUrl, 0L);
            
            Intent intent = new Intent(this, PlayerLiveActivity.class);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
