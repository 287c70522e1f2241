/*
 * Sends a RequestBody built by the caller to the API URL from SharedPref. Each entry of
 * epg_listings becomes an ItemEpg made from six string fields. The values go through
 * LoadLogin.text, so missing or null JSON values become empty strings. The status and the list
 * reach EpgListener.onEnd on the UI thread.
 */
package com.cyrevex.pro.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.interfaces.EpgListener;
import com.cyrevex.pro.item.live.ItemEpg;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import okhttp3.RequestBody;

/**
 * Posts the caller's get_short_epg body to the panel API and reads "epg_listings" into ItemEpg.
 * "1" with the programmes (possibly none); "0" with an empty list on any error.
 */
public class LoadEpg extends AsyncTask<String, String, String> {

    private static final String TAG = "LoadEpg";

    private final EpgListener listener;
    private final SharedPref sharedPref;
    private final RequestBody requestBody;
    private final ArrayList<ItemEpg> arrayList = new ArrayList<>();

    public LoadEpg(Context ctx, EpgListener listener, RequestBody requestBody) {
        this.listener = listener;
        this.sharedPref = new SharedPref(ctx);
        // The body is stored as given; this task adds nothing to it.
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = ApplicationUtil.responsePost(sharedPref.getAPI(), requestBody);
            // A response without an epg_listings array throws here and ends as "0". An empty array
            // gives "1" with no items.
            JSONArray listings = new JSONObject(json).getJSONArray("epg_listings");
            for (int i = 0; i < listings.length(); i++) {
                JSONObject obj = listings.getJSONObject(i);
                // Every field stays text, even timestamps and has_archive; a numeric 5 in the JSON
                // arrives as "5".
                arrayList.add(new ItemEpg(LoadLogin.text(obj, "title"), LoadLogin.text(obj, "start"),
                        LoadLogin.text(obj, "end"), LoadLogin.text(obj, "has_archive"),
                        LoadLogin.text(obj, "start_timestamp"), LoadLogin.text(obj, "stop_timestamp")));
            }
            return "1";
        } catch (Exception e) {
            Log.e(TAG, "EPG load failed", e);
            // Cleared so that a failure partway through the listings never hands on a partial
            // programme list.
            arrayList.clear();
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, arrayList);
        super.onPostExecute(s);
    }
}
