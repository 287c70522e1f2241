/*
 * Shows up to four live streams at once, each in a slot made of a player, a buffering spinner, an
 * add button, a volume icon, a no-signal image and a focus marker. Clicking a slot or its add
 * button stores the slot index in selectedSlot and launches FilterActivity. The returned item is
 * turned into a stream URL and played in that slot. When a slot container gains focus, it becomes
 * the only audible player and the rest are muted. The layout type from the intent hides some
 * slots, and the lifecycle methods pause, resume and release all four players.
 */
package com.cyrevex.pro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.activity.OnBackPressedCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.item.live.ItemLive;

import java.util.HashMap;
import java.util.Map;

public class MultipleScreenActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Every per-slot array is indexed 0 to 3 and filled once in initSlots. A view entry is null
     * when the layout lacks that id, which is why each access checks for null.
     */
    private final PlayerView[] playerViews = new PlayerView[4];
    private final ExoPlayer[] players = new ExoPlayer[4];
    private final ProgressBar[] progressBars = new ProgressBar[4];
    private final ImageView[] addButtons = new ImageView[4];
    private final ImageView[] volumeIcons = new ImageView[4];
    private final ImageView[] noSignalViews = new ImageView[4];
    private final View[] focusViews = new View[4];
    private final View[] slotContainers = new View[4];
    private DataSource.Factory dataSourceFactory;
    private SharedPref sharedPref;
    /**
     * -1 means no slot has been picked yet. startPickChannel sets it before launching the picker,
     * and the result callback reads it.
     */
    private int selectedSlot = -1;
    /**
     * The default of 3 matches no case in applyLayout, so all four slots stay visible.
     */
    private int layoutType = 3;

    // Pick channel launcher
    private final ActivityResultLauncher<Intent> filterLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                // Only a successful result carrying an "item" extra is used, so a cancelled pick
                // leaves the slot as it was.
                if (result.getResultCode() == RESULT_OK && result.getData() != null) {
                    ItemLive itemLive = (ItemLive) result.getData().getSerializableExtra("item");
                    // Checking for -1 ignores any result that arrives without a slot having been
                    // chosen.
                    if (itemLive != null && selectedSlot != -1) {
                        playStream(selectedSlot, itemLive);
                    }
                }
            }
    );

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Keeps the display awake for as long as this activity is in front, so streams are not
        // interrupted by screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multiple_screen);

        // Boolean.TRUE.equals tolerates a null flag, so only an explicit true forces landscape.
        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);

        layoutType = getIntent().getIntExtra("layout_type", 3);
        sharedPref = new SharedPref(this);
        // Built once and shared by every media source factory in playStream, so all slots use the
        // same headers and redirect rule.
        dataSourceFactory = buildDataSourceFactory();

        findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));

        // Must run before applyLayout, because applyLayout reads the slotContainers filled here.
        initSlots();
        applyLayout(layoutType);

        // Back just finishes the activity; the players are released in onDestroy.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                MultipleScreenActivity.this.finish();
            }
        });
    }

    private void initSlots() {

        ImageView ivBack = findViewById(R.id.iv_back_page);
        if (ivBack != null) {
            ivBack.setOnClickListener(v -> finish());
        }

        // Slot 0
        slotContainers[0] = findViewById(R.id.rl_slot_1);
        playerViews[0] = findViewById(R.id.player_one);
        progressBars[0] = findViewById(R.id.pb_one);
        addButtons[0] = findViewById(R.id.iv_add_btn_one);
        volumeIcons[0] = findViewById(R.id.iv_volume_one);
        noSignalViews[0] = findViewById(R.id.iv_no_signal_one);
        focusViews[0] = findViewById(R.id.vw_player_one);

        // Slot 1
        slotContainers[1] = findViewById(R.id.rl_slot_2);
        playerViews[1] = findViewById(R.id.player_two);
        progressBars[1] = findViewById(R.id.pb_two);
        addButtons[1] = findViewById(R.id.iv_add_btn_two);
        volumeIcons[1] = findViewById(R.id.iv_volume_two);
        noSignalViews[1] = findViewById(R.id.iv_no_signal_two);
        focusViews[1] = findViewById(R.id.vw_player_two);

        // Slot 2
        slotContainers[2] = findViewById(R.id.rl_slot_3);
        playerViews[2] = findViewById(R.id.player_three);
        progressBars[2] = findViewById(R.id.pb_three);
        addButtons[2] = findViewById(R.id.iv_add_btn_three);
        volumeIcons[2] = findViewById(R.id.iv_volume_three);
        noSignalViews[2] = findViewById(R.id.iv_no_signal_three);
        focusViews[2] = findViewById(R.id.vw_player_three);

        // Slot 3
        slotContainers[3] = findViewById(R.id.rl_slot_4);
        playerViews[3] = findViewById(R.id.player_four);
        progressBars[3] = findViewById(R.id.pb_four);
        addButtons[3] = findViewById(R.id.iv_add_btn_four);
        volumeIcons[3] = findViewById(R.id.iv_volume_four);
        noSignalViews[3] = findViewById(R.id.iv_no_signal_four);
        focusViews[3] = findViewById(R.id.vw_player_four);

        // Every slot gets its own ExoPlayer even when its view is missing, so players has no null
        // entry after this loop and playStream can index it directly.
        for (int i = 0; i < 4; i++) {
            if (slotContainers[i] != null) {
                slotContainers[i].setOnClickListener(this);
                slotContainers[i].setOnFocusChangeListener(this);
            }
            if (addButtons[i] != null) {
                addButtons[i].setOnClickListener(this);
            }

            players[i] = new ExoPlayer.Builder(this).build();
            if (playerViews[i] != null) {
                playerViews[i].setPlayer(players[i]);
            }

            // The anonymous listener needs an effectively final copy of the loop index to know
            // which slot's views to update.
            final int index = i;
            
            // Buffering and error state per slot
            players[i].addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {
                    if (progressBars[index] != null) {
                        // The spinner shows only while buffering; any other state, including idle
                        // and ended, hides it.
                        progressBars[index].setVisibility(playbackState == Player.STATE_BUFFERING ? View.VISIBLE : View.GONE);
                    }
                    // Reaching READY clears a no-signal image left by an earlier error, for
                    // example when a new channel is picked into a slot that had failed.
                    if (playbackState == Player.STATE_READY && noSignalViews[index] != null) {
                        noSignalViews[index].setVisibility(View.GONE);
                    }
                }

                @Override
                public void onPlayerError(PlaybackException error) {
                    if (progressBars[index] != null) {
                        progressBars[index].setVisibility(View.GONE);
                    }
                    if (noSignalViews[index] != null) {
                        noSignalViews[index].setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Everything is made visible first and then hidden by type, so the result does not depend on a
     * previous call. Type 1 hides the second row, 2 hides slot 3, 4 hides slots 1 and 3, and 5
     * hides slot 1. Any other value shows all four.
     */
    private void applyLayout(int type) {
        View row2 = findViewById(R.id.ll_row_2);

        for (int i = 0; i < 4; i++) {
            if (slotContainers[i] != null) {
                slotContainers[i].setVisibility(View.VISIBLE);
            }
        }
        if(row2 != null){
            row2.setVisibility(View.VISIBLE);
        }
        
        switch (type) {
            case 1:
                if(row2 != null){
                    row2.setVisibility(View.GONE);
                }
                break;

            case 2:
                if (slotContainers[3] != null) {
                    slotContainers[3].setVisibility(View.GONE);
                }
                break;
            case 4:
                if (slotContainers[1] != null) {
                    slotContainers[1].setVisibility(View.GONE);
                }
                if (slotContainers[3] != null) {
                    slotContainers[3].setVisibility(View.GONE);
                }
                break;
            case 5:
                if (slotContainers[1] != null) {
                    slotContainers[1].setVisibility(View.GONE);
                }
                break;
        }
    }

    private DataSource.Factory buildDataSourceFactory() {
        Map<String, String> defaultRequestProperties = new HashMap<>();
        // Sent as a default header on every request made through this factory.
        defaultRequestProperties.put("Connection", "Keep-Alive");

        // Cross-protocol redirects let an http stream URL redirect to https and the reverse, which
        // DefaultHttpDataSource refuses unless this is enabled.
        return new DefaultHttpDataSource.Factory()
                .setUserAgent("IPTVSmartersPro")
                .setDefaultRequestProperties(defaultRequestProperties)
                .setAllowCrossProtocolRedirects(true);
    }

    private void playStream(int slot, ItemLive item) {
        String streamUrl;
        if (sharedPref.isM3uLogin()) {
            streamUrl = item.getStreamUrl();
        } else {
            String baseUrl = sharedPref.getServerURL();
            if (baseUrl != null && baseUrl.endsWith("/")) {
                baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
            }
            streamUrl = baseUrl + "/live/" +
                    Uri.encode(sharedPref.getUserName()) + "/" +
                    Uri.encode(sharedPref.getPassword()) + "/" +
                    item.getStreamID() + ".ts";
        }

        // Only the M3U branch can yield a null or empty URL; in that case the slot is left
        // untouched.
        if (streamUrl == null || streamUrl.isEmpty()) return;

        Uri uri = Uri.parse(streamUrl);
        MediaSource mediaSource;

        // HLS is chosen when ".m3u8" appears anywhere in the URL, query string included.
        // Everything else, including the built ".ts" URLs, goes through the progressive source.
        if (uri.toString().contains(".m3u8")) {
            mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        } else {
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }

        // Setting a new source on a slot that is already playing swaps the channel in place.
        // Volume is not changed here: it stays at whatever updateSlotFocus last set, or at the
        // player's default of 1 if focus never reached this slot.
        players[slot].setMediaSource(mediaSource);
        players[slot].prepare();
        players[slot].setPlayWhenReady(true);

        if (addButtons[slot] != null) {
            addButtons[slot].setVisibility(View.GONE);
        }
        if (volumeIcons[slot] != null) {
            volumeIcons[slot].setVisibility(View.VISIBLE);
        }
    }

    // ==================== CLICK ====================

    @Override
    public void onClick(View v) {
        // Views are matched to slots by identity, so either the container or the add button opens
        // the picker for the same slot.
        for (int i = 0; i < 4; i++) {
            if (v == slotContainers[i] || v == addButtons[i]) {
                startPickChannel(i);
                return;
            }
        }
    }

    private void startPickChannel(int slot) {
        // Stored before launching because the result callback receives no slot index of its own.
        selectedSlot = slot;
        Intent intent = new Intent(this, FilterActivity.class);
        filterLauncher.launch(intent);
    }

    // ==================== FOCUS / AUDIO ====================

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only gaining focus acts. A slot losing focus needs no handling, because the next slot's
        // gain mutes all the others.
        if (hasFocus) {
            for (int i = 0; i < 4; i++) {
                if (v == slotContainers[i]) {
                    updateSlotFocus(i);
                    return;
                }
            }
        }
    }

    /**
     * Leaves exactly one slot at volume 1 with its focus marker and volume-up icon. Every other
     * slot gets volume 0, an invisible marker and the muted icon.
     */
    private void updateSlotFocus(int activeSlot) {
        for (int i = 0; i < 4; i++) {
            if (i == activeSlot) {
                if (focusViews[i] != null) {
                    focusViews[i].setVisibility(View.VISIBLE);
                }
                if (players[i] != null) {
                    players[i].setVolume(1f);
                }
                if (volumeIcons[i] != null) {
                    volumeIcons[i].setImageResource(R.drawable.ic_volume_up);
                }
            } else {
                if (focusViews[i] != null) {
                    focusViews[i].setVisibility(View.INVISIBLE);
                }
                if (players[i] != null) {
                    players[i].setVolume(0f);
                }
                if (volumeIcons[i] != null) {
                    volumeIcons[i].setImageResource(R.drawable.ic_volume_off);
                }
            }
        }
    }

    // ======== LIFECYCLE ========

    @Override
    protected void onPause() {
        super.onPause();
        // Only stops playback; the media stays loaded so onResume can continue without preparing
        // again.
        for (ExoPlayer player : players) {
            if (player != null) player.setPlayWhenReady(false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        for (ExoPlayer player : players) {
            // A player gets a media item only through setMediaSource in playStream, so slots never
            // filled stay idle.
            if (player != null && player.getMediaItemCount() > 0) {
                player.setPlayWhenReady(true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees each player's resources; a released player cannot be used again, which is why this
        // happens only when the activity is destroyed.
        for (ExoPlayer player : players) {
            if (player != null) {
                player.release();
            }
        }
    }
}
