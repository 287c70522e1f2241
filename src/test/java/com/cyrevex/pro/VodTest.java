package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.activity.MovieActivity;
import com.cyrevex.pro.activity.SeriesActivity;
import com.cyrevex.pro.activity.UI.OneUIActivity;
import com.cyrevex.pro.asyncTask.LoadLive;
import com.cyrevex.pro.asyncTask.LoadLogin;
import com.cyrevex.pro.asyncTask.LoadMovies;
import com.cyrevex.pro.asyncTask.LoadSeries;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.interfaces.LiveListener;
import com.cyrevex.pro.interfaces.LoginListener;
import com.cyrevex.pro.interfaces.SuccessListener;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

public class VodTest extends AppTest {

    /** Home's Movies card: the stand-in's movie categories after "All", then the movies of the chosen one. */
    @Test
    public void moviesListTheStoredCategoriesAndTheirMovies() {
        connect(this, false, true, false);
        MovieActivity movies = open(R.id.select_movie, MovieActivity.class);
        assertEquals(Arrays.asList("1 - ALL", "2 - ACTION MOVIES", "3 - DRAMA MOVIES"), texts(movies.findViewById(R.id.rv_cat)));
        assertEquals(Arrays.asList("7.2", "Harbour Lights", "6.8", "Night Courier", "8.1", "Quiet Fields", "7.5", "Paper Boats"),
                items(movies));
        choose(movies, 2);
        assertEquals(Arrays.asList("8.1", "Quiet Fields", "7.5", "Paper Boats"), items(movies));
    }

    /** Home's Series card: the same for the stand-in's series. */
    @Test
    public void seriesListTheStoredCategoriesAndTheirSeries() {
        connect(this, false, false, true);
        MovieActivity series = open(R.id.select_series, SeriesActivity.class);
        assertEquals(Arrays.asList("1 - ALL", "2 - CRIME SERIES", "3 - COMEDY SERIES"), texts(series.findViewById(R.id.rv_cat)));
        assertEquals(Arrays.asList("8.3", "Coastline Detectives", "7.7", "Night Shift Diaries", "7.1", "Lab Partners"),
                items(series));
        choose(series, 1);
        assertEquals(Arrays.asList("8.3", "Coastline Detectives", "7.7", "Night Shift Diaries"), items(series));
    }

    /** A connected playlist whose catalogue holds no movies: only "All", and the empty view instead of the grid. */
    @Test
    public void playlistWithoutMoviesShowsTheEmptyView() {
        connect(this, true, false, false);
        MovieActivity movies = start(MovieActivity.class);
        settle(300);
        assertEquals(Collections.singletonList("1 - ALL"), texts(movies.findViewById(R.id.rv_cat)));
        assertTrue(movies.findViewById(R.id.fl_empty).isShown());
        assertFalse(movies.findViewById(R.id.rv).isShown());
    }

    /**
     * The category filter: hidden ids ("0" included) of the screen's own type are left out of the list, and the
     * first category left opens with only its items.
     */
    @Test
    public void hiddenCategoriesOfEachTypeAreLeftOut() {
        connect(this, false, true, true);
        DBHelper db = DBHelper.getInstance(app);
        db.saveHiddenCats(new HashSet<>(Arrays.asList("0", "11")), "movie");
        db.saveHiddenCats(new HashSet<>(Collections.singletonList("22")), "series");
        MovieActivity movies = start(MovieActivity.class);
        waitUntil(() -> !items(movies).isEmpty());
        assertEquals(Collections.singletonList("1 - DRAMA MOVIES"), texts(movies.findViewById(R.id.rv_cat)));
        assertEquals(Arrays.asList("8.1", "Quiet Fields", "7.5", "Paper Boats"), items(movies));
        MovieActivity series = start(SeriesActivity.class);
        waitUntil(() -> !items(series).isEmpty());
        assertEquals(Arrays.asList("1 - ALL", "2 - CRIME SERIES"), texts(series.findViewById(R.id.rv_cat)));
        assertEquals(6, items(series).size());
    }

    /** Starts home, taps the card and starts the screen it asked for. */
    private <T extends MovieActivity> T open(int card, Class<T> cls) {
        OneUIActivity home = start(OneUIActivity.class);
        home.findViewById(card).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T screen = start(cls, intent);
        waitUntil(() -> !items(screen).isEmpty());
        return screen;
    }

    private void choose(MovieActivity screen, int position) {
        RecyclerView cats = screen.findViewById(R.id.rv_cat);
        cats.getChildAt(position).performClick();
        waitUntil(() -> screen.findViewById(R.id.pb).getVisibility() != View.VISIBLE && !items(screen).isEmpty());
    }

    private static List<String> items(MovieActivity screen) {
        return texts(screen.findViewById(R.id.rv));
    }

    /**
     * Connects demo/demo123 of the panel stand-in as UsersListActivity does, then stores the chosen catalogues
     * with the home screen's loaders and sync dates.
     */
    static void connect(AppTest t, boolean live, boolean movies, boolean series) {
        SharedPref pref = new SharedPref(t.app);
        List<String> done = new ArrayList<>();
        new LoadLogin(t.app, new LoginListener() {
            public void onStart() {
            }

            public void onEnd(String success, String username, String password, String message, int auth, String status,
                              String exp_date, String is_trial, String active_cons, String created_at, String max_connections,
                              boolean xui, String version, int revision, String url, String port, String https_port,
                              String server_protocol, String rtmp_port, int timestamp_now, String time_now, String timezone) {
                pref.setLoginDetails(username, password, message, auth, status, exp_date, is_trial, active_cons, created_at,
                        max_connections, xui, version, revision, url, port, https_port, server_protocol, rtmp_port,
                        timestamp_now, time_now, timezone, "");
                pref.setAnyName("Stub");
                pref.setIsFirst(false);
                pref.setIsLogged(true);
                pref.setLoginType(Callback.TAG_LOGIN_ONE_UI);
                done.add(success);
            }
        }, PANEL, new Helper(t.app).getAPIRequestLogin("demo", "demo123")).execute();
        t.waitUntil(() -> done.size() == 1);
        if (live) new LoadLive(t.app, new LiveListener() {
            public void onStart() {
            }

            public void onEnd(String success) {
                pref.setCurrentDate(Callback.TAG_TV);
                done.add(success);
            }

            public void onCancel(String success) {
            }
        }).execute();
        if (movies) new LoadMovies(t.app, loaded(pref, Callback.TAG_MOVIE, done)).execute();
        if (series) new LoadSeries(t.app, loaded(pref, Callback.TAG_SERIES, done)).execute();
        int expected = 1 + (live ? 1 : 0) + (movies ? 1 : 0) + (series ? 1 : 0);
        t.waitUntil(() -> done.size() == expected);
        if (done.contains("0")) throw new AssertionError("connect failed: " + done);
    }

    private static SuccessListener loaded(SharedPref pref, String tag, List<String> done) {
        return new SuccessListener() {
            public void onStart() {
            }

            public void onEnd(String success) {
                pref.setCurrentDate(tag);
                done.add(success);
            }
        };
    }
}
