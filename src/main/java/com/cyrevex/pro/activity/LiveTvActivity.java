/*
 * Shows live TV channels by category, with a preview player next to the channel list. Categories
 * load first, from AppCache or a GetCategory request, and the selected category drives GetLive
 * requests. Their results fill arrayListFull, the unfiltered list, and arrayList, the filtered
 * list the adapter draws. Tapping a channel once plays it in the shared PlayerManager preview, and
 * tapping it again passes the visible list and position to PlayerLiveActivity through Callback
 * statics. Each category's channels and last focused row are cached, so switching back needs no
 * request, and TV boxes get focus handling that keeps D-pad focus on rows while they scroll into
 * view.
 */
package com.cyrevex.pro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.media3.common.PlaybackException;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.AppCache;
import com.cyrevex.pro.Util.AppEventBus;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.player.PlayerManager;
import com.cyrevex.pro.adapter.AdapterCategory;
import com.cyrevex.pro.adapter.AdapterLiveTV;
import com.cyrevex.pro.asyncTask.GetCategory;
import com.cyrevex.pro.asyncTask.GetLive;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.dialog.FilterDialog;
import com.cyrevex.pro.dialog.ParentalDialog;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.interfaces.GetCategoryListener;
import com.cyrevex.pro.interfaces.GetLiveListener;
import com.cyrevex.pro.item.ItemCat;
import com.cyrevex.pro.item.live.ItemLive;
import com.cyrevex.pro.view.NSoftsProgressDialog;

import java.util.ArrayList;

/**
 * Subscribes to AppEventBus in onCreate and unsubscribes in onDestroy, so playlist updates reach
 * this screen only while it exists.
 */
public class LiveTvActivity extends BaseActivity implements AppEventBus.AppEventListener {

    private NSoftsProgressDialog progressDialog;
    private SharedPref sharedPref;
    private DBHelper dbHelper;
    private PlayerManager playerManager;
    /**
     * The running channel request, kept so that a category switch can cancel it before starting
     * the next one.
     */
    private GetLive loadLive;

    private RecyclerView rv;
    private ProgressBar pb;
    private ProgressBar pb_preview;
    private FrameLayout frameLayout;

    /**
     * isLoading guards getData. isOver is set when a request fails or returns no rows, and is
     * reset whenever a category restarts at page 1.
     */
    private Boolean isLoading = false, isOver = false;
    /**
     * Page number passed to GetLive; reset to 1 on every category change.
     */
    private int page = 1;

    /**
     * arrayList is the same instance handed to AdapterLiveTV, so it is only cleared and refilled,
     * never reassigned; arrayListFull holds every loaded channel of the current category and is
     * the source for search and for the cache.
     */
    private ArrayList<ItemLive> arrayList;
    private ArrayList<ItemLive> arrayListFull;
    private AdapterLiveTV adapter;
    private RecyclerView rv_cat;
    private AdapterCategory adapter_category;
    private ArrayList<ItemCat> arrayListCat;
    /**
     * "0" matches the id of the "All" entry that getDataCat puts first, so the first load selects
     * index 0.
     */
    private String cat_id = "0";
    private EditText et_search;
    /**
     * True for both pseudo-categories "-2" (recently viewed) and "-3" (favourite); passed to
     * GetLive.
     */
    private Boolean is_fav = false;

    private TextView tv_preview_title;
    private ImageView iv_no_signal;
    private PlayerView playerView;
    private LinearLayout btn_catchup, btn_fav, btn_search_bottom;
    private TextView tv_fav_text;
    private ImageView iv_fav_icon;
    /**
     * Index into arrayListCat of the selected category, kept in step with cat_id.
     */
    private int pos = 0;

    private boolean isTvMode = false;
    /**
     * Adapter position of the last focused channel row, or -1 for none; set by the row focus
     * listener and the focus-search override, and saved per category in AppCache.
     */
    private int lastFocusedPosition = -1;
    /**
     * Channel whose details the preview shows; favourite, catch-up and fullscreen all act on it.
     */
    private ItemLive selectedItem;
    /**
     * Debounce flag for openFullscreen, cleared one second after it is set.
     */
    private boolean isPlayerOpening = false;

    private Runnable previewRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_tv);

        // Boolean.TRUE.equals treats a null Callback.isLandscape as false.
        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);
        this.findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));

        isTvMode = ApplicationUtil.isTvBox(this);
        sharedPref = new SharedPref(this);
        dbHelper = new DBHelper(this);
        progressDialog = new NSoftsProgressDialog(this);
        progressDialog.setCancelable(false);
        playerManager = PlayerManager.getInstance(this);
        arrayList = new ArrayList<>();
        arrayListFull = new ArrayList<>();
        arrayListCat = new ArrayList<>();

        pb = findViewById(R.id.pb);
        pb_preview = findViewById(R.id.pb_preview);
        frameLayout = findViewById(R.id.fl_empty);
        rv = findViewById(R.id.rv);
        tv_preview_title = findViewById(R.id.tv_preview_title);
        iv_no_signal = findViewById(R.id.iv_no_signal);
        playerView = findViewById(R.id.preview_player_view);
        et_search = findViewById(R.id.et_search);
        btn_fav = findViewById(R.id.btn_fav);
        btn_catchup = findViewById(R.id.btn_catchup);
        btn_search_bottom = findViewById(R.id.btn_search_bottom);
        tv_fav_text = findViewById(R.id.tv_fav_text);
        iv_fav_icon = findViewById(R.id.iv_fav_icon);

        ImageView ivPoster = findViewById(R.id.iv_preview_poster);
        if (ivPoster != null) ivPoster.setVisibility(View.GONE);

        setupRecyclerViews();

        View ivFilter = findViewById(R.id.iv_filter);
        if (ivFilter != null) {
            // On apply, the cached live lists and arrayListFull are emptied. recreate_data(pos)
            // then sees the same cat_id with an empty list, skips its early return, finds no cache
            // entry and requests the channels again.
            ivFilter.setOnClickListener(v -> new FilterDialog(this, 1, () -> {
                // A zero delay runs the reload on a later pass of the main loop, after the dialog
                // callback has returned.
                new Handler().postDelayed(() -> {
                    AppCache.getInstance().getLiveData().clear();
                    arrayListFull.clear();
                    recreate_data(pos);
                }, 0);
            }));
        }

        setupTopMenu();
        setupButtons();
        setupSearch();

        // Category loading is posted so it starts after onCreate has finished.
        new Handler().postDelayed(this::getDataCat, 0);

        AppEventBus.getInstance().subscribe(this);
    }

    private void setupRecyclerViews() {
        // Moves focus up or down by one row itself. If the target row is not laid out yet, it
        // stores the target in lastFocusedPosition, smooth-scrolls there and keeps focus on the
        // current row; the scroll listener focuses the target once scrolling stops. Example: rows
        // 0-9 attached, focus on 9, DOWN gives target 10, which is not attached, so the list
        // scrolls and row 10 gets focus when idle. UP on row 0 (target -1), and left or right,
        // fall back to the default search.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this) {
            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                int focusedPos = getPosition(focused);
                int count = getItemCount();
                int targetPos = -1;

                if (direction == View.FOCUS_DOWN) targetPos = focusedPos + 1;
                else if (direction == View.FOCUS_UP) targetPos = focusedPos - 1;

                if (targetPos >= 0 && targetPos < count) {
                    View nextView = findViewByPosition(targetPos);
                    if (nextView == null) {
                        lastFocusedPosition = targetPos;
                        rv.smoothScrollToPosition(targetPos);
                        return focused;
                    }
                    return nextView;
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        };

        rv.setLayoutManager(layoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setHasFixedSize(true);
        rv.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
        rv.setPreserveFocusAfterLayout(true);
        // Completes a deferred move from the focus override, only in TV mode and only when
        // scrolling is idle.
        rv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                if (isTvMode && newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (lastFocusedPosition != -1) {
                        View nextView = layoutManager.findViewByPosition(lastFocusedPosition);
                        if (nextView != null && !nextView.hasFocus()) {
                            nextView.requestFocus();
                        }
                    }
                }
            }
        });

        rv_cat = findViewById(R.id.rv_cat);
        // Same stepping rule as the channel list, but no target is stored: focus stays on the
        // current row after the scroll, and the next key press finds the neighbour attached.
        LinearLayoutManager catLayoutManager = new LinearLayoutManager(this) {
            @Override
            public View onInterceptFocusSearch(View focused, int direction) {
                int focusedPos = getPosition(focused);
                int count = getItemCount();
                int targetPos = -1;
                if (direction == View.FOCUS_DOWN) targetPos = focusedPos + 1;
                else if (direction == View.FOCUS_UP) targetPos = focusedPos - 1;

                if (targetPos >= 0 && targetPos < count) {
                    View nextView = findViewByPosition(targetPos);
                    if (nextView == null) {
                        rv_cat.smoothScrollToPosition(targetPos);
                        return focused;
                    }
                    return nextView;
                }
                return super.onInterceptFocusSearch(focused, direction);
            }
        };
        rv_cat.setLayoutManager(catLayoutManager);
        rv_cat.setItemAnimator(new DefaultItemAnimator());
        rv_cat.setHasFixedSize(true);
        rv_cat.setDescendantFocusability(ViewGroup.FOCUS_AFTER_DESCENDANTS);
    }

    @Override
    public void onEvent(String eventName) {
        // The whole cache is cleared so getDataCat fetches categories again instead of reusing
        // cached ones. The reload is run on the UI thread because it touches views and adapters.
        if ("event_playlist_updated".equals(eventName)) {
            AppCache.getInstance().clear();
            runOnUiThread(this::getDataCat);
        }
    }

    /**
     * Added in onResume and removed in onPause, so it only drives the preview indicators while the
     * screen is visible.
     */
    private final Player.Listener playerListener = new Player.Listener() {
        @Override
        public void onIsPlayingChanged(boolean isPlaying) {
            if (isPlaying && pb_preview != null) pb_preview.setVisibility(View.GONE);
        }

        @Override
        public void onPlaybackStateChanged(int playbackState) {
            updatePreviewLoadingState(playbackState);
        }

        @Override
        public void onPlayerError(@NonNull PlaybackException error) {
            // Playback errors swap the spinner for the no-signal image; updateMetadata or a READY
            // state hides that image again.
            if (pb_preview != null) pb_preview.setVisibility(View.GONE);
            if (iv_no_signal != null) iv_no_signal.setVisibility(View.VISIBLE);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        if (playerManager != null && playerView != null) {
            // The shared player is reattached on every resume, and its current state is applied at
            // once because the listener heard nothing while paused. Position -1 restores the
            // selected channel's details without re-highlighting or restarting playback.
            playerManager.attachPlayer(playerView);
            playerManager.getPlayer().addListener(playerListener);
            updatePreviewLoadingState(playerManager.getPlayer().getPlaybackState());
            ItemLive currentPlaying = playerManager.getCurrentItem();
            if (currentPlaying != null) onChannelSelected(currentPlaying, -1);
        }

        // Scrolls first, then waits 100 ms so the row's view holder exists before focus is
        // requested.
        if (isTvMode && lastFocusedPosition != -1) {
            rv.postDelayed(() -> {
                rv.scrollToPosition(lastFocusedPosition);
                rv.postDelayed(() -> {
                    RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(lastFocusedPosition);
                    if (vh != null) vh.itemView.requestFocus();
                }, 100);
            }, 100);
        }
    }

    /**
     * READY or playing hides both the spinner and the no-signal image. BUFFERING shows the
     * spinner. IDLE and ENDED hide only the spinner, so a no-signal image from an error stays
     * visible.
     */
    private void updatePreviewLoadingState(int playbackState) {
        if (pb_preview == null) return;
        if (playbackState == Player.STATE_READY || playerManager.getPlayer().isPlaying()) {
            pb_preview.setVisibility(View.GONE);
            if (iv_no_signal != null) iv_no_signal.setVisibility(View.GONE);
        } else if (playbackState == Player.STATE_BUFFERING) {
            pb_preview.setVisibility(View.VISIBLE);
        } else {
            pb_preview.setVisibility(View.GONE);
        }
    }

    private void setupTopMenu() {
        View tvHome = findViewById(R.id.tv_home_menu);
        if (tvHome != null) {
            tvHome.setOnClickListener(v -> {
                // The preview is stopped before leaving because the PlayerManager instance is
                // shared beyond this screen; the Movies and Series tabs below do the same.
                playerManager.stopPlayer();
                finish();
            });
        }

        TextView tvLive = findViewById(R.id.tv_live_menu);
        View vwLive = findViewById(R.id.vw_live_line);
        if (tvLive != null) {
            // Marks the Live tab as the current one.
            tvLive.setTextColor(ContextCompat.getColor(this, R.color.color_select));
            tvLive.setTypeface(null, Typeface.BOLD);
        }
        if (vwLive != null) vwLive.setVisibility(View.VISIBLE);

        View llMoviesInd = findViewById(R.id.ll_movies_indicator);
        if (llMoviesInd != null) {
            TextView tvMovies = llMoviesInd.findViewById(R.id.tv_movies_menu);
            if (tvMovies != null) tvMovies.setOnClickListener(v -> {
                playerManager.stopPlayer();
                startActivity(new Intent(this, MovieActivity.class));
                finish();
            });
        }

        View llSeriesInd = findViewById(R.id.ll_series_indicator);
        if (llSeriesInd != null) {
            TextView tvSeries = llSeriesInd.findViewById(R.id.tv_series_menu);
            if (tvSeries != null) tvSeries.setOnClickListener(v -> {
                playerManager.stopPlayer();
                startActivity(new Intent(this, SeriesActivity.class));
                finish();
            });
        }
    }

    private void setupButtons() {
        if (btn_fav != null) {
            // Toggles using the stored favourite state from dbHelper, not the button's label, then
            // sets the label and icon the same way updateMetadata does.
            btn_fav.setOnClickListener(v -> {
                if (selectedItem != null) {
                    boolean isFav = dbHelper.checkFavLive(selectedItem.getStreamID());
                    if (isFav) {
                        dbHelper.removeFavLive(selectedItem.getStreamID());
                        if (tv_fav_text != null) tv_fav_text.setText(getString(R.string.add_favorite));
                        if (iv_fav_icon != null) iv_fav_icon.setImageResource(R.drawable.ic_favorite_border);
                    } else {
                        dbHelper.addToFavLive(selectedItem);
                        if (tv_fav_text != null) tv_fav_text.setText(getString(R.string.remove_filter));
                        if (iv_fav_icon != null) iv_fav_icon.setImageResource(R.drawable.ic_favorite);
                    }
                }
            });
        }
        if (btn_catchup != null) {
            // Opens catch-up for the selected channel with its stream id and name as extras;
            // updateMetadata shows this button only for channels whose archive flag is "1".
            btn_catchup.setOnClickListener(v -> {
                if (selectedItem != null) {
                    Intent intent = new Intent(this, CatchUpActivity.class);
                    intent.putExtra("stream_id", selectedItem.getStreamID());
                    intent.putExtra("name", selectedItem.getName());
                    startActivity(intent);
                } else {
                    Toast.makeText(this, getString(R.string.err_no_data_found), Toast.LENGTH_SHORT).show();
                }
            });
        }
        View playerContainer = findViewById(R.id.player_container);
        if (playerContainer != null) {
            playerContainer.setOnClickListener(v -> openFullscreen());
        }
        if (btn_search_bottom != null) {
            btn_search_bottom.setOnClickListener(v -> {
                if (et_search != null) {
                    et_search.requestFocus();
                    ApplicationUtil.showKeyboard(this, et_search);
                }
            });
        }
    }

    /**
     * Ignores taps within one second of the last one. It records the channel as recent and copies
     * the visible, possibly filtered, list into Callback.arrayListLive. If indexOf cannot find the
     * selected item in that list, for example after the search text changed, playback starts at
     * index 0.
     */
    private void openFullscreen() {
        if (selectedItem != null) {
            if (isPlayerOpening) return;
            isPlayerOpening = true;
            new Handler().postDelayed(() -> isPlayerOpening = false, 1000);
            dbHelper.addToRecentLive(selectedItem);
            Intent intent = new Intent(this, PlayerLiveActivity.class);
            Callback.arrayListLive.clear();
            Callback.arrayListLive.addAll(this.arrayList);
            Callback.playPosLive = Callback.arrayListLive.indexOf(selectedItem);
            if (Callback.playPosLive == -1) Callback.playPosLive = 0;
            startActivity(intent);
        }
    }

    private void setupSearch() {
        if (et_search != null) {
            et_search.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    filter(s.toString());
                }
                public void afterTextChanged(Editable s) {}
            });
        }
    }

    /**
     * Rebuilds arrayList from arrayListFull by case-insensitive substring match on the name, with
     * the pattern trimmed. Example: "  bbc" becomes "bbc" and matches "BBC One". A spaces-only
     * query is not empty but trims to "", and contains("") is true, so every channel stays.
     */
    private void filter(String text) {
        arrayList.clear();
        if (text.isEmpty()) {
            arrayList.addAll(arrayListFull);
        } else {
            String filterPattern = text.toLowerCase().trim();
            for (ItemLive item : arrayListFull) {
                if (item.getName().toLowerCase().contains(filterPattern)) arrayList.add(item);
            }
        }
        if (adapter != null) adapter.notifyDataSetChanged();
        setEmpty();
    }

    /**
     * The first category load shows the blocking progress dialog and calls getData directly; later
     * loads cancel and reset the channel state instead.
     */
    private boolean isFirstLoad = true;

    /**
     * On a cache hit, the cached categories are reused and pos is kept as it is. On a miss,
     * GetCategory is requested in mode 1.
     */
    private void getDataCat() {
        ArrayList<ItemCat> cachedCats = AppCache.getInstance().getLiveCats();
        if (cachedCats != null && !cachedCats.isEmpty()) {
            arrayListCat.clear();
            arrayListCat.addAll(cachedCats);
            setAdapterToCatListview();
            return;
        }
        GetCategory loadCat = new GetCategory(this, 1, new GetCategoryListener() {
            @Override
            public void onStart() {
                if (isFirstLoad) progressDialog.show();
            }
            @Override
            public void onEnd(String success, ArrayList<ItemCat> itemCat) {
                if (isFirstLoad) progressDialog.dismiss();
                if (success.equals("1")) {
                    arrayListCat.clear();
                    // The three pseudo-categories with ids "0", "-2" and "-3" always come before
                    // the server's categories.
                    arrayListCat.add(new ItemCat("0", getString(R.string.all)));
                    arrayListCat.add(new ItemCat("-2", getString(R.string.recently_viewed)));
                    arrayListCat.add(new ItemCat("-3", getString(R.string.favourite)));

                    if (itemCat != null) {
                        arrayListCat.addAll(itemCat);
                    }
                    AppCache.getInstance().setLiveCats(new ArrayList<>(arrayListCat));
                    // Re-finds the selected category by id. Example: cat_id "17" now at index 5
                    // gives pos 5; if "17" is gone, pos falls back to 0 and cat_id to "0".
                    int newPos = 0;
                    for (int i = 0; i < arrayListCat.size(); i++) {
                        if (arrayListCat.get(i).getId().equals(cat_id)) {
                            newPos = i;
                            break;
                        }
                    }
                    pos = newPos;
                    cat_id = arrayListCat.get(pos).getId();
                    setAdapterToCatListview();
                } else setEmpty();
            }
        });
        loadCat.execute();
    }

    private void getData() {
        // Only one channel request runs at a time. Later calls are dropped until onEnd clears the
        // flag, or until a category switch cancels the running request.
        if (isLoading) return;
        isLoading = true;
        loadLive = new GetLive(this, page, cat_id, is_fav, new GetLiveListener() {
            @Override
            public void onStart() {
                // The full-screen spinner appears only when nothing has been loaded yet for this
                // category.
                if (arrayListFull.isEmpty()) {
                    if (pb != null) pb.setVisibility(View.VISIBLE);
                    if (frameLayout != null) frameLayout.setVisibility(View.GONE);
                }
            }
            @Override
            public void onEnd(String success, ArrayList<ItemLive> arrayListLive) {
                if (pb != null) pb.setVisibility(View.GONE);
                // A failed request and an empty result are handled the same way: end of data, then
                // an empty-state check.
                if (success.equals("1") && arrayListLive != null && !arrayListLive.isEmpty()) {
                    arrayListFull.addAll(arrayListLive);
                    // The cache gets a copy, so clearing arrayListFull on a later switch leaves
                    // the cached entry intact.
                    AppCache.getInstance().getLiveData().put(cat_id, new ArrayList<>(arrayListFull));

                    // Search text that is still entered is applied again to the grown list.
                    if (et_search != null && !et_search.getText().toString().isEmpty()) {
                        filter(et_search.getText().toString());
                    } else {
                        arrayList.clear();
                        arrayList.addAll(arrayListFull);
                        setAdapterToListview();
                    }
                    if (isTvMode && adapter != null) {
                        if (lastFocusedPosition == -1) {
                            restoreFocusToPosition(-1);
                        }
                    }

                    // Equal sizes mean this response is the first batch for the category, since
                    // arrayListFull was empty before it. In that case the first channel starts
                    // playing if nothing is playing; otherwise the playing channel is highlighted
                    // if it is in the list.
                    if (arrayListFull.size() == arrayListLive.size() && !arrayList.isEmpty()) {
                        ItemLive currentItem = playerManager.getCurrentItem();
                        if (currentItem == null) onChannelSelected(arrayList.get(0), 0);
                        else updateSelectedPositionInList();
                    }
                } else {
                    isOver = true;
                    setEmpty();
                }
                // Cleared only after all list updates, so no second request can start while this
                // one is being applied.
                isLoading = false;
            }
        });
        loadLive.execute();
    }

    /**
     * Matches by stream id rather than by object, so the playing channel is found even in a
     * freshly loaded list. When found, it is also passed to onChannelSelected with its real
     * position, and that method calls playStream.
     */
    private void updateSelectedPositionInList() {
        ItemLive current = playerManager.getCurrentItem();
        if (current == null || adapter == null) return;
        for (int i = 0; i < arrayList.size(); i++) {
            if (arrayList.get(i).getStreamID().equals(current.getStreamID())) {
                adapter.setSelectedPosition(i);
                rv.scrollToPosition(i);
                onChannelSelected(arrayList.get(i), i);
                break;
            }
        }
    }

    /**
     * Builds a new category adapter on each call. A locked category asks for the parental code
     * unless it was already unlocked through Callback.unlockedCategories. Success adds it there
     * and switches; cancelling re-selects the previous pos.
     */
    public void setAdapterToCatListview() {
        adapter_category = new AdapterCategory(this, arrayListCat, (item, position) -> {
            if (dbHelper.checkParentalCat(item.getId(), "live") && !Callback.unlockedCategories.contains(item.getId())) {
                new ParentalDialog(this, new ParentalDialog.ParentalListener() {
                    @Override
                    public void onSuccess() {
                        Callback.unlockedCategories.add(item.getId());
                        recreate_data(position);
                    }

                    @Override
                    public void onCancel() {
                        adapter_category.select(pos);
                    }
                });
            } else {
                recreate_data(position);
            }
        });
        rv_cat.setAdapter(adapter_category);
        adapter_category.select(pos);

        if (isTvMode) {
            // Focus waits 500 ms so the category rows have been laid out.
            rv_cat.postDelayed(() -> {
                View focusedView = rv_cat.getLayoutManager().findViewByPosition(pos);
                if (focusedView != null) focusedView.requestFocus();
            }, 500);
        }

        // The first call only loads channels. Later calls cancel any running request and clear
        // isLoading by hand, since getData drops calls while the flag is set, then reload from
        // page 1.
        if (isFirstLoad) {
            isFirstLoad = false;
            getData();
        } else {
            if (loadLive != null) loadLive.cancel(true);
            isLoading = false;
            arrayList.clear();
            arrayListFull.clear();
            if (adapter != null) {
                adapter.setSelectedPosition(RecyclerView.NO_POSITION);
                adapter.notifyDataSetChanged();
            }
            page = 1;
            isOver = false;
            getData();
        }
    }

    /**
     * Saves the focused row of the category being left. Choosing the same category while it
     * already has data only re-selects it. Any other choice cancels the running request, clears
     * the search box and either restores the category from the cache or requests it.
     */
    private void recreate_data(int position) {
        if (cat_id != null) {
            AppCache.getInstance().getLiveFocus().put(cat_id, lastFocusedPosition);
        }

        pos = position;
        String nextCatId = arrayListCat.get(pos).getId();

        if (cat_id != null && cat_id.equals(nextCatId) && !arrayListFull.isEmpty()) {
            adapter_category.select(pos);
            return;
        }

        cat_id = nextCatId;
        adapter_category.select(pos);
        if (loadLive != null) loadLive.cancel(true);
        isLoading = false;

        if (et_search != null) et_search.setText("");
        // Both the recently viewed and favourite pseudo-categories are requested with is_fav true.
        is_fav = cat_id.equals("-3") || cat_id.equals("-2");
        page = 1;
        isOver = false;

        // A cache hit restores the list, its saved focus row and the playing-channel highlight
        // without a request.
        if (AppCache.getInstance().getLiveData().containsKey(cat_id)) {
            arrayListFull.clear();
            arrayListFull.addAll(AppCache.getInstance().getLiveData().get(cat_id));
            arrayList.clear();
            arrayList.addAll(arrayListFull);
            if (adapter != null) adapter.notifyDataSetChanged();
            else setAdapterToListview();

            lastFocusedPosition = AppCache.getInstance().getLiveFocus().getOrDefault(cat_id, -1);
            restoreFocusToPosition(lastFocusedPosition);
            setEmpty();
            updateSelectedPositionInList();
        } else {
            arrayList.clear();
            arrayListFull.clear();
            // A category loaded from the server starts with no remembered focus, so
            // restoreFocusToPosition(-1) in getData focuses the first row on TV boxes.
            lastFocusedPosition = -1;
            if (adapter != null) {
                adapter.setSelectedPosition(RecyclerView.NO_POSITION);
                adapter.notifyDataSetChanged();
            }
            getData();
        }
    }

    /**
     * A real position is scrolled to after 50 ms and focused 100 ms later, once its holder exists.
     * With -1, TV mode focuses row 0 after 300 ms, and on other devices nothing happens.
     */
    private void restoreFocusToPosition(int targetPos) {
        if (targetPos != -1) {
            rv.postDelayed(() -> {
                rv.scrollToPosition(targetPos);

                rv.postDelayed(() -> {
                    RecyclerView.ViewHolder vh = rv.findViewHolderForAdapterPosition(targetPos);
                    if (vh != null) vh.itemView.requestFocus();
                }, 100);
            }, 50);
        }
        else if (isTvMode) {
            rv.postDelayed(() -> {
                View firstItem = rv.getLayoutManager().findViewByPosition(0);
                if (firstItem != null) firstItem.requestFocus();
            }, 300);
        }
    }

    public void setAdapterToListview() {
        if (adapter == null) {
            // Created once and bound to the arrayList instance; later calls only notify it.
            adapter = new AdapterLiveTV(this, this.arrayList, new AdapterLiveTV.RecyclerItemClickListener() {
                @Override
                public void onClickListener(ItemLive itemLive, int position) {
                    // Tapping the highlighted row opens fullscreen; tapping any other row selects
                    // it and plays it in the preview.
                    if (adapter != null && adapter.getSelectedPosition() == position) {
                        openFullscreen();
                    } else {
                        onChannelSelected(itemLive, position);
                    }
                }

                @Override
                public void onDoubleClickListener(ItemLive itemLive, int position) {}
            });

            // Records the row that gets focus so it can be saved per category and restored on
            // resume.
            adapter.setOnItemFocusListener((itemLive, position) -> {
                lastFocusedPosition = position;
            });

            rv.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        // After each fill, the playing channel is highlighted again.
        updateSelectedPositionInList();
        setEmpty();
    }

    /**
     * Sets the favourite label and icon from the stored state, and shows catch-up only when the
     * channel's archive flag is "1".
     */
    private void updateMetadata(ItemLive itemLive) {
        if (itemLive == null) return;
        if (tv_preview_title != null) tv_preview_title.setText(itemLive.getName());
        if (iv_no_signal != null) iv_no_signal.setVisibility(View.GONE);
        boolean isFav = dbHelper.checkFavLive(itemLive.getStreamID());
        if (isFav) {
            if (tv_fav_text != null) tv_fav_text.setText(getString(R.string.remove_filter));
            if (iv_fav_icon != null) iv_fav_icon.setImageResource(R.drawable.ic_favorite);
        } else {
            if (tv_fav_text != null) tv_fav_text.setText(getString(R.string.add_favorite));
            if (iv_fav_icon != null) iv_fav_icon.setImageResource(R.drawable.ic_favorite_border);
        }
        if (btn_catchup != null) {
            btn_catchup.setVisibility("1".equals(itemLive.getTvArchive()) ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Position -1 means restoring details only: the highlight is not changed and playStream is not
     * called.
     */
    private void onChannelSelected(ItemLive itemLive, int position) {
        if (itemLive == null) return;
        this.selectedItem = itemLive;
        if (adapter != null && position != -1) adapter.setSelectedPosition(position);
        updateMetadata(itemLive);
        if (position != -1) playerManager.playStream(this, itemLive);
    }

    /**
     * Chooses between the list and the empty view based on the filtered list, so a search with no
     * match shows the empty view.
     */
    private void setEmpty() {
        if (!arrayList.isEmpty()) {
            if (rv != null) rv.setVisibility(View.VISIBLE);
            if (frameLayout != null) frameLayout.setVisibility(View.GONE);
        } else {
            if (rv != null) rv.setVisibility(View.GONE);
            if (frameLayout != null) frameLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (playerManager != null) {
            // Pairs with the addListener call in onResume.
            playerManager.getPlayer().removeListener(playerListener);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back stops the preview before the default back handling, and returning true keeps super
        // from handling the same key again.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_BACK:
                    playerManager.stopPlayer();
                    onBackPressed();
                    return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        // Detaches the shared player from this preview view and stops event delivery, then cancels
        // a dialog that is still showing so it does not outlive the activity.
        if (playerManager != null) playerManager.detachPlayer(playerView);
        AppEventBus.getInstance().unsubscribe(this);
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        super.onDestroy();
    }
}
