/*
 * Robolectric tests of the home screen and of the ApplicationUtil, SharedPref and loader rules
 * that its catalogue downloads rely on. Each test logs in through the base class, either against
 * the test panel or against an address with no listener. It then stores or clears the date kept
 * under each catalogue tag, starts OneUIActivity, and polls or settles the looper until the
 * screen's texts, icons, dialogs, toasts or started intents match. Those per-tag dates are the
 * shared state. A non-empty date marks a catalogue as held, so the start sequence skips it and its
 * card opens the browsing screen. The private helpers build that stored state, the expected expiry
 * texts and an unreachable address.
 */
package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;

import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.activity.LiveTvActivity;
import com.cyrevex.pro.activity.MovieActivity;
import com.cyrevex.pro.activity.MultipleScreenActivity;
import com.cyrevex.pro.activity.SeriesActivity;
import com.cyrevex.pro.activity.SettingActivity;
import com.cyrevex.pro.activity.UI.OneUIActivity;
import com.cyrevex.pro.activity.UsersListActivity;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.item.ItemCat;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.RequestBody;

/** Issue 6: the home screen (OneUIActivity) and the rules its catalogue downloads rest on. */
public class HomeTest extends AppTest {

    // ---- the jobs --------------------------------------------------------------------------------

    /** Jobs 1 and 2: the header, then the three catalogues downloaded in turn live, movies, series. */
    @Test
    public void homeShowsAccountDeviceWeatherAndDownloadsTheCataloguesInTurn() {
        // Wi-Fi capabilities are given to the active network so that the header's connection icon
        // resolves to ic_wifi, which is checked last.
        login(PANEL, "demo", "demo123");
        // Format 0 is the one under which the clock text must match the 12-hour h:mm AM/PM pattern
        // asserted below.
        new SharedPref(app).setTimeFormat(0);
        // The key and MAC given here come back in the header as "Device key:" and "MAC:" texts.
        device("KEY6HOME", "0A:0B:0C:0D:0E:06");
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(wifi).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), wifi);

        OneUIActivity home = start(OneUIActivity.class);
        List<String> order = new ArrayList<>();
        SharedPref pref = new SharedPref(app);
        // Each tag is recorded the first time its stored date turns non-empty, so order ends up
        // holding the sequence in which the downloads finished. Polling stops once the series
        // count and the temperature are both shown.
        waitUntil(() -> {
            for (String tag : new String[]{Callback.TAG_TV, Callback.TAG_MOVIE, Callback.TAG_SERIES})
                if (!pref.getCurrent(tag).isEmpty() && !order.contains(tag)) order.add(tag);
            return text(home, R.id.tv_series_count).equals("3 series") && text(home, R.id.tv_temperature).equals("22°C");
        });
        // Live must finish before movies, and movies before series; a parallel or reordered start
        // would fail here.
        assertEquals(Arrays.asList(Callback.TAG_TV, Callback.TAG_MOVIE, Callback.TAG_SERIES), order);
        assertEquals("6 channels", text(home, R.id.tv_live_count));
        assertEquals("4 movies", text(home, R.id.tv_movie_count));
        assertEquals("Last updated: just now", text(home, R.id.tv_tv_auto_renew));
        // The live categories land in the database, not only in the on-screen count.
        assertEquals(3, DBHelper.getInstance(app).getCategoryLive(null).size());
        assertEquals("Welcome, Demo", text(home, R.id.tv_user_name));
        // Expiry is compared with today plus 365 days, formatted dd-MM-yyyy in the default locale.
        assertEquals("Expires: " + inDays(365), text(home, R.id.tv_exp_date));
        assertTrue(text(home, R.id.iv_app_date).matches("\\d{1,2}:\\d\\d [AP]M"));
        assertEquals("MAC: 0A:0B:0C:0D:0E:06", text(home, R.id.tv_mac_info));
        assertEquals("Device key: KEY6HOME", text(home, R.id.tv_key_info));
        assertEquals("France", text(home, R.id.tv_location));
        assertEquals("Partly cloudy", text(home, R.id.tv_weather_desc));
        assertEquals(R.drawable.ic_wifi, icon(home, R.id.iv_wifi));
    }

    /** Job 2: a stored catalogue opens its screen, a missing one downloads on a tap, no network gives a toast. */
    @Test
    public void cardsOpenStoredCataloguesAndDownloadMissingOnes() {
        OneUIActivity home = startStored();
        // The sequence skipped the three stored catalogues: nothing was downloaded.
        assertEquals("0 channels", text(home, R.id.tv_live_count));
        home.findViewById(R.id.select_live).performClick();
        assertEquals(LiveTvActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.select_series).performClick();
        assertEquals(SeriesActivity.class.getName(), nextStarted(home));
        // Clearing only the movie date turns that card into a download trigger, while live and
        // series still open their screens.
        new SharedPref(app).setCurrentDateEmpty(Callback.TAG_MOVIE);
        home.findViewById(R.id.select_movie).performClick();
        // A dialog stays open while the tapped download runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitUntil(() -> text(home, R.id.tv_movie_count).equals("4 movies"));
        // Once the download is done, the card's icon switches from download to auto-renew and the
        // next tap opens MovieActivity.
        assertEquals(R.drawable.ic_autorenew, icon(home, R.id.iv_movie_auto_renew));
        home.findViewById(R.id.select_movie).performClick();
        assertEquals(MovieActivity.class.getName(), nextStarted(home));

        // With no active network info, a tap on a stored card toasts and starts nothing.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        home.findViewById(R.id.select_live).performClick();
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(home));
    }

    /** Job 2: taps on live while the start downloads it too; all fills end and the sequence goes on. */
    @Test
    public void tapsDuringTheStartDownloadStillLetTheSequenceGoOn() throws Exception {
        login(PANEL, "demo", "demo123");
        // Only create() runs, so the start sequence has not begun when live is tapped twice.
        ActivityController<OneUIActivity> screen = Robolectric.buildActivity(OneUIActivity.class).create();
        OneUIActivity home = screen.get();
        home.findViewById(R.id.select_live).performClick();
        home.findViewById(R.id.select_live).performClick();
        // The sleep keeps the main looper held while the background downloads finish, so their UI
        // fills queue up together and then run back to back.
        Thread.sleep(2000); // the three downloads end before the main looper runs on, so their fills overlap
        // Finishing the lifecycle lets the queued fills run; the sequence must still reach series,
        // and live's download placeholder must end up hidden.
        screen.start().postCreate(null).resume().visible();
        waitUntil(() -> text(home, R.id.tv_series_count).equals("3 series"));
        assertEquals(View.GONE, home.findViewById(R.id.vw_live_tv).getVisibility());
    }

    /** Job 3: update logs in again and downloads all three; with the panel down it toasts the failure. */
    @Test
    public void updatePlaylistDownloadsAgainOrToastsFailure() throws Exception {
        OneUIActivity home = startStored();
        // Update logs in again and downloads all three catalogues, even though all are stored.
        home.findViewById(R.id.iv_update_playlist).performClick();
        waitUntil(() -> text(home, R.id.tv_series_count).equals("3 series"));
        assertEquals("Playlist updated", ShadowToast.getTextOfLatestToast());
        assertEquals("6 channels", text(home, R.id.tv_live_count));
        assertEquals("4 movies", text(home, R.id.tv_movie_count));

        // Re-login against an address with no listener makes the next update end in the failure
        // toast.
        login(deadServer(), "demo", "demo123");
        home.findViewById(R.id.iv_update_playlist).performClick();
        waitUntil(() -> "Playlist update failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Job 4: the account dialog shows what the panel told the home screen's login. */
    @Test
    public void accountDialogShowsStatusExpiryAndConnections() {
        login(PANEL, "alice", "secret");
        OneUIActivity home = start(OneUIActivity.class);
        // A stored max-connections value of "2" shows that the home screen's own login has
        // returned the panel's account data before the dialog opens.
        waitUntil(() -> "2".equals(new SharedPref(app).getMaxConnections()));
        home.findViewById(R.id.iv_profile).performClick();
        List<String> shown = texts(ShadowDialog.getLatestDialog());
        // The panel address itself is one of the dialog's texts.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("Welcome, alice", "Expires: " + inDays(7),
                "Status: Active · Connections: 0 / 2", PANEL)));
    }

    /** Job 5: settings, change playlist, multi-screen (only once live TV is stored) and Back through the exit dialog. */
    @Test
    public void buttonsOpenTheirScreens() {
        OneUIActivity home = startStored();
        home.findViewById(R.id.iv_settings).performClick();
        assertEquals(SettingActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.iv_change_playlist).performClick();
        assertEquals(UsersListActivity.class.getName(), nextStarted(home));
        home.findViewById(R.id.iv_multi_screen).performClick();
        // The dialog's third layout button passes layout_type 3 to MultipleScreenActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_screen_three).performClick();
        Intent multi = shadowOf(home).getNextStartedActivity();
        assertEquals(MultipleScreenActivity.class.getName(), multi.getComponent().getClassName());
        assertEquals(3, multi.getIntExtra("layout_type", 0));
        // Without a live TV date, multi-screen refuses with a toast instead of opening.
        new SharedPref(app).setCurrentDateEmpty(Callback.TAG_TV);
        home.findViewById(R.id.iv_multi_screen).performClick();
        assertEquals("Please download Live TV first", ShadowToast.getTextOfLatestToast());
        assertEquals(null, nextStarted(home));

        // Back alone does not finish the screen; only the exit dialog's button does.
        home.getOnBackPressedDispatcher().onBackPressed();
        assertFalse(home.isFinishing());
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_do_exit).performClick();
        assertTrue(home.isFinishing());
    }

    // ---- the rules -------------------------------------------------------------------------------

    @Test
    public void responsePostNamesEachFailure() throws Exception {
        RequestBody body = new Helper(app).getAPIRequestLogin("demo", "demo123");
        // A good POST returns the body text, here holding user_info.
        assertTrue(ApplicationUtil.responsePost(PANEL + "/player_api.php", body).contains("\"user_info\""));
        // An HTTP error status comes back as HTTP_ERROR_ plus its code, not as a body.
        assertEquals("HTTP_ERROR_404", ApplicationUtil.responsePost(PANEL + "/logo/999.png", body));
        // A refused connection and a URL with no host give texts with distinct prefixes, so
        // callers can tell the failures apart.
        assertTrue(ApplicationUtil.responsePost(deadServer() + "/player_api.php", body).startsWith("NETWORK_ERROR"));
        assertTrue(ApplicationUtil.responsePost("/player_api.php", body).startsWith("REQUEST_ERROR"));
    }

    @Test
    public void downloadToFileKeepsOnlyWholeBodies() throws Exception {
        File file = new File(app.getFilesDir(), "dl.json");
        RequestBody streams = new Helper(app).getAPIRequest("get_live_streams", "demo", "demo123");
        // The body of six live streams is written to the file whole.
        assertTrue(ApplicationUtil.downloadToFile(PANEL + "/player_api.php", streams, file));
        assertEquals(6, new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).length());
        // An HTTP error writes nothing over the file; a failed connection leaves no file.
        assertFalse(ApplicationUtil.downloadToFile(PANEL + "/logo/999.png", streams, file));
        assertEquals(6, new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).length());
        assertFalse(ApplicationUtil.downloadToFile(deadServer() + "/player_api.php", streams, file));
        // A refused connection leaves no file at all, including the one written before.
        assertFalse(file.exists());
    }

    /** With the panel unreachable both loaders end in "0" after their retries and keep the stored categories. */
    @Test
    public void loadersFailOnErrorTextsAndKeepOldCategories() throws Exception {
        // The dead address makes every load attempt fail.
        login(deadServer(), "demo", "demo123");
        // Old categories are seeded both in the database (live) and in the JSON file (movies), to
        // show that a failed load touches neither.
        DBHelper.getInstance(app).addToCatLiveList(new ItemCat("7", "Old live"));
        JSHelper js = new JSHelper(app);
        Files.write(js.getJsonFile("json_movie_cat.json").toPath(), "[{\"category_id\":\"9\",\"category_name\":\"Old\"}]".getBytes());
        // Both requested loaders must report "0"; the list holds one result per loader whose flag
        // is true.
        assertEquals(Arrays.asList("0", "0"), load(true, true, false));
        assertEquals("Old live", DBHelper.getInstance(app).getCategoryLive(null).get(0).getName());
        assertEquals("Old", js.getCategoryMovie().get(0).getName());
    }

    /** A failed download clears the date and shows the download icon again; the sequence goes on and skips the stored ones. */
    @Test
    public void failedDownloadShowsDownloadIconAndSequenceGoesOn() throws Exception {
        login(deadServer(), "demo", "demo123");
        SharedPref pref = new SharedPref(app);
        // Movies and series are marked as stored, so only live is attempted against the dead
        // panel.
        pref.setCurrentDate(Callback.TAG_MOVIE);
        pref.setCurrentDate(Callback.TAG_SERIES);
        OneUIActivity home = start(OneUIActivity.class);
        View userInfo = home.findViewById(R.id.ll_user_info);
        // The user info fading in to full alpha is the signal that the start sequence has ended.
        waitUntil(() -> userInfo.getAlpha() == 1f);
        // The failed live download leaves its date empty, the download icon back and the progress
        // bar gone.
        assertEquals("", pref.getCurrent(Callback.TAG_TV));
        assertEquals(R.drawable.ic_file_download, icon(home, R.id.iv_tv_auto_renew));
        assertEquals(View.VISIBLE, home.findViewById(R.id.vw_live_tv).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.pb_live_tv).getVisibility());
        // Series keeps its auto-renew icon because its stored date was left alone.
        assertEquals(R.drawable.ic_autorenew, icon(home, R.id.iv_series_auto_renew));
    }

    @Test
    public void calculateTimeSpanBuckets() {
        // Each pair gives seconds before now and the expected text. A future date (-3600) and
        // anything under 60 s read "just now". Boundaries fall at 60 and 3600, and the bigger
        // buckets divide down, for example 172800 / 86400 = 2 days and 2592000 s = 30 days = 1
        // month.
        String[][] cases = {{"-3600", "just now"}, {"58", "just now"}, {"60", "1 minute ago"},
                {"3598", "59 minutes ago"}, {"3600", "1 hour ago"}, {"172800", "2 days ago"},
                {"604800", "1 week ago"}, {"2592000", "1 month ago"}, {"31536000", "1 year ago"}};
        SimpleDateFormat format = new SimpleDateFormat(SharedPref.DATE_PATTERN, Locale.US);
        for (String[] c : cases) {
            // The date is written with the same pattern SharedPref stores, under Locale.US, and
            // the seconds string is the assertion message.
            String date = format.format(new Date(System.currentTimeMillis() - Long.parseLong(c[0]) * 1000L));
            assertEquals(c[0], c[1], ApplicationUtil.calculateTimeSpan(app, date));
        }
        // An empty date gives an empty span.
        assertEquals("", ApplicationUtil.calculateTimeSpan(app, ""));
    }

    @Test
    public void convertIntToDateEdges() {
        TimeZone zone = TimeZone.getDefault();
        // A UTC default makes second 0 read 01-01-1970 whatever zone the machine runs in. The
        // finally block restores the zone so that later tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("01-01-1970", ApplicationUtil.convertIntToDate("0", "dd-MM-yyyy"));
            // Past 2038 the seconds no longer fit an int; the panel's text may carry spaces.
            assertEquals("01-01-2100", ApplicationUtil.convertIntToDate(" 4102444800 ", "dd-MM-yyyy"));
            // Empty and "null" both give an empty text, while a non-numeric value such as
            // "Unlimited" passes through unchanged.
            assertEquals("", ApplicationUtil.convertIntToDate("", "dd-MM-yyyy"));
            assertEquals("", ApplicationUtil.convertIntToDate("null", "dd-MM-yyyy"));
            assertEquals("Unlimited", ApplicationUtil.convertIntToDate("Unlimited", "dd-MM-yyyy"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    /** Home with the panel connected and all three catalogue dates stored, after its loading sequence. */
    private OneUIActivity startStored() {
        login(PANEL, "demo", "demo123");
        SharedPref pref = new SharedPref(app);
        // Storing all three dates makes the start sequence download nothing.
        for (String tag : new String[]{Callback.TAG_TV, Callback.TAG_MOVIE, Callback.TAG_SERIES}) pref.setCurrentDate(tag);
        OneUIActivity home = start(OneUIActivity.class);
        // The settle gives the sequence time to finish before the test taps anything.
        settle(3000);
        return home;
    }

    private static String inDays(int days) {
        // The long literal keeps the multiplication in long arithmetic: 365 × 86400000 =
        // 31,536,000,000 would overflow an int.
        return new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** An address where nothing listens. */
    private static String deadServer() throws Exception {
        // Port 0 binds any free port; closing the socket on return leaves that port with no
        // listener, so connections to it are refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
