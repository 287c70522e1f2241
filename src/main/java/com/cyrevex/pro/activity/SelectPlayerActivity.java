/*
 * Lets the user add a playlist or edit an existing one, either as an M3U URL or as Xtream
 * credentials, and saves it both through DeviceService on the backend and in the local DBHelper
 * store. onCreate builds the helpers and then calls initViews, handleIntent and loadMacAddress in
 * that order; handleIntent fills and toggles views, so initViews must run first to look them up.
 * The isM3uTab flag, written only by switchTab, decides which path the add button takes. isEdit,
 * editId and backendPlaylistId are read once from the launching Intent and decide between add and
 * update calls. Network and database work runs in AsyncTasks, and each path reports its outcome
 * and dismisses the shared progress dialog in onPostExecute.
 */
package com.cyrevex.pro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.asyncTask.LoadLogin;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.interfaces.LoginListener;
import com.cyrevex.pro.item.ItemUsersDB;
import com.cyrevex.pro.service.DeviceService;
import com.cyrevex.pro.view.NSoftsProgressDialog;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SelectPlayerActivity extends BaseActivity {

    private TextView tvTabM3u, tvTabXtream;
    private LinearLayout llM3uForm, llXtreamForm;
    private EditText etPlaylistName, etM3uUrl;
    private EditText etXtreamName, etXtreamUser, etXtreamPass, etXtreamUrl;
    /**
     * True while the M3U form is shown; handleAddPlaylist reads it to choose between
     * addM3uPlaylist and loginXtream.
     */
    private boolean isM3uTab = true;
    DeviceService deviceService;
    DBHelper dbHelper;
    SharedPref sharedPref;
    private Helper helper;
    NSoftsProgressDialog progressDialog;
    /**
     * Edit state from the Intent; for a new playlist these keep their defaults of false and empty
     * strings. editId keys the local row, and backendPlaylistId is the server-side id passed to
     * updatePlaylist and stored with the local row.
     */
    boolean isEdit = false;
    String editId = "";
    String backendPlaylistId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_player);

        // Boolean.TRUE.equals treats a null Callback.isLandscape as false, so no unboxing
        // exception can occur here.
        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);

        findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));

        deviceService = new DeviceService(this);
        helper = new Helper(this);
        dbHelper = new DBHelper(this);
        sharedPref = new SharedPref(this);
        progressDialog = new NSoftsProgressDialog(this);
        // Not cancelable, so the user cannot dismiss it while a background task is still running;
        // every path dismisses it from onPostExecute or the login listener.
        progressDialog.setCancelable(false);
        
        // initViews must come before handleIntent, which calls switchTab and setText on the fields
        // that initViews assigns.
        initViews();
        handleIntent();
        loadMacAddress();
    }

    private void handleIntent() {
        Intent intent = getIntent();
        // A missing string extra gives null rather than an empty string; the TextUtils.isEmpty
        // checks on backendPlaylistId treat both the same.
        if (intent != null && intent.getBooleanExtra("isEdit", false)) {
            isEdit = true;
            editId = intent.getStringExtra("id");
            backendPlaylistId = intent.getStringExtra("playlist_id");
            String anyName = intent.getStringExtra("anyName");
            String userName = intent.getStringExtra("userName");
            String userPass = intent.getStringExtra("userPass");
            String userUrl = intent.getStringExtra("userUrl");

            // Simple heuristic to decide tab: if userName is "m3u_user", it's M3U
            if ("m3u_user".equals(userName)) {
                // "m3u_user" is the placeholder user name that addM3uPlaylist saves, so rows
                // created by the M3U path reopen on the M3U tab.
                switchTab(true);
                etPlaylistName.setText(anyName);
                etM3uUrl.setText(userUrl);
            } else {
                switchTab(false);
                etXtreamName.setText(anyName);
                etXtreamUser.setText(userName);
                etXtreamPass.setText(userPass);
                etXtreamUrl.setText(userUrl);
            }
            
            ((TextView) findViewById(R.id.btn_add_playlist)).setText("Update Playlist");
            ((TextView) findViewById(R.id.tv_title)).setText("Update Playlist");
        } else {
            // New playlists start on the M3U tab, which also sets the tab colors and form
            // visibility to match isM3uTab.
            switchTab(true);
        }
    }

    private void initViews() {
        tvTabM3u = findViewById(R.id.tv_tab_m3u);
        tvTabXtream = findViewById(R.id.tv_tab_xtream);
        llM3uForm = findViewById(R.id.ll_m3u_form);
        llXtreamForm = findViewById(R.id.ll_xtream_form);

        etPlaylistName = findViewById(R.id.et_playlist_name);
        etM3uUrl = findViewById(R.id.et_m3u_url);
        etXtreamName = findViewById(R.id.et_xtream_name);
        etXtreamUser = findViewById(R.id.et_xtream_user);
        etXtreamPass = findViewById(R.id.et_xtream_pass);
        etXtreamUrl = findViewById(R.id.et_xtream_url);

        tvTabM3u.setOnClickListener(v -> switchTab(true));
        tvTabXtream.setOnClickListener(v -> switchTab(false));

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());

        findViewById(R.id.btn_add_playlist).setOnClickListener(v -> {
            handleAddPlaylist();
        });

        // The users-list link uses the same navigation as the back button.
        findViewById(R.id.tv_list_users).setOnClickListener(v -> {
             onBackPressed();
        });
    }

    private void loadMacAddress() {
        Map<String, String> deviceInfo = deviceService.getDeviceInfo();
        // If the map is null the TextView keeps its layout text; if the key is absent, get returns
        // null and setText(null) shows empty text.
        if (deviceInfo != null) {
            ((TextView) findViewById(R.id.tv_mac_address)).setText(deviceInfo.get("mac_address"));
        }
    }

    /**
     * Only visibility changes, so text typed into the hidden form is kept and reappears when the
     * user switches back.
     */
    private void switchTab(boolean isM3u) {
        isM3uTab = isM3u;
        
        // Update Tab styles
        tvTabM3u.setTextColor(isM3u ? getResources().getColor(R.color.white) : 0xFF8A92B2);
        // The active tab is white and the inactive one uses a fixed color constant.
        tvTabXtream.setTextColor(!isM3u ? getResources().getColor(R.color.white) : 0xFF8A92B2);
        
        llM3uForm.setVisibility(isM3u ? View.VISIBLE : View.GONE);
        llXtreamForm.setVisibility(isM3u ? View.GONE : View.VISIBLE);
    }

    private void handleAddPlaylist() {
        if (isM3uTab) {
            addM3uPlaylist();
        } else {
            loginXtream();
        }
    }

    private void addM3uPlaylist() {
        // Trimming makes whitespace-only input count as empty in the check below.
        final String name = etPlaylistName.getText().toString().trim();
        final String url = etM3uUrl.getText().toString().trim();

        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.err_cannot_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // onPreExecute shows the dialog on the UI thread. doInBackground runs off the main thread,
        // which is required for OkHttp's blocking execute(); on the main thread Android throws
        // NetworkOnMainThreadException.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progressDialog.show();
            }

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    Log.d("SelectPlayerActivity", (isEdit ? "Updating" : "Adding") + " M3U playlist: " + name);
                    
                    // Validate M3U URL accessibility; failures only get logged
                    try {
                        OkHttpClient client = ApplicationUtil.getOkHttpClient();
                        Request testRequest = new Request.Builder()
                                .url(url)
                                .build();
                        
                        // try-with-resources closes the response and its body, which frees the
                        // connection for reuse.
                        try (Response response = client.newCall(testRequest).execute()) {
                            if (!response.isSuccessful()) {
                                Log.w("SelectPlayerActivity", "M3U URL returned code: " + response.code() + " - will try anyway");
                            }
                        }
                    } catch (Exception validationEx) {
                        Log.w("SelectPlayerActivity", "M3U validation skipped: " + validationEx.getMessage());
                    }
                    
                    // Call backend API
                    boolean backendSuccess;
                    // Update is used only when editing and a backend id is known; otherwise the
                    // add endpoint is called.
                    if (isEdit && !TextUtils.isEmpty(backendPlaylistId)) {
                        // Call update API
                        Log.d("SelectPlayerActivity", "Calling backend update API for M3U playlist: " + name);
                        // "m3u_user" and "m3u_pass" fill the credential slots for M3U entries;
                        // handleIntent detects M3U rows by that user name.
                        backendSuccess = deviceService.updatePlaylist(
                                backendPlaylistId, name, "m3u", url, "m3u_user", "m3u_pass");
                    } else {
                        // Call add API
                        Log.d("SelectPlayerActivity", "Calling backend add API for M3U playlist: " + name);
                        backendSuccess = deviceService.addPlaylist(name, "m3u", url, "m3u_user", "m3u_pass");
                    }
                    
                    if (!backendSuccess) {
                        Log.e("SelectPlayerActivity", "Backend API failed for M3U playlist: " + name);
                        // A non-null return value is the failure message for onPostExecute, and
                        // null means success.
                        return "Backend error: Unable to save playlist. Please check your internet connection or try again.";
                    }
                    
                    // Save to local database
                    ItemUsersDB item = new ItemUsersDB(isEdit ? editId : "", name, "m3u_user", "m3u_pass", url, backendPlaylistId);
                    if (isEdit) {
                        dbHelper.updateUserDB(item);
                    } else {
                        dbHelper.addToUserDB(item);
                    }
                    return null;
                    
                } catch (Exception e) {
                    Log.e("SelectPlayerActivity", "Exception during M3U playlist operation: " + e.getMessage(), e);
                    // Any exception from the backend or the database is turned into a message
                    // string instead of crashing the worker thread.
                    return "Error: " + e.getMessage();
                }
            }

            @Override
            protected void onPostExecute(String error) {
                progressDialog.dismiss();
                if (error != null) {
                    Toast.makeText(SelectPlayerActivity.this, error, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(SelectPlayerActivity.this, isEdit ? "Playlist updated successfully" : "Playlist added successfully", Toast.LENGTH_SHORT).show();
                    // On success the user goes back to the users list through onBackPressed.
                    onBackPressed();
                }
            }
        }.execute();
    }

    private void loginXtream() {
        final String name = etXtreamName.getText().toString().trim();
        final String user = etXtreamUser.getText().toString().trim();
        final String pass = etXtreamPass.getText().toString().trim();
        final String url = etXtreamUrl.getText().toString().trim();

        // Unlike the M3U form, the name is optional here.
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(pass) || TextUtils.isEmpty(url)) {
            Toast.makeText(this, R.string.err_cannot_empty, Toast.LENGTH_SHORT).show();
            return;
        }

        // A blank name falls back to the user name; for example, an empty name with user "john"
        // saves the playlist as "john".
        final String finalName = TextUtils.isEmpty(name) ? user : name;

        // The network check runs before the dialog appears, so the dialog never flashes when the
        // user is offline.
        if (!helper.isNetworkAvailable()) {
            Toast.makeText(this, getString(R.string.err_internet_not_connected), Toast.LENGTH_SHORT).show();
            return;
        }
        
        // LoadLogin receives the server URL and the login request that helper builds from the
        // credentials. The listener's onStart shows the dialog, and onEnd receives the account
        // fields reported back.
        LoadLogin loadLogin = new LoadLogin(this, new LoginListener() {
            @Override
            public void onStart() { progressDialog.show(); }
            @Override
            public void onEnd(String success, String username, String password, String message, int auth, String status, String exp_date, String is_trial, String active_cons, String created_at, String max_connections, boolean xui, String version, int revision, String url_data, String port, String https_port, String server_protocol, String rtmp_port, int timestamp_now, String time_now, String timezone) {
                // Only "1" counts as a successful login; any other value goes to the else branch,
                // which dismisses the dialog and shows the credentials error.
                if (success.equals("1")) {
                    // Save both backend and local
                    new AsyncTask<Void, Void, String>() {
                        @Override
                        protected String doInBackground(Void... voids) {
                            try {
                                boolean backendSuccess;
                                // This uses the same add-or-update rule as the M3U path, but with
                                // the real user name, password and the "xtream_codes" type.
                                if (isEdit && !TextUtils.isEmpty(backendPlaylistId)) {
                                    // Update existing playlist
                                    Log.d("SelectPlayerActivity", "Calling backend update API for Xtream: " + finalName);
                                    backendSuccess = deviceService.updatePlaylist(
                                            backendPlaylistId, finalName, "xtream_codes", url, user, pass);
                                } else {
                                    // Add new playlist
                                    Log.d("SelectPlayerActivity", "Calling backend add API for Xtream: " + finalName);
                                    backendSuccess = deviceService.addPlaylist(finalName, "xtream_codes", url, user, pass);
                                }
                                
                                if (!backendSuccess) {
                                    Log.e("SelectPlayerActivity", "Backend API failed for Xtream: " + finalName);
                                    return "Failed to sync with server. Please try again.";
                                }
                                
                                // Save to local database
                                ItemUsersDB item = new ItemUsersDB(isEdit ? editId : "", finalName, user, pass, url, backendPlaylistId);
                                if (isEdit) {
                                    dbHelper.updateUserDB(item);
                                } else {
                                    dbHelper.addToUserDB(item);
                                }
                                
                                return null;
                            } catch (Exception e) {
                                Log.e("SelectPlayerActivity", "Exception during Xtream operation: " + e.getMessage(), e);
                                return "Error: " + e.getMessage();
                            }
                        }
                        
                        @Override
                        protected void onPostExecute(String error) {
                            progressDialog.dismiss();
                            if (error != null) {
                                Toast.makeText(SelectPlayerActivity.this, error, Toast.LENGTH_LONG).show();
                            } else {
                                try {
                                    // Adding a new Xtream playlist also logs in with it, using the
                                    // fields from onEnd. Editing a playlist leaves the current
                                    // session's stored login as it is.
                                    if (!isEdit) {
                                        // Store login details and open the theme activity
                                        sharedPref.setLoginDetails(username, password, message, auth, status, exp_date, is_trial, active_cons, created_at, max_connections, xui, version, revision, url_data, port, https_port, server_protocol, rtmp_port, timestamp_now, time_now, timezone, backendPlaylistId);
                                        // These preferences mark the session as logged in with
                                        // auto-login enabled, so the app can resume it later.
                                        sharedPref.setLoginType(Callback.TAG_LOGIN_ONE_UI);
                                        sharedPref.setAnyName(finalName);
                                        sharedPref.setIsLogged(true);
                                        sharedPref.setIsAutoLogin(true);
                                        ApplicationUtil.openThemeActivity(SelectPlayerActivity.this);
                                        // finish removes this screen, so pressing back from the
                                        // theme activity does not return to the form.
                                        finish();
                                    } else {
                                        Toast.makeText(SelectPlayerActivity.this, "Xtream playlist updated successfully", Toast.LENGTH_SHORT).show();
                                        onBackPressed();
                                    }
                                } catch (Exception e) { 
                                    // The backend and the local database are already written at
                                    // this point, so only the preference or navigation step
                                    // failed, as the toast says.
                                    Log.e("SelectPlayerActivity", "Error saving Xtream details: " + e.getMessage(), e);
                                    Toast.makeText(SelectPlayerActivity.this, "Playlist saved but login details update failed", Toast.LENGTH_SHORT).show();
                                }
                            }
                        }
                    }.execute();
                } else {
                    // No second task runs on rejection, so the dialog shown in onStart must be
                    // dismissed here.
                    progressDialog.dismiss();
                    Toast.makeText(SelectPlayerActivity.this, "Invalid Xtream credentials. Please check and try again.", Toast.LENGTH_SHORT).show();
                }
            }
        }, url, helper.getAPIRequestLogin(user, pass));
        loadLogin.execute();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key, so super.onKeyDown does not also handle it after
        // onBackPressed has navigated away.
        if (event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK) {
            onBackPressed();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed() {
        // Always go back to the user list
        Intent intent = new Intent(SelectPlayerActivity.this, UsersListActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing
        // UsersListActivity in the task, and finish also removes this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();
    }
}
