package com.cyrevex.pro.item.series;

import java.io.Serializable;

/**
 * One episode of a series (get_series_info "episodes").
 */
public class ItemEpisodes implements Serializable {

    private final String id;
    private final String title;
    private final String season;
    private final String episode_num;
    private final String container_extension;

    public ItemEpisodes(String id, String title, String season, String episode_num, String container_extension) {
        this.id = id;
        this.title = title;
        this.season = season;
        this.episode_num = episode_num;
        this.container_extension = container_extension;
    }
}
