package com.cyrevex.pro.item.movie;

import java.io.Serializable;

/**
 * The playable part of one movie (get_vod_info "movie_data").
 * Only MovieIDListener names it; no member is used.
 */
public class ItemMoviesData implements Serializable {
}
