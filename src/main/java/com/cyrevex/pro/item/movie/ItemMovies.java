/*
 * Serializable movie entry holding its name, stream id, icon, rating and stream URL as strings.
 * All of them are fixed at construction, and getters are provided for the name, icon and rating.
 */
package com.cyrevex.pro.item.movie;

import java.io.Serializable;

public class ItemMovies implements Serializable {

    private final String name;
    private final String stream_id;
    private final String stream_icon;
    private final String rating;
    private final String stream_url;

    /**
     * Each argument is stored as given; the rating stays a string and is never parsed or checked.
     */
    public ItemMovies(String name, String stream_id, String stream_icon, String rating, String stream_url) {
        this.name = name;
        this.stream_id = stream_id;
        this.stream_icon = stream_icon;
        this.rating = rating;
        this.stream_url = stream_url;
    }

    public String getName() {
        return name;
    }

    public String getStreamIcon() {
        return stream_icon;
    }

    public String getRating() {
        return rating;
    }
}
