/*
 * Wraps a Context to report connectivity through NetworkUtils and to build multipart form bodies
 * for requests. Both body builders start from form, so every body carries username and password,
 * and getAPIRequest adds an action part after those two.
 */
package com.cyrevex.pro.Util.helper;

import android.content.Context;

import com.cyrevex.pro.Util.NetworkUtils;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

/**
 * Network check and the form bodies that the panel API (player_api.php) takes.
 */
public class Helper {

    private final Context ctx;

    public Helper(Context ctx) {
        this.ctx = ctx;
    }

    public boolean isNetworkAvailable() {
        return NetworkUtils.isConnected(ctx);
    }

    /**
     * Null credentials are sent as empty fields rather than left out, so the form always has both
     * the username and the password parts.
     */
    private MultipartBody.Builder form(String username, String password) {
        return new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("username", username != null ? username : "")
                .addFormDataPart("password", password != null ? password : "");
    }

    public RequestBody getAPIRequestLogin(String username, String password) {
        return form(username, password).build();
    }

    public RequestBody getAPIRequest(String action, String username, String password) {
        return form(username, password).addFormDataPart("action", action).build();
    }
}
