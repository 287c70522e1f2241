package com.cyrevex.pro.item;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A playlist as the device backend lists it (the same keys DeviceService sends to playlist/add).
 * Gson also reads a numeric id into the String field.
 */
public class PlaylistModel implements Serializable {

    @SerializedName(value = "id", alternate = {"playlist_id"})
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("type")
    private String type;

    @SerializedName("url")
    private String url;

    @SerializedName("username")
    private String username;

    @SerializedName("password")
    private String password;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
