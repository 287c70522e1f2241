package com.cyrevex.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.AsyncTask;

import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.activity.UI.OneUIActivity;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.asyncTask.LoadLive;
import com.cyrevex.pro.asyncTask.LoadMovies;
import com.cyrevex.pro.interfaces.LiveListener;
import com.cyrevex.pro.interfaces.SuccessListener;
import com.cyrevex.pro.item.ItemCat;

import org.json.JSONArray;
import org.junit.Test;

import java.io.File;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.RequestBody;

/** Issue 6: the home screen (OneUIActivity) and the rules its catalogue downloads rest on. */
public class HomeTest extends AppTest {

    // ---- the jobs --------------------------------------------------------------------------------

    @Test
    public void homeShowsAccountTimeDeviceWeatherAndDownloadsTheCatalogue() throws Exception {
        login(PANEL);
        new SharedPref(app).setTimeFormat(0);
        OneUIActivity home = start(OneUIActivity.class);
        waitUntil(() -> text(home, R.id.tv_series_count).equals("3 series"));
        assertEquals("6 channels", text(home, R.id.tv_live_count));
        assertEquals("4 movies", text(home, R.id.tv_movie_count));
        System.out.println(texts(home.getWindow().getDecorView()));
        System.out.println(stubRequests());
    }

    // ---- the rules -------------------------------------------------------------------------------

    @Test
    public void responsePostNamesEachFailure() throws Exception {
        RequestBody body = new Helper(app).getAPIRequestLogin("demo", "demo123");
        assertTrue(ApplicationUtil.responsePost(PANEL + "/player_api.php", body).contains("\"user_info\""));
        assertEquals("HTTP_ERROR_404", ApplicationUtil.responsePost(PANEL + "/logo/999.png", body));
        assertTrue(ApplicationUtil.responsePost(deadServer() + "/player_api.php", body).startsWith("NETWORK_ERROR"));
        assertTrue(ApplicationUtil.responsePost("/player_api.php", body).startsWith("REQUEST_ERROR"));
    }

    @Test
    public void downloadToFileKeepsOnlyWholeBodies() throws Exception {
        File file = new File(app.getFilesDir(), "dl.json");
        RequestBody streams = new Helper(app).getAPIRequest("get_live_streams", "demo", "demo123");
        assertTrue(ApplicationUtil.downloadToFile(PANEL + "/player_api.php", streams, file));
        assertEquals(6, new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).length());
        // An HTTP error writes nothing over the file; a failed connection leaves no file.
        assertFalse(ApplicationUtil.downloadToFile(PANEL + "/logo/999.png", streams, file));
        assertEquals(6, new JSONArray(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).length());
        assertFalse(ApplicationUtil.downloadToFile(deadServer() + "/player_api.php", streams, file));
        assertFalse(file.exists());
    }

    /** With the panel unreachable both loaders end in "0" after their retries and keep the stored categories. */
    @Test
    public void loadersFailOnErrorTextsAndKeepOldCategories() throws Exception {
        login(deadServer());
        DBHelper.getInstance(app).addToCatLiveList(new ItemCat("7", "Old live"));
        JSHelper js = new JSHelper(app);
        Files.write(js.getJsonFile("json_movie_cat.json").toPath(), "[{\"category_id\":\"9\",\"category_name\":\"Old\"}]".getBytes());
        String[] ends = new String[2];
        new LoadLive(app, new LiveListener() {
            public void onStart() {}
            public void onEnd(String s) { ends[0] = s; }
            public void onCancel(String s) { ends[0] = "cancel"; }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        new LoadMovies(app, new SuccessListener() {
            public void onStart() {}
            public void onEnd(String s) { ends[1] = s; }
        }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        waitUntil(() -> ends[0] != null && ends[1] != null);
        assertEquals("0", ends[0]);
        assertEquals("0", ends[1]);
        assertEquals("Old live", DBHelper.getInstance(app).getCategoryLive(null).get(0).getName());
        assertEquals("Old", js.getCategoryMovie().get(0).getName());
    }

    @Test
    public void calculateTimeSpanBuckets() {
        String[][] cases = {{"-3600", "just now"}, {"58", "just now"}, {"60", "1 minute ago"},
                {"3598", "59 minutes ago"}, {"3600", "1 hour ago"}, {"172800", "2 days ago"},
                {"604800", "1 week ago"}, {"2592000", "1 month ago"}, {"31536000", "1 year ago"}};
        SimpleDateFormat format = new SimpleDateFormat(SharedPref.DATE_PATTERN, Locale.US);
        for (String[] c : cases) {
            String date = format.format(new Date(System.currentTimeMillis() - Long.parseLong(c[0]) * 1000L));
            assertEquals(c[0], c[1], ApplicationUtil.calculateTimeSpan(app, date));
        }
        assertEquals("", ApplicationUtil.calculateTimeSpan(app, ""));
    }

    @Test
    public void convertIntToDateEdges() {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            assertEquals("01-01-1970", ApplicationUtil.convertIntToDate("0", "dd-MM-yyyy"));
            // Past 2038 the seconds no longer fit an int; the panel's text may carry spaces.
            assertEquals("01-01-2100", ApplicationUtil.convertIntToDate(" 4102444800 ", "dd-MM-yyyy"));
            assertEquals("", ApplicationUtil.convertIntToDate("", "dd-MM-yyyy"));
            assertEquals("", ApplicationUtil.convertIntToDate("null", "dd-MM-yyyy"));
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    // ---- helpers ---------------------------------------------------------------------------------

    private void login(String server) {
        SharedPref pref = new SharedPref(app);
        pref.setLoginDetails("demo", "demo123", "", 1, "Active", "0", "0", "0", "", "1", false, "", 0, server,
                "", "", "http", "", 0, "", "UTC", "");
        pref.setIsLogged(true);
        pref.setAnyName("Demo");
    }

    private static String text(android.app.Activity activity, int id) {
        return ((android.widget.TextView) activity.findViewById(id)).getText().toString();
    }

    /** An address where nothing listens. */
    private static String deadServer() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        }
    }
}
