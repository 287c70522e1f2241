/*
 * Keeps a persistent device identity in shared preferences and uses it to talk to a JSON HTTP API
 * for device registration, status and playlists. getDeviceInfo reads or creates the identity
 * values; each API method calls it and sends those values (the MAC under both "mac" and
 * "mac_address") with an X-API-Key header through a blocking OkHttp call. Device and playlist
 * replies go through processResponse, which writes any server-supplied identity back to
 * preferences and stores the whole reply as the last known status. getCachedStatus returns that
 * stored reply when a status call gets nothing usable. The network methods block, so they must run
 * off the main thread.
 */
package com.cyrevex.pro.service;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.cyrevex.pro.Util.ApplicationUtil;
import com.cyrevex.pro.Util.DeviceFingerprintHelper;
import com.cyrevex.pro.Util.SharedPrefHelper;
import com.cyrevex.pro.item.DeviceResponse;
import com.cyrevex.pro.item.PlaylistModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * DeviceService
 *
 * Responsibility:
 *   - Manage persistent device identity (MAC, UUID, fingerprint, device key).
 *   - Register / re-verify the device with the IPTV server.
 *   - Cache the last known status so callers can make offline decisions.
 *   - Fetch, add and update the device's playlists through the API.
 */
public class DeviceService {

    // ── Static prefs keys ────────────────────────────────────────────────────
    public static final String K_KEY_DEVICE_KEY      = "device_key";
    /**
     * The key constants are public so other code can read the same preference entries this service
     * writes.
     */
    public static final String K_KEY_DEVICE_UUID     = "device_uuid";
    public static final String K_KEY_MAC_ADDRESS     = "mac_address";
    /**
     * Holds the Gson JSON of the last DeviceResponse passed to processResponse, which
     * getCachedStatus reads back.
     */
    public static final String K_KEY_LAST_STATUS = "last_device_status";

    private static final String TAG = "DeviceService";

    // ── API config ────────────────────────────────────────────────────────────
    private static final String K_BASE_URL    = "https://iptv-backend.example/api/";
    private static final String K_API_KEY     = "YOUR_API_KEY";

    // ── Fields ────────────────────────────────────────────────────────────────
    private final Context              context;
    private final SharedPrefHelper     storage;
    private final DeviceFingerprintHelper fingerprintHelper;
    private final OkHttpClient         client;
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();

    // ─────────────────────────────────────────────────────────────────────────

    public DeviceService(Context context) {
        this.context           = context.getApplicationContext();
        this.storage           = ApplicationUtil.getSharedPref(context);
        this.fingerprintHelper = new DeviceFingerprintHelper(context);
        this.client            = ApplicationUtil.getOkHttpClient();
    }

    /**
     * Robust check for activation status to handle various server responses.
     */
    public static boolean isStatusActive(String status) {
        // The literal text "null" is treated like a missing value, because a server can send it as
        // a string.
        if (status == null || status.isEmpty() || "null".equals(status)) return false;
        
        // Trimming and lowercasing first makes " ACTIVE " match "active". Stripping a trailing
        // ".0" turns a numeric "1.0" into "1", which is accepted, while "2.0" becomes "2" and is
        // rejected.
        String s = status.toLowerCase().trim();
        // Handle cases where status might be "1.0" or "true" or "active"
        s = s.replaceAll("\\.0$", "");
        
        return "active".equals(s) || 
               "trial".equals(s) ||
               "1".equals(s) || 
               "true".equals(s) || 
               "activated".equals(s) ||
               "authorized".equals(s) ||
               "yes".equals(s) ||
               "ok".equals(s);
    }

    // =========================================================================
    // Identity helpers
    // =========================================================================

    /**
     * Return (or generate) a set of device identity values for this device,
     * persisting generated values so later calls return the same ones.
     */
    public Map<String, String> getDeviceInfo() {
        // The key, MAC and UUID come from preferences. The fingerprint is asked of the helper on
        // every call and is never stored here.
        String key = storage.getString(K_KEY_DEVICE_KEY, null);
        String mac = storage.getString(K_KEY_MAC_ADDRESS, null);
        String uuid = storage.getString(K_KEY_DEVICE_UUID, null);
        String fp  = fingerprintHelper.getOrCreateFingerprint();
        String model = android.os.Build.MODEL;

        // If we already have the core identity values, return them immediately.
        if (key != null && !key.isEmpty() && mac != null && !mac.isEmpty()) {
            // Ensure UUID is present for registration calls even if key/mac already exist
            if (uuid == null || uuid.isEmpty()) {
                // Only the UUID is backfilled here, so a stored key and MAC are kept as they are.
                uuid = UUID.randomUUID().toString();
                storage.putString(K_KEY_DEVICE_UUID, uuid);
            }
            Map<String, String> info = new HashMap<>();
            info.put("mac_address", mac);
            info.put("device_key", key);
            info.put("device_uuid", uuid);
            info.put("device_fingerprint", fp);
            info.put("device_model", model);
            return info;
        }

        // Generate from the fingerprint helper when no stored identity exists
        String freshKey  = fingerprintHelper.generateStableDeviceKey();
        String freshMac  = fingerprintHelper.generateStablePseudoMAC();
        String freshUuid = UUID.randomUUID().toString();

        storage.putString(K_KEY_DEVICE_KEY,  freshKey);
        storage.putString(K_KEY_MAC_ADDRESS, freshMac);
        storage.putString(K_KEY_DEVICE_UUID, freshUuid);

        Map<String, String> info = new HashMap<>();
        info.put("mac_address",        freshMac);
        info.put("device_key",         freshKey);
        info.put("device_uuid",        freshUuid);
        info.put("device_fingerprint", fp);
        info.put("device_model",       model);
        return info;
    }

    // =========================================================================
    // API calls
    // =========================================================================

    /**
     * Returns a URL builder for the configured base URL.
     */
    private okhttp3.HttpUrl.Builder getBaseUrlBuilder() {
        // Dropping a trailing slash gives a base path like "/api". addPathSegment("device") and
        // addPathSegment("register") then produce "/api/device/register".
        String b = K_BASE_URL;
        if (b.endsWith("/")) b = b.substring(0, b.length() - 1);
        // HttpUrl.parse returns null for a string it cannot parse as an http or https URL.
        okhttp3.HttpUrl base = okhttp3.HttpUrl.parse(b != null ? b : "");
        if (base == null) return new okhttp3.HttpUrl.Builder().scheme("https").host("localhost"); 
        return base.newBuilder();
    }

    /**
     * Call POST /device/register to sync this device with the server.
     * Returns the parsed response or null on failure.
     */
    public DeviceResponse registerDevice() {
        try {
            // Reading the identity first creates and persists it on a first run, before anything
            // is sent.
            Map<String, String> info = getDeviceInfo();
            okhttp3.HttpUrl url = getBaseUrlBuilder()
                    .addPathSegment("device")
                    .addPathSegment("register")
                    .build();

            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("mac", info.get("mac_address"));
            // The MAC is sent under both names so the server can read whichever field it expects.
            bodyMap.put("mac_address", info.get("mac_address"));
            bodyMap.put("device_key", info.get("device_key"));
            bodyMap.put("device_uuid", info.get("device_uuid"));
            bodyMap.put("device_fingerprint", info.get("device_fingerprint"));
            bodyMap.put("device_model", info.get("device_model"));
            bodyMap.put("package_name", context.getPackageName());

            RequestBody body = RequestBody.create(
                    gson.toJson(bodyMap),
                    MediaType.parse("application/json; charset=utf-8"));

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-API-Key", K_API_KEY)
                    .post(body)
                    .build();

            // execute() runs synchronously, and try-with-resources closes the response and its
            // body on every path out of this block.
            try (Response resp = client.newCall(request).execute()) {
                // A non-2xx status, a missing body or a null parse result all fall through to the
                // null return below.
                if (resp.isSuccessful() && resp.body() != null) {
                    String res = resp.body().string();
                    Log.d(TAG, "Register response: " + res);
                    DeviceResponse dr = gson.fromJson(res, DeviceResponse.class);
                    if (dr != null) {
                        // Server-supplied identity values are persisted before the response is
                        // handed back, so the next getDeviceInfo call returns them.
                        processResponse(dr);
                        return dr;
                    }
                }
            }
        } catch (Exception e) {
            // This catch takes I/O errors, JSON syntax errors and the exception Android throws for
            // network calls on the main thread, and turns each into a null result.
            Log.e(TAG, "Registration failed", e);
        }
        return null;
    }

    /**
     * Tries POST /device/register, then POST /device/check, then the cached status.
     */
    public DeviceResponse checkDeviceStatus() {
        // Try register
        DeviceResponse regResult = registerDevice();
        // The check request is made only when registration returned nothing usable.
        if (regResult != null) return regResult;

        // If register doesn't return data or fails, try check endpoint
        try {
            // Reading the identity again picks up any values a partly processed registration may
            // have written.
            Map<String, String> info = getDeviceInfo();
            okhttp3.HttpUrl url = getBaseUrlBuilder()
                    .addPathSegment("device")
                    .addPathSegment("check")
                    .build();

            // The check body carries only the identity fields, with no fingerprint, model or
            // package name.
            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("mac", info.get("mac_address"));
            bodyMap.put("mac_address", info.get("mac_address"));
            bodyMap.put("device_key", info.get("device_key"));
            bodyMap.put("device_uuid", info.get("device_uuid"));

            RequestBody body = RequestBody.create(
                    gson.toJson(bodyMap),
                    MediaType.parse("application/json; charset=utf-8"));

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-API-Key", K_API_KEY)
                    .post(body)
                    .build();

            try (Response resp = client.newCall(request).execute()) {
                if (resp.isSuccessful() && resp.body() != null) {
                    String res = resp.body().string();
                    Log.d(TAG, "Check response: " + res);
                    DeviceResponse drCheck = gson.fromJson(res, DeviceResponse.class);
                    if (drCheck != null) {
                        processResponse(drCheck);
                        return drCheck;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Check status failed", e);
        }
        
        // Fallback to cached status when no usable response was received
        return getCachedStatus();
    }

    /**
     * Updates the stored identity from a server reply and caches the reply. It is shared by the
     * register, check, status and playlist calls.
     */
    private void processResponse(DeviceResponse dr) {
        if (dr == null) return;
        
        // Parse nested Data
        if (dr.getData() != null) {
            DeviceResponse.Data d = dr.getData();
            // Only non-empty server values overwrite storage, so a reply that leaves out a field
            // keeps the local one.
            if (d.macAddress != null && !d.macAddress.isEmpty()) 
                storage.putString(K_KEY_MAC_ADDRESS, d.macAddress);
            if (d.deviceKey != null && !d.deviceKey.isEmpty()) 
                storage.putString(K_KEY_DEVICE_KEY, d.deviceKey);
            if (d.deviceUuid != null && !d.deviceUuid.isEmpty()) 
                storage.putString(K_KEY_DEVICE_UUID, d.deviceUuid);
        }

        // The full reply is cached even when it has no nested data.
        cacheStatus(dr);
    }

    /**
     * Writes only the MAC and key, not the UUID, and reads d without a null check, so callers must
     * pass a non-null Data.
     */
    private void updateStoredCredentials(DeviceResponse.Data d) {
        if (d.macAddress != null && !d.macAddress.isEmpty())
            storage.putString(K_KEY_MAC_ADDRESS, d.macAddress);
        if (d.deviceKey != null && !d.deviceKey.isEmpty())
            storage.putString(K_KEY_DEVICE_KEY, d.deviceKey);
    }

    /**
     * GET /device/status with the device identity as query parameters.
     * Falls back to the cached status when no usable response was received.
     */
    public DeviceResponse getDeviceStatusOnly() {
        try {
            Map<String, String> info = getDeviceInfo();
            // This variant sends the identity as query parameters on a GET. The fingerprint goes
            // under the name "device_fp".
            okhttp3.HttpUrl url = getBaseUrlBuilder()
                    .addPathSegment("device")
                    .addPathSegment("status")
                    .addQueryParameter("mac", info.get("mac_address"))
                    .addQueryParameter("mac_address", info.get("mac_address"))
                    .addQueryParameter("device_key", info.get("device_key"))
                    .addQueryParameter("device_uuid", info.get("device_uuid"))
                    .addQueryParameter("device_fp", info.get("device_fingerprint"))
                    .build();

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-API-Key", K_API_KEY)
                    .get()
                    .build();

            try (Response resp = client.newCall(request).execute()) {
                if (resp.isSuccessful() && resp.body() != null) {
                    String res = resp.body().string();
                    // Unlike register and check, this call does not log the raw reply.
                    DeviceResponse dr = gson.fromJson(res, DeviceResponse.class);
                    if (dr != null) {
                        processResponse(dr);
                        return dr;
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Check status failed", e);
        }
        // Any failure gives back the last cached reply, which may be null.
        return getCachedStatus();
    }

    /**
     * POST /playlist/get to fetch all playlists for this device.
     */
    public List<com.cyrevex.pro.item.PlaylistModel> getPlaylists() {
        // The list is created up front, so any failure returns an empty list rather than null.
        // Callers therefore cannot tell a failed call from a device with no playlists.
        List<com.cyrevex.pro.item.PlaylistModel> allPlaylists = new ArrayList<>();
        try {
            Map<String, String> info = getDeviceInfo();
            okhttp3.HttpUrl url = getBaseUrlBuilder()
                    .addPathSegment("playlist")
                    .addPathSegment("get")
                    .build();

            // Building the identification block for the server
            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("mac", info.get("mac_address"));
            bodyMap.put("mac_address", info.get("mac_address"));
            bodyMap.put("device_uuid", info.get("device_uuid"));
            bodyMap.put("device_key", info.get("device_key"));
            bodyMap.put("package_name", context.getPackageName());

            RequestBody body = RequestBody.create(
                    gson.toJson(bodyMap),
                    MediaType.parse("application/json; charset=utf-8"));

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-API-Key", K_API_KEY)
                    .post(body)
                    .build();

            try (Response resp = client.newCall(request).execute()) {
                if (resp.isSuccessful() && resp.body() != null) {
                    String res = resp.body().string();
                    Log.d(TAG, "Get Playlists POST Response: " + res);
                    DeviceResponse dr = gson.fromJson(res, DeviceResponse.class);
                    if (dr != null) {
                        // The playlist reply also goes through processResponse, so it replaces the
                        // cached last status that getCachedStatus returns.
                        processResponse(dr);
                        // The reply is parsed as a DeviceResponse, and its playlists, when
                        // present, are appended.
                        if (dr.getPlaylists() != null) {
                            allPlaylists.addAll(dr.getPlaylists());
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Get playlists failed", e);
        }
        return allPlaylists;
    }

    /**
     * POST /playlist/add to add a new playlist via the API.
     */
    public boolean addPlaylist(String name, String type, String url_str, String username, String password) {
        try {
            Map<String, String> info = getDeviceInfo();
            okhttp3.HttpUrl url = getBaseUrlBuilder()
                    .addPathSegment("playlist")
                    .addPathSegment("add")
                    .build();

            Map<String, Object> bodyMap = new HashMap<>();
            bodyMap.put("mac", info.get("mac_address"));
            bodyMap.put("mac_address", info.get("mac_address"));
            bodyMap.put("device_key", info.get("device_key"));
            bodyMap.put("device_uuid", info.get("device_uuid"));
            bodyMap.put("name", name);
            bodyMap.put("type", type);
            bodyMap.put("url", url_str);
            // Null credentials are replaced with empty strings, so these fields are always sent as
            // strings.
            bodyMap.put("username", username != null ? username : "");
            bodyMap.put("password", password != null ? password : "");
            bodyMap.put("package_name", context.getPackageName());

            String jsonBody = gson.toJson(bodyMap);
            // Only the name and type are logged here.
            Log.d(TAG, "Add Playlist request: name=" + name + ", type=" + type);

            RequestBody body = RequestBody.create(
                    jsonBody,
                    MediaType.parse("application/json; charset=utf-8"));

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-API-Key", K_API_KEY)
                    .post(body)
                    .build();

            try (Response resp = client.newCall(request).execute()) {
                // The body is checked and read before the status code, so the error text can be
                // logged for failed HTTP codes too.
                if (resp.body() == null) {
                    Log.e(TAG, "Add Playlist response has no body");
                    return false;
                }
                String responseBody = resp.body().string();
                Log.d(TAG, "Add Playlist response code: " + resp.code() + ", body: " + responseBody);
                
                if (!resp.isSuccessful()) {
                    Log.e(TAG, "Add Playlist failed with HTTP code: " + resp.code() + ", response: " + responseBody);
                    return false;
                }
                
                // Parsing happens in its own try, so malformed JSON is logged together with the
                // raw body and still gives false.
                try {
                    // Parse the response to check for success field
                    JsonElement jsonElement = gson.fromJson(responseBody, JsonElement.class);
                    if (jsonElement != null && jsonElement.isJsonObject()) {
                        com.google.gson.JsonObject json = jsonElement.getAsJsonObject();
                        // A missing "success" counts as failure. {"success":true} gives true,
                        // while {"message":"x"} gives false. A JSON null or a nested object under
                        // "success" makes getAsBoolean throw, which the parse catch turns into
                        // false.
                        boolean success = json.has("success") && json.get("success").getAsBoolean();
                        // A "message" that is an object or array makes getAsString throw, so such
                        // a reply returns false even when success is true.
                        String message = json.has("message") ? json.get("message").getAsString() : "No message";
                        
                        if (success) {
                            Log.d(TAG, "Add Playlist success: " + message);
                            return true;
                        } else {
                            Log.e(TAG, "Add Playlist API returned success=false: " + message);
                            return false;
                        }
                    } else {
                        // A top-level array or primitive is treated as failure.
                        Log.e(TAG, "Add Playlist response is not a JSON object: " + responseBody);
                        return false;
                    }
                } catch (Exception parseError) {
                    Log.e(TAG, "Add Playlist failed to parse response JSON: " + responseBody, parseError);
                    return false;
                }
            }
        } catch (Exception e) {
            // This outer catch covers building the request and the network call itself.
            Log.e(TAG, "Add playlist exception", e);
            return false;
        }
    }

    /**
     * POST /playlist/update to update an existing playlist.
     */
    public boolean updatePlaylist(String playlistId, String name, String type, String url_str, String username, String password) {
        try {
            Map<String, String> info = getDeviceInfo();
            okhttp3.HttpUrl url = getBaseUrlBuilder()
                    .addPathSegment("playlist")
                    .addPathSegment("update")
                    .build();

            Map<String, Object> bodyMap = new HashMap<>();
            // The playlist to change is named by playlist_id. The other fields mirror addPlaylist.
            bodyMap.put("playlist_id", playlistId);
            bodyMap.put("mac", info.get("mac_address"));
            bodyMap.put("mac_address", info.get("mac_address"));
            bodyMap.put("device_key", info.get("device_key"));
            bodyMap.put("device_uuid", info.get("device_uuid"));
            bodyMap.put("name", name);
            bodyMap.put("type", type);
            bodyMap.put("url", url_str);
            // As in addPlaylist, null credentials become empty strings.
            bodyMap.put("username", username != null ? username : "");
            bodyMap.put("password", password != null ? password : "");
            bodyMap.put("package_name", context.getPackageName());

            String jsonBody = gson.toJson(bodyMap);
            Log.d(TAG, "Update Playlist request: playlist_id=" + playlistId + ", name=" + name + ", type=" + type);

            RequestBody body = RequestBody.create(
                    jsonBody,
                    MediaType.parse("application/json; charset=utf-8"));

            Request request = new Request.Builder()
                    .url(url)
                    .addHeader("X-API-Key", K_API_KEY)
                    .post(body)
                    .build();

            try (Response resp = client.newCall(request).execute()) {
                // As in addPlaylist, the body is read before the status check so that failures can
                // be logged with the server's text.
                if (resp.body() == null) {
                    Log.e(TAG, "Update Playlist response has no body");
                    return false;
                }
                String responseBody = resp.body().string();
                Log.d(TAG, "Update Playlist response code: " + resp.code() + ", body: " + responseBody);
                
                if (!resp.isSuccessful()) {
                    Log.e(TAG, "Update Playlist failed with HTTP code: " + resp.code() + ", response: " + responseBody);
                    return false;
                }
                
                try {
                    // Parse the response to check for success field
                    JsonElement jsonElement = gson.fromJson(responseBody, JsonElement.class);
                    if (jsonElement != null && jsonElement.isJsonObject()) {
                        com.google.gson.JsonObject json = jsonElement.getAsJsonObject();
                        // The same success rules as in addPlaylist apply: a missing or non-boolean
                        // "success" gives false.
                        boolean success = json.has("success") && json.get("success").getAsBoolean();
                        String message = json.has("message") ? json.get("message").getAsString() : "No message";
                        
                        if (success) {
                            Log.d(TAG, "Update Playlist success: " + message);
                            return true;
                        } else {
                            Log.e(TAG, "Update Playlist API returned success=false: " + message);
                            return false;
                        }
                    } else {
                        // A reply that is not a JSON object is logged and treated as failure.
                        Log.e(TAG, "Update Playlist response is not a JSON object: " + responseBody);
                        return false;
                    }
                } catch (Exception parseError) {
                    Log.e(TAG, "Update Playlist failed to parse response JSON: " + responseBody, parseError);
                    return false;
                }
            }
        } catch (Exception e) {
            // Any exception while building or sending the request ends in false.
            Log.e(TAG, "Update playlist exception", e);
            return false;
        }
    }

    // =========================================================================
    // Status cache (offline support)
    // =========================================================================

    public DeviceResponse getCachedStatus() {
        // The value is whatever cacheStatus last serialized. That can be a register, check, status
        // or playlist reply.
        String json = storage.getString(K_KEY_LAST_STATUS, null);
        if (json != null) {
            try {
                return gson.fromJson(json, DeviceResponse.class);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    private void cacheStatus(DeviceResponse resp) {
        // A null reply leaves the previous cache in place instead of clearing it.
        if (resp != null) {
            storage.putString(K_KEY_LAST_STATUS, gson.toJson(resp));
        }
    }
}
