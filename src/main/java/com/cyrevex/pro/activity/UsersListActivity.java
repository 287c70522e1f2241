/*
 * Shows the saved playlists in a three-column grid and logs the user in to the one they pick. On
 * start it reads device details, then a background task pulls playlists from two device-service
 * calls into the local database and reloads the list from there, adding a single demo entry if the
 * list is empty. Tapping a tile opens an options overlay whose buttons act on the tile held in
 * selectedPlaylist and selectedPosition. Connecting goes one of four ways: already connected,
 * demo, Xtream-style login through LoadLogin, or downloading and parsing an M3U file. Both login
 * paths wipe stored content, write the new session into SharedPref and then open the theme
 * activity, sharing one non-cancelable progress dialog.
 */
package com.cyrevex.pro.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.M3UParser;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.DemoHelper;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.adapter.AdapterUsers;
import com.cyrevex.pro.asyncTask.LoadLogin;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.dialog.ExitDialog;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.interfaces.LoginListener;
import com.cyrevex.pro.item.DeviceResponse;
import com.cyrevex.pro.item.ItemCat;
import com.cyrevex.pro.item.ItemUsersDB;
import com.cyrevex.pro.item.PlaylistModel;
import com.cyrevex.pro.service.ConfigService;
import com.cyrevex.pro.service.DeviceService;
import com.cyrevex.pro.view.NSoftsProgressDialog;

import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class UsersListActivity extends BaseActivity {

    private Helper helper;
    /**
     * Backing list for the grid; it is rebuilt in place by the sync task and by delete, and
     * setAdapter hands this same list to a fresh adapter each time.
     */
    private ArrayList<ItemUsersDB> arrayList;
    private DBHelper dbHelper;
    private RecyclerView rv;
    private FrameLayout frameLayout;
    private SharedPref sharedPref;
    /**
     * One dialog shared by the sync task, the M3U task and LoadLogin; setCancelable(false) keeps
     * the user from dismissing it while a task runs.
     */
    private NSoftsProgressDialog progressDialog;
    private DeviceService deviceService;
    private ConfigService configService;
    private final Gson gson = new Gson();
    private JSHelper jsHelper;

    // Options Layout
    private View layoutOptions;
    private TextView tvPlaylistNameOptions;
    /**
     * Set by showOptions and read by the overlay buttons; hideOptions nulls it, which turns any
     * later button press into a no-op until a tile is chosen again.
     */
    private ItemUsersDB selectedPlaylist;
    /**
     * Index into arrayList of the selected tile, used by delete to drop the same row from the
     * list; hideOptions does not reset it.
     */
    private int selectedPosition;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_list);

        // Boolean.TRUE.equals treats a null flag the same as false, so orientation is only forced
        // when the flag is set.
        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }

        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);
        findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));

        helper = new Helper(this);
        sharedPref = new SharedPref(this);
        dbHelper = new DBHelper(this);
        deviceService = new DeviceService(this);
        configService = ConfigService.getInstance(this);
        jsHelper = new JSHelper(this);
        progressDialog = new NSoftsProgressDialog(this);
        progressDialog.setCancelable(false);
        arrayList = new ArrayList<>();

        frameLayout = findViewById(R.id.fl_empty);
        rv = findViewById(R.id.rv);
        
        // Set GridLayoutManager with 3 columns
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 3);
        rv.setLayoutManager(gridLayoutManager);
        rv.setItemAnimator(new DefaultItemAnimator());
        rv.setHasFixedSize(true);

        // The overlay views must be bound before syncAndLoadUsers can finish and make tiles
        // clickable, since a click calls showOptions on them.
        initOptionsLayout();
        loadDeviceInfo();
        syncAndLoadUsers();
    }

    private void initOptionsLayout() {
        layoutOptions = findViewById(R.id.layout_options);
        tvPlaylistNameOptions = findViewById(R.id.tv_playlist_name_options);

        findViewById(R.id.iv_back_options).setOnClickListener(v -> hideOptions());

        // connectPlaylist gets the reference before hideOptions clears the field, so hiding
        // straight after is harmless.
        findViewById(R.id.btn_connect).setOnClickListener(v -> {
            if (selectedPlaylist != null) {
                connectPlaylist(selectedPlaylist);
                hideOptions();
            }
        });

        // Opens the add/edit screen with isEdit set and every stored field, including both the
        // local id and the remote playlist_id, so the edit can target the existing record.
        findViewById(R.id.btn_edit).setOnClickListener(v -> {
            if (selectedPlaylist != null) {
                Intent intent = new Intent(UsersListActivity.this, SelectPlayerActivity.class);
                intent.putExtra("isEdit", true);
                intent.putExtra("anyName", selectedPlaylist.getAnyName());
                intent.putExtra("userName", selectedPlaylist.getUseName());
                intent.putExtra("userPass", selectedPlaylist.getUserPass());
                intent.putExtra("userUrl", selectedPlaylist.getUserURL());
                intent.putExtra("id", selectedPlaylist.getId());
                intent.putExtra("playlist_id", selectedPlaylist.getPlaylistId());
                startActivity(intent);
                hideOptions();
            }
        });

        // Deletes the database row by id, then the list row at selectedPosition, and rebuilds the
        // adapter so the grid matches; the demo tile never reaches here because showOptions hides
        // this button for it.
        findViewById(R.id.btn_delete).setOnClickListener(v -> {
            if (selectedPlaylist != null) {
                dbHelper.removeUser(selectedPlaylist.getId());
                arrayList.remove(selectedPosition);
                setAdapter();
                hideOptions();
                Toast.makeText(this, "Playlist deleted", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Remembers the tapped item and its position, labels the overlay with the item's display name
     * and shows only the buttons that apply.
     */
    private void showOptions(ItemUsersDB item, int position) {
        selectedPlaylist = item;
        selectedPosition = position;
        tvPlaylistNameOptions.setText(item.getAnyName());

        // If it's the demo item, disable Edit and Delete
        if ("demo.m3u".equals(item.getUserURL())) {
            findViewById(R.id.btn_edit).setVisibility(View.GONE);
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_edit).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
        }

        layoutOptions.setVisibility(View.VISIBLE);
        // Focus goes to Connect so a remote control or D-pad can act at once.
        findViewById(R.id.btn_connect).requestFocus();
    }

    private void hideOptions() {
        layoutOptions.setVisibility(View.GONE);
        selectedPlaylist = null;
    }

    /**
     * Fills the device MAC, device key and website fields; if getDeviceInfo returns null the first
     * two are left as laid out.
     */
    private void loadDeviceInfo() {
        Map<String, String> info = deviceService.getDeviceInfo();
        if (info != null) {
            ((TextView) findViewById(R.id.tv_mac_info)).setText(info.get("mac_address"));
            ((TextView) findViewById(R.id.tv_key_info)).setText(info.get("device_key"));
        }

        // Load Website from Config
        String websiteUrl = configService.getAppWebsite();
        TextView tvWebsite = findViewById(R.id.tv_website_info);
        if (tvWebsite != null) {
            tvWebsite.setText(websiteUrl);
        }

        // The listener captures websiteUrl once, so a null or empty value makes the button do
        // nothing rather than start an empty VIEW intent.
        findViewById(R.id.btn_open_website).setOnClickListener(v -> {
            if (websiteUrl != null && !websiteUrl.isEmpty()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(websiteUrl));
                startActivity(intent);
            }
        });
    }

    /**
     * Sync playlists from API to local DB, then load the combined list.
     */
    private void syncAndLoadUsers() {
        // Runs the network sync off the UI thread, shows the progress dialog before it and fills
        // the grid after it.
        new AsyncTask<Void, Void, List<ItemUsersDB>>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected List<ItemUsersDB> doInBackground(Void... voids) {
                try {
                    // First try checkDeviceStatus which returns playlists too
                    DeviceResponse deviceResponse = deviceService.checkDeviceStatus();
                    if (deviceResponse != null && deviceResponse.getPlaylists() != null) {
                        savePlaylistsToDB(deviceResponse.getPlaylists());
                    }

                    // Also try the direct playlists endpoint
                    List<PlaylistModel> playlists = deviceService.getPlaylists();
                    if (playlists != null) {
                        savePlaylistsToDB(playlists);
                    }
                } catch (Exception e) {
                    Log.e("UsersListActivity", "Sync failed", e);
                }

                // Always load from local DB
                return dbHelper.loadUsersDB();
            }

            // Turns each remote playlist with a non-empty URL into a local record with an empty
            // local id. A missing type counts as "xtream"; for type "m3u" (any case) the username
            // is stored as "m3u_user", which connectPlaylist later reads as an M3U marker.
            // Example: type null, username "bob" gives use_name "bob"; type "M3U" gives
            // "m3u_user".
            private void savePlaylistsToDB(List<PlaylistModel> playlists) {
                for (PlaylistModel pl : playlists) {
                    if (pl.getUrl() != null && !pl.getUrl().isEmpty()) {
                        String type = pl.getType() != null ? pl.getType() : "xtream";
                        ItemUsersDB userItem = new ItemUsersDB(
                                "", // id
                                pl.getName(), // any_name
                                "m3u".equalsIgnoreCase(type) ? "m3u_user"
                                        : pl.getUsername() != null ? pl.getUsername() : "", // use_name
                                pl.getPassword() != null ? pl.getPassword() : "", // use_pass
                                pl.getUrl(), // use_url
                                pl.getId() // playlist_id
                        );
                        dbHelper.addToUserDB(userItem);
                    }
                }
            }

            @Override
            protected void onPostExecute(List<ItemUsersDB> dbPlaylists) {
                progressDialog.dismiss();
                // Clearing first means a rerun replaces the list instead of appending duplicates
                // of what is already shown.
                arrayList.clear();

                if (dbPlaylists != null && !dbPlaylists.isEmpty()) {
                    arrayList.addAll(dbPlaylists);
                } else {
                    // Add Demo Item if no playlists are fetched
                    ItemUsersDB demoItem = new ItemUsersDB("-1", "Demo", "Demo User", "", "demo.m3u", "");
                    arrayList.add(demoItem);
                }
                setAdapter();
            }
        }.execute();
    }

    /**
     * Builds a new adapter over arrayList and always shows the grid and hides the empty
     * placeholder, which is fine because the list always holds at least the demo entry by the time
     * this runs.
     */
    public void setAdapter() {
        AdapterUsers adapterUsers = new AdapterUsers(this, arrayList, new AdapterUsers.RecyclerItemClickListener() {
            @Override
            public void onClickListener(ItemUsersDB itemUsers, int position) {
                showOptions(itemUsers, position);
            }

            // Row-level delete is left empty on purpose; deleting goes through the options overlay
            // so selectedPosition stays consistent.
            @Override
            public void onDeleteClick(ItemUsersDB itemUsers, int position) {
                // Options layout handles delete
            }

            @Override
            public void onAddClick() {
                Intent intent = new Intent(UsersListActivity.this, SelectPlayerActivity.class);
                // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the add screen in the
                // back stack instead of stacking another.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
        rv.setAdapter(adapterUsers);
        rv.setVisibility(View.VISIBLE);
        frameLayout.setVisibility(View.GONE);
    }

    /**
     * Chooses how to connect, checking in this order: already connected, demo, credentials
     * embedded in the URL, M3U-style URL, and otherwise a plain Xtream login with the stored name,
     * password and URL.
     */
    private void connectPlaylist(ItemUsersDB itemUsers) {
        // Check if already logged in with the same playlist credentials
        boolean isAlreadyConnected = false;
        if (sharedPref.isLogged()) {
            String currentPlaylistId = sharedPref.getPlaylistId();
            // A stored remote playlist id that matches exactly is enough. When the id is absent or
            // differs, the fallback below compares the URL ignoring case and the username exactly.
            if (currentPlaylistId != null && !currentPlaylistId.isEmpty() && currentPlaylistId.equals(itemUsers.getPlaylistId())) {
                isAlreadyConnected = true;
            } else {
                // Fallback to URL check for M3U/Manual
                String currentUrl = sharedPref.getServerURL();
                String currentUser = sharedPref.getUserName();
                if (itemUsers.getUserURL().equalsIgnoreCase(currentUrl) && itemUsers.getUseName().equals(currentUser)) {
                    isAlreadyConnected = true;
                }
            }
        }

        if (isAlreadyConnected) {
            Toast.makeText(this, "Playlist already connected", Toast.LENGTH_SHORT).show();
            // When this screen is the task root there is nothing to go back to, so the theme
            // activity is opened; otherwise finishing returns to the screen already showing the
            // connected playlist.
            if (isTaskRoot()) {
                ApplicationUtil.openThemeActivity(this);
            } else {
                finish();
            }
            return;
        }

        // Check if we should use Demo Login
        if ("demo.m3u".equals(itemUsers.getUserURL())) {
            handleDemoLogin();
            return;
        }

        // Check if the M3U URL carries Xtream credentials
        String m3uUrl = itemUsers.getUserURL().toLowerCase();
        // When non-null, the array is passed on as URL at index 0, username at 1 and password at
        // 2, matching loadLogin's parameter order.
        String[] fixedCredentials = ApplicationUtil.getXtreamFromM3u(itemUsers.getUserURL());

        if (fixedCredentials != null) {
            loadLogin(itemUsers.getAnyName(), fixedCredentials[1], fixedCredentials[2], fixedCredentials[0],
                    itemUsers.getPlaylistId());
        } else if ("m3u_user".equals(itemUsers.getUseName()) ||
                m3uUrl.contains(".m3u") ||
                m3uUrl.contains(".m3u8") ||
                m3uUrl.contains("type=m3u") ||
                m3uUrl.contains("get.php")) {
            // Any stored "m3u_user" marker or an M3U-looking URL is downloaded and parsed locally
            // instead of calling the login API.
            handleM3uLogin(itemUsers);
        } else {
            loadLogin(itemUsers.getAnyName(), itemUsers.getUseName(), itemUsers.getUserPass(), itemUsers.getUserURL(),
                    itemUsers.getPlaylistId());
        }
    }

    private void handleDemoLogin() {
        DemoHelper.handleDemoLogin(this);
    }

    private void handleM3uLogin(ItemUsersDB item) {
        // Progress values are message strings shown as toasts on the UI thread; the Boolean result
        // decides whether to move on to the theme activity.
        new AsyncTask<Void, String, Boolean>() {
            @Override
            protected void onPreExecute() {
                progressDialog.show();
            }

            @Override
            protected Boolean doInBackground(Void... voids) {
                try {
                    OkHttpClient client = ApplicationUtil.getOkHttpClient();
                    // A desktop browser User-Agent is sent with the playlist request.
                    Request request = new Request.Builder()
                            .url(item.getUserURL())
                            .header("User-Agent",
                                    "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36")
                            .build();

                    // try-with-resources closes the response and its body stream once parsing is
                    // done or on any return inside.
                    try (Response response = client.newCall(request).execute()) {
                        if (response.isSuccessful() && response.body() != null) {
                            Reader reader = response.body().charStream();
                            M3UParser.M3UResult result = M3UParser.parse(reader);

                            // Validate we got something before clearing old data
                            if (result.live.isEmpty() && result.movies.isEmpty() && result.series.isEmpty()) {
                                publishProgress("M3U format not recognized or empty.");
                                return false;
                            }

                            // Clear and Save to storage
                            try {
                                // Clears JS data, playlist tables and the three refresh dates
                                // before writing, so content from an earlier playlist cannot mix
                                // with the new one.
                                jsHelper.removeAllData();
                                dbHelper.removeAllPlaylistData();
                                sharedPref.setCurrentDateEmpty(Callback.TAG_TV);
                                sharedPref.setCurrentDateEmpty(Callback.TAG_MOVIE);
                                sharedPref.setCurrentDateEmpty(Callback.TAG_SERIES);

                                jsHelper.addToLiveData(gson.toJson(result.live));
                                jsHelper.addToMovieData(gson.toJson(result.movies));
                                jsHelper.addToSeriesData(gson.toJson(result.series));

                                // Save Categories
                                String catJson = gson.toJson(result.categories);
                                // The same category JSON is stored for movies and for series, and
                                // also copied into the live category table below.
                                jsHelper.addToMovieCatData(catJson);
                                jsHelper.addToSeriesCatData(catJson);
                                dbHelper.removeAllCatLive();
                                // Each category map is read by its "category_id" and
                                // "category_name" keys.
                                for (Map<String, String> cat : result.categories) {
                                    dbHelper.addToCatLiveList(
                                            new ItemCat(cat.get("category_id"), cat.get("category_name")));
                                }
                            } catch (Exception e) {
                                Log.e("M3U_LOGIN", "Failed to save to Storage", e);
                                publishProgress("Error saving data. Playlist might be too large.");
                                return false;
                            }

                            // Update Session
                            sharedPref.setLoginDetails("M3U User", "m3u", "Success", 1, "Active", "0", "0", "1", "", "1",
                                    false, "1.0", 0, item.getUserURL(), "", "", "http", "", 0, "", "",
                                    item.getPlaylistId());
                            sharedPref.setAnyName(item.getAnyName());
                            sharedPref.setLoginType(Callback.TAG_LOGIN_M3U);
                            sharedPref.setIsLogged(true);
                            sharedPref.setIsAutoLogin(true);
                            // Setting the three dates marks the freshly parsed content as current
                            // so it is not treated as stale right away.
                            sharedPref.setCurrentDate(Callback.TAG_TV);
                            sharedPref.setCurrentDate(Callback.TAG_MOVIE);
                            sharedPref.setCurrentDate(Callback.TAG_SERIES);

                            // These global flags report that live, movie and series content are
                            // all loaded.
                            Callback.successLive = "1";
                            Callback.successMovies = "1";
                            Callback.successSeries = "1";

                            return true;
                        } else {
                            // A non-2xx status or a missing body only shows the code, then falls
                            // through to return false.
                            publishProgress("Server error: " + response.code());
                        }
                    }
                } catch (Exception e) {
                    Log.e("M3U_LOGIN", "Failed", e);
                    publishProgress("Connection failed: " + e.getMessage());
                }
                return false;
            }

            @Override
            protected void onProgressUpdate(String... values) {
                if (values.length > 0)
                    Toast.makeText(UsersListActivity.this, values[0], Toast.LENGTH_LONG).show();
            }

            @Override
            protected void onPostExecute(Boolean success) {
                progressDialog.dismiss();
                // On failure the user stays on this list with the error toast already shown.
                if (success)
                    ApplicationUtil.openThemeActivity(UsersListActivity.this);
            }
        }.execute();
    }

    /**
     * Logs in through LoadLogin against the given server, and on success replaces stored content
     * and session with the returned account details.
     */
    private void loadLogin(final String any_name, final String useName, final String userPass, final String userURL,
            final String playlistId) {
        // Without a network connection no task is started and only a toast is shown.
        if (helper.isNetworkAvailable()) {
            LoadLogin asyncTaskRunner = new LoadLogin(this, new LoginListener() {
                @Override
                public void onStart() {
                    progressDialog.show();
                }

                @Override
                public void onEnd(String success, String username, String password, String message, int auth,
                        String status, String exp_date, String is_trial, String active_cons, String created_at,
                        String max_connections, boolean xui, String version, int revision, String url, String port,
                        String https_port, String server_protocol, String rtmp_port, int timestamp_now,
                        String time_now,
                        String timezone) {
                    progressDialog.dismiss();
                    // The server signals success with the string "1"; anything else shows the
                    // generic not-connected error.
                    if (success.equals("1")) {
                        try {
                            // Remove old data before saving the new one
                            jsHelper.removeAllData();
                            dbHelper.removeAllPlaylistData();

                            sharedPref.setCurrentDateEmpty(Callback.TAG_TV);
                            sharedPref.setCurrentDateEmpty(Callback.TAG_MOVIE);
                            sharedPref.setCurrentDateEmpty(Callback.TAG_SERIES);

                            sharedPref.setLoginDetails(username, password, message, auth, status, exp_date, is_trial,
                                    active_cons, created_at, max_connections, xui, version, revision, url, port,
                                    https_port, server_protocol, rtmp_port, timestamp_now, time_now, timezone,
                                    playlistId);
                            sharedPref.setAnyName(any_name);
                            sharedPref.setIsFirst(false);
                            sharedPref.setIsLogged(true);
                            sharedPref.setIsAutoLogin(true);
                            sharedPref.setLoginType(Callback.TAG_LOGIN_ONE_UI);
                            Toast.makeText(UsersListActivity.this, "Connected successfully.", Toast.LENGTH_SHORT)
                                    .show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Called outside the try, so the theme activity opens even if saving the
                        // session threw.
                        ApplicationUtil.openThemeActivity(UsersListActivity.this);
                    } else {
                        Toast.makeText(UsersListActivity.this, getString(R.string.err_server_not_connected),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }, userURL.endsWith("/") ? userURL.substring(0, userURL.length() - 1) : userURL,
                    helper.getAPIRequestLogin(useName, userPass));
            asyncTaskRunner.execute();
        } else {
            Toast.makeText(this, getString(R.string.err_internet_not_connected), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first closes the options overlay if it is open, and only then runs the normal back
        // handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (layoutOptions.getVisibility() == View.VISIBLE) {
                    hideOptions();
                    return true;
                }
                onBackPressed();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A logged-in user leaves normally; otherwise there is no screen behind this one, so the exit
     * dialog is shown.
     */
    @Override
    public void onBackPressed() {
        if (sharedPref.isLogged()) {
            super.onBackPressed();
        } else {
            new ExitDialog(this);
        }
    }

    @Override
    public void onDestroy() {
        // Cancelling a still-visible dialog before the activity is destroyed avoids leaking its
        // window.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
        try {
            // Closing the database may throw; the error is only printed so super.onDestroy still
            // runs.
            dbHelper.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }
}
