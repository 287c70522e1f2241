/*
 * Runs the home screen, which shows three category cards (live TV, movies, series) with item
 * counts, a "last updated" label and per-card progress overlays. On creation it downloads any
 * category with no stored date in a fixed chain: live, then movies, then series, then the
 * user-info block. Each stage reveals its card once its progress fill reaches 99, and a stage with
 * data already stored just waits 800 ms before revealing. A 30-second loop on timerHandler
 * refreshes the clock, network icon and device labels, and a default-network callback also updates
 * the icon. Location and weather are fetched once from an IP lookup followed by a weather request.
 * The per-category progressStatus fields are shared between each download's start and end fill
 * runnables, and all four handlers are cleared in onDestroy.
 */
package com.cyrevex.pro.activity.UI;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.NetworkCapabilities;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.cyrevex.pro.R;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.SharedPref;
import com.cyrevex.pro.Util.helper.DBHelper;
import com.cyrevex.pro.Util.helper.Helper;
import com.cyrevex.pro.Util.helper.JSHelper;
import com.cyrevex.pro.activity.BaseActivity;
import com.cyrevex.pro.activity.LiveTvActivity;
import com.cyrevex.pro.activity.MovieActivity;
import com.cyrevex.pro.activity.MultipleScreenActivity;
import com.cyrevex.pro.activity.SeriesActivity;
import com.cyrevex.pro.activity.SettingActivity;
import com.cyrevex.pro.activity.UsersListActivity;
import com.cyrevex.pro.asyncTask.LoadLive;
import com.cyrevex.pro.asyncTask.LoadLogin;
import com.cyrevex.pro.asyncTask.LoadMovies;
import com.cyrevex.pro.asyncTask.LoadSeries;
import com.cyrevex.pro.callback.Callback;
import com.cyrevex.pro.dialog.AccountDialog;
import com.cyrevex.pro.dialog.ScreenDialog;
import com.cyrevex.pro.ifSupported.IsRTL;
import com.cyrevex.pro.ifSupported.IsStatusBar;
import com.cyrevex.pro.interfaces.LiveListener;
import com.cyrevex.pro.interfaces.LoginListener;
import com.cyrevex.pro.interfaces.SuccessListener;
import com.cyrevex.pro.view.NSoftsProgressDialog;

import java.util.Calendar;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Handles clicks for the five header icons and the three category cards; onClick dispatches on the
 * clicked view's id.
 */
public class OneUIActivity extends BaseActivity implements View.OnClickListener {

    private DBHelper dbHelper;
    private SharedPref sharedPref;
    private JSHelper jsHelper;
    /**
     * Supplies the map read for the "mac_address" and "device_key" labels on every timer tick.
     */
    private com.cyrevex.pro.service.DeviceService deviceService;
    /**
     * Loaded once in onCreate and shared by all three cards' focus listener, so a card's gain or
     * loss of focus restarts the same animation object.
     */
    private Animation scaleUp, scaleDown;

    /**
     * Not cancelable, so it can only be closed by code. updatePlaylist shows it, and the three
     * download methods show it only when showDialog is true. Each of their end handlers dismisses
     * it.
     */
    private NSoftsProgressDialog progressDialog;
    /**
     * One handler per category, so each progress animation can be cancelled on its own; the
     * loading sequence posts its steps on them too. All four handlers are cleared in onDestroy.
     */
    private Handler handlerLive = new Handler(Looper.getMainLooper());
    private Handler handlerMovie = new Handler(Looper.getMainLooper());
    private Handler handlerSeries = new Handler(Looper.getMainLooper());
    /**
     * Drives the self-reposting 30-second tick started by startTimer.
     */
    private Handler timerHandler = new Handler(Looper.getMainLooper());
    private Helper helper;

    /**
     * Each of these is written by two runnables for its category. The start handler climbs it by 1
     * every 20 ms up to 50, which takes about one second. The success handler then carries on from
     * min(value, 98) to 100.
     */
    private int progressStatusLive = 0;
    private int progressStatusMovie = 0;
    private int progressStatusSeries = 0;

    /**
     * All of these may be null if the layout lacks the id, so every use goes through a null check.
     */
    private TextView tv_tv_auto_renew, tv_movie_auto_renew, tv_series_auto_renew;
    private TextView tv_live_count, tv_movie_count, tv_series_count;
    private ImageView iv_tv_auto_renew, iv_movie_auto_renew, iv_series_auto_renew;
    private ProgressBar pb_live, pb_movie, pb_serials;
    /**
     * Kept so that onDestroy can unregister the same instance it registered.
     */
    private android.net.ConnectivityManager.NetworkCallback networkCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ui_one_ui);

        // Boolean.TRUE.equals treats a null flag as false, so the orientation is forced only when
        // the flag is explicitly true.
        if (Boolean.TRUE.equals(Callback.isLandscape)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        IsStatusBar.ifSupported(this);
        IsRTL.ifSupported(this);
        Callback.isAppOpen = true;

        scaleUp = AnimationUtils.loadAnimation(this, R.anim.scale_up);
        scaleDown = AnimationUtils.loadAnimation(this, R.anim.scale_down);
        // The background drawable comes from a stored theme choice that ApplicationUtil resolves.
        findViewById(R.id.theme_bg).setBackgroundResource(ApplicationUtil.openThemeBg(this));

        // Setup back press dispatcher
        getOnBackPressedDispatcher().addCallback(this, new androidx.activity.OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Show exit dialog
                new com.cyrevex.pro.dialog.ExitDialog(OneUIActivity.this);
            }
        });

        // The helpers must exist before setListenerHome, updateCounts and changeIcon run below,
        // because those read jsHelper and sharedPref.
        helper = new Helper(this);
        sharedPref = new SharedPref(this);
        dbHelper = DBHelper.getInstance(this);
        deviceService = new com.cyrevex.pro.service.DeviceService(this);
        jsHelper = new JSHelper(this);
        progressDialog = new NSoftsProgressDialog(this);
        progressDialog.setCancelable(false);

        // These lookups must come before updateCounts and changeIcon, which write to them.
        tv_tv_auto_renew = findViewById(R.id.tv_tv_auto_renew);
        tv_movie_auto_renew = findViewById(R.id.tv_movie_auto_renew);
        tv_series_auto_renew = findViewById(R.id.tv_series_auto_renew);
        tv_live_count = findViewById(R.id.tv_live_count);
        tv_movie_count = findViewById(R.id.tv_movie_count);
        tv_series_count = findViewById(R.id.tv_series_count);

        iv_tv_auto_renew = findViewById(R.id.iv_tv_auto_renew);
        iv_movie_auto_renew = findViewById(R.id.iv_movie_auto_renew);
        iv_series_auto_renew = findViewById(R.id.iv_series_auto_renew);

        pb_live = findViewById(R.id.pb_live_tv);
        pb_movie = findViewById(R.id.pb_movie);
        pb_serials = findViewById(R.id.pb_serials);

        // setListenerHome does not null-check its views, so the layout must contain every id it
        // uses.
        setListenerHome();
        updateCounts();
        // An empty stored date means the category was never downloaded. With is_view true, its
        // overlay is shown at once, next to the download icon.
        changeIcon(sharedPref.getCurrent(Callback.TAG_TV).isEmpty(), Callback.TAG_TV, true);
        changeIcon(sharedPref.getCurrent(Callback.TAG_MOVIE).isEmpty(), Callback.TAG_MOVIE, true);
        changeIcon(sharedPref.getCurrent(Callback.TAG_SERIES).isEmpty(), Callback.TAG_SERIES, true);
        updateUserDetails();
        // Refreshes the account details in the background; its result only updates stored login
        // data and the user labels.
        loadLogin();
        // Animates any category whose success flag was set before this screen opened.
        showUpdatedData();
        // The first tick runs at once, so the clock and device labels are filled before the
        // 30-second wait.
        startTimer();
        registerNetworkCallback();
        loadWeatherAndLocation();

        // Start Premium Sequential Loading Sequence
        startPremiumLoadingSequence();

        // Persistent Focus: ensure Live TV is focused for remote users
        if (ApplicationUtil.isTvBox(this)) {
            // The 500 ms delay lets the layout settle before focus is requested. The live card is
            // preferred, and the movie card is used only when the live id is not found.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                View liveCard = findViewById(R.id.select_live);
                if (liveCard != null) {
                    liveCard.requestFocus();
                } else {
                    View movieCard = findViewById(R.id.select_movie);
                    if (movieCard != null)
                        movieCard.requestFocus();
                }
            }, 500);
        }
    }

    /**
     * Does nothing unless logged in. An expiry of "0", null or an empty string shows the unlimited
     * label. Any other value goes through convertIntToDate with the "dd-MM-yyyy" pattern and is
     * placed in the expiry label. It is called from onCreate and after each successful login
     * refresh.
     */
    private void updateUserDetails() {
        if (sharedPref.isLogged()) {
            String user_name = getString(R.string.user_list_user_name, sharedPref.getAnyName());
            TextView tvUser = findViewById(R.id.tv_user_name);
            if (tvUser != null)
                tvUser.setText(user_name);

            TextView tvExp = findViewById(R.id.tv_exp_date);
            if (tvExp != null) {
                String expDate = sharedPref.getExpDate();
                if (expDate != null && !expDate.isEmpty()) {
                    if (expDate.equals("0")) {
                        tvExp.setText(getString(R.string.unlimited));
                    } else {
                        String convertedDate = ApplicationUtil.convertIntToDate(expDate, "dd-MM-yyyy").trim();
                        tvExp.setText(getString(R.string.expiry_label, convertedDate));
                    }
                } else {
                    tvExp.setText(getString(R.string.unlimited));
                }
            }
        }
    }

    /**
     * Any exception is logged and the screen carries on. The 30-second timer still refreshes the
     * network icon without the callback.
     */
    private void registerNetworkCallback() {
        try {
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getSystemService(
                    Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                networkCallback = new android.net.ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(android.net.Network network) {
                        // Network callbacks are delivered off the main thread, so each event hops
                        // to the UI thread before refreshing the icon.
                        runOnUiThread(OneUIActivity.this::updateNetworkIcon);
                    }

                    @Override
                    public void onLost(android.net.Network network) {
                        runOnUiThread(OneUIActivity.this::updateNetworkIcon);
                    }

                    @Override
                    public void onCapabilitiesChanged(android.net.Network network,
                            NetworkCapabilities networkCapabilities) {
                        runOnUiThread(OneUIActivity.this::updateNetworkIcon);
                    }
                };
                // Tracks only the system default network. Availability, loss and capability
                // changes all lead to the same icon refresh.
                cm.registerDefaultNetworkCallback(networkCallback);
            }
        } catch (Exception e) {
            android.util.Log.e("NetworkCallback", "Failed to register", e);
        }
    }

    /**
     * Each call starts a new thread for the connectivity checks and then sets the icon on the UI
     * thread. The internet-access check runs only when a connection exists, because &&
     * short-circuits. With internet access, the ethernet icon is used only when not on Wi-Fi and
     * on ethernet; every other connected case uses the Wi-Fi icon. Without access the Wi-Fi-off
     * icon is shown.
     */
    private void updateNetworkIcon() {
        new Thread(() -> {
            boolean isConnected = com.cyrevex.pro.Util.NetworkUtils.isConnected(OneUIActivity.this);
            boolean hasInternet = isConnected && com.cyrevex.pro.Util.NetworkUtils.hasInternetAccess(OneUIActivity.this);
            runOnUiThread(() -> {
                try {
                    ImageView ivWifi = findViewById(R.id.iv_wifi);
                    if (ivWifi != null) {
                        if (hasInternet) {
                            if (com.cyrevex.pro.Util.NetworkUtils.isConnectedWifi(OneUIActivity.this))
                                ivWifi.setImageResource(R.drawable.ic_wifi);
                            else if (com.cyrevex.pro.Util.NetworkUtils.isConnectedEthernet(OneUIActivity.this))
                                ivWifi.setImageResource(R.drawable.ic_ethernet);
                            else
                                ivWifi.setImageResource(R.drawable.ic_wifi);
                        } else {
                            ivWifi.setImageResource(R.drawable.ic_wifi_off);
                        }
                    }
                } catch (Exception e) {
                    android.util.Log.e("NetworkIcon", "Failed to update", e);
                }
            });
        }).start();
    }

    /**
     * The runnable reposts itself 30000 ms after each run. Only onDestroy, by clearing
     * timerHandler, stops the loop.
     */
    private void startTimer() {
        timerHandler.post(new Runnable() {
            @Override
            public void run() {
                updateTimeAndInfo();
                timerHandler.postDelayed(this, 30000);
            }
        });
    }

    private void updateTimeAndInfo() {
        try {
            TextView tvTime = findViewById(R.id.iv_app_date);
            if (tvTime != null) {
                // A stored format of 1 gives 24-hour time, and any other value gives 12-hour time.
                // For example, 14:05 shows as "14:05" with 1 and as "2:05 PM" with 0.
                String pattern = (sharedPref.getTimeFormat() == 1) ? "HH:mm" : "h:mm a";
                java.text.DateFormat df = new java.text.SimpleDateFormat(pattern, java.util.Locale.getDefault());
                tvTime.setText(df.format(Calendar.getInstance().getTime()));
            }
            // Refreshing the icon on each tick keeps it current even if the network callback
            // failed to register.
            updateNetworkIcon();
        } catch (Exception e) {
            android.util.Log.e("TimeUpdate", "Failed", e);
        }

        // Device info
        java.util.Map<String, String> info = deviceService.getDeviceInfo();
        if (info != null) {
            TextView tv_mac = findViewById(R.id.tv_mac_info);
            TextView tv_key = findViewById(R.id.tv_key_info);

            if (tv_mac != null)
                tv_mac.setText(getString(R.string.mac_label, info.get("mac_address")));
            if (tv_key != null)
                tv_key.setText(getString(R.string.device_key_label, info.get("device_key")));
        }
    }

    /**
     * Runs once from onCreate. The background step makes two requests in a row and returns a
     * JsonObject with "location", "temp" and "desc", or null on any failure. The UI step copies
     * those strings into the labels.
     */
    private void loadWeatherAndLocation() {
        new AsyncTask<Void, Void, JsonObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                TextView tvLoc = findViewById(R.id.tv_location);
                if (tvLoc != null)
                    tvLoc.setText(getString(R.string.detecting));
            }

            @Override
            protected JsonObject doInBackground(Void... voids) {
                try {
                    // Get country and coordinates from IP
                    OkHttpClient client = ApplicationUtil.getOkHttpClient();
                    // The IP lookup answers with JSON whose "success", "country", "latitude" and
                    // "longitude" fields are read below.
                    Request locReq = new Request.Builder().url("https://ipwho.is/").build();

                    String locationDisplay = null;
                    double lat = 0, lon = 0;

                    // try-with-resources closes the response body even when parsing throws.
                    try (Response locRes = client.newCall(locReq).execute()) {
                        if (locRes.isSuccessful() && locRes.body() != null) {
                            JsonObject ipInfo = new Gson().fromJson(locRes.body().string(), JsonObject.class);
                            // When "success" is absent or false, lat and lon keep their zero
                            // values, and the weather request is skipped below.
                            if (ipInfo.has("success") && ipInfo.get("success").getAsBoolean()) {
                                // Use Country as the primary location display
                                locationDisplay = ipInfo.get("country").getAsString();
                                lat = ipInfo.get("latitude").getAsDouble();
                                lon = ipInfo.get("longitude").getAsDouble();
                            }
                        }
                    }

                    // Both coordinates at 0 means the location request produced nothing: it
                    // failed, or success was false or absent. An exact 0,0 position is treated the
                    // same way.
                    if (lat == 0 && lon == 0)
                        return null;

                    // Get current weather for the coordinates from Open-Meteo
                    String weatherUrl = String.format(java.util.Locale.US,
                            "https://api.open-meteo.com/v1/forecast?latitude=%f&longitude=%f&current_weather=true", lat,
                            lon);
                    // The URL above is formatted with Locale.US, so the coordinates use a dot as
                    // the decimal sign on every device. %f writes six decimals, so 52.52 becomes
                    // "52.520000".
                    Request wReq = new Request.Builder().url(weatherUrl).build();

                    try (Response wRes = client.newCall(wReq).execute()) {
                        if (wRes.isSuccessful() && wRes.body() != null) {
                            JsonObject wInfo = new Gson().fromJson(wRes.body().string(), JsonObject.class);
                            if (wInfo.has("current_weather")) {
                                JsonObject current = wInfo.getAsJsonObject("current_weather");
                                JsonObject result = new JsonObject();
                                result.addProperty("location",
                                        locationDisplay != null ? locationDisplay : getString(R.string.unknown_location));
                                // The temperature is rounded to a whole degree, so 21.6 shows as
                                // "22°C" and 21.4 as "21°C".
                                result.addProperty("temp", Math.round(current.get("temperature").getAsDouble()) + "°C");

                                // A missing "temperature" or "weathercode" field throws here, and
                                // the catch below turns that into a null result.
                                int code = current.get("weathercode").getAsInt();
                                result.addProperty("desc", getWeatherDesc(code));

                                return result;
                            }
                        }
                    }
                } catch (Exception e) {
                    // Network errors, bad JSON and missing fields all end up here. They are
                    // logged, and the method falls through to return null.
                    android.util.Log.e("OneUI_Location", "Error fetching data", e);
                }
                return null;
            }

            // The bounds are tested in ascending order, and the first match wins. So 0 is clear, 1
            // to 3 partly cloudy, 4 to 48 foggy, 49 to 57 drizzle, 58 to 67 rain, 68 to 77 snow,
            // 78 to 82 showers, 83 to 86 snow showers and 87 to 99 thunder. For example, 61 gives
            // rainy. Any code above 99 gives cloudy, and a negative code gives partly cloudy.
            private String getWeatherDesc(int code) {
                if (code == 0)
                    return getString(R.string.weather_clear);
                if (code <= 3)
                    return getString(R.string.weather_partly_cloudy);
                if (code <= 48)
                    return getString(R.string.weather_foggy);
                if (code <= 57)
                    return getString(R.string.weather_drizzle);
                if (code <= 67)
                    return getString(R.string.weather_rainy);
                if (code <= 77)
                    return getString(R.string.weather_snowy);
                if (code <= 82)
                    return getString(R.string.weather_rain_showers);
                if (code <= 86)
                    return getString(R.string.weather_snow_showers);
                if (code <= 99)
                    return getString(R.string.weather_thunderstorm);
                return getString(R.string.weather_cloudy);
            }

            // On null only the location label changes, to the unknown text; temperature and
            // description keep whatever the layout held.
            @Override
            protected void onPostExecute(JsonObject result) {
                if (result != null) {
                    TextView tvLoc = findViewById(R.id.tv_location);
                    TextView tvTemp = findViewById(R.id.tv_temperature);
                    TextView tvDesc = findViewById(R.id.tv_weather_desc);

                    if (tvLoc != null)
                        tvLoc.setText(result.get("location").getAsString());
                    if (tvTemp != null)
                        tvTemp.setText(result.get("temp").getAsString());
                    if (tvDesc != null)
                        tvDesc.setText(result.get("desc").getAsString());
                } else {
                    TextView tvLoc = findViewById(R.id.tv_location);
                    if (tvLoc != null)
                        tvLoc.setText(getString(R.string.unknown_location));
                }
            }
        }.execute();
    }

    /**
     * Reads the stored sizes from jsHelper. It runs after each download fill reaches 99 and after
     * updatePlaylist clears data, when the counts drop to zero.
     */
    private void updateCounts() {
        if (tv_live_count != null)
            tv_live_count.setText(getString(R.string.channels_count, jsHelper.getLiveSize()));
        if (tv_movie_count != null)
            tv_movie_count.setText(getString(R.string.movies_count, jsHelper.getMoviesSize()));
        if (tv_series_count != null)
            tv_series_count.setText(getString(R.string.series_count, jsHelper.getSeriesSize()));
    }

    /**
     * Cards and header icons get separate focus effects. The cards play the shared XML scale
     * animations and are raised to Z 10, so a scaled card draws over its neighbours. The icons
     * scale to 1.1 over 200 ms with a property animator and return to 1.0.
     */
    private void setListenerHome() {
        findViewById(R.id.iv_settings).setOnClickListener(this);
        findViewById(R.id.iv_profile).setOnClickListener(this);
        findViewById(R.id.iv_change_playlist).setOnClickListener(this);
        findViewById(R.id.iv_multi_screen).setOnClickListener(this);
        findViewById(R.id.iv_update_playlist).setOnClickListener(this);

        View selectLive = findViewById(R.id.select_live);
        View selectMovie = findViewById(R.id.select_movie);
        View selectSeries = findViewById(R.id.select_series);

        selectLive.setOnClickListener(this);
        selectMovie.setOnClickListener(this);
        selectSeries.setOnClickListener(this);

        // Focus animations
        android.view.View.OnFocusChangeListener focusChangeListener = (v, hasFocus) -> {
            if (hasFocus) {
                v.startAnimation(scaleUp);
                v.setZ(10f); // Bring to front
            } else {
                v.startAnimation(scaleDown);
                v.setZ(0f);
            }
        };

        selectLive.setOnFocusChangeListener(focusChangeListener);
        selectMovie.setOnFocusChangeListener(focusChangeListener);
        selectSeries.setOnFocusChangeListener(focusChangeListener);

        android.view.View.OnFocusChangeListener circularFocus = (v, hasFocus) -> {
            if (hasFocus) {
                v.animate().scaleX(1.1f).scaleY(1.1f).setDuration(200).start();
            } else {
                v.animate().scaleX(1.0f).scaleY(1.0f).setDuration(200).start();
            }
        };

        findViewById(R.id.iv_settings).setOnFocusChangeListener(circularFocus);
        findViewById(R.id.iv_profile).setOnFocusChangeListener(circularFocus);
        findViewById(R.id.iv_change_playlist).setOnFocusChangeListener(circularFocus);
        findViewById(R.id.iv_multi_screen).setOnFocusChangeListener(circularFocus);
        findViewById(R.id.iv_update_playlist).setOnFocusChangeListener(circularFocus);

    }

    /**
     * Each flag is reset to "0" before its animation starts, so a flag set elsewhere triggers this
     * overlay fill once.
     */
    private void showUpdatedData() {
        if ("1".equals(Callback.successLive)) {
            Callback.successLive = "0";
            updateCategoryData("live", pb_live, R.id.vw_live_tv, Callback.TAG_TV, handlerLive);
        }
        if ("1".equals(Callback.successMovies)) {
            Callback.successMovies = "0";
            updateCategoryData("movie", pb_movie, R.id.vw_movie, Callback.TAG_MOVIE, handlerMovie);
        }
        if ("1".equals(Callback.successSeries)) {
            Callback.successSeries = "0";
            updateCategoryData("series", pb_serials, R.id.vw_serials, Callback.TAG_SERIES, handlerSeries);
        }
    }

    /**
     * A runnable with its own counter steps the bar from 0, one point every 10 ms. It stops at 99,
     * after about one second, without reposting. At that point it hides the overlay and bar,
     * refreshes the counts, stores the current date and switches the card to the refresh icon.
     * Exceptions while setting up are logged with the type name.
     */
    private void updateCategoryData(String type, ProgressBar pb, int viewId, String tag, Handler handler) {
        if (pb == null)
            return;
        try {
            pb.setVisibility(View.VISIBLE);
            pb.setProgress(0);
            View vw = findViewById(viewId);
            if (vw != null)
                vw.setVisibility(View.VISIBLE);

            handler.post(new Runnable() {
                int progress = 0;

                @Override
                public void run() {
                    if (progress < 100) {
                        progress++;
                        pb.setProgress(progress);
                        if (progress >= 99) {
                            if (vw != null)
                                vw.setVisibility(View.GONE);
                            pb.setVisibility(View.GONE);
                            updateCounts();
                            // Storing the date first makes getCurrent non-empty, so the changeIcon
                            // call below picks the refresh icon and the elapsed-time label.
                            sharedPref.setCurrentDate(tag);
                            changeIcon(sharedPref.getCurrent(tag).isEmpty(), tag, false);
                        } else {
                            handler.postDelayed(this, 10);
                        }
                    }
                }
            });
        } catch (Exception e) {
            android.util.Log.e("UpdatedData", type + " update failed", e);
        }
    }

    /**
     * isDownload true means the category has no stored date: download icon, empty label, and the
     * overlay shown when is_view is set. false shows the refresh icon with the time since the
     * stored date and hides the overlay. A null isDownload counts as false. Other types do
     * nothing.
     */
    public void changeIcon(Boolean isDownload, String type, boolean is_view) {
        // A switch on a null String throws NullPointerException, so a null type returns before
        // reaching it.
        if (type == null)
            return;
        int iconRes = Boolean.TRUE.equals(isDownload) ? R.drawable.ic_file_download : R.drawable.ic_autorenew;
        int visibility = Boolean.TRUE.equals(isDownload) ? View.VISIBLE : View.GONE;

        switch (type) {
            case Callback.TAG_TV:
                if (iv_tv_auto_renew != null)
                    iv_tv_auto_renew.setImageResource(iconRes);
                if (tv_tv_auto_renew != null) {
                    // The label shows the time elapsed since the stored date, as computed by
                    // calculateTimeSpan.
                    tv_tv_auto_renew.setText(!Boolean.TRUE.equals(isDownload)
                            ? getString(R.string.last_updated_label,
                                    ApplicationUtil.calculateTimeSpan(this, sharedPref.getCurrent(Callback.TAG_TV)))
                            : "");
                }
                // With is_view false the overlay is left alone. Download paths pass false on
                // success because their fill runnable hides the overlay itself at 99.
                if (is_view && findViewById(R.id.vw_live_tv) != null)
                    findViewById(R.id.vw_live_tv).setVisibility(visibility);
                break;
            case Callback.TAG_MOVIE:
                if (iv_movie_auto_renew != null)
                    iv_movie_auto_renew.setImageResource(iconRes);
                if (tv_movie_auto_renew != null) {
                    tv_movie_auto_renew.setText(!Boolean.TRUE.equals(isDownload)
                            ? getString(R.string.last_updated_label,
                                    ApplicationUtil.calculateTimeSpan(this, sharedPref.getCurrent(Callback.TAG_MOVIE)))
                            : "");
                }
                if (is_view && findViewById(R.id.vw_movie) != null)
                    findViewById(R.id.vw_movie).setVisibility(visibility);
                break;
            case Callback.TAG_SERIES:
                if (iv_series_auto_renew != null)
                    iv_series_auto_renew.setImageResource(iconRes);
                if (tv_series_auto_renew != null) {
                    tv_series_auto_renew.setText(!Boolean.TRUE.equals(isDownload)
                            ? getString(R.string.last_updated_label,
                                    ApplicationUtil.calculateTimeSpan(this, sharedPref.getCurrent(Callback.TAG_SERIES)))
                            : "");
                }
                if (is_view && findViewById(R.id.vw_serials) != null)
                    findViewById(R.id.vw_serials).setVisibility(visibility);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_profile) {
            new AccountDialog(this);
        } else if (id == R.id.iv_settings) {
            startActivity(new Intent(this, SettingActivity.class));
        } else if (id == R.id.iv_change_playlist) {
            startActivity(new Intent(this, UsersListActivity.class));
        } else if (id == R.id.iv_update_playlist) {
            updatePlaylist();
        } else if (id == R.id.iv_multi_screen) {
            // Multi-screen needs live data to exist. isDownloadLive shows a toast and blocks the
            // dialog otherwise.
            if (isDownloadLive()) {
                // The dialog hands back the chosen layout type, which is passed to the
                // multi-screen activity as the "layout_type" extra.
                ScreenDialog dialog = new ScreenDialog(this, layout_type -> {
                    Intent intent = new Intent(this, MultipleScreenActivity.class);
                    intent.putExtra("layout_type", layout_type);
                    startActivity(intent);
                });
                dialog.showDialog();
            }
        } else if (id == R.id.select_live) {
            // A connection is required even when data is already stored. An empty date starts the
            // download with the dialog shown, and a stored date opens the category screen.
            if (com.cyrevex.pro.Util.NetworkUtils.isConnected(this)) {
                if (sharedPref.getCurrent(Callback.TAG_TV).isEmpty()) {
                    getLive();
                } else {
                    startActivity(new Intent(this, LiveTvActivity.class));
                }
            } else {
                Toast.makeText(this, getString(R.string.err_internet_not_connected), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.select_movie) {
            if (com.cyrevex.pro.Util.NetworkUtils.isConnected(this)) {
                if (sharedPref.getCurrent(Callback.TAG_MOVIE).isEmpty()) {
                    getMovies();
                } else {
                    startActivity(new Intent(this, MovieActivity.class));
                }
            } else {
                Toast.makeText(this, getString(R.string.err_internet_not_connected), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.select_series) {
            if (com.cyrevex.pro.Util.NetworkUtils.isConnected(this)) {
                if (sharedPref.getCurrent(Callback.TAG_SERIES).isEmpty()) {
                    getSeries();
                } else {
                    startActivity(new Intent(this, SeriesActivity.class));
                }
            } else {
                Toast.makeText(this, getString(R.string.err_internet_not_connected), Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Acts only while logged in. It clears the loader data, playlist rows, the three dates and the
     * login flags, and blanks every login field. Then it starts the user list as a fresh task,
     * with clear-task flags so no earlier screen stays behind, and finishes.
     */
    private void sign_out() {
        if (sharedPref.isLogged()) {
            sharedPref.setLoginType("none");
            jsHelper.removeAllData();
            dbHelper.removeAllPlaylistData();
            sharedPref.setCurrentDateEmpty(Callback.TAG_TV);
            sharedPref.setCurrentDateEmpty(Callback.TAG_MOVIE);
            sharedPref.setCurrentDateEmpty(Callback.TAG_SERIES);
            sharedPref.setIsAutoLogin(false);
            sharedPref.setIsLogged(false);
            // The values are blanks in setLoginDetails' argument order. The ints are 0 and xui is
            // false, with "0" in the version position.
            sharedPref.setLoginDetails("", "", "", 0, "", "", "", "", "", "", false, "0", 0, "", "", "", "", "", 0, "",
                    "", "");
            Intent intent = new Intent(this, UsersListActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
            Toast.makeText(this, getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Offline, it only shows a toast. Otherwise it clears the three dates and all stored data,
     * resets the cards to skeletons and repeats the login. On success it stores the new details
     * and restarts the download chain, which refetches all three categories because their dates
     * are now empty. The success toast appears when login ends, before the downloads finish. On
     * failure a toast is the only response.
     */
    private void updatePlaylist() {
        if (!com.cyrevex.pro.Util.NetworkUtils.isConnected(this)) {
            Toast.makeText(this, getString(R.string.err_internet_not_connected), Toast.LENGTH_SHORT).show();
            return;
        }

        progressDialog.show();

        // Clear existing data
        sharedPref.setCurrentDateEmpty(Callback.TAG_TV);
        sharedPref.setCurrentDateEmpty(Callback.TAG_MOVIE);
        sharedPref.setCurrentDateEmpty(Callback.TAG_SERIES);
        jsHelper.removeAllData();
        dbHelper.removeAllCatLive();
        dbHelper.removeAllPlaylistData();

        // Reset UI to 0 and show skeletons
        updateCounts();
        // The cards go back to their skeleton look so that the chain's revealCard calls can fade
        // them in again.
        resetCardsToSkeleton();

        // Refresh Login Data
        LoadLogin loadLogin = new LoadLogin(this, new LoginListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onEnd(String success, String username, String password, String message, int auth, String status,
                    String exp_date, String is_trial, String active_cons, String created_at,
                    String max_connections, boolean xui, String version, int revision, String url, String port,
                    String https_port, String server_protocol, String rtmp_port, int timestamp_now, String time_now,
                    String timezone) {
                progressDialog.dismiss();
                if (success.equals("1")) {
                    sharedPref.setLoginDetails(username, password, message, auth, status, exp_date, is_trial,
                            active_cons, created_at, max_connections, xui, version, revision, url, port, https_port,
                            server_protocol, rtmp_port, timestamp_now, time_now, timezone,
                            sharedPref.getPlaylistId());
                    updateUserDetails();

                    // Start sequential refresh
                    loadLiveSequentially();

                    Toast.makeText(OneUIActivity.this, getString(R.string.playlist_updated_success), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(OneUIActivity.this, getString(R.string.playlist_update_failed), Toast.LENGTH_SHORT)
                            .show();
                }
            }
        }, sharedPref.getServerURL(),
                helper.getAPIRequestLogin(sharedPref.getUserName(), sharedPref.getPassword()));
        // The dialog shown above stays open until this login ends. The downloads that follow run
        // without it, because the chain passes showDialog false.
        loadLogin.execute();
    }

    /**
     * Undoes revealCard for all three cards. Content goes to alpha 0 and the skeleton is shown at
     * full alpha. A fresh shimmer animation is started inside each skeleton, and the glow is
     * hidden.
     */
    private void resetCardsToSkeleton() {
        String[] types = { "live", "movie", "series" };
        for (String type : types) {
            View content = null, skeleton = null, glow = null, shimmer = null;
            if (type.equals("live")) {
                content = findViewById(R.id.content_live);
                skeleton = findViewById(R.id.skeleton_live);
                glow = findViewById(R.id.glow_live);
                if (skeleton != null)
                    shimmer = skeleton.findViewById(R.id.shimmer_live);
            } else if (type.equals("movie")) {
                content = findViewById(R.id.content_movie);
                skeleton = findViewById(R.id.skeleton_movie);
                glow = findViewById(R.id.glow_movie);
                if (skeleton != null)
                    shimmer = skeleton.findViewById(R.id.shimmer_movie);
            } else if (type.equals("series")) {
                content = findViewById(R.id.content_series);
                skeleton = findViewById(R.id.skeleton_series);
                glow = findViewById(R.id.glow_series);
                if (skeleton != null)
                    shimmer = skeleton.findViewById(R.id.shimmer_series);
            }

            if (content != null)
                content.setAlpha(0f);
            if (skeleton != null) {
                skeleton.setVisibility(View.VISIBLE);
                skeleton.setAlpha(1f);
                if (shimmer != null) {
                    android.view.animation.Animation shimmerAnim = android.view.animation.AnimationUtils
                            .loadAnimation(this, R.anim.shimmer_anim);
                    shimmer.startAnimation(shimmerAnim);
                }
            }
            if (glow != null) {
                glow.setAlpha(0f);
                glow.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns true when a live-TV date is stored. Otherwise it shows a toast asking for a live
     * download and returns false.
     */
    private boolean isDownloadLive() {
        if (!sharedPref.getCurrent(Callback.TAG_TV).isEmpty()) {
            return true;
        }
        Toast.makeText(this, getString(R.string.download_live_tv), Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * Returns at once for the "demo.m3u" server URL; the null check avoids a NullPointerException
     * when no URL is stored. On success the new details are stored, the logged flag is set and the
     * user labels are refreshed. A failed login is ignored, so the old stored details stay in
     * place.
     */
    private void loadLogin() {
        if (sharedPref.getServerURL() != null && sharedPref.getServerURL().equals("demo.m3u"))
            return;
        if (helper.isNetworkAvailable()) {
            LoadLogin loadLogin = new LoadLogin(this, new LoginListener() {
                @Override
                public void onStart() {
                }

                @Override
                public void onEnd(String success, String username, String password, String message, int auth,
                        String status, String exp_date, String is_trial, String active_cons, String created_at,
                        String max_connections, boolean xui, String version, int revision, String url, String port,
                        String https_port, String server_protocol, String rtmp_port, int timestamp_now, String time_now,
                        String timezone) {
                    if (success.equals("1")) {
                        sharedPref.setLoginDetails(username, password, message, auth, status, exp_date, is_trial,
                                active_cons, created_at, max_connections, xui, version, revision, url, port, https_port,
                                server_protocol, rtmp_port, timestamp_now, time_now, timezone,
                                sharedPref.getPlaylistId());
                        sharedPref.setIsLogged(true);
                        updateUserDetails();
                    }
                }
            }, sharedPref.getServerURL(),
                    helper.getAPIRequestLogin(sharedPref.getUserName(), sharedPref.getPassword()));
            loadLogin.execute();
        }
    }

    /**
     * The card-click path: the dialog is shown and there is no end callback.
     */
    private void getSeries() {
        getSeries(true, null);
    }

    /**
     * Offline, it shows a toast and still runs the callback, so the loading chain moves on to the
     * next stage. On failure the date is cleared, the download icon and overlay are shown and the
     * bar is hidden before the callback runs. On success the date and refresh icon are set at
     * once, and the callback waits for the fill to reach 99.
     */
    private void getSeries(boolean showDialog, Runnable callback) {
        if (!com.cyrevex.pro.Util.NetworkUtils.isConnected(this)) {
            Toast.makeText(this, getString(R.string.err_internet_not_connected), Toast.LENGTH_SHORT).show();
            if (callback != null)
                callback.run();
            return;
        }
        LoadSeries loadSeries = new LoadSeries(this, new SuccessListener() {
            @Override
            public void onStart() {
                if (showDialog)
                    progressDialog.show();
                if (findViewById(R.id.vw_serials) != null)
                    findViewById(R.id.vw_serials).setVisibility(View.VISIBLE);
                pb_serials.setVisibility(View.VISIBLE);
                progressStatusSeries = 0;
                pb_serials.setProgress(progressStatusSeries);
                // Slow fill while the download runs. It stops on its own at 50, or carries on if
                // the success fill has already passed that value.
                handlerSeries.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressStatusSeries < 50) {
                            progressStatusSeries += 1;
                            pb_serials.setProgress(progressStatusSeries);
                            handlerSeries.postDelayed(this, 20);
                        }
                    }
                });
            }

            @Override
            public void onEnd(String success) {
                if (showDialog)
                    progressDialog.dismiss();
                if (success.equals("1")) {
                    // Starting from 50, steps 51 to 99 take 49 posts at 10 ms, about half a
                    // second, before the overlay hides and the callback runs. Two more posts move
                    // the count to 100, and the next run stops.
                    handlerSeries.post(new Runnable() {
                        // Its own count, so that another download's fill on this bar cannot step
                        // past this one's 99; from 99 or 100 it still passes 99 once.
                        int step = Math.min(progressStatusSeries, 98);

                        @Override
                        public void run() {
                            if (step < 100) {
                                progressStatusSeries = ++step;
                                pb_serials.setProgress(progressStatusSeries);
                                if (step == 99) {
                                    if (findViewById(R.id.vw_serials) != null)
                                        findViewById(R.id.vw_serials).setVisibility(View.GONE);
                                    pb_serials.setVisibility(View.GONE);
                                    updateCounts();
                                    if (callback != null)
                                        callback.run();
                                }
                                handlerSeries.postDelayed(this, 10);
                            }
                        }
                    });
                    // The date is stored right away, so the label updates while the bar is still
                    // filling.
                    sharedPref.setCurrentDate(Callback.TAG_SERIES);
                    changeIcon(sharedPref.getCurrent(Callback.TAG_SERIES).isEmpty(), Callback.TAG_SERIES, false);
                } else {
                    sharedPref.setCurrentDateEmpty(Callback.TAG_SERIES);
                    // is_view true keeps the overlay visible with the download icon, showing that
                    // the category still has no data.
                    changeIcon(sharedPref.getCurrent(Callback.TAG_SERIES).isEmpty(), Callback.TAG_SERIES, true);
                    pb_serials.setVisibility(View.GONE);
                    if (callback != null)
                        callback.run();
                }
            }
        });
        loadSeries.execute();
    }

    private void getMovies() {
        getMovies(true, null);
    }

    /**
     * Same flow as the series loader, on the movie bar, overlay and handler.
     * loadMoviesSequentially passes a callback that reveals the movie card and schedules the
     * series stage 500 ms later.
     */
    private void getMovies(boolean showDialog, Runnable callback) {
        if (!com.cyrevex.pro.Util.NetworkUtils.isConnected(this)) {
            Toast.makeText(this, getString(R.string.err_internet_not_connected), Toast.LENGTH_SHORT).show();
            if (callback != null)
                callback.run();
            return;
        }
        LoadMovies loadMovies = new LoadMovies(this, new SuccessListener() {
            @Override
            public void onStart() {
                if (showDialog)
                    progressDialog.show();
                if (findViewById(R.id.vw_movie) != null)
                    findViewById(R.id.vw_movie).setVisibility(View.VISIBLE);
                pb_movie.setVisibility(View.VISIBLE);
                progressStatusMovie = 0;
                pb_movie.setProgress(progressStatusMovie);
                // Climbs 1 point every 20 ms up to 50 while the movie download runs.
                handlerMovie.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressStatusMovie < 50) {
                            progressStatusMovie += 1;
                            pb_movie.setProgress(progressStatusMovie);
                            handlerMovie.postDelayed(this, 20);
                        }
                    }
                });
            }

            @Override
            public void onEnd(String success) {
                if (showDialog)
                    progressDialog.dismiss();
                if (success.equals("1")) {
                    // Ends at 99 for the overlay and callback, then ticks twice more to reach 100
                    // and stop, as in the other loaders.
                    handlerMovie.post(new Runnable() {
                        // Its own count, so that another download's fill on this bar cannot step
                        // past this one's 99; from 99 or 100 it still passes 99 once.
                        int step = Math.min(progressStatusMovie, 98);

                        @Override
                        public void run() {
                            if (step < 100) {
                                progressStatusMovie = ++step;
                                pb_movie.setProgress(progressStatusMovie);
                                if (step == 99) {
                                    if (findViewById(R.id.vw_movie) != null)
                                        findViewById(R.id.vw_movie).setVisibility(View.GONE);
                                    pb_movie.setVisibility(View.GONE);
                                    updateCounts();
                                    if (callback != null)
                                        callback.run();
                                }
                                handlerMovie.postDelayed(this, 10);
                            }
                        }
                    });
                    sharedPref.setCurrentDate(Callback.TAG_MOVIE);
                    changeIcon(sharedPref.getCurrent(Callback.TAG_MOVIE).isEmpty(), Callback.TAG_MOVIE, false);
                } else {
                    // On failure the callback still runs, so the chain goes on to series even
                    // though movies stay undownloaded.
                    sharedPref.setCurrentDateEmpty(Callback.TAG_MOVIE);
                    changeIcon(sharedPref.getCurrent(Callback.TAG_MOVIE).isEmpty(), Callback.TAG_MOVIE, true);
                    pb_movie.setVisibility(View.GONE);
                    if (callback != null)
                        callback.run();
                }
            }
        });
        loadMovies.execute();
    }

    private void getLive() {
        getLive(true, null);
    }

    /**
     * Same flow as the other loaders. The live listener also reports cancellation, which is
     * handled below the way a failure is.
     */
    private void getLive(boolean showDialog, Runnable callback) {
        if (!com.cyrevex.pro.Util.NetworkUtils.isConnected(this)) {
            Toast.makeText(this, getString(R.string.err_internet_not_connected), Toast.LENGTH_SHORT).show();
            if (callback != null)
                callback.run();
            return;
        }
        LoadLive loadLive = new LoadLive(this, new LiveListener() {
            @Override
            public void onStart() {
                if (showDialog)
                    progressDialog.show();
                if (findViewById(R.id.vw_live_tv) != null)
                    findViewById(R.id.vw_live_tv).setVisibility(View.VISIBLE);
                pb_live.setVisibility(View.VISIBLE);
                progressStatusLive = 0;
                pb_live.setProgress(progressStatusLive);
                // Climbs 1 point every 20 ms up to 50 while the live download runs.
                handlerLive.post(new Runnable() {
                    @Override
                    public void run() {
                        if (progressStatusLive < 50) {
                            progressStatusLive += 1;
                            pb_live.setProgress(progressStatusLive);
                            handlerLive.postDelayed(this, 20);
                        }
                    }
                });
            }

            @Override
            public void onEnd(String success) {
                if (showDialog)
                    progressDialog.dismiss();
                if (success.equals("1")) {
                    // Shows the current count at once, before the fill runnable's first step.
                    pb_live.setProgress(progressStatusLive);
                    // Same fill as the other loaders; the callback runs when its count hits 99.
                    handlerLive.post(new Runnable() {
                        // Its own count, so that another download's fill on this bar cannot step
                        // past this one's 99; from 99 or 100 it still passes 99 once.
                        int step = Math.min(progressStatusLive, 98);

                        @Override
                        public void run() {
                            if (step < 100) {
                                progressStatusLive = ++step;
                                pb_live.setProgress(progressStatusLive);
                                if (step == 99) {
                                    if (findViewById(R.id.vw_live_tv) != null)
                                        findViewById(R.id.vw_live_tv).setVisibility(View.GONE);
                                    pb_live.setVisibility(View.GONE);
                                    updateCounts();
                                    if (callback != null)
                                        callback.run();
                                }
                                handlerLive.postDelayed(this, 10);
                            }
                        }
                    });
                    // Storing the date here also lets the multi-screen check pass as soon as the
                    // live download succeeds.
                    sharedPref.setCurrentDate(Callback.TAG_TV);
                    changeIcon(sharedPref.getCurrent(Callback.TAG_TV).isEmpty(), Callback.TAG_TV, false);
                } else {
                    sharedPref.setCurrentDateEmpty(Callback.TAG_TV);
                    changeIcon(sharedPref.getCurrent(Callback.TAG_TV).isEmpty(), Callback.TAG_TV, true);
                    pb_live.setVisibility(View.GONE);
                    if (callback != null)
                        callback.run();
                }
            }

            // Cancellation is handled like a failure. The dialog is closed, the date is cleared,
            // the download icon is shown, and the callback runs so the loading sequence is not
            // left waiting.
            @Override
            public void onCancel(String message) {
                if (showDialog)
                    progressDialog.dismiss();
                sharedPref.setCurrentDateEmpty(Callback.TAG_TV);
                changeIcon(sharedPref.getCurrent(Callback.TAG_TV).isEmpty(), Callback.TAG_TV, true);
                pb_live.setVisibility(View.GONE);
                if (callback != null)
                    callback.run();
            }
        });
        loadLive.execute();
    }

    // Premium Loading Sequence
    private void startPremiumLoadingSequence() {
        // Start shimmer for all visible skeletons at once
        android.view.animation.Animation shimmerAnim = android.view.animation.AnimationUtils.loadAnimation(this,
                R.anim.shimmer_anim);
        View shimmerLive = findViewById(R.id.shimmer_live);
        View shimmerMovie = findViewById(R.id.shimmer_movie);
        View shimmerSeries = findViewById(R.id.shimmer_series);

        if (shimmerLive != null)
            shimmerLive.startAnimation(shimmerAnim);
        if (shimmerMovie != null)
            shimmerMovie.startAnimation(shimmerAnim);
        if (shimmerSeries != null)
            shimmerSeries.startAnimation(shimmerAnim);

        // Load starting with Live TV
        loadLiveSequentially();
    }

    /**
     * With no live date, the card is revealed when the download's callback runs, whether it
     * succeeded, failed or found no connection. The movie stage is then scheduled 500 ms later.
     * With data stored, the reveal and the next stage run together after 800 ms. Because these
     * posts go on handlerLive, clearing that handler in onDestroy drops any pending stage.
     */
    private void loadLiveSequentially() {
        if (sharedPref.getCurrent(Callback.TAG_TV).isEmpty()) {
            getLive(false, () -> {
                revealCard("live");
                // Stagger next card by 500ms
                handlerLive.postDelayed(this::loadMoviesSequentially, 500);
            });
        } else {
            // Already have data, just show
            handlerLive.postDelayed(() -> {
                revealCard("live");
                loadMoviesSequentially();
            }, 800);
        }
    }

    /**
     * Stops the chain if the activity was destroyed while the previous stage was pending.
     */
    private void loadMoviesSequentially() {
        if (isDestroyed())
            return;
        if (sharedPref.getCurrent(Callback.TAG_MOVIE).isEmpty()) {
            getMovies(false, () -> {
                revealCard("movie");
                handlerMovie.postDelayed(this::loadSeriesSequentially, 500);
            });
        } else {
            handlerMovie.postDelayed(() -> {
                revealCard("movie");
                loadSeriesSequentially();
            }, 800);
        }
    }

    /**
     * The last stage. The user-info block appears 300 ms after a series download ends, or together
     * with the card when series data is already stored.
     */
    private void loadSeriesSequentially() {
        if (isDestroyed())
            return;
        if (sharedPref.getCurrent(Callback.TAG_SERIES).isEmpty()) {
            getSeries(false, () -> {
                revealCard("series");
                // Reveal user info after the last stage finishes
                handlerSeries.postDelayed(this::revealUserInfo, 300);
            });
        } else {
            handlerSeries.postDelayed(() -> {
                revealCard("series");
                revealUserInfo();
            }, 800);
        }
    }

    /**
     * Fades the content in and the skeleton out over 600 ms. When the skeleton's fade ends, its
     * shimmer is cleared and it is set to GONE. The glow rises to 0.6 alpha over 400 ms and then
     * fades to 0 over 1000 ms. An unknown type leaves all three views null, so nothing happens.
     */
    private void revealCard(String type) {
        View content = null, skeleton = null, glow = null;
        switch (type) {
            case "live":
                content = findViewById(R.id.content_live);
                skeleton = findViewById(R.id.skeleton_live);
                glow = findViewById(R.id.glow_live);
                break;
            case "movie":
                content = findViewById(R.id.content_movie);
                skeleton = findViewById(R.id.skeleton_movie);
                glow = findViewById(R.id.glow_movie);
                break;
            case "series":
                content = findViewById(R.id.content_series);
                skeleton = findViewById(R.id.skeleton_series);
                glow = findViewById(R.id.glow_series);
                break;
        }

        if (content != null) {
            content.animate().alpha(1f).setDuration(600).start();
        }

        if (skeleton != null) {
            final View finalSkeleton = skeleton;
            skeleton.animate().alpha(0f).setDuration(600).withEndAction(() -> {
                finalSkeleton.clearAnimation();
                finalSkeleton.setVisibility(View.GONE);
            }).start();
        }

        if (glow != null) {
            glow.setVisibility(View.VISIBLE);
            glow.setAlpha(0f);
            final View finalGlow = glow;
            glow.animate().alpha(0.6f).setDuration(400)
                    .withEndAction(() -> finalGlow.animate().alpha(0f).setDuration(1000).start())
                    .start();
        }
    }

    /**
     * The user-info block uses the same 600 ms cross-fade as the cards. The skeleton is set to
     * GONE once its fade ends.
     */
    private void revealUserInfo() {
        View content = findViewById(R.id.ll_user_info);
        View skeleton = findViewById(R.id.skeleton_user);

        if (content != null)
            content.animate().alpha(1f).setDuration(600).start();
        if (skeleton != null) {
            skeleton.animate().alpha(0f).setDuration(600).withEndAction(() -> skeleton.setVisibility(View.GONE))
                    .start();
        }
    }

    @Override
    public void onDestroy() {
        // Clearing the handlers first drops every pending clock tick, progress step and loading
        // stage, so none of them runs after destruction.
        timerHandler.removeCallbacksAndMessages(null);
        handlerLive.removeCallbacksAndMessages(null);
        handlerMovie.removeCallbacksAndMessages(null);
        handlerSeries.removeCallbacksAndMessages(null);

        // Unregistering is wrapped in try so that a failure is only logged and the later cleanup
        // still runs.
        try {
            if (networkCallback != null) {
                android.net.ConnectivityManager cm = (android.net.ConnectivityManager) getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                if (cm != null) {
                    cm.unregisterNetworkCallback(networkCallback);
                }
            }
        } catch (Exception e) {
            android.util.Log.e("Destroy", "Failed to unregister callback", e);
        }

        // Errors from closing the database are logged, so super.onDestroy is always reached.
        try {
            dbHelper.close();
        } catch (Exception e) {
            android.util.Log.e("Destroy", "Failed to close DB", e);
        }
        super.onDestroy();
    }
}
