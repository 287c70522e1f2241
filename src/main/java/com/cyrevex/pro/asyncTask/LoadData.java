/*
 * Sends one login request on a background thread, using the API URL, user name and password stored
 * in SharedPref, and reports through DataListener. The response's user_info decides success, and
 * server_info is optional. onPostExecute always passes three arrays, and each holds at most one
 * object.
 */
package com.cyrevex.pro.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.interfaces.DataListener;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The splash screen's silent re-login with the stored server and credentials. "1" when the panel
 * accepts them (auth 1), with user_info and server_info each wrapped in a JSONArray; "0" otherwise.
 * This login asks for no categories, so that array stays empty.
 */
public class LoadData extends AsyncTask<String, String, String> {

    private static final String TAG = "LoadData";

    private final DataListener listener;
    private final SharedPref sharedPref;
    private final Helper helper;
    /**
     * Never filled here, so onEnd always receives it empty.
     */
    private final JSONArray arrayCategory = new JSONArray();
    private final JSONArray arrayUser = new JSONArray();
    private final JSONArray arrayServer = new JSONArray();

    public LoadData(Context ctx, DataListener listener) {
        this.listener = listener;
        this.sharedPref = new SharedPref(ctx);
        this.helper = new Helper(ctx);
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = ApplicationUtil.responsePost(sharedPref.getAPI(),
                    helper.getAPIRequestLogin(sharedPref.getUserName(), sharedPref.getPassword()));
            JSONObject root = new JSONObject(json);
            // getJSONObject throws when user_info is missing, and the catch turns that into "0".
            JSONObject user = root.getJSONObject("user_info");
            // A missing auth counts as 0, so only an explicit auth of 1 passes. On rejection
            // arrayUser stays empty.
            if (user.optInt("auth", 0) != 1) return "0";
            arrayUser.put(user);
            // A server_info that is absent or not an object is skipped, and the login still counts
            // as success with arrayServer empty.
            if (root.optJSONObject("server_info") != null) arrayServer.put(root.getJSONObject("server_info"));
            return "1";
        } catch (Exception e) {
            Log.e(TAG, "Silent login failed", e);
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        listener.onEnd(s, arrayCategory, arrayUser, arrayServer);
        super.onPostExecute(s);
    }
}
