/*
 * Plays live channels from the list and index shared through Callback. The player comes from
 * PlayerManager and is attached to this activity's custom view. onCreate wires the views, starts
 * the stream at Callback.playPosLive and registers a player listener that drives the loading,
 * no-signal and position-saving states. It also builds an overlay channel list whose clicks and
 * focus changes move the shared index. Three main-thread handlers run delayed work: a 5-second
 * position-save loop, a 15-second buffering timeout and a 1-second delay before playing a channel
 * focused in the list. Remote keys are mapped differently depending on whether the list is open.
 */
package com.cyrevex.pro.activity;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.ChangeBounds;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.player.BrightnessVolumeControl;
import com.cyrevex.pro.Util.player.CustomPlayerView;
import com.cyrevex.pro.Util.player.PlayerManager;
import com.cyrevex.pro.Util.player.PlayerResumeHelper;
import com.cyrevex.pro.adapter.player.AdapterLivePlayer;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.item.live.ItemLive;

public class PlayerLiveActivity extends BaseActivity {

    private AdapterLivePlayer adapter;
    private RecyclerView rv;
    private RelativeLayout rl_data;
    private PlayerManager playerManager;
    private PlayerResumeHelper resumeHelper;
    private SharedPref sharedPref;
    private DBHelper dbHelper;
    private CustomPlayerView playerView;
    private ProgressBar pb_player;
    private TextView tv_player_title;
    private TextView tv_player_title_top;
    private ImageView iv_no_signal;
    private TextView tv_aspect_ratio_feedback;
    private ImageView btnTryAgain;
    private ImageView iv_play;
    private ImageView iv_player_fav;
    /**
     * True while the channel list overlay rl_data is shown. Only playerList flips it, and touch,
     * key, back and long-press handling all branch on it.
     */
    public boolean isOpenList = false;
    /**
     * When true, setResize and playerList return without doing anything.
     */
    private boolean isLocked = false;

    /**
     * Held in a field so the exact same instance can be removed from the shared player in
     * onDestroy.
     */
    private Player.Listener playerListener;

    private final Handler focusHandler = new Handler(Looper.getMainLooper());
    /**
     * The last delayed play queued by list focus, kept so the next selection or an explicit play
     * can cancel it before it fires.
     */
    private Runnable focusRunnable;

    private final Handler bufferingHandler = new Handler(Looper.getMainLooper());
    /**
     * A single fixed instance, so removeCallbacks can cancel every pending buffering timeout at
     * once.
     */
    private final Runnable bufferingRunnable = () -> showNoSignal(true);

    private final Handler resumeHandler = new Handler(Looper.getMainLooper());
    @SuppressLint("UnsafeOptInUsageError")
    private final Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerManager != null && playerManager.getPlayer().isPlaying()) {
                ItemLive item = Callback.arrayListLive.get(Callback.playPosLive);
                resumeHelper.savePosition(item.getStreamID(),
                        playerManager.getPlayer().getCurrentPosition(),
                        playerManager.getPlayer().getDuration());
            }
            // The runnable reposts itself even when nothing is playing. The loop stops only
            // through removeCallbacks, called when playback stops and in onPause and onStop.
            resumeHandler.postDelayed(this, 5000);
        }
    };

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player_live);

        // Boolean.TRUE.equals treats a null isLandscape as false, so the orientation is only
        // forced when the flag is set.
        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);

        sharedPref = new SharedPref(this);
        dbHelper = DBHelper.getInstance(this);
        playerManager = PlayerManager.getInstance(this);
        resumeHelper = new PlayerResumeHelper(this);

        rl_data = findViewById(R.id.rl_data);
        pb_player = findViewById(R.id.pb_player);
        btnTryAgain = findViewById(R.id.iv_reset);
        playerView = findViewById(R.id.nSoftsPlayerView);
        
        // These controls live inside the player view's controller layout, so they are looked up
        // from playerView rather than from the activity.
        iv_no_signal = playerView.findViewById(R.id.iv_no_signal);
        tv_player_title = playerView.findViewById(R.id.tv_player_title);
        tv_player_title_top = playerView.findViewById(R.id.tv_player_title_top);
        iv_play = playerView.findViewById(R.id.iv_play);
        iv_player_fav = playerView.findViewById(R.id.iv_player_fav);
        tv_aspect_ratio_feedback = playerView.findViewById(R.id.tv_aspect_ratio_feedback);

        playerView.setUseController(true);
        playerView.requestFocus();
        // The controller stays up when the screen is touched, and it shows itself when playback
        // state changes, until playerList turns auto-show off.
        playerView.setControllerHideOnTouch(false);
        playerView.setControllerAutoShow(true);
        playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
        playerView.setBrightnessControl(new BrightnessVolumeControl(this));

        // While the list is open, the first touch-down on the player closes the list and is
        // consumed. Otherwise returning false lets the player view handle the touch.
        playerView.setOnTouchListener((v, event) -> {
            if (isOpenList && event.getAction() == MotionEvent.ACTION_DOWN) {
                playerList();
                return true;
            }
            return false;
        });

        // Runs before playback starts, so the titles, favourite icon and list highlight already
        // match playPosLive.
        updateUI();

        // get would throw on an empty list. playPosLive is assumed to be a valid index whenever
        // the list is non-empty.
        if (!Callback.arrayListLive.isEmpty()) {
            ItemLive item = Callback.arrayListLive.get(Callback.playPosLive);
            playerManager.playStream(this, item);
        }

        // Initialize state
        updateLoadingState(playerManager.getPlayer().getPlaybackState());

        playerListener = new Player.Listener() {
            @Override
            public void onIsPlayingChanged(boolean isPlaying) {
                // The screen is kept on only while the player is actually playing.
                playerView.setKeepScreenOn(isPlaying);
                if (isPlaying) {
                    pb_player.setVisibility(View.GONE);
                    // Starts the position-save loop. The else branch stops it when playback
                    // pauses, fails or ends.
                    resumeHandler.post(resumeRunnable);
                } else {
                    resumeHandler.removeCallbacks(resumeRunnable);
                }
            }

            @Override
            public void onPlaybackStateChanged(int state) {
                updateLoadingState(state);
            }

            @Override
            public void onPlayerError(@NonNull PlaybackException error) {
                // On error the spinner is hidden, and no-signal, the retry button and the
                // controller are shown. The buffering timeout is cancelled because the no-signal
                // image is already visible.
                pb_player.setVisibility(View.GONE);
                showNoSignal(true);
                if (btnTryAgain != null) btnTryAgain.setVisibility(View.VISIBLE);
                if (playerView != null) playerView.showController();
                bufferingHandler.removeCallbacks(bufferingRunnable);
                Log.e("PlayerLiveActivity", "Player Error: " + error.getMessage());
            }
        };
        playerManager.getPlayer().addListener(playerListener);

        if (btnTryAgain != null) {
            // Retry replays the current channel. The listener's updateLoadingState clears
            // no-signal once the stream becomes ready.
            btnTryAgain.setOnClickListener(v -> {
                btnTryAgain.setVisibility(View.GONE);
                playerManager.playStream(this, Callback.arrayListLive.get(Callback.playPosLive));
            });
        }

        rv = findViewById(R.id.rv);
        // The list is only built when there are channels. Otherwise adapter stays null, which
        // updateUI and focusList both check for.
        if (!Callback.arrayListLive.isEmpty()) {
            rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
            rv.setItemAnimator(new DefaultItemAnimator());
            rv.setHasFixedSize(true);
            adapter = new AdapterLivePlayer(this, Callback.arrayListLive, new AdapterLivePlayer.RecyclerItemClickListener() {
                @Override
                public void onSingleClickListener(ItemLive item, int position) {
                    // Clicking the channel that is already playing does nothing, so its stream is
                    // not restarted.
                    if (Callback.playPosLive != position) {
                        Callback.playPosLive = position;
                        playerManager.playStream(PlayerLiveActivity.this, item);
                        updateUI();
                    }
                }

                @Override
                public void onDoubleClickListener(ItemLive item, int position) {
                    // A double click plays the item even if it is the current one, then calls
                    // playerList, which closes the list while it is open.
                    Callback.playPosLive = position;
                    playerManager.playStream(PlayerLiveActivity.this, item);
                    updateUI();
                    playerList();
                }

                @Override
                public void onItemSelection(ItemLive item, int position) {
                    // Focus moves the index and the UI at once, but the stream starts only after
                    // focus rests 1000 ms on one item. For example, moving across three rows
                    // within 600 ms cancels the first two pending plays, and only the third
                    // channel starts, 1 second after it gained focus.
                    if (focusRunnable != null) focusHandler.removeCallbacks(focusRunnable);
                    Callback.playPosLive = position;
                    updateUI();
                    focusRunnable = () -> playerManager.playStream(PlayerLiveActivity.this, item);
                    focusHandler.postDelayed(focusRunnable, 1000);
                }
            });
            rv.setAdapter(adapter);
        }

        // Each control is optional. Null checks let a layout leave any of them out without a
        // crash.
        View llList = playerView.findViewById(R.id.ll_channels_list);
        if (llList != null) llList.setOnClickListener(view -> playerList());

        View closeList = findViewById(R.id.iv_close_player_list);
        if (closeList != null) closeList.setOnClickListener(v -> playerList());

        View llAspect = playerView.findViewById(R.id.ll_aspect_ratio);
        if (llAspect != null) llAspect.setOnClickListener(view -> setResize());

        View ivBack = playerView.findViewById(R.id.iv_back_player);
        if (ivBack != null) ivBack.setOnClickListener(v -> finish());

        View ivPrev = playerView.findViewById(R.id.iv_prev);
        if (ivPrev != null) ivPrev.setOnClickListener(v -> changeChannel(false));

        View ivNext = playerView.findViewById(R.id.iv_next);
        if (ivNext != null) ivNext.setOnClickListener(v -> changeChannel(true));

        if (iv_play != null) {
            iv_play.setOnClickListener(v -> {
                Player player = playerManager.getPlayer();
                // getPlayWhenReady is used rather than isPlaying, so a stream that is still
                // buffering counts as playing and gets paused.
                if (player.getPlayWhenReady()) {
                    player.pause();
                    iv_play.setImageResource(R.drawable.ic_play);
                } else {
                    player.play();
                    iv_play.setImageResource(R.drawable.ic_pause);
                }
            });
        }

        if (iv_player_fav != null) {
            iv_player_fav.setOnClickListener(v -> {
                ItemLive item = Callback.arrayListLive.get(Callback.playPosLive);
                // The favourite state is keyed by stream ID. The icon is switched to match the row
                // that was just added or removed.
                if (dbHelper.checkFavLive(item.getStreamID())) {
                    dbHelper.removeFavLive(item.getStreamID());
                    iv_player_fav.setImageResource(R.drawable.ic_favorite_border);
                } else {
                    dbHelper.addToFavLive(item);
                    iv_player_fav.setImageResource(R.drawable.ic_favorite);
                }
            });
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    protected void onResume() {
        super.onResume();
        // The shared player is attached to this view on every resume, and position saving restarts
        // alongside it.
        if (playerManager != null && playerView != null) {
            playerManager.attachPlayer(playerView);
            resumeHandler.post(resumeRunnable);
        }
    }

    @SuppressLint("UnsafeOptInUsageError")
    @Override
    protected void onPause() {
        super.onPause();
        if (playerManager != null) {
            // Saves the position one last time before the loop stops. The handlers are then
            // cleared so no delayed play or no-signal image fires while paused.
            if (!Callback.arrayListLive.isEmpty()) {
                ItemLive item = Callback.arrayListLive.get(Callback.playPosLive);
                resumeHelper.savePosition(item.getStreamID(),
                        playerManager.getPlayer().getCurrentPosition(),
                        playerManager.getPlayer().getDuration());
            }
        }
        resumeHandler.removeCallbacks(resumeRunnable);
        focusHandler.removeCallbacksAndMessages(null);
        bufferingHandler.removeCallbacks(bufferingRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Repeats onPause's cleanup. Removing callbacks that are no longer queued has no effect.
        resumeHandler.removeCallbacks(resumeRunnable);
        focusHandler.removeCallbacksAndMessages(null);
        bufferingHandler.removeCallbacks(bufferingRunnable);
    }

    @SuppressLint("UnsafeOptInUsageError")
    private void updateUI() {
        // Runs on every channel switch, so stale error indicators from the previous channel are
        // cleared first.
        showNoSignal(false);
        if (btnTryAgain != null) btnTryAgain.setVisibility(View.GONE);
        
        if (!Callback.arrayListLive.isEmpty()) {
            ItemLive item = Callback.arrayListLive.get(Callback.playPosLive);
            if (tv_player_title != null) tv_player_title.setText(item.getName());
            if (tv_player_title_top != null) tv_player_title_top.setText(item.getName());
            if (iv_player_fav != null) {
                iv_player_fav.setImageResource(dbHelper.checkFavLive(item.getStreamID()) ?
                        R.drawable.ic_favorite : R.drawable.ic_favorite_border);
            }
            if (adapter != null) {
                // Moves the adapter's highlight to the current index, keeping the list in step
                // with keys and channel buttons.
                adapter.select(Callback.playPosLive);
            }
        }
    }

    private void updateLoadingState(int state) {
        // Either READY or isPlaying counts as loaded: the pause icon is shown and the spinner,
        // no-signal image, retry button and timeout are all cleared.
        if (state == Player.STATE_READY || playerManager.getPlayer().isPlaying()) {
            if (iv_play != null) iv_play.setImageResource(R.drawable.ic_pause);
            pb_player.setVisibility(View.GONE);
            showNoSignal(false);
            if (btnTryAgain != null) btnTryAgain.setVisibility(View.GONE);
            bufferingHandler.removeCallbacks(bufferingRunnable);
        } else if (state == Player.STATE_BUFFERING) {
            pb_player.setVisibility(View.VISIBLE);
            // If the player does not reach READY within 15000 ms of entering BUFFERING,
            // bufferingRunnable shows the no-signal image while the spinner stays visible.
            bufferingHandler.postDelayed(bufferingRunnable, 15000);
        } else {
            // IDLE and ENDED only cancel the timeout and leave the spinner's visibility as it was.
            bufferingHandler.removeCallbacks(bufferingRunnable);
        }
    }

    /**
     * Fades the no-signal image in or out over 500 ms. The visibility checks keep repeated calls
     * in the same direction from restarting the fade. GONE is set only when the fade-out ends.
     */
    private void showNoSignal(boolean show) {
        if (iv_no_signal == null) return;
        if (show) {
            if (iv_no_signal.getVisibility() != View.VISIBLE) {
                iv_no_signal.setAlpha(0f);
                iv_no_signal.setVisibility(View.VISIBLE);
                iv_no_signal.animate().alpha(1f).setDuration(500).start();
            }
        } else {
            if (iv_no_signal.getVisibility() == View.VISIBLE) {
                iv_no_signal.animate().alpha(0f).setDuration(500).withEndAction(() -> iv_no_signal.setVisibility(View.GONE)).start();
            }
        }
    }

    /**
     * Toggles between FILL and FIT. Any mode other than FILL switches to FILL. ChangeBounds
     * animates the video's size change over 500 ms.
     */
    private void setResize() {
        if (!isLocked) {
            TransitionSet set = new TransitionSet()
                    .addTransition(new ChangeBounds())
                    .setDuration(500)
                    .setInterpolator(new AccelerateDecelerateInterpolator());

            TransitionManager.beginDelayedTransition(playerView, set);

            String mode;
            if (playerView.getResizeMode() == AspectRatioFrameLayout.RESIZE_MODE_FILL) {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FIT);
                mode = "FIT";
            } else {
                playerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);
                mode = "FILL";
            }
            showAspectRatioFeedback(mode);
        }
    }

    private void showAspectRatioFeedback(String mode) {
        if (tv_aspect_ratio_feedback == null) return;

        // Cancels any running feedback animation so that rapid taps restart it from the beginning.
        tv_aspect_ratio_feedback.animate().cancel();
        tv_aspect_ratio_feedback.setText(mode);
        tv_aspect_ratio_feedback.setVisibility(View.VISIBLE);
        tv_aspect_ratio_feedback.setAlpha(0f);
        tv_aspect_ratio_feedback.setScaleX(0.6f);
        tv_aspect_ratio_feedback.setScaleY(0.6f);

        // The label fades in while growing from 0.6 to 1.1 over 250 ms, then settles to 1.0 over
        // 100 ms. It fades out over 300 ms after a 1000 ms delay and is finally set to GONE.
        tv_aspect_ratio_feedback.animate()
                .alpha(1f)
                .scaleX(1.1f)
                .scaleY(1.1f)
                .setDuration(250)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .withEndAction(() -> {
                    tv_aspect_ratio_feedback.animate()
                            .scaleX(1.0f)
                            .scaleY(1.0f)
                            .setDuration(100)
                            .start();

                    tv_aspect_ratio_feedback.animate()
                            .alpha(0f)
                            .setStartDelay(1000)
                            .setDuration(300)
                            .withEndAction(() -> tv_aspect_ratio_feedback.setVisibility(View.GONE))
                            .start();
                }).start();
    }

    /**
     * Toggles the list. Opening it hides the controller and turns off auto-show so playback events
     * cannot pop the controller over the list. Closing it restores auto-show, gives focus back to
     * the player and drops any pending focus-delayed play.
     */
    private void playerList() {
        if (isLocked) return;
        isOpenList = !isOpenList;
        rl_data.setVisibility(isOpenList ? View.VISIBLE : View.GONE);
        if (isOpenList) {
            if (playerView != null) {
                playerView.hideController();
                playerView.setControllerAutoShow(false);
            }
            focusList();
        } else {
            if (playerView != null) {
                playerView.setControllerAutoShow(true);
                playerView.requestFocus();
            }
            focusHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * The row may not be laid out right after scrolling, so findViewHolderForAdapterPosition can
     * return null. The 100 ms delay gives it time, and focusing the whole RecyclerView is the
     * fallback.
     */
    private void focusList() {
        if (adapter != null && rv != null) {
            rv.scrollToPosition(Callback.playPosLive);
            rv.postDelayed(() -> {
                RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(Callback.playPosLive);
                if (vh != null) {
                    vh.itemView.requestFocus();
                } else {
                    rv.requestFocus();
                }
            }, 100);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Key handling runs here before any focused view sees the key. With the list closed,
        // up/down change channel and left opens the list. With it open, right and back close it,
        // center/enter plays the selection, and left refocuses the list if focus has left it. Menu
        // toggles the controller in both cases.
        final int keyCode = event.getKeyCode();
        final boolean isDown = event.getAction() == KeyEvent.ACTION_DOWN;
        final boolean isUp = event.getAction() == KeyEvent.ACTION_UP;

        if (isDown) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    if (!isOpenList) { changeChannel(false); return true; }
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    if (!isOpenList) { changeChannel(true); return true; }
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    // Tracking the press lets a held center/enter key reach onKeyLongPress when
                    // the event falls through to super.
                    event.startTracking();
                    if (isOpenList) { playSelectedChannel(); return true; }
                    break;
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    if (isOpenList) { playerList(); return true; }
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    if (!isOpenList) { playerList(); return true; }
                    else if (!rv.hasFocus()) { focusList(); return true; }
                    break;
                case KeyEvent.KEYCODE_BACK:
                    if (isOpenList) { playerList(); return true; }
                    break;
                case KeyEvent.KEYCODE_MENU:
                    toggleController();
                    return true;
            }
        }

        if (isUp && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.isTracking()) {
            event.isCanceled();
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Cancels the pending focus-delayed play so the stream is not started twice, plays playPosLive
     * at once, then closes the list.
     */
    private void playSelectedChannel() {
        if (focusRunnable != null) focusHandler.removeCallbacks(focusRunnable);
        ItemLive item = Callback.arrayListLive.get(Callback.playPosLive);
        playerManager.playStream(this, item);
        updateUI();
        playerList();
    }

    private void changeChannel(boolean next) {
        if (Callback.arrayListLive.isEmpty()) return;
        if (next) {
            // The index wraps in both directions. With 5 channels, next from 4 gives 0, and
            // previous from 0 gives (0 - 1 + 5) % 5 = 4. Adding the size keeps the operand
            // non-negative, because Java's % keeps the sign of a negative left side.
            Callback.playPosLive = (Callback.playPosLive + 1) % Callback.arrayListLive.size();
        } else {
            Callback.playPosLive = (Callback.playPosLive - 1 + Callback.arrayListLive.size()) % Callback.arrayListLive.size();
        }
        ItemLive item = Callback.arrayListLive.get(Callback.playPosLive);
        playerManager.playStream(this, item);
        updateUI();
        // The controller is shown so the new channel's title is visible after switching.
        if (playerView != null) playerView.showController();
    }

    /**
     * Hides a fully visible controller. Otherwise it closes the list if open, then shows the
     * controller so the two do not overlap.
     */
    private void toggleController() {
        if (playerView != null) {
            if (playerView.isControllerFullyVisible()) {
                playerView.hideController();
            } else {
                if (isOpenList) playerList();
                playerView.showController();
            }
        }
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            if (!isOpenList) {
                toggleController();
                return true;
            }
        }
        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Back closes the channel list first and leaves the activity only when the list is already
        // closed.
        if (isOpenList) playerList();
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Only detaches this view and its listener. The shared player is not released here.
        if (playerManager != null) {
            // The shared player outlives this activity, so its listener must be removed or its
            // callbacks would keep reaching this activity's views after destruction.
            playerManager.getPlayer().removeListener(playerListener);
            playerManager.detachPlayer(playerView);
        }
        super.onDestroy();
    }
}
