/*
 * Serializable live-stream entry with a fixed name, stream ID, icon and URL, plus archive flag and
 * duration strings that setters can change after construction. The three constructors differ only
 * in how many values they take: the shortest sets the URL to an empty string, and the two shorter
 * ones leave both archive values at "0".
 */
package com.cyrevex.pro.item.live;

import java.io.Serializable;

public class ItemLive implements Serializable {

    private final String name;
    private final String stream_id;
    private final String stream_icon;
    private final String stream_url;
    /**
     * These "0" defaults hold unless the six-argument constructor passes other values, including
     * null.
     */
    private String tv_archive = "0";
    private String tv_archive_duration = "0";

    public ItemLive(String name, String stream_id, String stream_icon) {
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        // Empty rather than null, so getStreamUrl returns a usable string for entries built
        // without a URL.
        this.stream_url = "";
    }

    public ItemLive(String name, String stream_id, String stream_icon,String stream_url) {
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.stream_url = stream_url;
    }

    public ItemLive(String name, String stream_id, String stream_icon,String stream_url, String tv_archive, String tv_archive_duration) {
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.stream_url = stream_url;
        this.tv_archive = tv_archive;
        this.tv_archive_duration = tv_archive_duration;
    }

    public String getName() {
        return name;
    }

    public String getStreamID() {
        return stream_id;
    }

    public String getStreamIcon() {
        return stream_icon;
    }

    public String getStreamUrl() {
        return stream_url;
    }

    public String getTvArchive() {
        return tv_archive;
    }

    public void setTvArchive(String tv_archive) {
        this.tv_archive = tv_archive;
    }

    public String getTvArchiveDuration() {
        return tv_archive_duration;
    }

    public void setTvArchiveDuration(String tv_archive_duration) {
        this.tv_archive_duration = tv_archive_duration;
    }
}
