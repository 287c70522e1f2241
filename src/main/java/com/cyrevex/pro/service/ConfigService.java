/*
 * Provides app settings from one process-wide JSON object built in the constructor: first from a
 * cached copy in shared preferences, else from the bundled config.json asset, else an empty
 * object. syncRemoteConfig fetches settings over HTTP and, on a successful reply carrying data,
 * replaces both the in-memory object and the cache, so new values apply at once and on the next
 * start. When a root has a data key, only that inner object is kept. Each getter reads one key of
 * one section and returns a fixed default when the section or key is missing.
 */
package com.cyrevex.pro.service;

import android.content.Context;
import android.util.Log;

import com.cyrevex.pro.Util.ApplicationUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigService {
    private static final String TAG = "ConfigService";
    private static final String CONFIG_ASSET = "config.json";
    /**
     * Stores the last accepted raw JSON text, wrapper included, so parseConfig unwraps it again on
     * load.
     */
    private static final String CONFIG_CACHE_KEY = "config_cache";
    private static final String REMOTE_CONFIG_URL = "https://config-host.example/api/app-settings.php";
    
    /**
     * Lazily created; creation is guarded by the synchronized getInstance.
     */
    private static ConfigService instance;
    /**
     * Holds the unwrapped settings; parseConfig replaces it whole rather than editing it.
     */
    private JSONObject cachedConfig;
    private final Context context;

    private ConfigService(Context context) {
        // Keeps the application context so the singleton does not hold the first caller's
        // activity.
        this.context = context.getApplicationContext();
        initializeConfig();
    }

    public static synchronized ConfigService getInstance(Context context) {
        // Later calls ignore their context argument and return the first instance.
        if (instance == null) {
            instance = new ConfigService(context);
        }
        return instance;
    }

    private void initializeConfig() {
        try {
            // Try to load from cache first (for speed)
            String cachedJson = ApplicationUtil.getSharedPref(context).getString(CONFIG_CACHE_KEY, "");
            
            // A usable cache returns before the asset is read, so a previously synced remote
            // config overrides the bundled file on later starts; a cache that fails to parse falls
            // through to the asset.
            if (!cachedJson.isEmpty()) {
                try {
                    parseConfig(cachedJson);
                    Log.d(TAG, "Loaded config from cache");
                    return;
                } catch (JSONException e) {
                    // Cache corrupted, fall back to assets
                    Log.w(TAG, "Cache corrupted, reloading from assets");
                }
            }

            // Load from assets (default)
            String json = loadFromAssets();
            // A null result means the asset could not be read; an empty file is handled the same
            // way.
            if (json != null && !json.isEmpty()) {
                parseConfig(json);
                // Caching the asset text means the next start takes the cache branch.
                ApplicationUtil.getSharedPref(context).putString(CONFIG_CACHE_KEY, json);
                Log.d(TAG, "Loaded config from assets and cached");
            } else {
                // Fallback to empty object if assets missing
                cachedConfig = new JSONObject("{}");
                Log.w(TAG, "Failed to load config, using empty config");
            }
        } catch (Exception e) {
            // Any other failure, such as malformed asset JSON, ends with an empty config so every
            // getter returns its default.
            Log.e(TAG, "Failed to initialize config", e);
            try {
                cachedConfig = new JSONObject("{}");
            } catch (Exception ignored) {}
        }
    }

    private void parseConfig(String json) throws JSONException {
        // Accepts a bare settings object or one wrapped as {"data": {...}}, keeping only the inner
        // object in the second case.
        JSONObject root = new JSONObject(json);
        // Check if the config is wrapped in a "data" key by the API
        if (root.has("data")) {
            // If data exists but is not an object, getJSONObject throws and cachedConfig keeps its
            // previous value.
            cachedConfig = root.getJSONObject("data");
        } else {
            cachedConfig = root;
        }
    }

    private String loadFromAssets() {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getAssets().open(CONFIG_ASSET)))) {
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                // Line breaks are dropped; JSON treats them as whitespace, so the parsed result is
                // unchanged.
                sb.append(line);
            }
            return sb.toString();
        } catch (IOException e) {
            Log.e(TAG, "Error reading assets", e);
            return null;
        }
    }

    /**
     * execute runs the request synchronously, so this blocks the calling thread for up to the
     * 15-second connect and read timeouts; every failure is logged and the current config is kept.
     */
    public void syncRemoteConfig() {
        try {
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(15, TimeUnit.SECONDS)
                    .build();

            Request request = new Request.Builder()
                    .url(REMOTE_CONFIG_URL)
                    .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/119.0.0.0 Safari/537.36")
                    .build();

            // try-with-resources closes the response and releases its connection.
            try (Response response = client.newCall(request).execute()) {
                if (response.isSuccessful() && response.body() != null) {
                    String json = response.body().string();
                    JSONObject root = new JSONObject(json);
                    
                    // Only accept responses that report success and carry data
                    boolean isSuccess = root.optBoolean("success");
                    // optBoolean yields false when success is absent, so such a reply is ignored
                    // even if it has data.
                    if (isSuccess && root.has("data")) {
                        // Parses the same text again and caches the raw reply, wrapper included,
                        // for initializeConfig to unwrap on the next start.
                        parseConfig(json);
                        ApplicationUtil.getSharedPref(context).putString(CONFIG_CACHE_KEY, json);
                        Log.d(TAG, "Remote config synced successfully from " + REMOTE_CONFIG_URL);
                    }
                } else {
                    Log.e(TAG, "Remote sync failed with code: " + response.code());
                }
            }
        } catch (Exception e) {
            // Network failure silent - use existing config
            Log.w(TAG, "Remote sync failed: " + e.getMessage());
        }
    }

    public String getAppName() {
        try {
            // getJSONObject throws when the app section is missing, so the catch returns the same
            // default as optString; each getter below follows this pattern.
            return cachedConfig.getJSONObject("app").optString("name", "cyreVex");
        } catch (Exception e) {
            return "cyreVex";
        }
    }

    public String getAppVersion() {
        try {
            return cachedConfig.getJSONObject("app").optString("version", "1.0.0");
        } catch (Exception e) {
            return "1.0.0";
        }
    }

    public String getAppStatus() {
        try {
            return cachedConfig.getJSONObject("app").optString("status", "online");
        } catch (Exception e) {
            return "online";
        }
    }

    public String getAppEmail() {
        try {
            return cachedConfig.getJSONObject("app_details").optString("email", "");
        } catch (Exception e) {
            return "";
        }
    }

    public String getAppAuthor() {
        try {
            return cachedConfig.getJSONObject("app_details").optString("author", "");
        } catch (Exception e) {
            return "";
        }
    }

    public String getAppContact() {
        try {
            return cachedConfig.getJSONObject("app_details").optString("contact", "");
        } catch (Exception e) {
            return "";
        }
    }

    public String getAppWebsite() {
        try {
            return cachedConfig.getJSONObject("app_details").optString("website", "");
        } catch (Exception e) {
            return "";
        }
    }

    public String getAppDescription() {
        try {
            return cachedConfig.getJSONObject("app_details").optString("description", "");
        } catch (Exception e) {
            return "";
        }
    }

    public String getAppDevelopedBy() {
        try {
            return cachedConfig.getJSONObject("app_details").optString("developed_by", "");
        } catch (Exception e) {
            return "";
        }
    }

    public boolean isRTL() {
        try {
            return cachedConfig.getJSONObject("features").optBoolean("rtl", false);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isMaintenance() {
        try {
            return cachedConfig.getJSONObject("features").optBoolean("maintenance", false);
        } catch (Exception e) {
            return false;
        }
    }

    public boolean isScreenshotEnabled() {
        try {
            // Unlike rtl and maintenance, this flag defaults to true.
            return cachedConfig.getJSONObject("features").optBoolean("screenshot", true);
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isApkEnabled() {
        try {
            return cachedConfig.getJSONObject("features").optBoolean("apk", true);
        } catch (Exception e) {
            return true;
        }
    }

    public boolean isUpdateAvailable() {
        try {
            // The status key inside app_update serves as the availability flag.
            return cachedConfig.getJSONObject("app_update").optBoolean("status", false);
        } catch (Exception e) {
            return false;
        }
    }

    public int getLatestVersion() {
        try {
            String versionStr = cachedConfig.getJSONObject("app_update").optString("version", "1");
            // remove any non-digit characters
            versionStr = versionStr.replaceAll("[^0-9]", "");
            return Integer.parseInt(versionStr);
        } catch (Exception e) {
            return 1;
        }
    }

    public String getUpdateDescription() {
        try {
            return cachedConfig.getJSONObject("app_update").optString("description", "");
        } catch (Exception e) {
            return "";
        }
    }

    public String getUpdateUrl() {
        try {
            return cachedConfig.getJSONObject("app_update").optString("url", "");
        } catch (Exception e) {
            return "";
        }
    }

    public int getDefaultTheme() {
        try {
            // optInt also converts numeric strings such as "2"; non-numeric values give 1.
            return cachedConfig.getJSONObject("theme").optInt("default", 1);
        } catch (Exception e) {
            return 1;
        }
    }
}
