package com.cyrevex.pro.item.movie;

import java.io.Serializable;

/**
 * The panel's description of one movie (get_vod_info "info").
 */
public class ItemInfoMovies implements Serializable {

    private final String name;
    private final String cover;
    private final String plot;
    private final String rating;

    public ItemInfoMovies(String name, String cover, String plot, String rating) {
        this.name = name;
        this.cover = cover;
        this.plot = plot;
        this.rating = rating;
    }
}
