package com.cyrevex.pro;

import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.asyncTask.LoadLive;
import com.cyrevex.pro.asyncTask.LoadLogin;
import com.cyrevex.pro.asyncTask.LoadMovies;
import com.cyrevex.pro.asyncTask.LoadSeries;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.interfaces.LiveListener;
import com.cyrevex.pro.interfaces.LoginListener;
import com.cyrevex.pro.interfaces.SuccessListener;

import java.util.ArrayList;
import java.util.List;

public class VodTest extends AppTest {

    @org.junit.Test
    public void explore() throws Exception {
        connect(this, false, true, true);
        com.cyrevex.pro.activity.UI.OneUIActivity home = start(com.cyrevex.pro.activity.UI.OneUIActivity.class);
        settle(500);
        home.findViewById(R.id.select_movie).performClick();
        android.content.Intent i = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        System.out.println("STARTED " + i);
        com.cyrevex.pro.activity.MovieActivity m = start(com.cyrevex.pro.activity.MovieActivity.class, i);
        androidx.recyclerview.widget.RecyclerView rv = m.findViewById(R.id.rv), cat = m.findViewById(R.id.rv_cat);
        waitUntil(() -> rv.getAdapter().getItemCount() > 0);
        settle(300);
        System.out.println("CATS " + texts(cat) + " ITEMS " + texts(rv));
        cat.getChildAt(2).performClick();
        settle(300);
        System.out.println("CATS " + texts(cat) + " ITEMS " + texts(rv));
        home.findViewById(R.id.select_series).performClick();
        i = org.robolectric.Shadows.shadowOf(home).getNextStartedActivity();
        System.out.println("STARTED " + i);
        com.cyrevex.pro.activity.MovieActivity s = start(com.cyrevex.pro.activity.SeriesActivity.class, i);
        androidx.recyclerview.widget.RecyclerView rv2 = s.findViewById(R.id.rv), cat2 = s.findViewById(R.id.rv_cat);
        waitUntil(() -> rv2.getAdapter().getItemCount() > 0);
        settle(300);
        System.out.println("CATS " + texts(cat2) + " ITEMS " + texts(rv2));
        cat2.getChildAt(1).performClick();
        settle(300);
        System.out.println("CATS " + texts(cat2) + " ITEMS " + texts(rv2));
        new com.cyrevex.pro.Util.helper.JSHelper(app).removeAllData();
        com.cyrevex.pro.activity.MovieActivity e = start(com.cyrevex.pro.activity.MovieActivity.class);
        settle(500);
        System.out.println("EMPTY " + texts(e.findViewById(R.id.theme_bg)) + e.findViewById(R.id.fl_empty).isShown());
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
