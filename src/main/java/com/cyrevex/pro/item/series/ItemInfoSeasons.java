package com.cyrevex.pro.item.series;

import java.io.Serializable;

/**
 * The panel's description of one series (get_series_info "info").
 * Only SeriesIDListener names it; no member is used.
 */
public class ItemInfoSeasons implements Serializable {
}
