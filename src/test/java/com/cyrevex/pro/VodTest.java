package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.activity.MovieActivity;
import com.cyrevex.pro.activity.SeriesActivity;
import com.cyrevex.pro.activity.UI.OneUIActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** Issue 8: the movie and series lists as home opens them, and their category filter. */
public class VodTest extends AppTest {

    /** Home's Movies card: the stand-in's movie categories after "All", then the movies of the chosen one. */
    @Test
    public void moviesListTheStoredCategoriesAndTheirMovies() {
        connect(false, true, false);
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
        connect(false, false, true);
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
        connect(true, false, false);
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
        connect(false, true, true);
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
        T screen = follow(home, cls);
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
}
