package com.cyrevex.pro.item.series;

import java.io.Serializable;

/**
 * The panel's description of one series (get_series_info "info").
 */
public class ItemInfoSeasons implements Serializable {

    private final String name;
    private final String cover;
    private final String plot;
    private final String rating;

    public ItemInfoSeasons(String name, String cover, String plot, String rating) {
        this.name = name;
        this.cover = cover;
        this.plot = plot;
        this.rating = rating;
    }
}
