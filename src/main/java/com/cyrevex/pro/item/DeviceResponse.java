/*
 * Holds a Gson-mapped device reply whose status, playlists, expiry and device UUID may arrive
 * either at the top level or nested under a data object. The getters for these four fields prefer
 * the top-level value and fall back to the nested Data copy, so callers need not know which layout
 * the server used. getMessage and getData return their fields directly, with no fallback.
 */
package com.cyrevex.pro.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

// Device response model matching API response
public class DeviceResponse implements Serializable {
    /**
     * Declared as Object so a string, number or boolean status can be read; getStatus turns it
     * into a trimmed string.
     */
    @SerializedName("status")
    private Object status;

    @SerializedName("message")
    private String message;

    @SerializedName("playlists")
    private List<PlaylistModel> playlists;

    @SerializedName("expires_at")
    private String expiryDate;

    @SerializedName("device_uuid")
    private String deviceUuid;

    @SerializedName("data")
    private Data data;

    public DeviceResponse(Object status, String message, List<PlaylistModel> playlists, String expiryDate, String deviceUuid, Data data) {
        this.status = status;
        this.message = message;
        this.playlists = playlists;
        this.expiryDate = expiryDate;
        this.deviceUuid = deviceUuid;
        this.data = data;
    }

    public String getStatus() {
        if (status != null) {
            // Gson holds a JSON number such as 1 as a Double, so this returns "1.0", not "1".
            return String.valueOf(status).trim();
        }
        if (data != null && data.status != null) {
            return data.status.trim();
        }
        // Returns an empty string, never null, when neither status is present.
        return "";
    }
    
    public List<PlaylistModel> getPlaylists() {
        // An empty top-level list counts as absent, so a nested list wins over [].
        if (playlists != null && !playlists.isEmpty()) {
            return playlists;
        }
        if (data != null) {
            return data.playlists;
        }
        return null;
    }
    
    public String getExpiryDate() {
        if (expiryDate != null) {
            return expiryDate;
        }
        if (data != null) {
            return data.expiresAt;
        }
        return null;
    }
    
    public String getMessage() {
        return message;
    }
    
    public String getDeviceUuid() {
        if (deviceUuid != null) {
            return deviceUuid;
        }
        if (data != null) {
            return data.deviceUuid;
        }
        return null;
    }

    public Data getData() {
        return data;
    }

    public static class Data implements Serializable {
        @SerializedName("status")
        public String status;

        @SerializedName("device_uuid")
        public String deviceUuid;

        @SerializedName("device_key")
        public String deviceKey;

        @SerializedName("mac_address")
        public String macAddress;

        @SerializedName("expires_at")
        public String expiresAt;

        @SerializedName("playlists")
        public List<PlaylistModel> playlists;
    }
}
