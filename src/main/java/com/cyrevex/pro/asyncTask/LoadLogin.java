/*
 * Posts a login request and copies fields from the response into instance fields on the background
 * thread. It then passes them all, with the status, to LoginListener.onEnd on the UI thread. Every
 * field starts empty or zero, so on failure the listener gets those defaults together with "0".
 * LoadEpg and LoadLive also use the static text helper to read JSON strings.
 */
package com.cyrevex.pro.asyncTask;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.interfaces.LoginListener;

import org.json.JSONObject;

import okhttp3.RequestBody;

/**
 * Logs in to the panel (serverUrl + "/player_api.php" with the credentials in the body). The
 * listener gets "1" with the panel's user_info and server_info values, in the order the callers'
 * onEnd parameters name them; the url passed on is serverUrl itself, as the user typed it. Any
 * error response, unreadable JSON or auth other than 1 gives "0".
 */
public class LoadLogin extends AsyncTask<String, String, String> {

    private static final String TAG = "LoadLogin";

    private final LoginListener listener;
    private final String serverUrl;
    private final RequestBody requestBody;

    /**
     * Written in doInBackground and read in onPostExecute; a value the response lacks keeps its
     * default.
     */
    private String username = "", password = "", message = "", status = "", exp_date = "", is_trial = "",
            active_cons = "", created_at = "", max_connections = "", version = "", port = "", https_port = "",
            server_protocol = "", rtmp_port = "", time_now = "", timezone = "";
    private int auth = 0, revision = 0, timestamp_now = 0;
    private boolean xui = false;

    public LoadLogin(Context ctx, LoginListener listener, String serverUrl, RequestBody requestBody) {
        this.listener = listener;
        this.serverUrl = serverUrl;
        this.requestBody = requestBody;
    }

    @Override
    protected void onPreExecute() {
        listener.onStart();
        super.onPreExecute();
    }

    /**
     * JSON null and missing keys become "", never the text "null".
     */
    static String text(JSONObject obj, String key) {
        // optString would turn a JSON null into "null", so isNull is checked first; a key that is
        // absent also counts as isNull. Example: {"message": null} gives "", and {"message": 5}
        // gives "5".
        return obj == null || obj.isNull(key) ? "" : obj.optString(key, "");
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            String json = ApplicationUtil.responsePost(serverUrl + "/player_api.php", requestBody);
            JSONObject root = new JSONObject(json);
            JSONObject user = root.getJSONObject("user_info");
            // auth is stored before the check, so a rejected login reports the panel's auth value
            // together with "0".
            auth = user.optInt("auth", 0);
            // On rejection every other field keeps its default.
            if (auth != 1) return "0";
            username = text(user, "username");
            password = text(user, "password");
            message = text(user, "message");
            status = text(user, "status");
            exp_date = text(user, "exp_date");
            is_trial = text(user, "is_trial");
            active_cons = text(user, "active_cons");
            created_at = text(user, "created_at");
            max_connections = text(user, "max_connections");

            // Without server_info the server fields keep their defaults and the login still
            // succeeds.
            JSONObject server = root.optJSONObject("server_info");
            if (server != null) {
                // xui, revision and timestamp_now are read as typed values, falling back to false
                // or 0 when missing.
                xui = server.optBoolean("xui", false);
                version = text(server, "version");
                revision = server.optInt("revision", 0);
                port = text(server, "port");
                https_port = text(server, "https_port");
                server_protocol = text(server, "server_protocol");
                rtmp_port = text(server, "rtmp_port");
                timestamp_now = server.optInt("timestamp_now", 0);
                time_now = text(server, "time_now");
                timezone = text(server, "timezone");
            }
            return "1";
        } catch (Exception e) {
            Log.e(TAG, "Login failed", e);
            return "0";
        }
    }

    @Override
    protected void onPostExecute(String s) {
        // The url slot receives serverUrl itself, not any address taken from server_info.
        listener.onEnd(s, username, password, message, auth, status, exp_date, is_trial, active_cons, created_at,
                max_connections, xui, version, revision, serverUrl, port, https_port, server_protocol, rtmp_port,
                timestamp_now, time_now, timezone);
        super.onPostExecute(s);
    }
}
