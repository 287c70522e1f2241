/*
 * Background task that syncs the remote configuration through ConfigService and copies the results
 * into local storage. About details and feature flags go into SharedPref, and update information
 * goes into static fields on Callback for other screens to read. The AboutListener gets onStart
 * before the work and onEnd afterwards with the result "1" for success or "0" for failure, plus a
 * status and a message.
 */
package com.cyrevex.pro.asyncTask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.interfaces.AboutListener;
import com.cyrevex.pro.service.ConfigService;

public class LoadAbout extends AsyncTask<String, String, String> {

    private final SharedPref sharedPref;
    @SuppressLint("StaticFieldLeak")
    private final Context context;
    private final AboutListener aboutListener;
    /**
     * Stays "0" unless every step in doInBackground finishes; onEnd passes it with the returned
     * result.
     */
    private String verifyStatus = "0";
    private String message = "";

    public LoadAbout(Context context, AboutListener aboutListener) {
        this.context = context;
        this.aboutListener = aboutListener;
        sharedPref = new SharedPref(context);
    }

    @Override
    protected void onPreExecute() {
        aboutListener.onStart();
        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... strings) {
        try {
            // Every getter and flag read below comes after syncRemoteConfig.
            ConfigService configService = ConfigService.getInstance(context);
            
            // Synchronize with remote config
            configService.syncRemoteConfig();

            String email = configService.getAppEmail();
            String author = configService.getAppAuthor();
            String contact = configService.getAppContact();
            String website = configService.getAppWebsite();
            String description = configService.getAppDescription();
            // App thumbnail is not provided
            String appthumb_url = ""; 
            sharedPref.setAboutDetails(email, author, contact, website, description, appthumb_url);

            // The stored RTL setting is kept, and the remote value replaces it only when
            // SharedPref reports a first run.
            Boolean is_rtl = sharedPref.getIsRTL();
            if (sharedPref.getIsFirst()) {
                is_rtl = configService.isRTL();
            }

            Boolean is_maintenance = configService.isMaintenance();
            Boolean is_screenshot = configService.isScreenshotEnabled();
            Boolean is_apk = configService.isApkEnabled();
            // The last two flags are always stored as false here.
            sharedPref.setIsSupported(is_rtl, is_maintenance, is_screenshot, is_apk, false, false);

            // These are static fields on Callback, so the update details stay readable by other
            // code after this task finishes.
            Callback.isAppUpdate = configService.isUpdateAvailable();
            Callback.app_new_version = configService.getLatestVersion();
            Callback.app_update_desc = configService.getUpdateDescription();
            Callback.app_redirect_url = configService.getUpdateUrl();

            verifyStatus = "1";
            return "1";

        } catch (Exception e) {
            e.printStackTrace();
            verifyStatus = "0";
            message = "Failed to load configuration";
        }
        return "0";
    }

    @Override
    protected void onPostExecute(String s) {
        // Runs on the UI thread after doInBackground, so the listener can update views directly.
        aboutListener.onEnd(s, verifyStatus, message);
        super.onPostExecute(s);
    }
}
