package com.cyrevex.pro.item.series;

import java.io.Serializable;

/**
 * One episode of a series (get_series_info "episodes").
 * Only SeriesIDListener names it; no member is used.
 */
public class ItemEpisodes implements Serializable {
}
