package com.cyrevex.pro.item;

import java.io.Serializable;

/**
 * A saved playlist row. id is the local row id ("" for a row not stored yet); playlistId is the
 * device backend's id ("" when the playlist is only local).
 */
public class ItemUsersDB implements Serializable {

    private final String id;
    private final String anyName;
    private final String useName;
    private final String userPass;
    private final String userURL;
    private final String playlistId;

    public ItemUsersDB(String id, String anyName, String useName, String userPass, String userURL, String playlistId) {
        this.id = id;
        this.anyName = anyName;
        this.useName = useName;
        this.userPass = userPass;
        this.userURL = userURL;
        this.playlistId = playlistId;
    }

    public String getId() {
        return id;
    }

    public String getAnyName() {
        return anyName;
    }

    public String getUseName() {
        return useName;
    }

    public String getUserPass() {
        return userPass;
    }

    public String getUserURL() {
        return userURL;
    }

    public String getPlaylistId() {
        return playlistId;
    }
}
