package com.cyrevex.pro.Util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyrevex.pro.callback.Callback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The app's settings and login state, kept in one SharedPreferences file.
 */
public class SharedPref {

    // Format of the sync dates stored by setCurrentDate; ApplicationUtil.calculateTimeSpan parses it.
    public static final String DATE_PATTERN = "yyyy-MM-dd HH:mm:ss";

    private static final String PREF_NAME = "setting_app";

    private static final String TAG_LOGGED = "is_logged";
    private static final String TAG_FIRST = "is_first";
    private static final String TAG_ACTIVATED = "is_activated";
    private static final String TAG_AUTO_LOGIN = "is_auto_login";
    private static final String TAG_RTL = "is_rtl";
    private static final String TAG_MAINTENANCE = "is_maintenance";
    private static final String TAG_SCREENSHOT = "is_screenshot";
    private static final String TAG_APK = "is_apk";
    private static final String TAG_LANGUAGE = "language";
    private static final String TAG_LOGIN_TYPE = "login_type";
    private static final String TAG_ANY_NAME = "any_name";
    private static final String TAG_PARENTAL = "parental_control";
    private static final String TAG_LIVE_FORMAT = "live_format";
    private static final String TAG_AUTO_UPDATE = "is_auto_update";
    private static final String TAG_TIME_FORMAT = "time_format";
    private static final String TAG_SUB_ON = "subtitle_on";
    private static final String TAG_SUB_SIZE = "subtitle_size";
    private static final String TAG_SUB_COLOR = "subtitle_color";
    private static final String TAG_SUB_BG = "subtitle_bg";

    private final SharedPreferences sharedPreferences;
    private final SharedPreferences.Editor editor;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        editor = sharedPreferences.edit();
    }

    // ── Session ──────────────────────────────────────────────────────────────

    public boolean isLogged() {
        return sharedPreferences.getBoolean(TAG_LOGGED, false);
    }

    public void setIsLogged(boolean isLogged) {
        editor.putBoolean(TAG_LOGGED, isLogged).apply();
    }

    public boolean getIsFirst() {
        return sharedPreferences.getBoolean(TAG_FIRST, true);
    }

    public void setIsFirst(boolean isFirst) {
        editor.putBoolean(TAG_FIRST, isFirst).apply();
    }

    public void setIsActivated(boolean isActivated) {
        editor.putBoolean(TAG_ACTIVATED, isActivated).apply();
    }

    public void setIsAutoLogin(boolean isAutoLogin) {
        editor.putBoolean(TAG_AUTO_LOGIN, isAutoLogin).apply();
    }

    // ── Remote configuration ─────────────────────────────────────────────────

    /**
     * The last two flags have no reader and are not stored.
     */
    public void setIsSupported(boolean isRtl, boolean isMaintenance, boolean isScreenshot, boolean isApk,
                               boolean flag5, boolean flag6) {
        editor.putBoolean(TAG_RTL, isRtl);
        editor.putBoolean(TAG_MAINTENANCE, isMaintenance);
        editor.putBoolean(TAG_SCREENSHOT, isScreenshot);
        editor.putBoolean(TAG_APK, isApk);
        editor.apply();
    }

    public Boolean getIsRTL() {
        return sharedPreferences.getBoolean(TAG_RTL, false);
    }

    public void setIsRTL(boolean isRtl) {
        editor.putBoolean(TAG_RTL, isRtl).apply();
    }

    public boolean getIsMaintenance() {
        return sharedPreferences.getBoolean(TAG_MAINTENANCE, false);
    }

    public void setAboutDetails(String email, String author, String contact, String website,
                                String description, String thumb) {
        editor.putString("app_email", email);
        editor.putString("app_author", author);
        editor.putString("app_contact", contact);
        editor.putString("app_website", website);
        editor.putString("app_description", description);
        editor.putString("app_thumb", thumb);
        editor.apply();
    }

    // ── Login details ────────────────────────────────────────────────────────

    public void setLoginDetails(String username, String password, String message, int auth, String status,
                                String exp_date, String is_trial, String active_cons, String created_at,
                                String max_connections, boolean xui, String version, int revision, String url,
                                String port, String https_port, String server_protocol, String rtmp_port,
                                int timestamp_now, String time_now, String timezone, String playlistId) {
        editor.putString("user_name", username);
        editor.putString("password", password);
        editor.putString("message", message);
        editor.putInt("auth", auth);
        editor.putString("status", status);
        editor.putString("exp_date", exp_date);
        editor.putString("is_trial", is_trial);
        editor.putString("active_cons", active_cons);
        editor.putString("created_at", created_at);
        editor.putString("max_connections", max_connections);
        editor.putBoolean("xui", xui);
        editor.putString("version", version);
        editor.putInt("revision", revision);
        editor.putString("server_url", url);
        editor.putString("port", port);
        editor.putString("https_port", https_port);
        editor.putString("server_protocol", server_protocol);
        editor.putString("rtmp_port", rtmp_port);
        editor.putInt("timestamp_now", timestamp_now);
        editor.putString("time_now", time_now);
        editor.putString("timezone", timezone);
        editor.putString("playlist_id", playlistId);
        editor.apply();
    }

    public String getUserName() {
        return sharedPreferences.getString("user_name", "");
    }

    public String getPassword() {
        return sharedPreferences.getString("password", "");
    }

    public String getExpDate() {
        return sharedPreferences.getString("exp_date", "");
    }

    public String getStatus() {
        return sharedPreferences.getString("status", "");
    }

    public String getActiveCons() {
        return sharedPreferences.getString("active_cons", "");
    }

    public String getMaxConnections() {
        return sharedPreferences.getString("max_connections", "");
    }

    public String getServerURL() {
        return sharedPreferences.getString("server_url", "");
    }

    public String getAPI() {
        return getServerURL() + "/player_api.php";
    }

    public String getPlaylistId() {
        return sharedPreferences.getString("playlist_id", "");
    }

    public String getAnyName() {
        return sharedPreferences.getString(TAG_ANY_NAME, "");
    }

    public void setAnyName(String anyName) {
        editor.putString(TAG_ANY_NAME, anyName).apply();
    }

    public void setLoginType(String loginType) {
        editor.putString(TAG_LOGIN_TYPE, loginType).apply();
    }

    public boolean isM3uLogin() {
        return Callback.TAG_LOGIN_M3U.equals(sharedPreferences.getString(TAG_LOGIN_TYPE, "none"));
    }

    // ── Sync dates per content type (Callback.TAG_TV / TAG_MOVIE / TAG_SERIES) ──

    /**
     * The stored sync date of the tag, "" when none.
     */
    public String getCurrent(String tag) {
        return sharedPreferences.getString(tag, "");
    }

    public void setCurrentDate(String tag) {
        editor.putString(tag, new SimpleDateFormat(DATE_PATTERN, Locale.US).format(new Date())).apply();
    }

    public void setCurrentDateEmpty(String tag) {
        editor.putString(tag, "").apply();
    }

    // ── Settings ─────────────────────────────────────────────────────────────

    public String getLanguage() {
        return sharedPreferences.getString(TAG_LANGUAGE, "system");
    }

    public void setLanguage(String language) {
        editor.putString(TAG_LANGUAGE, language).apply();
    }

    public String getParentalControl() {
        return sharedPreferences.getString(TAG_PARENTAL, "0000");
    }

    public void setParentalControl(String password) {
        editor.putString(TAG_PARENTAL, password).apply();
    }

    public int getLiveFormat() {
        return sharedPreferences.getInt(TAG_LIVE_FORMAT, 0);
    }

    public void setLiveFormat(int format) {
        editor.putInt(TAG_LIVE_FORMAT, format).apply();
    }

    public boolean getIsAutoUpdate() {
        return sharedPreferences.getBoolean(TAG_AUTO_UPDATE, false);
    }

    public void setIsAutoUpdate(boolean isAutoUpdate) {
        editor.putBoolean(TAG_AUTO_UPDATE, isAutoUpdate).apply();
    }

    /**
     * 1 = 24-hour clock, 0 = 12-hour clock.
     */
    public int getTimeFormat() {
        return sharedPreferences.getInt(TAG_TIME_FORMAT, 1);
    }

    public void setTimeFormat(int format) {
        editor.putInt(TAG_TIME_FORMAT, format).apply();
    }

    // ── Subtitles ────────────────────────────────────────────────────────────

    public boolean getSubtitleOn() {
        return sharedPreferences.getBoolean(TAG_SUB_ON, true);
    }

    public void setSubtitleOn(boolean isOn) {
        editor.putBoolean(TAG_SUB_ON, isOn).apply();
    }

    public int getSubtitleSize() {
        return sharedPreferences.getInt(TAG_SUB_SIZE, 20);
    }

    public void setSubtitleSize(int size) {
        editor.putInt(TAG_SUB_SIZE, size).apply();
    }

    public String getSubtitleColor() {
        return sharedPreferences.getString(TAG_SUB_COLOR, "#FFFFFF");
    }

    public void setSubtitleColor(String color) {
        editor.putString(TAG_SUB_COLOR, color).apply();
    }

    public String getSubtitleBg() {
        return sharedPreferences.getString(TAG_SUB_BG, "#00000000");
    }

    public void setSubtitleBg(String color) {
        editor.putString(TAG_SUB_BG, color).apply();
    }
}
