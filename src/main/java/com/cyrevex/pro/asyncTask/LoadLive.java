/*
 * Downloads live categories and channels, with up to three attempts two seconds apart. Each
 * attempt first requests get_live_categories. If that is not an error response, the stored live
 * categories are replaced, get_live_streams is streamed into json_live.json, and AppCache is
 * cleared on success. Cancellation is checked before each attempt and before the stream download,
 * and a cancelled task reports through onCancel.
 */
package com.cyrevex.pro.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrevex.pro.Util.AppCache;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.interfaces.LiveListener;
import com.cyrevex.pro.item.ItemCat;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;

/**
 * Downloads the live catalogue like LoadSeries: categories into DBHelper's live category table,
 * channels into json_live.json. "1" on success, "0" after the last failed attempt; a cancelled
 * task reports through onCancel instead of onEnd.
 */
public class LoadLive extends AsyncTask<String, String, String> {

    private static final String TAG = "LoadLive";
    /**
     * Counts all attempts, not extra retries: 3 means at most three category requests.
     */
    private static final int RETRY_COUNT = 3;
    /**
     * Milliseconds between attempts. Three attempts add at most two waits, 4000 ms, on top of
     * request time.
     */
    private static final int RETRY_DELAY = 2000;

    private final LiveListener listener;
    private final SharedPref sharedPref;
    private final Helper helper;
    private final JSHelper jsHelper;
    private final DBHelper dbHelper;

    public LoadLive(Context ctx, LiveListener listener) {
        this.listener = listener;
        this.sharedPref = new SharedPref(ctx);
        this.helper = new Helper(ctx);
        this.jsHelper = new JSHelper(ctx);
        this.dbHelper = DBHelper.getInstance(ctx);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        String apiUrl = sharedPref.getAPI();
        // The loop stops early once cancelled and falls through to "0". AsyncTask then calls
        // onCancelled instead of onPostExecute.
        for (int attempt = 1; attempt <= RETRY_COUNT && !isCancelled(); attempt++) {
            try {
                String json_category = ApplicationUtil.responsePost(apiUrl,
                        helper.getAPIRequest("get_live_categories", sharedPref.getUserName(), sharedPref.getPassword()));
                // An error response skips to the failure log and the next attempt, and stored data
                // is not touched.
                if (!LoadSeries.isErrorResponse(json_category)) {
                    // Parsed before anything is removed, so a bad response leaves the old categories.
                    JSONArray arrayCat = new JSONArray(json_category);
                    // If an insert below throws, the table holds only the categories added so far,
                    // and the next attempt removes them and starts over.
                    dbHelper.removeAllCatLive();
                    for (int i = 0; i < arrayCat.length(); i++) {
                        JSONObject obj = arrayCat.getJSONObject(i);
                        dbHelper.addToCatLiveList(new ItemCat(LoadLogin.text(obj, "category_id"),
                                LoadLogin.text(obj, "category_name")));
                    }
                    File liveFile = jsHelper.getJsonFile("json_live.json");
                    // The boolean result of downloadToFile decides success. False leads to another
                    // attempt, with the new categories already stored.
                    if (!isCancelled() && ApplicationUtil.downloadToFile(apiUrl,
                            helper.getAPIRequest("get_live_streams", sharedPref.getUserName(), sharedPref.getPassword()),
                            liveFile)) {
                        // Channel lists cached by the live screen belong to the old data.
                        AppCache.getInstance().clear();
                        Log.d(TAG, "Live loaded. Size: " + jsHelper.getLiveSize());
                        return "1";
                    }
                }
                Log.e(TAG, "Attempt " + attempt + ": Failed to fetch live data");
            } catch (Exception e) {
                Log.e(TAG, "Attempt " + attempt + ": Unexpected error", e);
            }
            // No sleep follows the last attempt, so failure is reported without an extra delay.
            if (attempt < RETRY_COUNT) {
                try {
                    Thread.sleep(RETRY_DELAY);
                } catch (InterruptedException e) {
                    // The interrupt flag is restored before giving up, so code higher on the
                    // thread can still see the interruption.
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

    @Override
    protected void onCancelled(String s) {
        // onCancel always gets "0", whatever doInBackground returned.
        listener.onCancel("0");
        super.onCancelled(s);
    }
}
