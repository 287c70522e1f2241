package com.cyrevex.pro.item.movie;

import java.io.Serializable;

/**
 * The playable part of one movie (get_vod_info "movie_data").
 */
public class ItemMoviesData implements Serializable {

    private final String stream_id;
    private final String name;
    private final String container_extension;

    public ItemMoviesData(String stream_id, String name, String container_extension) {
        this.stream_id = stream_id;
        this.name = name;
        this.container_extension = container_extension;
    }
}
