/*
 * Fetches series categories and then the full series list from the configured API on a background
 * thread, and reports "1" or "0" through a SuccessListener. The constructor builds the preference,
 * request and JSON helpers from the context. onPreExecute calls onStart, doInBackground runs the
 * retry loop, and onPostExecute passes its result string to onEnd. Categories are handed to the
 * JSON helper as a string, while the series list is written straight into a file that the helper
 * supplies.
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

public class LoadSeries extends AsyncTask<String, String, String> {

    private static final String TAG = "LoadSeries";
    private static final int RETRY_COUNT = 3;
    /**
     * Delay between attempts, in milliseconds, as Thread.sleep expects.
     */
    private static final int RETRY_DELAY = 2000;

    private final SuccessListener listener;
    private final SharedPref sharedPref;
    private final Helper helper;
    private final JSHelper jsHelper;

    public LoadSeries(Context ctx, SuccessListener listener) {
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
        return loadSeriesWithRetry();
    }

    /**
     * Each attempt re-reads the URL and credentials from preferences and starts again from the
     * categories request. A missing URL returns "0" at once, with no retry. With 3 attempts that
     * all fail, the loop sleeps twice, about 4 seconds, before giving up on the third.
     */
    private String loadSeriesWithRetry() {
        for (int attempt = 1; attempt <= RETRY_COUNT; attempt++) {
            try {
                String apiUrl = sharedPref.getAPI();
                if (apiUrl == null || apiUrl.isEmpty()) {
                    Log.e(TAG, "API URL not configured");
                    return "0";
                }

                // Load series categories
                String json_category = ApplicationUtil.responsePost(
                        apiUrl,
                        helper.getAPIRequest("get_series_categories",
                                sharedPref.getUserName(), sharedPref.getPassword()));

                // If the categories request fails, the series download is skipped for this
                // attempt.
                if (isErrorResponse(json_category)) {
                    Log.e(TAG, "Attempt " + attempt + ": Failed to fetch series categories");
                    if (attempt >= RETRY_COUNT) {
                        return "0";
                    }
                    Thread.sleep(RETRY_DELAY);
                    continue;
                }

                jsHelper.addToSeriesCatData(json_category);
                Log.d(TAG, "Series categories loaded: " + jsHelper.getCategorySeries().size());

                // The series list is streamed into this file rather than kept as a response
                // string.
                File seriesFile = jsHelper.getJsonFile("json_series.json");
                boolean success = ApplicationUtil.downloadToFile(apiUrl,
                        helper.getAPIRequest("get_series", sharedPref.getUserName(), sharedPref.getPassword()),
                        seriesFile);

                if (success) {
                    Log.d(TAG, "Series loaded to file. Size: " + jsHelper.getSeriesSize());
                    Log.d(TAG, "Success - all series loaded");
                    // Asks the JVM to reclaim memory after the large download; the result is not
                    // affected.
                    System.gc();
                    return "1";
                } else {
                    Log.e(TAG, "Attempt " + attempt + ": Failed to download series to file");
                    if (attempt >= RETRY_COUNT) {
                        return "0";
                    }
                    Thread.sleep(RETRY_DELAY);
                }

            } catch (InterruptedException e) {
                // Restores the interrupt flag so the thread's owner can still see it, then stops
                // without further attempts.
                Thread.currentThread().interrupt();
                Log.e(TAG, "Loading interrupted", e);
                return "0";
            } catch (Exception e) {
                Log.e(TAG, "Attempt " + attempt + ": Unexpected error", e);
                if (attempt >= RETRY_COUNT) {
                    return "0";
                }
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException ie) {
                    Thread.currentThread().interrupt();
                    return "0";
                }
            }
        }

        // Reached only if the loop ends without returning; every failure on the last attempt
        // already returns "0".
        return "0";
    }

    /**
     * A null or empty response, or one starting with any of these four markers, counts as a
     * failure. For example, "HTTP_ERROR_500" fails, while any other text, even a JSON error body,
     * passes.
     */
    static boolean isErrorResponse(String response) {
        return response == null || response.isEmpty() ||
               response.startsWith("HTTP_ERROR_") ||
               response.startsWith("NETWORK_ERROR") ||
               response.startsWith("TIMEOUT_ERROR") ||
               response.startsWith("REQUEST_ERROR");
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread with "1" on success or "0" on any failure.
        listener.onEnd(s);
        super.onPostExecute(s);
    }
}
