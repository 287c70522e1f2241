/*
 * Start and end callbacks for a series lookup, delivering a status string with ItemInfoSeasons,
 * ItemSeasons and ItemEpisodes lists.
 */
package com.cyrevex.pro.interfaces;

import com.cyrevex.pro.item.series.ItemEpisodes;
import com.cyrevex.pro.item.series.ItemInfoSeasons;
import com.cyrevex.pro.item.series.ItemSeasons;

import java.util.ArrayList;

public interface SeriesIDListener {
    void onStart();
    void onEnd(String success, ArrayList<ItemInfoSeasons> infoSeasons, ArrayList<ItemSeasons> seasons, ArrayList<ItemEpisodes> episodes);
}
