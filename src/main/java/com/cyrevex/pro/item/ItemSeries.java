/*
 * Serializable series entry holding its name, id, cover image and rating as strings that are set
 * once in the constructor.
 */
package com.cyrevex.pro.item;

import java.io.Serializable;

public class ItemSeries implements Serializable {

    private final String name;
    private final String series_id;
    private final String cover;
    private final String rating;

    /**
     * Each value is stored exactly as passed in, including the rating text, so no parsing happens
     * here.
     */
    public ItemSeries(String name, String series_id, String cover, String rating) {
        this.name = name;
        this.series_id = series_id;
        this.cover = cover;
        this.rating = rating;
    }

    public String getName() {
        return name;
    }

    public String getCover() {
        return cover;
    }

    public String getRating() {
        return rating;
    }
}
