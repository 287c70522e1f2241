package com.cyrevex.pro.item.live;

import java.io.Serializable;

/**
 * One programme of the panel's short EPG. The title arrives base64-encoded; start and end are the
 * panel's date texts, the timestamps Unix seconds, has_archive "1" when catch-up can play it.
 */
public class ItemEpg implements Serializable {

    private final String title;
    private final String start;
    private final String end;
    private final String has_archive;
    private final String start_timestamp;
    private final String stop_timestamp;

    public ItemEpg(String title, String start, String end, String has_archive, String start_timestamp, String stop_timestamp) {
        this.title = title;
        this.start = start;
        this.end = end;
        this.has_archive = has_archive;
        this.start_timestamp = start_timestamp;
        this.stop_timestamp = stop_timestamp;
    }

    public String getTitle() {
        return title;
    }

    public String getStart() {
        return start;
    }

    public String getEnd() {
        return end;
    }

    public String getHasArchive() {
        return has_archive;
    }

    public String getStartTimestamp() {
        return start_timestamp;
    }

    public String getStopTimestamp() {
        return stop_timestamp;
    }
}
