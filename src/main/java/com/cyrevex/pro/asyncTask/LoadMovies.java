/*
 * Fetches VOD categories and the movie list, with up to three attempts two seconds apart. A
 * category response that is not an error goes to JSHelper.addToMovieCatData as raw text. Then
 * get_vod_streams is downloaded into json_movie.json, and the first attempt whose download
 * succeeds returns "1". Unlike LoadLive, it has no cancellation checks and clears no cache.
 */
package com.cyrevex.pro.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.interfaces.SuccessListener;

import java.io.File;

/**
 * Downloads the movie catalogue like LoadSeries: categories through JSHelper.addToMovieCatData,
 * movies into json_movie.json. "1" on success, "0" after the last failed attempt.
 */
public class LoadMovies extends AsyncTask<String, String, String> {

    private static final String TAG = "LoadMovies";
    /**
     * Three attempts in total; the delay below is slept only between them.
     */
    private static final int RETRY_COUNT = 3;
    private static final int RETRY_DELAY = 2000;

    private final SuccessListener listener;
    private final SharedPref sharedPref;
    private final Helper helper;
    private final JSHelper jsHelper;

    public LoadMovies(Context ctx, SuccessListener listener) {
        this.listener = listener;
        this.sharedPref = new SharedPref(ctx);
        this.helper = new Helper(ctx);
        this.jsHelper = new JSHelper(ctx);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        String apiUrl = sharedPref.getAPI();
        // The loop runs whether or not the task was cancelled.
        for (int attempt = 1; attempt <= RETRY_COUNT; attempt++) {
            try {
                String json_category = ApplicationUtil.responsePost(apiUrl,
                        helper.getAPIRequest("get_vod_categories", sharedPref.getUserName(), sharedPref.getPassword()));
                if (!LoadSeries.isErrorResponse(json_category)) {
                    // Categories are stored before the stream download, so they stay stored even
                    // when the download then fails.
                    jsHelper.addToMovieCatData(json_category);
                    File movieFile = jsHelper.getJsonFile("json_movie.json");
                    if (ApplicationUtil.downloadToFile(apiUrl,
                            helper.getAPIRequest("get_vod_streams", sharedPref.getUserName(), sharedPref.getPassword()),
                            movieFile)) {
                        Log.d(TAG, "Movies loaded. Size: " + jsHelper.getMoviesSize());
                        return "1";
                    }
                }
                // Reached when the category response is an error or the download returns false;
                // exceptions are logged separately below.
                Log.e(TAG, "Attempt " + attempt + ": Failed to fetch movie data");
            } catch (Exception e) {
                Log.e(TAG, "Attempt " + attempt + ": Unexpected error", e);
            }
            if (attempt < RETRY_COUNT) {
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag and stops retrying at once.
                    Thread.currentThread().interrupt();
                    return "0";
                }
            }
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s);
        super.onPostExecute(s);
    }
}
