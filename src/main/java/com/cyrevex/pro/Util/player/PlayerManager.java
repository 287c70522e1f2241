/*
 * Keeps one ExoPlayer alive for the whole app and lets it move between PlayerViews without being
 * rebuilt. playStream chooses the URL: a custom URL, the stored URL for M3U logins, or one built
 * from the server credentials. buildMediaSource then picks a source type from that URL, and
 * playback restarts on it. attachPlayer and detachPlayer track which view renders the player.
 * releasePlayer discards the player and the singleton, so the next getInstance builds new ones.
 */
package com.cyrevex.pro.Util.player;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.common.util.Util;
import androidx.media3.datasource.DataSource;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.dash.DefaultDashChunkSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.rtsp.RtspMediaSource;
import androidx.media3.exoplayer.smoothstreaming.DefaultSsChunkSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.MediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.media3.ui.PlayerView;

import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.item.live.ItemLive;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton for managing the persistent ExoPlayer instance.
 * The player can be moved between PlayerViews without being recreated.
 */
public class PlayerManager {

    /**
     * Null until the first getInstance call, and null again after releasePlayer.
     */
    private static PlayerManager instance;
    private ExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private ItemLive currentItem;
    /**
     * The view currently rendering the player; attachPlayer and detachPlayer compare against it.
     */
    private PlayerView currentPlayerView;

    private PlayerManager(Context context) {
        // The application context is used so the long-lived singleton does not keep an Activity
        // alive.
        Context appContext = context.getApplicationContext();
        // This factory is built before the player, and every media source except RTSP reads
        // through it.
        dataSourceFactory = buildDataSourceFactory();
        
        player = new ExoPlayer.Builder(appContext).build();
        
        // Default settings
        player.setRepeatMode(Player.REPEAT_MODE_OFF);
        
        // Error listener
        player.addListener(new Player.Listener() {
            // Errors are only logged. After an error the player is idle, so the next playStream
            // for the same item reloads the stream instead of resuming it.
            @Override
            public void onPlayerError(PlaybackException error) {
                Log.e("PlayerManager", "ExoPlayer Error: " + error.getMessage());
            }
        });
    }

    /**
     * The method is synchronized so concurrent first calls create only one player; later calls
     * ignore their context.
     */
    public static synchronized PlayerManager getInstance(Context context) {
        if (instance == null) {
            instance = new PlayerManager(context);
        }
        return instance;
    }
    
    public ExoPlayer getPlayer() {
        return player;
    }

    /**
     * Uses the item's normal URL and starts from the stream's default position.
     */
    public void playStream(Context context, ItemLive item) {
        playStream(context, item, null, 0);
    }

    public void playStream(Context context, ItemLive item, String customUrl, long startPositionMs) {
        if (item == null) return;

        // Don't reload if same item is already loaded; a custom URL always forces a reload
        if (customUrl == null && currentItem != null && currentItem.getStreamID().equals(item.getStreamID()) && player.getPlaybackState() != Player.STATE_IDLE) {
            // On this reuse path startPositionMs is ignored, and the loaded stream simply
            // continues.
            player.play();
            return;
        }

        currentItem = item;
        SharedPref sharedPref = new SharedPref(context);
        
        // Build URL
        String url = customUrl;
        // Order of choice: a custom URL, else the stored stream URL for M3U logins, else a URL
        // built from the saved server, user name and password.
        if (url == null || url.isEmpty()) {
            if (sharedPref.isM3uLogin()) {
                url = item.getStreamUrl();
            } else {
                // Use standard logic for conventional login streams
                String serverUrl = sharedPref.getServerURL();
                if (serverUrl.endsWith("/")) {
                    serverUrl = serverUrl.substring(0, serverUrl.length() - 1);
                }
                url = serverUrl + "/live/" + Uri.encode(sharedPref.getUserName()) + "/" + Uri.encode(sharedPref.getPassword()) + "/" + item.getStreamID() + ".ts";
            }
        }

        // An M3U item with no stored URL ends here and leaves the player untouched.
        if (url == null || url.isEmpty()) return;

        Log.d("PlayerManager", "Playing stream: " + item.getStreamID());

        Uri uri = Uri.parse(url);
        MediaSource mediaSource = buildMediaSource(uri);

        // The previous source is stopped and cleared before the new one is set.
        player.stop();
        player.clearMediaItems();
        player.setMediaSource(mediaSource);
        
        // The seek is set before prepare so loading starts at that position; 0 or less uses the
        // default start.
        if (startPositionMs > 0) {
            player.seekTo(startPositionMs);
        }
        
        player.prepare();
        player.setPlayWhenReady(true);
    }

    private MediaSource buildMediaSource(Uri uri) {
        // Sniff mime type
        int type = Util.inferContentType(uri);
        // m3u8 check
        if (uri.toString().contains(".m3u8")) {
            type = C.CONTENT_TYPE_HLS;
        }

        // The RTSP factory uses its own transport rather than dataSourceFactory. Anything
        // unrecognized, such as a ".ts" URL, is played as a progressive stream.
        switch (type) {
            case C.CONTENT_TYPE_DASH:
                return new DashMediaSource.Factory(
                        new DefaultDashChunkSource.Factory(dataSourceFactory),
                        dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.CONTENT_TYPE_HLS:
                return new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.CONTENT_TYPE_SS:
                return new SsMediaSource.Factory(new DefaultSsChunkSource.Factory(dataSourceFactory), dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
            case C.CONTENT_TYPE_RTSP:
                return new RtspMediaSource.Factory().createMediaSource(MediaItem.fromUri(uri));
            case C.CONTENT_TYPE_OTHER:
            default:
                return new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(uri));
        }
    }

    /**
     * Every HTTP request sends the fixed user agent and a keep-alive header, and may follow
     * redirects between http and https.
     */
    private DataSource.Factory buildDataSourceFactory() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Connection", "Keep-Alive");
        
        return new DefaultHttpDataSource.Factory()
                .setUserAgent(USER_AGENT)
                .setDefaultRequestProperties(headers)
                .setAllowCrossProtocolRedirects(true);
    }
    
    /**
     * With no previous view, switchTargetView just sets the player on the new one. Passing the
     * current view does nothing.
     */
    public void attachPlayer(PlayerView playerView) {
        if (playerView == null) return;
        if (currentPlayerView != playerView) {
            // Move the player from the old view (if any) to the new one
            PlayerView.switchTargetView(player, currentPlayerView, playerView);
            currentPlayerView = playerView;
        }
    }
    
    /**
     * This acts only when the given view is the current one, so a view that detaches after another
     * has attached cannot strip the player from the new view.
     */
    public void detachPlayer(PlayerView playerView) {
        if (currentPlayerView == playerView) {
             currentPlayerView = null;
             // Null out player in view so it no longer renders it
             if (playerView != null) {
                 playerView.setPlayer(null);
             }
        }
    }

    /**
     * Clearing currentItem makes the next playStream reload even the same stream; the player
     * itself is kept for reuse.
     */
    public void stopPlayer() {
        if (player != null) {
            player.stop();
            player.clearMediaItems();
            currentItem = null;
        }
    }
    
    /**
     * After this, this object's player is null. Callers must call getInstance again, which builds
     * a fresh player.
     */
    public void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
        }
        instance = null;
    }
    
    public ItemLive getCurrentItem() {
        return currentItem;
    }
    
    // Using a standard smarters pro user agent
    private static final String USER_AGENT = "IPTVSmartersPro";
}
