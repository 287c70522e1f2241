package com.cyrevex.pro.item.series;

import java.io.Serializable;

/**
 * One season of a series (get_series_info "seasons").
 */
public class ItemSeasons implements Serializable {

    private final String season_number;
    private final String name;
    private final String cover;

    public ItemSeasons(String season_number, String name, String cover) {
        this.season_number = season_number;
        this.name = name;
        this.cover = cover;
    }
}
