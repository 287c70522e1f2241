package com.cyrevex.pro.item.series;

import java.io.Serializable;

/**
 * One season of a series (get_series_info "seasons").
 * Only SeriesIDListener names it; no member is used.
 */
public class ItemSeasons implements Serializable {
}
