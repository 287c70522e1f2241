package com.cyrevex.pro.item.movie;

import java.io.Serializable;

/**
 * The panel's description of one movie (get_vod_info "info").
 * Only MovieIDListener names it; no member is used.
 */
public class ItemInfoMovies implements Serializable {
}
