/*
 * Robolectric tests of the live TV browser, its full-screen player and catch-up screen, plus the
 * GetLive loader, PlayerManager's URL and media-source choice and PlayerResumeHelper's thresholds.
 * Most tests go through openLive, which leaves only the live catalogue stored, starts
 * LiveTvActivity and waits for channel rows. They then tap rows through their view holders, settle
 * the looper and compare the names shown. Playback is checked three ways: by waiting until the
 * test server has been asked for a stream path, through the shared PlayerManager player, and
 * through the static Callback.arrayListLive and playPosLive that the player screen works from.
 */
package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.dash.DashMediaSource;
import androidx.media3.exoplayer.hls.HlsMediaSource;
import androidx.media3.exoplayer.smoothstreaming.SsMediaSource;
import androidx.media3.exoplayer.source.ProgressiveMediaSource;
import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.Util.AppEventBus;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.Util.player.PlayerManager;
import com.cyrevex.pro.Util.player.PlayerResumeHelper;
import com.cyrevex.pro.activity.CatchUpActivity;
import com.cyrevex.pro.activity.LiveTvActivity;
import com.cyrevex.pro.activity.MovieActivity;
import com.cyrevex.pro.activity.PlayerLiveActivity;
import com.cyrevex.pro.asyncTask.GetLive;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.interfaces.GetLiveListener;
import com.cyrevex.pro.item.live.ItemLive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.stream.Collectors;

/** Issue 7: the live TV browser, the full-screen player and catch-up, as a connected panel user meets them. */
public class LiveTvTest extends AppTest {

    /**
     * ALL is the order of the ALL category; its reverse sort is the Z-A expectation.
     */
    private static final List<String> ALL = Arrays.asList("World News 24", "City Report", "Sport Arena", "Motor Live",
            "Cartoon Corner", "Junior Science");
    /**
     * openLive sets these fields, so every test that uses them must call it first.
     */
    private LiveTvActivity live;
    private RecyclerView cats, channels;

    /** Connects demo with the live catalogue stored and opens the live screen. */
    private void openLive() {
        connect(true, false, false);
        live = start(LiveTvActivity.class);
        cats = live.findViewById(R.id.rv_cat);
        channels = live.findViewById(R.id.rv);
        // The wait lasts until the first category's rows are laid out.
        waitUntil(() -> !names().isEmpty());
    }

    /** The channel names shown, without their row numbers. */
    private List<String> names() {
        // Rows show a number next to each name; pure-digit texts are dropped so that only names
        // remain.
        return texts(channels).stream().filter(s -> !s.matches("\\d+")).collect(Collectors.toList());
    }

    private void tap(RecyclerView rv, int pos) {
        // The view holder exists only for laid-out rows, so the position must be on screen.
        rv.findViewHolderForAdapterPosition(pos).itemView.performClick();
    }

    private void category(int pos) {
        tap(cats, pos);
        // The settle lets the load that the tap starts fill the list.
        settle(300);
    }

    private void waitForRequest(String path) {
        waitUntil(() -> requested(path));
    }

    @Test
    public void browsesSearchesPreviewsAndOpensChannels() {
        openLive();
        // Three fixed entries come first, followed by the panel's categories, so NEWS, SPORTS and
        // KIDS sit at positions 3 to 5.
        assertEquals(Arrays.asList("1 - ALL", "2 - RECENTLY VIEWED", "3 - FAVOURITES", "4 - NEWS", "5 - SPORTS",
                "6 - KIDS"), texts(cats));
        assertEquals(ALL, names());
        // The first channel goes into preview on its own once the list loads.
        waitForRequest("/live/demo/demo123/101.ts");
        assertEquals("World News 24", ((TextView) live.findViewById(R.id.tv_preview_title)).getText().toString());

        ((EditText) live.findViewById(R.id.et_search)).setText(" SPORT");
        settle(100);
        assertEquals(Collections.singletonList("Sport Arena"), names());
        ((EditText) live.findViewById(R.id.et_search)).setText("");
        category(4);
        assertEquals(Arrays.asList("Sport Arena", "Motor Live"), names());

        // The first tap on a row previews it (stream 202). A second tap on the same row opens the
        // player with the category's two channels and index 1.
        tap(channels, 1);
        waitForRequest("/live/demo/demo123/202.ts");
        tap(channels, 1);
        assertEquals(PlayerLiveActivity.class.getName(), nextStarted(live));
        assertEquals(2, Callback.arrayListLive.size());
        assertEquals(1, Callback.playPosLive);
        // Recently viewed, at position 1, now lists only the played channel.
        category(1);
        assertEquals(Collections.singletonList("Motor Live"), names());

        live.findViewById(R.id.tv_movies_menu).performClick();
        assertEquals(MovieActivity.class.getName(), nextStarted(live));
        // Moving to movies also finishes the live screen.
        assertTrue(live.isFinishing());
    }

    @Test
    public void favouriteShowsUnderFavouritesAndGoesAgain() {
        openLive();
        View fav = live.findViewById(R.id.btn_fav);
        category(2);
        // Favourites start empty, and the empty view is shown instead.
        assertTrue(names().isEmpty());
        assertTrue(live.findViewById(R.id.fl_empty).isShown());
        category(0);
        // The button acts on the channel in preview, World News 24, and its label flips to the
        // removal text.
        fav.performClick();
        assertEquals("Remove from favourites", ((TextView) live.findViewById(R.id.tv_fav_text)).getText().toString());
        category(2);
        assertEquals(Collections.singletonList("World News 24"), names());
        fav.performClick();
        // Going back through ALL reloads favourites so that the removal shows.
        category(0);
        category(2);
        assertTrue(names().isEmpty());
    }

    @Test
    public void sortDialogReordersTheShownChannels() {
        openLive();
        live.findViewById(R.id.iv_filter).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_z_a).performClick();
        // Choosing Z-A and submitting closes the dialog and re-sorts the shown list.
        dialog.findViewById(R.id.btn_submit_filter).performClick();
        settle(300);
        assertFalse(dialog.isShowing());
        List<String> za = ALL.stream().sorted(Collections.reverseOrder()).collect(Collectors.toList());
        assertEquals(za, names());
    }

    @Test
    public void lockedCategoryAsksThePinOnce() {
        // Category id 2 is SPORTS, at position 4, locked behind PIN 4321.
        DBHelper.getInstance(app).saveParentalCats(Collections.singleton("2"), "live");
        new SharedPref(app).setParentalControl("4321");
        openLive();
        ImageView lock = cats.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.iv_cat);
        assertEquals(R.drawable.ic_lock, shadowOf(lock.getDrawable()).getCreatedFromResId());
        category(4);
        Dialog pin = ShadowDialog.getLatestDialog();
        assertTrue(pin.isShowing());
        ((EditText) pin.findViewById(R.id.et_pin)).setText("1111");
        pin.findViewById(R.id.btn_ok).performClick();
        // A wrong PIN toasts and keeps the ALL list shown.
        assertEquals(live.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals(ALL, names());
        ((EditText) pin.findViewById(R.id.et_pin)).setText("4321");
        pin.findViewById(R.id.btn_ok).performClick();
        settle(300);
        assertFalse(pin.isShowing());
        assertEquals(Arrays.asList("Sport Arena", "Motor Live"), names());
        // Once unlocked, leaving and returning to SPORTS opens no new dialog: the latest one is
        // still the first.
        category(3);
        category(4);
        assertEquals(pin, ShadowDialog.getLatestDialog());
        assertEquals(Arrays.asList("Sport Arena", "Motor Live"), names());
    }

    @Test
    public void playlistUpdateReloadsTheCategories() {
        openLive();
        // Hiding category 3 only takes effect after the playlist-updated event, which removes KIDS
        // from the list.
        DBHelper.getInstance(app).saveHiddenCats(Collections.singleton("3"), "live");
        AppEventBus.getInstance().emit("event_playlist_updated");
        settle(500);
        assertEquals(Arrays.asList("1 - ALL", "2 - RECENTLY VIEWED", "3 - FAVOURITES", "4 - NEWS", "5 - SPORTS"),
                texts(cats));
        assertEquals(ALL, names());
    }

    /** A category tapped while the previous one is still loading loads all the same. */
    @Test
    public void switchingCategoryDuringALoadStillLoads() {
        openLive();
        tap(cats, 3);
        // KIDS is tapped before the NEWS load can settle, and KIDS' channels must still appear.
        tap(cats, 5);
        settle(500);
        assertEquals(Arrays.asList("Cartoon Corner", "Junior Science"), names());
    }

    @Test
    public void fullScreenPlayerPlaysChangesAndMarksChannels() {
        openLive();
        // Row 0 is already in preview, so a single tap opens the player.
        tap(channels, 0);
        PlayerLiveActivity player = follow(live, PlayerLiveActivity.class);
        TextView title = player.findViewById(R.id.tv_player_title_top);
        assertEquals("World News 24", title.getText().toString());
        // Next moves to stream 102, and the favourite button then marks that channel.
        player.findViewById(R.id.iv_next).performClick();
        waitForRequest("/live/demo/demo123/102.ts");
        assertEquals("City Report", title.getText().toString());
        player.findViewById(R.id.iv_player_fav).performClick();
        assertTrue(DBHelper.getInstance(app).checkFavLive("102"));
        player.findViewById(R.id.iv_prev).performClick();
        assertEquals("World News 24", title.getText().toString());
        // Play toggles, so on a playing stream it pauses.
        player.findViewById(R.id.iv_play).performClick();
        assertFalse(PlayerManager.getInstance(app).getPlayer().getPlayWhenReady());
        player.findViewById(R.id.ll_aspect_ratio).performClick();
        // The first aspect-ratio press shows FIT.
        assertEquals("FIT", ((TextView) player.findViewById(R.id.tv_aspect_ratio_feedback)).getText().toString());
        player.findViewById(R.id.ll_channels_list).performClick();
        settle(200);
        assertTrue(texts(player.findViewById(R.id.rv)).containsAll(ALL.subList(0, 5)));
        // Back first closes the channel panel rather than leaving the player.
        player.onBackPressed();
        assertFalse(player.findViewById(R.id.rl_data).isShown());

        View video = player.findViewById(R.id.nSoftsPlayerView);
        float x = video.getWidth() / 4f, h = video.getHeight();
        // An upward drag from 90 % to 10 % of the height, in the left quarter of the video, raises
        // the window brightness above 0.9.
        for (int[] step : new int[][]{{MotionEvent.ACTION_DOWN, 90}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 10},
                {MotionEvent.ACTION_UP, 10}}) {
            video.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], x, h * step[1] / 100, 0));
        }
        assertTrue(player.getWindow().getAttributes().screenBrightness > 0.9f);
    }

    @Test
    public void retryAfterAnErrorPlaysAgain() {
        openLive();
        Callback.arrayListLive.clear();
        // A lone item with an id the server lacks makes playback fail, so the retry button
        // appears.
        Callback.arrayListLive.add(new ItemLive("Gone", "999", ""));
        // A first player screen is built and destroyed beforehand, to check that the shared
        // player's error does not reach the closed screen.
        PlayerLiveActivity closed = Robolectric.buildActivity(PlayerLiveActivity.class).setup().pause().stop().destroy().get();
        PlayerLiveActivity player = start(PlayerLiveActivity.class);
        View retry = player.findViewById(R.id.iv_reset);
        waitUntil(retry::isShown);
        // The shared player no longer drives a closed screen's views.
        assertEquals(View.GONE, closed.findViewById(R.id.iv_reset).getVisibility());
        retry.performClick();
        assertFalse(retry.isShown());
        // Retry hides the button and starts buffering again.
        assertEquals(Player.STATE_BUFFERING, PlayerManager.getInstance(app).getPlayer().getPlaybackState());
    }

    /** D-pad up and down change channel, wrapping round both ends of the list. */
    @Test
    public void channelChangesWrapAround() {
        openLive();
        tap(channels, 0);
        PlayerLiveActivity player = follow(live, PlayerLiveActivity.class);
        // From index 0, up wraps to the last channel (5, stream 302), and down from there wraps
        // back to 0.
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        assertEquals(5, Callback.playPosLive);
        waitForRequest("/live/demo/demo123/302.ts");
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_DOWN));
        assertEquals(0, Callback.playPosLive);
        assertEquals("World News 24", PlayerManager.getInstance(app).getCurrentItem().getName());
    }

    @Test
    public void catchUpListsArchivedProgrammesAndPlaysTimeshift() throws Exception {
        openLive();
        View button = live.findViewById(R.id.btn_catchup);
        assertTrue(button.isShown());
        button.performClick();
        CatchUpActivity catchUp = follow(live, CatchUpActivity.class);
        RecyclerView rv = catchUp.findViewById(R.id.rv_catch_up);
        waitUntil(() -> rv.getAdapter() != null);
        settle(100);
        List<String> rows = texts(rv);
        // Rows alternate title and time text, so titles sit at 0, 2 and 4 and row 3 holds the
        // second programme's "start - end".
        assertEquals(Arrays.asList("Early Edition", "Business Today", "World Report"),
                Arrays.asList(rows.get(0), rows.get(2), rows.get(4)));
        tap(rv, 1);
        follow(catchUp, PlayerLiveActivity.class);
        // The row shows the panel's UTC start; the URL carries it in the device's zone.
        SimpleDateFormat panel = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        panel.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The start is parsed as UTC and reformatted in the default zone as yyyy-MM-dd:HH-mm for
        // the timeshift path.
        String start = new SimpleDateFormat("yyyy-MM-dd:HH-mm", Locale.US).format(panel.parse(rows.get(3).split(" - ")[0]));
        waitForRequest("/timeshift/demo/demo123/90/" + start + "/101.ts");

        category(3);
        tap(channels, 1);
        // The catch-up button hides once City Report, row 1 of NEWS, is previewed.
        assertFalse(button.isShown());
    }

    private List<String> getLive(int page, String catId) {
        List<String> out = new ArrayList<>();
        boolean[] done = {false};
        // Ids beginning with "-" select the built-in lists and set the loader's fourth argument;
        // onEnd must report "1".
        new GetLive(app, page, catId, catId.startsWith("-"), new GetLiveListener() {
            public void onStart() {}
            public void onEnd(String success, ArrayList<ItemLive> list) {
                assertEquals("1", success);
                list.forEach(item -> out.add(item.getName()));
                done[0] = true;
            }
        }).execute();
        waitUntil(() -> done[0]);
        return out;
    }

    @Test
    public void getLiveTakesCategoryFavouritesRecentAndSortOrder() {
        connect(true, false, false);
        DBHelper db = DBHelper.getInstance(app);
        db.addToFavLive(new ItemLive("Motor Live", "202", ""));
        db.addToFavLive(new ItemLive("City Report", "102", ""));
        for (String id : new String[]{"101", "301", "101"}) db.addToRecentLive(new ItemLive("R" + id, id, ""));
        // Favourites come back in the order they were added, and the recent list holds 101 once,
        // ahead of 301, despite the repeat.
        assertEquals(Arrays.asList("Sport Arena", "Motor Live"), getLive(1, "2"));
        assertEquals(Arrays.asList("Motor Live", "City Report"), getLive(1, "-3"));
        assertEquals(Arrays.asList("R101", "R301"), getLive(1, "-2"));
        // All six channels fit on page 1, so page 2 of ALL is empty.
        assertTrue(getLive(2, "0").isEmpty());
        JSHelper js = new JSHelper(app);
        js.setLiveSort(1);
        assertEquals(Arrays.asList("Motor Live", "Sport Arena"), getLive(1, "2"));
        js.setLiveSort(2);
        assertEquals(Arrays.asList("City Report", "Motor Live"), getLive(1, "-3"));
        js.setLiveSort(3);
        // Each live sort value set through JSHelper changes the order of the same lists; value 3
        // gives Z-A over all six.
        assertEquals(ALL.stream().sorted(Collections.reverseOrder()).collect(Collectors.toList()), getLive(1, "0"));
    }

    @Test
    public void playerManagerBuildsTheUrlAndPicksTheSource() throws Exception {
        login(PANEL + "/", "demo", "demo123");
        PlayerManager pm = PlayerManager.getInstance(app);
        pm.playStream(app, new ItemLive("A", "101", "", "http://elsewhere/a.m3u8"));
        // With the default login, the item's own URL is ignored and the path is built from the
        // panel, user, password and id. The panel's trailing slash gives no doubled slash.
        assertEquals(PANEL + "/live/demo/demo123/101.ts", playing(pm));
        new SharedPref(app).setLoginType(Callback.TAG_LOGIN_M3U);
        pm.playStream(app, new ItemLive("B", "102", "", PANEL + "/live/demo/demo123/102.m3u8"));
        // After switching to an M3U login, the item's URL plays as given.
        assertEquals(PANEL + "/live/demo/demo123/102.m3u8", playing(pm));

        Method build = PlayerManager.class.getDeclaredMethod("buildMediaSource", Uri.class);
        build.setAccessible(true);
        // The private builder is reached by reflection. m3u8 in the query picks HLS, .mpd picks
        // DASH and .ism/Manifest picks Smooth Streaming; anything else is progressive.
        assertTrue(build.invoke(pm, Uri.parse("http://h/play?file=a.m3u8&t=1")) instanceof HlsMediaSource);
        assertTrue(build.invoke(pm, Uri.parse("http://h/a.mpd")) instanceof DashMediaSource);
        assertTrue(build.invoke(pm, Uri.parse("http://h/a.ism/Manifest")) instanceof SsMediaSource);
        assertTrue(build.invoke(pm, Uri.parse("http://h/live/u/p/1.ts")) instanceof ProgressiveMediaSource);
    }

    private static String playing(PlayerManager pm) {
        return pm.getPlayer().getCurrentMediaItem().localConfiguration.uri.toString();
    }

    /** Under 10 s nothing is kept, past 95 % playback restarts, an unknown duration changes nothing. */
    @Test
    public void resumeHelperThresholds() {
        PlayerResumeHelper resume = new PlayerResumeHelper(app);
        resume.savePosition("7", 10000, 600000);
        assertEquals(10000, resume.getSavedPosition("7"));
        // An unknown duration leaves the saved 10000 ms unchanged.
        resume.savePosition("7", 60000, C.TIME_UNSET);
        assertEquals(10000, resume.getSavedPosition("7"));
        // 570000 of 600000 is exactly 95 % and is kept, while one millisecond more resets the
        // position to 0.
        resume.savePosition("7", 570000, 600000);
        assertEquals(570000, resume.getSavedPosition("7"));
        resume.savePosition("7", 570001, 600000);
        assertEquals(0, resume.getSavedPosition("7"));
        resume.savePosition("7", 60000, 600000);
        // A position under 10 s clears what was saved rather than leaving the old 60000.
        resume.savePosition("7", 9999, 600000);
        assertEquals(0, resume.getSavedPosition("7"));
    }
}
